/*
 * Registers or edits a household's recurring recycling pickup, made of a period, a weekday and a
 * time slot, and shows the current service status with buttons for history, orders and a status
 * action. initViews reads intent extras and fills the form from saved UserPrefs values. loadData
 * then queues Volley requests whose listeners fill recycleInfo, periodIds/periodNames and
 * schedule. showRecycleInfo redraws the status area and writes the server's address and schedule
 * back to UserPrefs. The selected period, day and time-slot codes are shared by the prefill code,
 * the pickers and both submit requests. Edit mode submits through editRecyclePeriod, and
 * registration mode through editRecycleInfoWithHouse.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CancelJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.MainRecycling;
import com.brabera.zaishengzhan.data.json.RecycleInfo;
import com.brabera.zaishengzhan.data.json.Schedule2;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.PickerDialog;
import com.brabera.zaishengzhan.views.dialog.SelectScheduleDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RegistRecoveryTimeActivity extends BaseActivity {
	private TextView setTimeText, pauseServiceText;
	private EditText recoveryPeriodEdit, recoveryWeekEdit, recommendedNumEdit;
	/**
	 * Starts from the "is_pause" extra; onActivityResult flips it after the pause screen returns
	 * RESULT_OK, and it selects the pause or the resume dialog.
	 */
	private boolean isPaused = false;
	private boolean canTravel = false;
	private String phone;
	private String[] periodNames;
	/**
	 * From the "is_edit" extra. True hides the recommended-number row, shows the pause link and
	 * the banner is never shown; confirm then sends only the schedule instead of the full house
	 * registration.
	 */
	private boolean isEdit = false;
	private boolean isStop = false;
	/**
	 * Codes sent by both submit requests. They are set by the prefill blocks, by showRecycleInfo
	 * from the server, and by the two pickers. selectedPeriodCode is a period id as a decimal
	 * string.
	 */
	private String selectedPeriodCode, selectedDay, selectedTimeQuantum;
	private CommonDialog registrationDialog, pauseDialog;
	private Button confirmButton;
	private String communityCode;
	/**
	 * Filled by periodListListener, index-aligned with periodNames; the period picker maps a
	 * picked position back through this list to get the code.
	 */
	private ArrayList<Integer> periodIds;
	/**
	 * Period labels indexed by period code minus one, so code 1 is cycleNames[0].
	 */
	private String[] cycleNames;
	private ImageView bannerView;
	/**
	 * Set by scheduleListener; while it or its obj or time-slot list is missing, taps on the week
	 * field are ignored.
	 */
	private Schedule2 schedule;
	private TextView serviceTimeText, serviceStatusText, serviceSumText;
	private ImageButton recoverButton, carryButton, delayButton;
	/**
	 * Assigned by recycleInfoListener from each parsed response, whether or not it succeeded; read
	 * by the pause link and the three image buttons.
	 */
	private RecycleInfo recycleInfo;
	private LinearLayout recommendedNumLayout;
	private View divider;
	private LinearLayout serviceStatusLayout;
	/**
	 * enableConfirm clears this, so callers that want it set assign true after calling
	 * enableConfirm.
	 */
	private boolean periodChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_regist_recovery_time, false);
		initViews();
		loadData();
	}

	private void initViews() {
		initTitleBar();
		// Forwarded to the login screen when a new user with can_travel taps the link.
		phone = getIntent().getStringExtra("phone");
		setTimeText = (TextView) findViewById(R.id.tvSetTime);
		pauseServiceText = (TextView) findViewById(R.id.tvPauseService);
		divider = findViewById(R.id.line);
		// Underlines the pause/resume text so it reads as a link.
		pauseServiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		pauseServiceText.getPaint().setAntiAlias(true);
		recoveryPeriodEdit = (EditText) findViewById(R.id.etRecoveryPeriod);
		recoveryWeekEdit = (EditText) findViewById(R.id.etRecoveryWeek);
		recommendedNumEdit = (EditText) findViewById(R.id.etRecommendedNum);
        bannerView = (ImageView)findViewById(R.id.ivBanner);
		confirmButton = (Button) findViewById(R.id.btnDone);
		serviceStatusLayout = (LinearLayout) findViewById(R.id.llServiceStatus);
		communityCode = getIntent().getStringExtra("community_code");
		canTravel = getIntent().getBooleanExtra("can_travel", false);
		cycleNames = getResources().getStringArray(R.array.cycle);
		isEdit = getIntent().getBooleanExtra("is_edit", false);
		// Registration mode keeps confirm enabled with the finish label whether the count is empty
		// or not. In edit mode a non-empty value enables confirm with the normal label, and
		// clearing the text disables it.
		recommendedNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					enableConfirm();
					if(!isEdit){
						confirmButton.setText(getString(R.string.finish));
					}
				} else {
					if (!isEdit) {
						enableConfirm();
						// Set after enableConfirm because enableConfirm resets the flag to false.
						periodChanged = true;
						confirmButton.setText(getString(R.string.finish));
					}else{
						disableConfirm();
					}
				}
			}
		});
		// Prefill from the last saved schedule. For example period "2", day "3" and time
		// "9:00-11:00" show cycleNames[1] and week_day[2] + " 9:00-11:00". A non-numeric or
		// out-of-range code throws, the exception is dropped and the assignments after the failing
		// one in the try are skipped.
		if (!FormatUtils.isBlank(UserPrefs.getInstance(this).getRecyclePeriod())) {
			try {
				recoveryPeriodEdit.setText(cycleNames[Integer.parseInt(UserPrefs.getInstance(this).getRecyclePeriod()) - 1]);
				recoveryWeekEdit.setText(getResources().getStringArray(R.array.week_day)[Integer.parseInt(UserPrefs.getInstance(this).getRecycleDay()) - 1] + " "+ UserPrefs.getInstance(this).getRecycleTime());
				selectedPeriodCode = UserPrefs.getInstance(this).getRecyclePeriod();
				selectedDay = UserPrefs.getInstance(this).getRecycleDay();
				selectedTimeQuantum = UserPrefs.getInstance(this).getRecycleTime();
				refreshPeriodText();
			} catch (Exception e) {
			}
			// Edit mode starts with confirm disabled and labelled as already registered; a picker
			// choice calls enableConfirm. Registration starts enabled with the finish label.
			if (isEdit) {
				disableConfirm();
			} else {
				enableConfirm();
				periodChanged = true;
				confirmButton.setText(getString(R.string.finish));
			}
		}else{
			// Nothing saved yet: confirm stays usable, and btnDone rejects the tap with a toast
			// while the week field is blank.
			enableConfirm();
		}
		serviceTimeText = (TextView) findViewById(R.id.tvServiceTime);
		serviceStatusText = (TextView) findViewById(R.id.tvServiceStatus);
		serviceSumText = (TextView) findViewById(R.id.tvServiceSum);
		recoverButton = (ImageButton) findViewById(R.id.iBtnRecover);
		carryButton = (ImageButton) findViewById(R.id.iBtnCarry);
		delayButton = (ImageButton) findViewById(R.id.btnDelaySeven);
		delayButton.setOnClickListener(clickListener);
		// Stays disabled until showRecycleInfo chooses a state from the server data.
		delayButton.setEnabled(false);
		recoverButton.setOnClickListener(clickListener);
		carryButton.setOnClickListener(clickListener);
		recommendedNumLayout = (LinearLayout) findViewById(R.id.llRecommendedNum);
		isPaused = getIntent().getBooleanExtra("is_pause", false);
		isStop = getIntent().getBooleanExtra("isStop", false);
		if (isEdit) {// 修改回收时间
			recommendedNumLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			pauseServiceText.setVisibility(View.VISIBLE);
		} else {
			pauseServiceText.setVisibility(View.GONE);
			recommendedNumLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Greys out the button and switches it to the "already registered" label.
	 */
	private void disableConfirm() {
		confirmButton.setEnabled(false);
		confirmButton.setTextColor(getResources().getColor(R.color.text_grey));
		confirmButton.setText(getString(R.string.has_regist_time));
	}

	/**
	 * Also clears periodChanged and resets the label to the confirm-time text, overwriting any
	 * finish label set earlier.
	 */
	private void enableConfirm() {
		periodChanged = false;
		confirmButton.setEnabled(true);
		confirmButton.setTextColor(getResources().getColor(R.color.green_text));
		confirmButton.setText(getString(R.string.confirm_rec_time));
	}

	/**
	 * Dispatches taps by view id: the period and week fields open pickers, btnDone submits, and
	 * the pause link branches on user type.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.etRecoveryPeriod:
			final PickerDialog picker = PickerDialog.create(this);
			// Any exception from setDisplayValues ends the click without opening the picker.
			try {
				picker.setDisplayValues(periodNames);
			} catch (Exception e) {
				return;
			}
			// The first listener only toggles the picker. The second shows the name at the picked
			// position and takes the code from periodIds at that same position. For example,
			// periodIds [1, 2, 4] with position 2 picked gives code "4".
			picker.setButtonListeners(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picker.toggle();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enableConfirm();
					recoveryPeriodEdit.setText(periodNames[picker.getSelectedPosition()]);
					selectedPeriodCode = String.valueOf(periodIds.get(picker.getSelectedPosition()));
					refreshPeriodText();
					picker.toggle();
				}
			});
			picker.toggle();
			break;
		case R.id.etRecoveryWeek:
			// The week picker needs a loaded schedule with at least one time slot; otherwise the
			// tap does nothing.
			if (schedule == null || schedule.obj == null || schedule.obj.timeQuantumList == null
					|| schedule.obj.timeQuantumList.isEmpty()) {
				break;
			}
			SelectScheduleDialog scheduleDialog = new SelectScheduleDialog(this);
			scheduleDialog.setWeekSchedule(schedule.obj.timeQuantumList);
			// Preselects the server's preset day and time slot, not the user's current selection.
			scheduleDialog.selectSlot(schedule.obj.presetDay, schedule.obj.presetTimeQuantum);
			scheduleDialog.setOnConfirmListener(new SelectScheduleDialog.OnScheduleSelectedListener() {
				@Override
				public void onScheduleSelected(String day, String dayCode, String timeQuantum) {
					// dayCode is stored for the request, while the readable day name is only
					// displayed.
					enableConfirm();
					selectedDay = dayCode;
					selectedTimeQuantum = timeQuantum;
					recoveryWeekEdit.setText(day + " " + timeQuantum);
					refreshPeriodText();
				}
			});
			scheduleDialog.show();
			break;
		case R.id.btnDone:
			// Only the week/time text is checked; an empty period field does not block submission.
			if (FormatUtils.isBlank(recoveryWeekEdit.getText().toString())) {
				ToastUtils.showToast(this, getString(R.string.input_recovery_period));
			} else {
				// Edit mode confirms the summary built by refreshPeriodText, then sends only
				// period, day and time slot; the response goes to submitListener.
				if (isEdit) {
					MobclickAgent.onEvent(this,"recycle_time");
					final CommonDialog dialog = CommonDialog.create(this);
					dialog.setTitleText(getString(R.string.confirm_recovery_info));
					dialog.setDescriptionOnly(getString(R.string.cycle_time_is)+ setTimeText.getText().toString());
					dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_ok);
					dialog.setButtonListeners(null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							requestQueue.add(ApiRequests.editRecyclePeriod(submitListener, getToken(),
									selectedPeriodCode, selectedDay,
									selectedTimeQuantum, errorListener));
						}
					});
					dialog.show();
				} else {
					if(periodChanged){
						periodChanged = false;
					}
					// Registration mode shows phone, address and time taken from UserPrefs and the
					// summary label.
					registrationDialog = CommonDialog.create(this);
					registrationDialog.setFullDescriptions(getString(R.string.registration_information), 
							getString(R.string.phone_number_is)+ UserPrefs.getInstance(this).getPhone(), 
							getString(R.string.recovery_address),
						    UserPrefs.getInstance(this).getAddress(),
							getString(R.string.recovery_time_is), 
							setTimeText.getText().toString());
					registrationDialog.setButtonTexts(getString(R.string.modification), 
							getString(R.string.dlg_confirm));
					registrationDialog.setButtonListeners(null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							progressDialog.show(RegistRecoveryTimeActivity.this);
							// Sends the full house location from UserPrefs together with the
							// selection, the recommended-number text and the isStop extra;
							// modifyListener handles the reply.
							requestQueue.add(ApiRequests.editRecycleInfoWithHouse(modifyListener,getToken(), 
									UserPrefs.getInstance(RegistRecoveryTimeActivity.this).getDistrictCode(),
									UserPrefs.getInstance(RegistRecoveryTimeActivity.this).getCommunityCode(), 
									UserPrefs.getInstance(RegistRecoveryTimeActivity.this).getBuildingCode(), 
									UserPrefs.getInstance(RegistRecoveryTimeActivity.this).getUnit(), 
									UserPrefs.getInstance(RegistRecoveryTimeActivity.this).getDoorNum(), 
									selectedPeriodCode, 
									selectedDay, 
									selectedTimeQuantum, 
									recommendedNumEdit.getText().toString(), 
									isStop,errorListener));
						}
					});
					registrationDialog.show();
				}
			}
			break;
		case R.id.tvPauseService:
			// recycleInfo is assigned only by recycleInfoListener. Until that response has
			// arrived, taps on the link do nothing.
			if (recycleInfo == null) {
				break;
			}
			// Existing users pause or resume. A new user who can_travel goes to login type 4 for
			// request 4, and onActivityResult finishes this screen on success. Anyone else goes to
			// login type 3 without a result.
			if(recycleInfo.isOlderUser()){
				if (isPaused) {
					// Resume needs no reason: after confirmation PauseServiceActivity opens with
					// is_pause true under request code 0.
					CommonDialog recoverDialog = CommonDialog.create(this);
					recoverDialog.setTitleText(getString(R.string.want_to_recovery));
					recoverDialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
					recoverDialog.setButtonListeners(null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RegistRecoveryTimeActivity.this, PauseServiceActivity.class);
							intent.putExtra("is_pause", isPaused);
							startActivityForResult(intent, 0);
						}
					});
					recoverDialog.show();
				} else {
					// Pausing first fetches the list of reasons; cancelReasonsListener shows the
					// picker and opens the pause screen.
					pauseDialog = CommonDialog.create(this);
					pauseDialog.setTitleText(getString(R.string.pause_service_text));
					pauseDialog.setButtonTexts(getString(R.string.dlg_cancel), getString(R.string.dlg_confirm));
					pauseDialog.setButtonListeners(null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pauseDialog.dismiss();
							progressDialog.show(RegistRecoveryTimeActivity.this);
							requestQueue.add(ApiRequests.getBlockReason(cancelReasonsListener,
									getToken(), errorListener));
							
						}
					});
					pauseDialog.show();
				}
			}else if(!recycleInfo.isOlderUser() && canTravel){
				Intent intent = new Intent(this, LoginAcitivty.class);
				intent.putExtra("type", 4);
				intent.putExtra("phone", phone);
				startActivityForResult(intent, 4);
			} else {
				Intent intent = new Intent(this, LoginAcitivty.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Joins the period and week texts with two spaces. Call it after either field changes so the
	 * summary used by the confirm dialogs stays current.
	 */
	private void refreshPeriodText() {
		setTimeText.setText(recoveryPeriodEdit.getText().toString() + "  "
				+ recoveryWeekEdit.getText().toString());
	}

	@Override
	protected void loadData() {
		progressDialog.show(this);
		if(communityCode == null){
			requestQueue.add(ApiRequests.getPersonMain(userInfoListener, getToken(), errorListener));
		}else{
			if(!isEdit){
				requestQueue.add(ApiRequests.getPersonMain(userInfoListener, getToken(), errorListener));
			}
			requestQueue.add(ApiRequests.getPersonRecycleInfo(recycleInfoListener, getToken(), errorListener));
			requestQueue.add(ApiRequests.getRecyclePeriod(periodListListener, getToken(), errorListener));
			if (!FormatUtils.isBlank(communityCode)) {
				requestQueue.add(ApiRequests.getSchedule(scheduleListener, communityCode, getToken(), errorListener));
			}
		}
	}

	/**
	 * Stores the user info on success. A 401 logs out and opens login with request 1, so a
	 * successful login reloads through onActivityResult. Other failures are silent.
	 */
	private Response.Listener<String> userInfoListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if(FormatUtils.isBlank(response)){
				ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
				return;
			}
			UserInfo userInfo = JsonParser.parseUserInfo(response);
			if(userInfo != null){
				if(!userInfo.success){
					if(userInfo.errorCode == 401){
						ZaishenghuoApplication.instance.logout();
						ToastUtils.showToast(RegistRecoveryTimeActivity.this, userInfo.msg);
						Intent intent = new Intent(RegistRecoveryTimeActivity.this,LoginAcitivty.class);
						startActivityForResult(intent, 1);
					}
				}else{
					UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setUserInfo(userInfo);
					// Read before communityCode is overwritten on the next line, which would make
					// it false.
					boolean firstStep = communityCode == null;
					communityCode = UserPrefs.getInstance(RegistRecoveryTimeActivity.this).getCommunityCode();
					// Completes the two-step load begun in loadData() without a community code. With
					// one, the other requests were already queued, so no reload is needed.
					if(firstStep){
						loadData();
					}
				}
			}
		}
	};
	
	
	/**
	 * A 401 logs out and closes the screen, and other failures toast the server message. Only a
	 * successful response redraws the status area.
	 */
	private Response.Listener<String> recycleInfoListener = new Response.Listener<String>() {
		public void onResponse(String json) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(json)) {
				ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
			} else {
				recycleInfo = JsonParser.parseRecycleInfo(json);
				if (recycleInfo != null) {
					if (recycleInfo.success) {
						showRecycleInfo(recycleInfo);
					} else if(recycleInfo.errorCode == 401){
						ZaishenghuoApplication.instance.logout();
						ToastUtils.showToast(RegistRecoveryTimeActivity.this, recycleInfo.msg);
						finish();
					} else {
						ToastUtils.showToast(RegistRecoveryTimeActivity.this, recycleInfo.msg);
					}
				}
			}
		};
	};
	/**
	 * Does nothing when changeMap is missing. The parameter shadows the field, and the final copy
	 * is what the banner click reads.
	 */
	protected void showRecycleInfo(final RecycleInfo recycleInfo) {
		if (recycleInfo == null || recycleInfo.changeMap == null) {
			return;
		}
		// The link text depends on the pause state for existing users. New users see it only with
		// can_travel, labelled as closing the cycle.
		if (recycleInfo.isOlderUser()) {
			if (isPaused) {
				pauseServiceText.setText(getString(R.string.recovery_service_to));
			} else {
				pauseServiceText.setText(getString(R.string.pause_service_to));
			}
		}else if(!recycleInfo.isOlderUser() && canTravel){
			pauseServiceText.setText(getString(R.string.want_close_cycle));
			pauseServiceText.setVisibility(View.VISIBLE);
		}else{
			pauseServiceText.setVisibility(View.GONE);
		}
		serviceTimeText.setText(recycleInfo.changeMap.msgs.text);
		// A blank status text hides the status rows and disables delay. The branches below can
		// enable it again, for instance status 1 to 3 or afk with a task.
		if (FormatUtils.isBlank(recycleInfo.changeMap.msgs.text)) {
			serviceStatusLayout.setVisibility(View.GONE);
			findViewById(R.id.llTVHeight).setVisibility(View.GONE);
			serviceSumText.setVisibility(View.GONE);
			delayButton.setEnabled(false);
		} else {
			delayButton.setEnabled(true);
			serviceSumText.setVisibility(View.VISIBLE);
			findViewById(R.id.llTVHeight).setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(recycleInfo.changeMap.msgs.serviceStatusText)){
				serviceStatusLayout.setVisibility(View.VISIBLE);
				serviceStatusText.setText(recycleInfo.changeMap.msgs.serviceStatusText);
			}else{
				serviceStatusLayout.setVisibility(View.GONE);
			}
		}
		serviceSumText.setText(recycleInfo.changeMap.msgs.displayMsg);
		
		// Highlighted when a recycle task exists; otherwise the plain icon is shown and the button
		// is disabled.
		if (recycleInfo.changeMap.info.hasRecycleTask) {
			recoverButton.setImageResource(R.drawable.image_icon_shou_highlight);
		} else {
			recoverButton.setImageResource(R.drawable.image_icon_shou);
			recoverButton.setEnabled(false);
		}
		// Highlighted when at least one order number exists; a null or empty array disables the
		// button.
		if (recycleInfo.changeMap.info.orderNumbers != null && recycleInfo.changeMap.info.orderNumbers.length > 0) {
			carryButton.setImageResource(R.drawable.image_icon_song_highlight);
		} else {
			carryButton.setImageResource(R.drawable.image_icon_song);
			carryButton.setEnabled(false);
		}
		// In afk mode the button undoes the delay. It is enabled only if a task exists and
		// canClick is true, and canClick false overrides a task. For example, hasRecycleTask true
		// with canClick false gives the disabled unavailable icon.
		if (recycleInfo.getAfk()) {
			if(recycleInfo.changeMap.info.hasRecycleTask){
				delayButton.setImageResource(R.drawable.img_undelay);
				delayButton.setEnabled(true);
			}else{
				delayButton.setEnabled(false);
				delayButton.setImageResource(R.drawable.img_undelay_unavailable);
			}
			if(!recycleInfo.changeMap.info.canClick){
				delayButton.setEnabled(false);
				delayButton.setImageResource(R.drawable.img_undelay_unavailable);
			}
		} else {
			// Outside afk mode, serviceStatus picks the icon: 0 delay, with non-blank text
			// required, 1 cancel, 2 review, 3 view. Any other value keeps the state set above.
			if(recycleInfo.changeMap.msgs.serviceStatus == 0 && !FormatUtils.isBlank(recycleInfo.changeMap.msgs.text)){//服务进行中
				delayButton.setEnabled(true);
				delayButton.setImageResource(R.drawable.img_delay_seven);
			}else if(recycleInfo.changeMap.msgs.serviceStatus == 1){//后台判定取消
				delayButton.setEnabled(true);
				delayButton.setImageResource(R.drawable.img_cancle_service);
			}else if(recycleInfo.changeMap.msgs.serviceStatus == 2){//评价
				delayButton.setEnabled(true);
				delayButton.setImageResource(R.drawable.img_review_service);
			}else if(recycleInfo.changeMap.msgs.serviceStatus == 3){//查看评价
				delayButton.setEnabled(true);
				delayButton.setImageResource(R.drawable.img_view_service);
			}
		}
		// Caches the server's address and schedule; the registration submit reads the house codes
		// back from these preferences.
		UserPrefs.getInstance(this).setDistrict(recycleInfo.districtName,recycleInfo.districtCode);
		UserPrefs.getInstance(this).setCommunity(recycleInfo.communityName, recycleInfo.communityCode);
		UserPrefs.getInstance(this).setBuilding(recycleInfo.buildingName, recycleInfo.buildingCode);
		UserPrefs.getInstance(this).setUnit(recycleInfo.unit);
		UserPrefs.getInstance(this).setDoorNum(recycleInfo.houseNumber);
		UserPrefs.getInstance(this).setRecyclePeriod(recycleInfo.recyclePeriod);
		UserPrefs.getInstance(this).setRecycleDay(recycleInfo.recycleDay);
		UserPrefs.getInstance(this).setRecycleTime( recycleInfo.recycleTimeQuantum);
		UserPrefs.getInstance(this).setRecycleTime( recycleInfo.recycleTimeQuantum);
		selectedDay = recycleInfo.recycleDay;
		selectedTimeQuantum = recycleInfo.recycleTimeQuantum;
		selectedPeriodCode = recycleInfo.recyclePeriod;
		// Boolean.parseBoolean gives true only for "true" in any case, so null or any other text
		// stores false.
		UserPrefs.getInstance(this).setStop(Boolean.parseBoolean(recycleInfo.isStop));
		// Repeats the initViews prefill with the values just saved. It replaces the selections
		// assigned above and resets the confirm state for the current mode.
		if (!FormatUtils.isBlank(UserPrefs.getInstance(this).getRecyclePeriod())) {
			try {
				recoveryPeriodEdit.setText(cycleNames[Integer.parseInt(UserPrefs.getInstance(this).getRecyclePeriod()) - 1]);
				recoveryWeekEdit.setText(getResources().getStringArray(R.array.week_day)[Integer.parseInt(UserPrefs.getInstance(this).getRecycleDay()) - 1] + " "+ UserPrefs.getInstance(this).getRecycleTime());
				selectedPeriodCode = UserPrefs.getInstance(this).getRecyclePeriod();
				selectedDay = UserPrefs.getInstance(this).getRecycleDay();
				selectedTimeQuantum = UserPrefs.getInstance(this).getRecycleTime();
				refreshPeriodText();
			} catch (Exception e) {
			}
			if (isEdit) {
				disableConfirm();
			} else {
				enableConfirm();
				periodChanged = true;
				confirmButton.setText(getString(R.string.finish));
			}
		}
		
		// The banner is shown only in registration mode when an image is present; a tap opens
		// WebViewActivity with bannerUrl under "code".
		if (!FormatUtils.isBlank(recycleInfo.bannerImage) && !isEdit) {
            bannerView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(recycleInfo.bannerImage, true), bannerView,
                    ImageOptions.getInstance().mainRecyclingOptions);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegistRecoveryTimeActivity.this, WebViewActivity.class);
                    intent.putExtra("code", recycleInfo.bannerUrl);
                    startActivity(intent);
                }
            });
        } else {
            bannerView.setVisibility(View.GONE);
        }
	}

	/**
	 * Builds the reasons array in server order and opens a picker. Confirming passes the picked
	 * reason and the pause state to PauseServiceActivity under request code 0.
	 */
	private Response.Listener<String> cancelReasonsListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(json)) {
				ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
				return;
			}
			final CancelJson cancelJson = JsonParser.parseCancel(json);
			if (cancelJson == null) {
				return;
			}
			if (cancelJson.success) {
				String[] cancelResons = new String[cancelJson.mCancelMsg.size()];
				for (int i = 0; i < cancelJson.mCancelMsg.size(); i++) {
					cancelResons[i] = cancelJson.mCancelMsg.get(i).reason;
				}
				final PickerDialog picker = PickerDialog.create(RegistRecoveryTimeActivity.this);
				picker.setDisplayValues(cancelResons);
				picker.setButtonListeners(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picker.toggle();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picker.toggle();
						Intent intent = new Intent(RegistRecoveryTimeActivity.this, PauseServiceActivity.class);
						intent.putExtra("code", picker.getSelectedValue());
						intent.putExtra("is_pause", isPaused);
						startActivityForResult(intent, 0);
					}
				});
				picker.toggle();
			} else {
				ToastUtils.showToast(RegistRecoveryTimeActivity.this, cancelJson.msg);
			}
		}
	};
	
	/**
	 * Only RESULT_OK is handled. Request 1, a login after a 401, reloads; request 4 closes this
	 * screen. Any other code comes from the pause/resume screen, flips isPaused and its link text,
	 * and then finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == 1){
				loadData();
			}else if(requestCode == 4){
				finish();
			}else{
				if (isPaused) {
					isPaused = false;
					pauseServiceText.setText(getString(R.string.pause_service_to));
					finish();
				} else {
					isPaused = true;
					pauseServiceText.setText(getString(R.string.recovery_service_to));
					finish();
				}
			}
		}
	}

	/**
	 * Keeps the parsed schedule even when the server reports failure, in which case only its
	 * message is toasted. It does not dismiss the progress dialog.
	 */
	private Response.Listener<String> scheduleListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			if (FormatUtils.isBlank(json)) {
				ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
				return;
			}
			schedule = JsonParser.parseAs(json, Schedule2.class);
			if(schedule != null){
				if(!schedule.success){
					ToastUtils.showToast(RegistRecoveryTimeActivity.this, schedule.msg);
				}
			}
		}
	};
	 
	/**
	 * Handles the three image buttons under the status area.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iBtnRecover:
                if (!isLoggedIn()) {// 登录
                    Intent intent = new Intent(RegistRecoveryTimeActivity.this, LoginAcitivty.class);
                    startActivity(intent);
                } else {// 查看回收历史
                    Intent intent = new Intent(RegistRecoveryTimeActivity.this, RecoveryHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iBtnCarry:
                if (!isLoggedIn()) {
                    Intent intent = new Intent(RegistRecoveryTimeActivity.this, LoginAcitivty.class);
                    startActivity(intent);
                } else if (recycleInfo != null && recycleInfo.changeMap != null) {// 查看当前订单
                    // A single order opens its detail directly. Any other count, including none,
                    // opens the filtered order list. Before the recycle info is in, a tap does nothing.
                    if (recycleInfo.changeMap.info.orderNumbers != null && recycleInfo.changeMap.info.orderNumbers.length == 1) {
                        Intent intent = new Intent(RegistRecoveryTimeActivity.this, OrderDetailActivity.class);
                        intent.putExtra("order_number", recycleInfo.changeMap.info.orderNumbers[0]);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(RegistRecoveryTimeActivity.this, OrderListActivity.class);
                        intent.putExtra("isAll", false);
                        intent.putExtra("orderNumbers", recycleInfo.changeMap.info.orderNumbers);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnDelaySeven:// 延时七天
                // When canClick is false every action, including the login redirect, is replaced
                // by a toast.
                if(!recycleInfo.changeMap.info.canClick){
                	ToastUtils.showToast(RegistRecoveryTimeActivity.this, getString(R.string.cant_postpone));
        			break;
                }
                // Disabled for one second to absorb repeated taps; the Handler is created on the
                // main thread, so the re-enable runs there.
                delayButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    	delayButton.setEnabled(true);
                    }
                }, 1000);
                if (!isLoggedIn()) {// 判断游客模式
                    Intent intent = new Intent(RegistRecoveryTimeActivity.this, LoginAcitivty.class);
                    startActivity(intent);
                } else {
                	// Status 0 toggles afk mode: if it is already on, confirmation sends setAfk
                	// false, otherwise setAfk true; both replies go to recyclingListener.
                	if(recycleInfo.changeMap.msgs.serviceStatus == 0){//服务进行中
                		 if (recycleInfo.getAfk()) {
                             final CommonDialog dialog = CommonDialog.create(RegistRecoveryTimeActivity.this);
                             dialog.setTitleText(getString(R.string.travel_un_text2));
                             dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_ok);
                             dialog.setButtonListeners(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     dialog.dismiss();
                                 }
                             }, new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     dialog.dismiss();
                                     progressDialog.show(RegistRecoveryTimeActivity.this);
                                     requestQueue.add(RecycleRequests.setAfk(
                                             recyclingListener, getToken(), false, errorListener));
                                 }
                             });
                             dialog.show();
                         } else {//尚未延时过
                             final CommonDialog dialog = CommonDialog.create(RegistRecoveryTimeActivity.this);
                             dialog.setTitleText(getString(R.string.travel_mode_text2));
                             dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_ok);
                             dialog.setButtonListeners(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     dialog.dismiss();
                                 }
                             }, new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     dialog.dismiss();
                                     progressDialog.show(RegistRecoveryTimeActivity.this);
                                     requestQueue.add(RecycleRequests.setAfk(recyclingListener, getToken(), true, errorListener));
                                 }
                             });
                             dialog.show();
                         }
                	}else if(recycleInfo.changeMap.msgs.serviceStatus == 1){//后台判定取消
                		// Status 1 starts a chain: checkCancelTask, then cancelTask on success in
                		// cancelServiceListener, then a reload in travelModeListener.
                		ToastUtils.showToast(RegistRecoveryTimeActivity.this, getString(R.string.is_cancel_service));
                		requestQueue.add(RecycleRequests.checkCancelTask(cancelServiceListener,getToken(),
                				recycleInfo.changeMap.info.taskID,errorListener));
                	}else if(recycleInfo.changeMap.msgs.serviceStatus == 2){//评价
                		// Status 2 opens evaluation for the task; status 3 opens the same screen
                		// with isAssess true to view the evaluation.
                		Intent intent = new Intent(RegistRecoveryTimeActivity.this, EvaluationServicesActivity.class);
                		intent.putExtra("code", recycleInfo.changeMap.info.taskID);
                		startActivity(intent);
                	}else if(recycleInfo.changeMap.msgs.serviceStatus == 3){//查看评价
                		Intent intent = new Intent(RegistRecoveryTimeActivity.this, EvaluationServicesActivity.class);
                		intent.putExtra("code", recycleInfo.changeMap.info.taskID);
                		intent.putExtra("isAssess", true);
                		startActivity(intent);
                	}
                }
                break;
            }
        }
    };

    /**
     * On success it chains cancelTask for the same taskID and leaves the progress dialog to
     * travelModeListener. On failure it waits 2500 ms, then dismisses progress and shows the
     * server message in an OK-only dialog.
     */
    private Response.Listener<String> cancelServiceListener = new Response.Listener<String>() {
        public void onResponse(String json) {
            if(FormatUtils.isBlank(json)){
                ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
                progressDialog.dismissDialog();
            }else{
                final CommonJson result = JsonParser.parseCommon(json);
                if (result != null) {
                    if (result.success) {
                        requestQueue.add(RecycleRequests.cancelTask(travelModeListener, getToken(),
                                recycleInfo.changeMap.info.taskID, errorListener));
                    } else {
                    	new Handler().postDelayed(new Runnable(){
                		    public void run() {
                		    	progressDialog.dismissDialog();
                		    	final CommonDialog dialog = CommonDialog.create(RegistRecoveryTimeActivity.this);
                	    		dialog.setTitleText(result.msg);
                	    		dialog.showOkOnly();
                	    		dialog.show();
                		    }
                		 }, 2500);
                    }
                }
            }
        }
    };

    /**
     * Reloads the whole screen after a successful cancellation so the status area is redrawn.
     */
    private Response.Listener<String> travelModeListener = new Response.Listener<String>() {
        public void onResponse(String json) {
        	progressDialog.dismissDialog();
            if(FormatUtils.isBlank(json)){
                ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
            }else{
                CommonJson result = JsonParser.parseCommon(json);
                if (result != null) {
                    if (result.success) {
                        loadData();
                    } else {
                    	ToastUtils.showToast(RegistRecoveryTimeActivity.this, result.msg);
                    }
                }
            }
        }
    };

    /**
     * Any parsed reply triggers a reload, success or not. A 401 logs out and finishes, and the
     * message is toasted again below. On success a non-blank nextRecycleText is saved to
     * UserPrefs.
     */
    private Response.Listener<String> recyclingListener = new Response.Listener<String>() {
        public void onResponse(String json) {
        	progressDialog.dismissDialog();
            if(FormatUtils.isBlank(json)){
                ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
            }else{
                MainRecycling recycling = JsonParser.parseMainRecycling(json);
                if (recycling != null) {
                	if(!recycling.success){
                		 if(recycling.errorCode == 401){
 							ZaishenghuoApplication.instance.logout();
 							ToastUtils.showToast(RegistRecoveryTimeActivity.this, recycling.msg);
 							finish();
 						}
                		 ToastUtils.showToast(RegistRecoveryTimeActivity.this, recycling.msg);
                	}else{
                		if(!FormatUtils.isBlank(recycling.nextRecycleText)){
            				UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setNextRecycleText(recycling.nextRecycleText);
            			}
                	}
                    loadData();
                }
            }
        }
    };

    /**
     * Registration reply. On success the selection is saved to UserPrefs and the screen finishes
     * with RESULT_OK in one of three ways: after a non-cancelable addressMsg dialog is confirmed,
     * after a message toast, or at once.
     */
    private Response.Listener<String> modifyListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			progressDialog.dismissDialog();
            if(FormatUtils.isBlank(json)){
               ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
            }else{
            	CommonJson result = JsonParser.parseCommon(json);
            	if(result != null){
            		if(result.success){
            			UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setRecyclePeriod(selectedPeriodCode);
            			UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setRecycleDay(selectedDay);
            			UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setRecycleTime(selectedTimeQuantum);
            			if(!FormatUtils.isBlank(result.addressMsg)){
            				final CommonDialog dialog = CommonDialog.create(RegistRecoveryTimeActivity.this);
            				dialog.setButtonRes(R.string.dlg_confirm, 0);
        	    			dialog.setTitleRes(R.string.wx_tip);
            				dialog.setDescriptionOnly(result.addressMsg);
            				dialog.setCancelable(false);
            				dialog.setCanceledOnTouchOutside(false);
            				dialog.setButtonListeners(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									setResult(RESULT_OK);
									finish();
								}
            				}, null);
            				dialog.show();
            			}else if(!FormatUtils.isBlank(result.message)){
            				ToastUtils.showToast(RegistRecoveryTimeActivity.this, result.message);
            				setResult(RESULT_OK);
                			finish();
            			}else{
                			setResult(RESULT_OK);
                			finish();
            			}
            		}else if(result.errorCode == 401){
    					ZaishenghuoApplication.instance.logout();
    					ToastUtils.showToast(RegistRecoveryTimeActivity.this, result.msg);
    					finish();
            		}else{
        				ToastUtils.showToast(RegistRecoveryTimeActivity.this, result.msg);
            		}
            	}
            }
		}
	};
	
	/**
	 * Turns the server's list of period ids into picker labels through cycleNames[id - 1]. For
	 * example, [1, 3] gives cycleNames[0] and cycleNames[2]. Ids must lie in 1..cycleNames.length;
	 * others throw ArrayIndexOutOfBoundsException.
	 */
	private Response.Listener<String> periodListListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String json) {
			if (FormatUtils.isBlank(json)) {
				ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
			} else {
				BaseResultJson base = JsonParser.parseBaseResult(json);
				if(base != null){
					if(base.success){
						periodIds = (ArrayList<Integer>) JsonParser.parseList(base.obj, new TypeToken<ArrayList<Integer>>() {});
						periodNames = new String[periodIds.size()];
						for (int i = 0; i < periodIds.size(); i++) {
							periodNames[i] = cycleNames[periodIds.get(i) - 1];
						}
					}else if(base.errorCode == 401){
						ZaishenghuoApplication.instance.logout();
						ToastUtils.showToast(RegistRecoveryTimeActivity.this, base.msg);
						finish();
					}else{
						ToastUtils.showToast(RegistRecoveryTimeActivity.this, base.msg);
					}
				}
			}
		}
	};
	
	/**
	 * Edit-mode reply. Without addressMsg it toasts msg and finishes without setting a result.
	 * With addressMsg it shows the note, saves the selection, disables confirm and reloads while
	 * staying on the screen.
	 */
	private Response.Listener<String> submitListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(json)) {
				ToastUtils.showToastById(RegistRecoveryTimeActivity.this, R.string.net_error);
			} else {
				CommonJson commonJson = JsonParser.parseCommon(json);
				if (commonJson != null) {
					if (commonJson.success) {
						if(FormatUtils.isBlank(commonJson.addressMsg)){
							ToastUtils.showToast(RegistRecoveryTimeActivity.this, commonJson.msg);
							finish();
						}else{
							final CommonDialog dialog = CommonDialog.create(RegistRecoveryTimeActivity.this);
							dialog.setDescriptionOnly(commonJson.addressMsg);
							dialog.setButtonRes(R.string.dlg_confirm, 0);
							dialog.show();
							UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setRecyclePeriod(selectedPeriodCode);
							UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setRecycleDay(selectedDay);
							UserPrefs.getInstance(RegistRecoveryTimeActivity.this).setRecycleTime(selectedTimeQuantum);
							disableConfirm();
							loadData();
						}
					} else {
						ToastUtils.showToast(RegistRecoveryTimeActivity.this, commonJson.msg);
					}
				}
			}
		}
	};

}
