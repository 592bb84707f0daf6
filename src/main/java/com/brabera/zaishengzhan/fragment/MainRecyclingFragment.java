/*
 * Runs the recycling home screen: a banner carousel, a paged grid of sub-entry icons, a
 * notification strip and a timeline of the user's service schedules. loadData requests the page
 * data, and responseListener parses it into recyclingData and calls showData. showData first
 * resets the screen through updateLoginUi, then fills it through updateServiceVisibility,
 * updateServiceButtons and updateScheduleViews. Click handlers and helpers read the shared
 * recyclingData.obj, so they depend on a successful load. Service-call rows and schedule actions
 * send further requests whose listeners open web pages or activities, or reload the page through
 * onRefresh or loadData.
 */
package com.brabera.zaishengzhan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.EvaluationServicesActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.OrderDetailActivity;
import com.brabera.zaishengzhan.activity.OrderListActivity;
import com.brabera.zaishengzhan.activity.PauseServiceActivity;
import com.brabera.zaishengzhan.activity.RecoveryDataActivity;
import com.brabera.zaishengzhan.activity.RecoveryHistoryActivity;
import com.brabera.zaishengzhan.activity.RecoveryPeriodActivity;
import com.brabera.zaishengzhan.activity.RecoveryPeriodDoneActivity;
import com.brabera.zaishengzhan.activity.RecoveryWasteActivity;
import com.brabera.zaishengzhan.activity.RedPacketsActivity;
import com.brabera.zaishengzhan.activity.RegistAddressActivity;
import com.brabera.zaishengzhan.activity.RegistRecoveryTimeActivity;
import com.brabera.zaishengzhan.activity.ServiceReviewListActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.PageViewsAdapter;
import com.brabera.zaishengzhan.adapter.RecyclingBannerAdapter;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.CallStatus;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.MainRecyclingNew;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.HttpUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ThreadPools;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.RollTextView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.AdDialog;
import com.brabera.zaishengzhan.views.dialog.AreaPopup;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.CycleDialog;
import com.brabera.zaishengzhan.views.dialog.ReviewDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainRecyclingFragment extends BaseFragment implements
		DragRefreshScrollView.RefreshListener {
	private View rootView;
	private LinearLayout statusContainer;
	private LinearLayout timeLineBox;
	private LinearLayout loginLayout;
	private LinearLayout headerHeightLayout;
	private LinearLayout baseHeightLayout;
	private TextView statusText;
	private TextView accountBalanceText;
	private TextView balanceValueText;
	private TextView recyclingPhoneText;
	private TextView recyclingApplianceText;
	private TextView recyclingWasteText;
	private TextView recyclingOrderText;
	private TextView serviceTimeText;
	private TextView statusRedText;
	private TextView newUserText;
	private TextView servicePhoneTimeText;
	private TextView serviceWasteTimeText;
	private TextView serviceApplianceTimeText;
	private TextView orderTimeText;
	private TextView servicePhoneNewText;
	private TextView wasteNewText;
	private TextView applianceNewText;
	private TextView serviceSumText;
	private ImageView serviceTimePoint;
	private ImageView phoneTimePoint;
	private ImageView wasteTimePoint;
	private ImageView applianceTimePoint;
	private ImageView orderPoint;
	private ImageButton hideNotificationButton;
	private ImageButton recoverButton;
	private ImageButton carryButton;
	private ImageButton delaySevenButton;
	private ImageView balanceIcon;
	private RelativeLayout phoneCallLayout;
	private RelativeLayout wasteCallLayout;
	private RelativeLayout applianceCallLayout;
	private RelativeLayout hasOrderLayout;
	private RollTextView notificationText;
	private Button registButton;
	private LinearLayout notificationLayout;
	private LinearLayout serviceSuperLayout;
	private LinearLayout serviceStatusLayout;
	private LinearLayout activityLayout;
	private LinearLayout serviceLayout;
	private LinearLayout phoneLayout;
	private LinearLayout orderLayout;
	private LinearLayout applianceLayout;
	private LinearLayout wasteLayout;
	private LinearLayout balanceLayout;
	private LinearLayout phoneSuperLayout;
	private LinearLayout wasteSuperLayout;
	private LinearLayout applianceSuperLayout;
	private LinearLayout orderSuperLayout;
	private TextView serviceStatusText;
	private View serviceTimeLine;
	private View phoneTimeLine;
	private View phoneWasteLine;
	private View applianceLine;
	private View serviceLine;
	private View phoneLine;
	private View applianceSeparatorLine;
	private View wasteLine;
	private View orderLine;
	private View hasOrderLine;
	private MainRecyclingNew recyclingData;
	private CallStatus callStatus;
	private Button cyclePeriodReviewButton;
	private Button wasteReviewButton;
	private Button applianceReviewButton;
	private Button phoneReviewButton;
	private Button orderReviewButton;
	private LinearLayout wasteStatusLayout;
	private LinearLayout applianceStatusLayout;
	private LinearLayout phoneStatusLayout;
	private LinearLayout orderStatusLayout;
	private TextView wasteStatusText;
	private TextView applianceStatusText;
	private TextView orderStatusText;
	private TextView phoneStatusText;
	/**
	 * Number of banners from the last setupBanners call, used as the modulus in autoScrollBanner;
	 * zero makes auto-scroll do nothing.
	 */
	private int bannerCount;
	private AreaPopup addressPicker;
	private TextView leftTitleText;
	private CustomViewPager modelPager;
	private CustomViewPager adPager;
	private CirclePageIndicator modelIndicator;
	private CirclePageIndicator adIndicator;
	/**
	 * One ImageView per banner, rebuilt by setupBanners; the page listener uses its size as the
	 * banner count, while the pager adapter is built from the banner list itself.
	 */
	private ArrayList<View> bannerViews;
	/**
	 * Zero-based banner position kept by updateBannerPosition from the one-based index the page
	 * listener works out.
	 */
	private int currentBannerPosition;

	/**
	 * Set by initViews3 and onRefresh, then cleared by showData after showStartupDialog runs, so
	 * the review or ad dialog appears once per explicit load rather than on every data refresh.
	 */
	private boolean pendingLoad = false;
	/**
	 * Call-status flags written by the three call listeners from the server's status codes; each
	 * listener overwrites them on every successful response.
	 */
	private boolean phoneCallActive;
	private boolean wasteCallActive;
	private boolean applianceCallActive;

	/**
	 * Open flags are recomputed from unOpenTypes at the start of each updateServiceVisibility
	 * call; a click on a closed service row only shows a toast, and updateScheduleViews skips its
	 * schedule row.
	 */
	private boolean phoneOpen = true;
	private boolean wasteOpen = true;
	private boolean applianceOpen = true;

	/**
	 * Cleared after the first-launch redirect in showData, so that redirect to the address or
	 * login screen happens at most once for this fragment instance.
	 */
	private boolean shouldPromptRegist = true;

	private int headerHeight;// 表头文字高度
	private int contentHeight;// 底部文字高度
	private int expandedHeight;// 伸缩部分的容器高度
	private boolean errorHandled;// 出错后只重新加载一次
	/**
	 * Set by updateScheduleViews when the cycle schedule carries more than one type; the postpone
	 * dialogs read it when picking their title.
	 */
	private boolean travelMode = false;

	/**
	 * One listener serves every clickable view and branches on the view id; nothing runs until a
	 * page load has produced recyclingData.obj, so taps made before the first response are
	 * ignored.
	 */
	private View.OnClickListener mainClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (recyclingData == null || recyclingData.obj == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.ivRecover: {
				// Logged-out users go to login; logged-in users continue only if they are an older
				// user or have a cycle service, and only while the status is active ("1" or "-1").
				if (!isLoggedIn()) { // 未登录
					Intent i = new Intent(context, LoginAcitivty.class);
					context.startActivity(i);
				} else {
					if (recyclingData.obj.isOlderUser()
							|| recyclingData.obj.isCycle()) {
						if (!isActiveStatus()) {
							return;
						}
						Intent i = new Intent(context,
								RecoveryHistoryActivity.class);
						context.startActivity(i);
					}
				}
				break;
			}
			case R.id.ivCarry: {
				if (!isLoggedIn()) { // 未登录
					Intent i = new Intent(context, LoginAcitivty.class);
					context.startActivity(i);
				} else {
					if (recyclingData.obj.isOlderUser()
							|| recyclingData.obj.isCycle()) {
						if (!isActiveStatus()) {
							return;
						}
						// Exactly one order number opens that order's detail; anything else opens
						// the order list with the whole array, which the list screen receives
						// under "orderNumbers".
						if (recyclingData.obj.orderNumbers != null
								&& recyclingData.obj.orderNumbers.length == 1) {
							Intent i = new Intent(context,
									OrderDetailActivity.class);
							i.putExtra("order_number",
									recyclingData.obj.orderNumbers[0]);
							startActivity(i);
						} else {
							Intent intent = new Intent(context,
									OrderListActivity.class);
							intent.putExtra("isAll", false);
							intent.putExtra("orderNumbers",
									recyclingData.obj.orderNumbers);
							startActivity(intent);
						}
					}
				}
				break;
			}
			case R.id.btnDelaySeven: {
				// The postpone check runs before the login check, so a logged-out user with
				// postponing disabled sees the toast instead of the login screen.
				if (!ZaishenghuoApplication.instance.canPostpone()) {
					ToastUtils.showToast(context,
							getString(R.string.cant_postpone));
					return;
				}
				// The button is disabled for 1000 ms after each tap so repeated taps cannot queue
				// duplicate dialogs or requests.
				delaySevenButton.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						delaySevenButton.setEnabled(true);
					}
				}, 1000);
				if (!isLoggedIn()) {
					Intent i = new Intent(context, LoginAcitivty.class);
					context.startActivity(i);
				} else {
					if ((recyclingData.obj.isOlderUser() || recyclingData.obj.isCycle())) {
						if (!isActiveStatus()) {
							return;
						}
						// Type 1 matches schedules whose first type is 1 or 2 (see
						// findScheduleOfType); its serviceStatus picks the action: 0 toggles away
						// mode, 1 cancels, 2 opens evaluation and 3 opens the finished evaluation.
						final MainRecyclingNew.Schedules cycleSchedule = findScheduleOfType(1);
						if (cycleSchedule != null
								&& cycleSchedule.serviceStatus == 0) {
							// With status "-1" and isAfk set, confirming sends setAfk(false);
							// otherwise confirming sends setAfk(true). In both cases
							// refreshListener reloads the page when the server accepts.
							if ("-1".equals(recyclingData.obj.status)
									&& recyclingData.obj.isAfk) {
								final CommonDialog dialog = CommonDialog
										.create(context);

								if (travelMode) {
									if (recyclingData.obj.isOlderUser()) {
										dialog.setTitleText(getString(R.string.travel_un_text2));
									} else {
										dialog.setTitleText(getString(R.string.travel_un_text_new));
									}
								} else {
									if (recyclingData.obj.isOlderUser()) {
										dialog.setTitleText(getString(R.string.travel_un_text2));
									} else {
										dialog.setTitleText(getString(R.string.travel_un_text_new));
									}
								}
								dialog.setButtonRes(R.string.dlg_cancel,
										R.string.dlg_ok);
								dialog.setButtonListeners(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												loadingDialog.show(context);
												requestQueue.add(RecycleRequests
														.setAfk(refreshListener,
																getToken(),
																false,
																errorListener));
											}
										});
								dialog.show();
							} else {
								final CommonDialog dialog = CommonDialog
										.create(context);

								if (travelMode) {
									dialog.setTitleText(getString(R.string.travel_mode_text2));
								} else {
									dialog.setTitleText(getString(R.string.travel_mode_text2));
								}
								dialog.setButtonRes(R.string.dlg_cancel,
										R.string.dlg_ok);
								dialog.setButtonListeners(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										}, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												loadingDialog.show(context);
												requestQueue
														.add(RecycleRequests
																.setAfk(refreshListener,
																		getToken(),
																		true,
																		errorListener));
											}
										});
								dialog.show();

							}
						} else if (cycleSchedule != null
								&& cycleSchedule.serviceStatus == 1) {
							// The toast is shown before the check request goes out;
							// cancelServiceListener delays its refusal dialog so this toast is
							// seen first.
							ToastUtils.showToast(context,
									getString(R.string.is_cancel_service));
							requestQueue.add(RecycleRequests.checkCancelTask(
									cancelServiceListener, getToken(),
									cycleSchedule.taskID, errorListener));
						} else if (cycleSchedule != null
								&& cycleSchedule.serviceStatus == 2) {
							Intent intent = new Intent(context,
									EvaluationServicesActivity.class);
							intent.putExtra("code", cycleSchedule.taskID);
							((Activity) context).startActivity(intent);
						} else if (cycleSchedule != null
								&& cycleSchedule.serviceStatus == 3) {
							Intent intent = new Intent(context,
									EvaluationServicesActivity.class);
							intent.putExtra("code", cycleSchedule.taskID);
							intent.putExtra("isAssess", true);
							((Activity) context).startActivity(intent);
						}
					}
				}
				break;
			}
			case R.id.tvStatus:
			case R.id.tvStatusRed: {
				// Logged-out users are sent to login with type 2, the same extra the register
				// button uses; logged-in users get the dialog for their account status.
				if (!isLoggedIn()) {// 未登录
					Intent i = new Intent(context, LoginAcitivty.class);
					i.putExtra("type", 2);
					context.startActivity(i);
					return;
				}
				handleStatusAction();
				break;
			}
			case R.id.btnRegist:
			case R.id.tvNewUser: {
				Intent i = new Intent(context, LoginAcitivty.class);
				i.putExtra("type", 2);
				context.startActivity(i);
				break;
			}
			case R.id.llNotification: {
				Intent intent = new Intent(context, WebViewActivity.class);
				// The event has already been checked by showData; the web page opens only when the
				// event URL is non-blank, with auth parameters appended.
				if (!FormatUtils.isBlank(recyclingData.obj.event.url)) {
					intent.putExtra("code", ApiConfig
							.appendAuthParams(recyclingData.obj.event.url));
					intent.putExtra("title",
							recyclingData.obj.event.showArticle);
					context.startActivity(intent);
				}
				break;
			}
			case R.id.btnHideNotifi:
				// Setting newNotif to true is what makes showData keep this same notification id
				// hidden on later loads.
				AppPreferences.getInstance(context).putBoolean("newNotif",
						true);
				notificationLayout.setVisibility(View.GONE);
				break;
			// The three call rows share one pattern: closed service toast, then login, then either
			// a call-info request with that row's listener or the status dialog for inactive
			// accounts.
			case R.id.rlCallPhone: {
				if (!phoneOpen) {
					ToastUtils.showToastById(context, R.string.service_un_open);
					return;
				}
				if (!isLoggedIn()) {
					Intent intentNotLogin = new Intent(context,
							LoginAcitivty.class);
					startActivity(intentNotLogin);
					return;
				}
				if (isActiveStatus()) {
					loadingDialog.show(context);
					requestQueue.add(RecycleRequests.getCallInfo(
							phoneCallListener, getToken(), errorListener));
				} else {
					handleStatusAction();
				}
				break;
			}
			case R.id.rlCallWaste: {
				if (!wasteOpen) {
					ToastUtils.showToastById(context, R.string.service_un_open);
					return;
				}
				if (!isLoggedIn()) {
					Intent intentNotLogin = new Intent(context,
							LoginAcitivty.class);
					startActivity(intentNotLogin);
					return;
				}
				if (isActiveStatus()) {
					loadingDialog.show(context);
					requestQueue.add(RecycleRequests.getCallInfo(
							wasteCallListener, getToken(), errorListener));
				} else {
					handleStatusAction();
				}
				break;
			}
			case R.id.rlCallHomeAppliances: {
				if (!applianceOpen) {
					ToastUtils.showToastById(context, R.string.service_un_open);
					return;
				}
				if (!isLoggedIn()) {
					Intent intentNotLogin = new Intent(context,
							LoginAcitivty.class);
					startActivity(intentNotLogin);
					return;
				}
				if (isActiveStatus()) {
					loadingDialog.show(context);
					requestQueue.add(RecycleRequests.getCallInfo(
							applianceCallListener, getToken(), errorListener));
				} else {
					handleStatusAction();
				}
				break;
			}
			case R.id.rlHasOrder: {
				// A null order array does nothing; one number opens the detail screen and two or
				// more open the filtered list, while an empty array falls through both branches
				// and opens nothing.
				if (recyclingData.obj.orderNumbers == null) {
					return;
				}
				if (recyclingData.obj.orderNumbers.length == 1) {
					Intent intent2 = new Intent(context,
							OrderDetailActivity.class);
					intent2.putExtra("order_number",
							recyclingData.obj.orderNumbers[0]);
					startActivity(intent2);
				} else {
					if (recyclingData.obj.orderNumbers != null
							&& recyclingData.obj.orderNumbers.length > 0) {
						Intent instance = new Intent(context,
								OrderListActivity.class);
						instance.putExtra("isAll", false);
						instance.putExtra("orderNumbers",
								recyclingData.obj.orderNumbers);
						startActivity(instance);
					}
				}
				break;
			}
			case R.id.llBtnBalance: {
				if (!isLoggedIn()) {// 未登录
					Intent loginIntent = new Intent(context, LoginAcitivty.class);
					context.startActivity(loginIntent);
					return;
				}
				Intent redPacketsIntent = new Intent(context, RedPacketsActivity.class);
				startActivity(redPacketsIntent);
				break;
			}
			case R.id.llBtnActivity:
				openRecoveryData();
				break;
			case R.id.llLayoutService: {
				// New users without a cycle service but with an active status are offered the
				// cycle signup dialog; confirming opens the recovery-time editor with their phone
				// number.
				if (!recyclingData.obj.isOlderUser()
						&& !recyclingData.obj.isCycle() && isActiveStatus()) {
					final CycleDialog dialog = new CycleDialog(getActivity());
					dialog.setOpenCycle(true);
					dialog.setListener(new CycleDialog.CycleConfirmListener() {

						@Override
						public void onConfirm() {
							dialog.dismiss();
							Intent intent = new Intent(context,
									RegistRecoveryTimeActivity.class);
							intent.putExtra("is_edit", true);
							intent.putExtra("phone",
									recyclingData.obj.phoneno);
							startActivity(intent);
						}
					});
					dialog.show();
				} else {
					if (!isLoggedIn()) { // 未登录
						Intent intentNotLogin = new Intent(context,
								LoginAcitivty.class);
						startActivity(intentNotLogin);
						return;
					}
					// handleStatusAction returns true when it has shown a dialog for the account
					// status, and then no screen is opened.
					if (handleStatusAction()) {
						return;
					}
					Intent intent;
					MainRecyclingNew.Schedules cycleSchedule = findScheduleOfType(1);
					if (cycleSchedule != null) {
						// A finished cycle task (status 2 or 3) opens the done screen with
						// taskType "0"; otherwise the period screen opens, with the task id when a
						// cycle schedule exists.
						if (cycleSchedule.serviceStatus == 2
								|| cycleSchedule.serviceStatus == 3) {
							intent = new Intent(context,
									RecoveryPeriodDoneActivity.class);
							intent.putExtra("taskType", "0");
							intent.putExtra("task_id", cycleSchedule.taskID);
							startActivity(intent);
						} else {
							intent = new Intent(context,
									RecoveryPeriodActivity.class);
							intent.putExtra("task_id", cycleSchedule.taskID);
							startActivity(intent);
						}
					} else {
						intent = new Intent(context,
								RecoveryPeriodActivity.class);
						startActivity(intent);
					}
				}
				break;
			}
			case R.id.btnCyclePeriodReview: {
				Intent intent = new Intent(context, ServiceReviewListActivity.class);
				// The review list gets the first order number when there is one and the cycle task
				// id when a cycle schedule exists; either extra may be missing.
				if (recyclingData.obj.orderNumbers != null
						&& recyclingData.obj.orderNumbers.length > 0) {
					intent.putExtra("orderSn",
							recyclingData.obj.orderNumbers[0]);
				}
				MainRecyclingNew.Schedules cycleSchedule = findScheduleOfType(1);
				if (cycleSchedule != null) {
					intent.putExtra("task_id", cycleSchedule.taskID);
				}
				startActivity(intent);
				break;
			}
			case R.id.btnOrderReview: {
				Intent intent = new Intent(context, ServiceReviewListActivity.class);
				// Order reviews use the schedule whose first type is 17, the same type
				// updateScheduleViews puts in the order row.
				MainRecyclingNew.Schedules orderSchedule = findScheduleOfType(17);
				if (orderSchedule != null) {
					intent.putExtra("task_id", orderSchedule.taskID);
				}
				startActivity(intent);
				break;
			}
			case R.id.btnPhoneReview: {
				Intent intent = new Intent(context, ServiceReviewListActivity.class);
				MainRecyclingNew.Schedules phoneSchedule = findScheduleOfType(3);
				if (phoneSchedule != null) {
					intent.putExtra("task_id", phoneSchedule.taskID);
				}
				startActivity(intent);
				break;
			}
			case R.id.btnWasteReview: {
				Intent intent = new Intent(context, ServiceReviewListActivity.class);
				MainRecyclingNew.Schedules wasteSchedule = findScheduleOfType(4);
				intent.putExtra("task_id", wasteSchedule.taskID);
				startActivity(intent);
				break;
			}
			case R.id.btnAppliancesReview: {
				Intent intent = new Intent(context, ServiceReviewListActivity.class);
				MainRecyclingNew.Schedules applanceSchedule = findScheduleOfType(5);
				if (applanceSchedule != null) {
					intent.putExtra("task_id", applanceSchedule.taskID);
				}
				startActivity(intent);
				break;
			}
			}
		}

	};
	/**
	 * Handles the main page data. A 401 logs the user out and loads the page again in its
	 * logged-out state; other failures only show the server message. A null parse result changes nothing on
	 * screen, but recyclingData has already been overwritten with null by then.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String data) {

			// The loading dialog is dismissed before any check, so a blank or failed response does
			// not leave it on screen.
			loadingDialog.dismissDialog();
			if (FormatUtils.isBlank(data)) {

				ToastUtils.showToastById(context, R.string.net_error);
				return;
			} else {
				if (FormatUtils.isBlank(data)) {
					ToastUtils.showToastById(context, R.string.net_error);
					return;
				}
			}
			// The parse result replaces recyclingData before it is checked.
			recyclingData = JsonParser.parseMainRecyclingNew(data);
			if (recyclingData != null) {
				if (recyclingData.success) {
					showData();
				} else {
					if (recyclingData.errorCode == 401) {
						ZaishenghuoApplication.instance.logout();
						loadData();
					} else {
						ToastUtils.showToast(context, recyclingData.msg);
					}
				}
			}
		}
	};
	/**
	 * When the check succeeds, the cancel request uses the cycle schedule, the same one checked
	 * on click. A refusal shows its message after a 2500 ms delay, which
	 * keeps the toast shown before the request visible first.
	 */
	private Response.Listener<String> cancelServiceListener = new Response.Listener<String>() {

		@Override
		public void onResponse(final String data) {
			// A blank body shows the network error and dismisses the dialog; a parse result of
			// null does nothing more.
			if (FormatUtils.isBlank(data)) {

				ToastUtils.showToastById(context, R.string.net_error);
				loadingDialog.dismissDialog();
				return;
			} else {
				final CommonJson json = JsonParser.parseCommon(data);
				if (json != null) {
					if (json.success) {
						// The cancel request looks up the cycle schedule again from recyclingData,
						// which the page has not reloaded since the click; afterActionListener
						// handles the second response.
						requestQueue.add(RecycleRequests.cancelTask(
								afterActionListener, getToken(),
								findScheduleOfType(1).taskID,
								errorListener));
					} else {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								loadingDialog.dismissDialog();
								final CommonDialog dialog = CommonDialog
										.create(context);
								dialog.setTitleText(json.msg);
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
	 * Finishes an action request: success calls onRefresh, which sets needRefresh and pendingLoad
	 * so banners, sub-entries and the startup dialog are rebuilt along with the data.
	 */
	private Response.Listener<String> afterActionListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String data) {

			loadingDialog.dismissDialog();
			if (FormatUtils.isBlank(data)) {

				ToastUtils.showToastById(context, R.string.net_error);
				return;
			} else {
				final CommonJson json = JsonParser.parseCommon(data);
				if (json != null) {
					if (json.success) {
						onRefresh();
					} else {
						ToastUtils.showToast(context, json.msg);
					}
				}
			}
		}
	};
	/**
	 * Finishes an away-mode change: success calls loadData directly, so banners and sub-entries
	 * are rebuilt only if needRefresh is already set.
	 */
	private Response.Listener<String> refreshListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String data) {
			loadingDialog.dismissDialog();
			if (FormatUtils.isBlank(data)) {
				ToastUtils.showToastById(context, R.string.net_error);
			} else {
				final CommonJson json = JsonParser.parseCommon(data);
				if (json != null) {
					if (json.success) {
						loadData();
					} else {
						ToastUtils.showToast(context, json.msg);
					}
				}
			}
		}
	};

	/**
	 * Message 999 drives banner auto-scroll: each one scrolls a page and posts the next 4000 ms
	 * later, so the loop runs until removeMessages(999) in onPause, and only setupBanners starts
	 * it again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler autoScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				autoScrollBanner();
				autoScrollHandler.sendEmptyMessageDelayed(999, 4000);
				break;
			}
		}
	};

	/**
	 * Walks every status entry: the type 1 entry decides where the waste row goes, while type 2
	 * and type 3 entries only update the phone and appliance flags.
	 */
	private Response.Listener<String> wasteCallListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String data) {
			loadingDialog.dismissDialog();
			if (FormatUtils.isBlank(data)) {
				ToastUtils.showToastById(context, R.string.net_error);
				return;
			}
			callStatus = JsonParser.parseCallStatus(data);
			if (callStatus == null) {
				return;
			}
			if (callStatus.success) {
				for (CallStatus.CallStatu statu : callStatus.mCallStatu) {
					// Example: a type 1 entry with status 3 sets wasteCallActive; with a waste
					// schedule task id the done screen opens with taskType "2", and without one a
					// "can't call" toast appears. Any other status opens the waste booking screen.
					if (Integer.parseInt(statu.type) == 1) {
						if (Integer.parseInt(statu.status) == 3) {
							wasteCallActive = true;
						} else {
							wasteCallActive = false;
						}
						String taskId = "";
						MainRecyclingNew.Schedules wasteSchedule = findScheduleOfType(4);
						if (wasteSchedule != null) {
							taskId = wasteSchedule.taskID;
						}
						if (wasteCallActive) {
							if (TextUtils.isEmpty(taskId)) {
								ToastUtils.showToastById(context,
										R.string.cant_call);
							} else {
								Intent intent = new Intent(context,
										RecoveryPeriodDoneActivity.class);
								intent.putExtra("taskType", "2");
								intent.putExtra("task_id", taskId);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(context,
									RecoveryWasteActivity.class);
							intent.putExtra("task_id", taskId);
							startActivity(intent);
						}
					} else if (Integer.parseInt(statu.type) == 2) {
						if (Integer.parseInt(statu.status) == 2) {
							phoneCallActive = true;
						} else if (Integer.parseInt(statu.status) == 1) {
							phoneCallActive = false;
						} else {
							phoneCallActive = false;
						}
					} else if (Integer.parseInt(statu.type) == 3) {
						if (Integer.parseInt(statu.status) == 2) {
							applianceCallActive = true;
						} else if (Integer.parseInt(statu.status) == 1) {
							applianceCallActive = false;
						} else {
							applianceCallActive = false;
						}
					}
				}
			} else if (callStatus.errorCode == 401) {
				ZaishenghuoApplication.instance.logout();
				loadData();
				ToastUtils.showToast(context, callStatus.msg);
			} else {
				ToastUtils.showToast(context, callStatus.msg);
			}
		}
	};

	private Response.Listener<String> phoneCallListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String data) {
			loadingDialog.dismissDialog();
			if (FormatUtils.isBlank(data)) {
				ToastUtils.showToastById(context, R.string.net_error);
				return;
			}
			callStatus = JsonParser.parseCallStatus(data);
			if (callStatus == null) {
				return;
			}
			if (callStatus.success) {
				for (CallStatus.CallStatu statu : callStatus.mCallStatu) {
					// Only type 2 entries are used; each one opens a web page, the cancel page
					// with task parameters when the status is 2 or 3, and otherwise the brand
					// list.
					if (Integer.parseInt(statu.type) != 2) {
						continue;
					}
					if (Integer.parseInt(statu.status) == 2
							|| Integer.parseInt(statu.status) == 3) {
						phoneCallActive = true;
					} else {
						phoneCallActive = false;
					}
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("type", 100);
					if (phoneCallActive) {
						// The cancel URL is the resolved page path followed by buildTaskParams
						// with this entry's status, task id and "3", and then auth parameters are
						// appended to the whole URL.
						intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig
								.resolveImageUrl("admin/wechat/recycle/cancelForMobile.jsp?", false)
								+ ApiConfig.buildTaskParams(statu.status, statu.taskId, "3")));
					} else {
						intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig
								.resolveImageUrl("admin/wechat/recycle/mobileBrands.jsp?", false)));
					}
					intent.putExtra("title",
							getString(R.string.call_service_phone));
					intent.putExtra("isGreen", true);
					startActivity(intent);
				}
			} else if (callStatus.errorCode == 401) {
				ZaishenghuoApplication.instance.logout();
				loadData();
				ToastUtils.showToast(context, callStatus.msg);
			} else {
				ToastUtils.showToast(context, callStatus.msg);
			}
		}
	};

	private Response.Listener<String> applianceCallListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String data) {
			loadingDialog.dismissDialog();
			if (FormatUtils.isBlank(data)) {
				ToastUtils.showToastById(context, R.string.net_error);
				return;
			}
			callStatus = JsonParser.parseCallStatus(data);
			if (callStatus == null) {
				return;
			}
			if (callStatus.success) {
				for (CallStatus.CallStatu statu : callStatus.mCallStatu) {
					// Mirrors phoneCallListener for type 3 entries, with web view type 101, the
					// appliance pages and "5" passed to buildTaskParams.
					if (Integer.parseInt(statu.type) != 3) {
						continue;
					}
					if (Integer.parseInt(statu.status) == 2
							|| Integer.parseInt(statu.status) == 3) {
						applianceCallActive = true;
					} else {
						applianceCallActive = false;
					}
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("type", 101);
					if (applianceCallActive) {
						intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig
								.resolveImageUrl("admin/wechat/recycle/cancelForHomeAppliances.jsp?", false)
								+ ApiConfig.buildTaskParams(statu.status, statu.taskId, "5")));
					} else {
						intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig
								.resolveImageUrl("admin/wechat/recycle/homeAppliancesBrands.jsp?", false)));
					}
					intent.putExtra("title",
							getString(R.string.call_service_appliances));
					intent.putExtra("isGreen", true);
					startActivity(intent);
				}
			} else if (callStatus.errorCode == 401) {
				ZaishenghuoApplication.instance.logout();
				loadData();
				ToastUtils.showToast(context, callStatus.msg);
			} else {
				ToastUtils.showToast(context, callStatus.msg);
			}
		}
	};

	/**
	 * Builds a full-width banner image that is scaleWidth(225) tall and stretched with FIT_XY, so
	 * it fills the banner pager's slot of the same height.
	 */
	@SuppressLint("HandlerLeak")
	private ImageView createBannerView(final MainRecyclingNew.RecyclingJson banner) {
		final ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.scaleWidth(225)));
		view.setClickable(true);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugLog.logDebug("TABMAIN", "aRecycling.item_type = "
						+ banner.item_type);
				DebugLog.logDebug("TABMAIN", "aRecycling.categoryId = "
						+ banner.categoryId);
				// item_type 3 passes the banner URL to the navigator; every other type passes the
				// category id.
				if (banner.item_type == 3) {
					AppNavigator.openByType(context, banner.item_type,
							banner.url);
				} else {
					AppNavigator.openByType(context, banner.item_type,
							banner.categoryId);
				}
			}
		});
		String imageUrl = ApiConfig.resolveImageUrl(banner.imageUrl, true);
		// The placeholder is set first; loadImage either returns a bitmap straight away, which is
		// set below, or later delivers one through the handler as msg.obj.
		view.setImageResource(R.drawable.default_img_main_recycling);
		Bitmap bm = ImageUtils.loadImage(getActivity(), "banner_url", imageUrl,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg != null && msg.obj != null)
							view.setImageBitmap((Bitmap) msg.obj);
					}
				});
		if (bm != null)
			view.setImageBitmap(bm);
		return view;
	}

	// 添加主界面子入口
	private void addEntryView(String imgUrl, LinearLayout mineLayout,
			final String url, final String title) {

		LinearLayout topImgTextLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.textview_top_img, null);
		topImgTextLayout.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.getScreenWidth() / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		topImgTextLayout.setGravity(Gravity.CENTER);
		final ImageView ivTopImage = (ImageView) topImgTextLayout
				.findViewById(R.id.ivTopImage);
		final TextView tvTitle = (TextView) topImgTextLayout
				.findViewById(R.id.tvTitle);
		// A blank title hides the label and is also left out of the web view extras.
		if (FormatUtils.isBlank(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}

		ivTopImage.setLayoutParams(new LinearLayout.LayoutParams((int) (DeviceUtils.getScreenWidth() / 5.7),
				DeviceUtils.getScreenWidth() / 8));

		ImageLoader.getInstance().displayImage(imgUrl, ivTopImage,
				ImageOptions.getInstance().subsOptions);

		tvTitle.setClickable(true);
		ivTopImage.setClickable(true);
		// The label and the icon open the same web page, the given URL with auth parameters
		// appended.
		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("code", ApiConfig.appendAuthParams(url));
				if (!FormatUtils.isBlank(title)) {
					intent.putExtra("title", title);
				}
				startActivity(intent);
			}
		});
		ivTopImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("code", ApiConfig.appendAuthParams(url));
				if (!FormatUtils.isBlank(title)) {
					intent.putExtra("title", title);
				}
				startActivity(intent);
			}
		});
		mineLayout.addView(topImgTextLayout);
	}

	private void downloadImage(String url, final String path) {
		final String imageUrl = url;
		// Downloads run one at a time on the shared single-thread executor; an exception from
		// saving the bitmap is logged and dropped.
		ThreadPools.getSingleThreadExecutor().submit(new Runnable() {

			@Override
			public void run() {
				Bitmap b = HttpUtils.downloadBitmap(imageUrl);
				try {
					FileUtils.saveBitmap(b, path);
				} catch (Exception e) {
					DebugLog.logError("loadImage", e.toString());
				}
			}
		});
	}

	/**
	 * Linear search of newTypes; callers reach it only from a loop over that array, so the array
	 * is non-null there.
	 */
	private boolean hasNewType(int type) {
		boolean hasNewType = false;
		for (int i : recyclingData.obj.newTypes) {
			if (type == i) {
				hasNewType = true;
				break;
			}
		}
		return hasNewType;
	}

	/**
	 * Linear search of unOpenTypes, called only inside updateServiceVisibility's null-checked
	 * loop.
	 */
	private boolean hasUnOpenType(int type) {
		boolean hasUnOpenType = false;
		for (int i : recyclingData.obj.unOpenTypes) {
			if (type == i) {
				hasUnOpenType = true;
				break;
			}
		}
		return hasUnOpenType;
	}

	/**
	 * Returns the last schedule whose first type matches, or null when schedules is null or
	 * nothing matches. Only types[0] is compared: for schedules with types [2,6] and [4], type 1
	 * returns the first and type 4 returns the second.
	 */
	private MainRecyclingNew.Schedules findScheduleOfType(int type) {
		MainRecyclingNew.Schedules schedule = null;
		if (recyclingData.obj.schedules != null) {
			for (MainRecyclingNew.Schedules s : recyclingData.obj.schedules) {
				if (s.types != null && s.types.length > 0) {
					// 类型1同时匹配类型1和2
					if (type == 1) {
						if (s.types[0] == 1 || s.types[0] == 2) {
							schedule = s;
						}
					} else if (s.types[0] == type) {
						schedule = s;
					}
				}
			}
		}
		return schedule;
	}

	// 当前显示banner
	private int currentBannerIndex = 1;
	/**
	 * Set when a page is selected and cleared when scrolling settles, so the silent jump in
	 * onPageScrollStateChanged happens once per selection.
	 */
	private boolean pageChanging = false;

	/** 轮播banner的监听 */
	private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
		// Maps the pager position to a one-based banner index, treating positions past either end
		// as wrap-around pages; with 3 banners, position 4 gives 1, position 0 gives 3 and
		// position 2 gives 2.
		@Override
		public void onPageSelected(int position) {
			pageChanging = true;
			if (position > bannerViews.size()) {
				currentBannerIndex = 1;
			} else if (position < 1) {
				currentBannerIndex = bannerViews.size();
			} else {
				currentBannerIndex = position;
			}
			updateBannerPosition(currentBannerIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once scrolling stops after a selection, the pager jumps to the mapped index without
			// animation, so a wrap-around page is replaced by the real banner it mirrors.
			if (state == ViewPager.SCROLL_STATE_IDLE && pageChanging == true) {
				pageChanging = false;
				adPager.setCurrentItem(currentBannerIndex, false);
			}
		}
	};

	private void updateBannerPosition(int index) {
		// Converts the one-based index to zero-based and ignores anything outside the view list,
		// so a stale index after a banner change cannot set a bad position.
		int position = index - 1;
		if (position < 0 || position > bannerViews.size() - 1) {
			return;
		}
		if (currentBannerPosition != position) {
			currentBannerPosition = position;
		}
	}

	/**
	 * Called once per root view from onCreateView. Setting needRefresh and pendingLoad makes the
	 * first showData build banners and sub-entries and show the startup dialog.
	 */
	private void initViews3(final View view) {
		initTitleBar(view);
		needRefresh = true;
		pendingLoad = true;
		refreshScrollView = (DragRefreshScrollView) view
				.findViewById(R.id.outScrollView);
		// fragment_recycling is inflated into the refresh scroll view, and the findViewById calls
		// below look up its children through the root view.
		refreshScrollView.addInnerView(LayoutInflater.from(context).inflate(
				R.layout.fragment_recycling, null));
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		titleBar.setCenterTextColor(getResources().getColor(
				R.color.green_text_title));

		// Banner and sub-entry pagers get heights of scaleWidth(225) and scaleWidth(366), and the
		// banner images made by createBannerView use the same 225 value.
		adPager = (CustomViewPager) view.findViewById(R.id.mainpageAdPager);
		RelativeLayout.LayoutParams adParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.scaleWidth(225));
		adPager.setLayoutParams(adParms);

		RelativeLayout.LayoutParams modelParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.scaleWidth(366));

		modelPager = (CustomViewPager) view.findViewById(R.id.modelPager);
		modelPager.setLayoutParams(modelParms);

		adIndicator = (CirclePageIndicator) view
				.findViewById(R.id.mainpageAdIndicator);

		adIndicator.setPageColor(getResources().getColor(
				R.color.banner_point));
		adIndicator.setFillColor(getResources().getColor(
				R.color.banner_point_highlight));

		modelIndicator = (CirclePageIndicator) view
				.findViewById(R.id.modelIndicator);

		modelIndicator.setPageColor(getResources().getColor(
				R.color.banner_point2));
		modelIndicator.setFillColor(getResources().getColor(
				R.color.banner_point_highlight2));

		notificationText = (RollTextView) view
				.findViewById(R.id.tvNotification);
		statusText = (TextView) view.findViewById(R.id.tvStatus);
		statusRedText = (TextView) view.findViewById(R.id.tvStatusRed);
		newUserText = (TextView) view.findViewById(R.id.tvNewUser);
		serviceSumText = (TextView) view.findViewById(R.id.tvServiceSum);
		newUserText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		serviceSumText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		statusRedText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		accountBalanceText = (TextView) view
				.findViewById(R.id.tvAccountBalance);
		balanceValueText = (TextView) view.findViewById(R.id.tvBalanceValue);

		recyclingPhoneText = (TextView) view
				.findViewById(R.id.tvRecyclingPhone);
		recyclingApplianceText = (TextView) view
				.findViewById(R.id.tvRecyclingHomeAppliances);
		recyclingOrderText = (TextView) view
				.findViewById(R.id.tvRecyclingOrder);
		recyclingWasteText = (TextView) view
				.findViewById(R.id.tvRecyclingWaste);
		serviceTimeText = (TextView) view.findViewById(R.id.tvServiceTime);
		serviceStatusText = (TextView) view
				.findViewById(R.id.tvServiceStatus);

		servicePhoneTimeText = (TextView) view
				.findViewById(R.id.tvServicePhoneTime);
		serviceWasteTimeText = (TextView) view
				.findViewById(R.id.tvServiceWasteTime);
		serviceApplianceTimeText = (TextView) view
				.findViewById(R.id.tvServiceHomeAppliancesTime);
		orderTimeText = (TextView) view.findViewById(R.id.tvOrderTime);

		servicePhoneNewText = (TextView) view.findViewById(R.id.servicePhoneNew);
		wasteNewText = (TextView) view.findViewById(R.id.wasteNew);
		applianceNewText = (TextView) view.findViewById(R.id.appliancesNew);
		serviceLine = view.findViewById(R.id.serviceLine);
		phoneLine = view.findViewById(R.id.phoneLine);
		wasteLine = view.findViewById(R.id.wasteLine);
		applianceSeparatorLine = view.findViewById(R.id.appliancesLine);
		orderLine = view.findViewById(R.id.orderLine);

		serviceTimePoint = (ImageView) view
				.findViewById(R.id.tvServiceTimePoint);
		phoneTimePoint = (ImageView) view
				.findViewById(R.id.tvServicePhoneTimePoint);
		wasteTimePoint = (ImageView) view
				.findViewById(R.id.tvServiceWasteTimePoint);
		applianceTimePoint = (ImageView) view
				.findViewById(R.id.ivServiceHomeAppliancesTimePoint);
		orderPoint = (ImageView) view.findViewById(R.id.ivHasOrderPoint);
		recoverButton = (ImageButton) view.findViewById(R.id.ivRecover);
		carryButton = (ImageButton) view.findViewById(R.id.ivCarry);
		delaySevenButton = (ImageButton) view.findViewById(R.id.btnDelaySeven);
		serviceTimeLine = view.findViewById(R.id.serviceTimeLine);
		phoneTimeLine = view.findViewById(R.id.phoneTimeLine);
		phoneWasteLine = view.findViewById(R.id.phoneWasteLine);
		applianceLine = view.findViewById(R.id.homeAppliancesLine);
		hasOrderLine = view.findViewById(R.id.hasOrderLine);

		hasOrderLayout = (RelativeLayout) view.findViewById(R.id.rlHasOrder);
		phoneCallLayout = (RelativeLayout) view.findViewById(R.id.rlCallPhone);
		wasteCallLayout = (RelativeLayout) view.findViewById(R.id.rlCallWaste);
		applianceCallLayout = (RelativeLayout) view
				.findViewById(R.id.rlCallHomeAppliances);
		statusContainer = (LinearLayout) view.findViewById(R.id.rlLayout);
		balanceIcon = (ImageView) view.findViewById(R.id.ivBalance);
		registButton = (Button) view.findViewById(R.id.btnRegist);
		loginLayout = (LinearLayout) view.findViewById(R.id.llLoginLayout);
		notificationLayout = (LinearLayout) view
				.findViewById(R.id.llNotification);
		headerHeightLayout = (LinearLayout) view.findViewById(R.id.llTVHeight);
		baseHeightLayout = (LinearLayout) view
				.findViewById(R.id.llBaseHeightLayout);
		serviceSuperLayout = (LinearLayout) view
				.findViewById(R.id.llServiceSuper);
		serviceStatusLayout = (LinearLayout) view
				.findViewById(R.id.llServiceStatus);
		balanceLayout = (LinearLayout) view.findViewById(R.id.llBtnBalance);
		activityLayout = (LinearLayout) view.findViewById(R.id.llBtnActivity);
		timeLineBox = (LinearLayout) view.findViewById(R.id.llTimeLineBox);
		serviceLayout = (LinearLayout) view.findViewById(R.id.llLayoutService);
		phoneLayout = (LinearLayout) view.findViewById(R.id.llLayoutPhone);
		wasteLayout = (LinearLayout) view.findViewById(R.id.llLayoutWaste);
		applianceLayout = (LinearLayout) view
				.findViewById(R.id.llLayoutHomeAppliances);
		orderLayout = (LinearLayout) view.findViewById(R.id.llLayoutOrder);
		hideNotificationButton = (ImageButton) view
				.findViewById(R.id.btnHideNotifi);
		phoneSuperLayout = (LinearLayout) view
				.findViewById(R.id.llPhoneServiceSuper);
		wasteSuperLayout = (LinearLayout) view
				.findViewById(R.id.llWasteServiceSuper);
		applianceSuperLayout = (LinearLayout) view
				.findViewById(R.id.llAppliancesServiceSuper);
		orderSuperLayout = (LinearLayout) view
				.findViewById(R.id.llHasOrderSuper);
		cyclePeriodReviewButton = (Button) view
				.findViewById(R.id.btnCyclePeriodReview);
		wasteReviewButton = (Button) view.findViewById(R.id.btnWasteReview);
		applianceReviewButton = (Button) view
				.findViewById(R.id.btnAppliancesReview);
		orderReviewButton = (Button) view.findViewById(R.id.btnOrderReview);
		phoneReviewButton = (Button) view.findViewById(R.id.btnPhoneReview);
		wasteStatusLayout = (LinearLayout) view
				.findViewById(R.id.llWasteServiceStatus);
		applianceStatusLayout = (LinearLayout) view
				.findViewById(R.id.llAppliancesServiceStatus);
		orderStatusLayout = (LinearLayout) view
				.findViewById(R.id.llOrderStatus);
		phoneStatusLayout = (LinearLayout) view
				.findViewById(R.id.llPhoneServiceStatus);
		wasteStatusText = (TextView) view
				.findViewById(R.id.tvWasteServiceStatus);
		applianceStatusText = (TextView) view
				.findViewById(R.id.tvAppliancesServiceStatus);
		orderStatusText = (TextView) view.findViewById(R.id.tvOrderStatus);
		phoneStatusText = (TextView) view
				.findViewById(R.id.tvPhoneServiceStatus);

		// The left title starts with a no-op listener; showData replaces it with the address
		// editor or the area picker once data arrives.
		titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {

			@Override
			public void onClick() {

			}
		});
		statusText.setOnClickListener(mainClickListener);
		newUserText.setOnClickListener(mainClickListener);
		serviceLayout.setOnClickListener(mainClickListener);
		hideNotificationButton.setOnClickListener(mainClickListener);
		notificationLayout.setOnClickListener(mainClickListener);
		delaySevenButton.setOnClickListener(mainClickListener);

		recoverButton.setOnClickListener(mainClickListener);
		carryButton.setOnClickListener(mainClickListener);
		statusRedText.setOnClickListener(mainClickListener);
		registButton.setOnClickListener(mainClickListener);
		phoneCallLayout.setOnClickListener(mainClickListener);
		hasOrderLayout.setOnClickListener(mainClickListener);
		wasteCallLayout.setOnClickListener(mainClickListener);
		applianceCallLayout.setOnClickListener(mainClickListener);
		balanceLayout.setOnClickListener(mainClickListener);
		activityLayout.setOnClickListener(mainClickListener);
		// headerHeight is measured once here and later added into expandedHeight by
		// updateExpandedHeight.
		headerHeight = measureHeight(headerHeightLayout);
		cyclePeriodReviewButton.setOnClickListener(mainClickListener);
		applianceReviewButton.setOnClickListener(mainClickListener);
		orderReviewButton.setOnClickListener(mainClickListener);
		wasteReviewButton.setOnClickListener(mainClickListener);
		phoneReviewButton.setOnClickListener(mainClickListener);
		// Applies the default, data-free layout at once, so the screen has its greyed logged-out
		// or logged-in look before the first response arrives.
		updateLoginUi();
		setupAddressPicker();
	}

	private int computeRowHeight(View row) {
		// Connector length is the row's natural height minus half the timeline point's height; for
		// a 200 px row and a 24 px point that is 188 px.
		return measureHeight(row) - measureHeight(serviceTimePoint) / 2;
	}

	private int measureHeight(View v) {
		// Measures with UNSPECIFIED in both directions and returns the natural height, which works
		// before layout, unlike getHeight, which reflects the last layout pass.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	private void setupAddressPicker() {
		ArrayList<AddressItem> options = ZaishenghuoApplication.instance.getAddressList();
		// Without an address list addressPicker stays null, and the left-title click handlers then
		// do nothing.
		if (options != null) {
			leftTitleText = titleBar.getLeftText();

			addressPicker = new AreaPopup(getActivity(), options,
					titleBar.getLeftTitleWight(), titleBar.getLeftTitleHeight());
		}
	}

	/**
	 * Returns true when the status ("0", "5", "3" or "2") has a dialog, which it shows, and false
	 * for any other status, so callers know whether to carry on.
	 */
	private boolean handleStatusAction() {
		if ("0".equals(recyclingData.obj.status)) {
			final CommonDialog dialog = CommonDialog.create(context);
			dialog.setTitleText(getString(R.string.want_to_recovery));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
			// Status "0" offers to resume service: confirming opens PauseServiceActivity with
			// is_pause=true for a result with request code 0.
			dialog.setButtonListeners(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PauseServiceActivity.class);
					intent.putExtra("is_pause", true);
					startActivityForResult(intent, 0);
					dialog.dismiss();

				}

			});
			dialog.show();
		} else if ("5".equals(recyclingData.obj.status)) {
			CommonDialog dialog = CommonDialog.create(context);
			dialog.setTitleText(getString(R.string.black_want_to_recovery));
            dialog.setButtonRes(R.string.dlg_confirm, 0);
			dialog.show();
		} else if ("3".equals(recyclingData.obj.status)) {
			final CommonDialog dialog = CommonDialog.create(context);
			dialog.setDescriptionOnly(getString(R.string.imperfect_information));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
			dialog.setButtonListeners(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Older users who already have an address go to the recovery-time editor;
					// everyone else goes to the address screen with has_time, and new users also
					// get is_edit=false.
					if (recyclingData.obj.hasAddress
							&& recyclingData.obj.isOlderUser()) {
						intent = new Intent(context,
								RegistRecoveryTimeActivity.class);
						intent.putExtra("is_new_user",
								!recyclingData.obj.isOlderUser());
						intent.putExtra("is_edit", true);
					} else {
						intent = new Intent(context,
								RegistAddressActivity.class);
						intent.putExtra("has_time",
								recyclingData.obj.hasRecycleTime);
						intent.putExtra("is_new_user",
								!recyclingData.obj.isOlderUser());
						if (!recyclingData.obj.isOlderUser()) {
							intent.putExtra("is_edit", false);
						}
					}
					startActivity(intent);
					dialog.dismiss();
				}

			});
			dialog.show();
		} else if ("2".equals(recyclingData.obj.status)) {
			CommonDialog dialog = CommonDialog.create(context);
			// Status "2" shows the server's statusButton text with a single OK button and no
			// further action.
			dialog.setDescriptionOnly(recyclingData.obj.statusButton);
			dialog.showOkOnly();
			dialog.show();
		} else if ("3".equals(recyclingData.obj.status)) {
			final CommonDialog dialog = CommonDialog.create(context);
			dialog.setDescriptionOnly(getString(R.string.imperfect_information));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
			dialog.setButtonListeners(null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					if (recyclingData.obj.hasAddress) {
						intent = new Intent(context,
								RegistRecoveryTimeActivity.class);
					} else {
						intent = new Intent(context,
								RegistAddressActivity.class);
						intent.putExtra("has_time",
								recyclingData.obj.hasRecycleTime);
					}
					intent.putExtra("is_edit", true);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Resets the whole status area to its default look: greyed points, lines and icons, hidden
	 * texts and buttons, and both containers emptied. The fill methods called after it only switch
	 * things on, so it must run before them on every load.
	 */
	private void updateLoginUi() {
		// Logged in, the right title button shares through RecoveryDataActivity; logged out, it
		// reads as a login button and the carry button is disabled.
		if (isLoggedIn()) {
			titleBar.setRightText(null);
			titleBar.setRightImage(R.drawable.image_icon_title_share);
			titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {

				@Override
				public void onClick() {
					openRecoveryData();
				}
			});
			newUserText.setVisibility(View.GONE);
			statusRedText.setVisibility(View.VISIBLE);
		} else {
			titleBar.setRightText(getString(R.string.login_));
			titleBar.setRightBackgroundResourceAndTextColor(R.drawable.btn_frame_green_new_selector,
					getResources().getColor(R.color.green_text));
			titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {

				@Override
				public void onClick() {
					Intent i = new Intent(context, LoginAcitivty.class);
					startActivity(i);
				}
			});
			statusText.setText(getString(R.string.regist_to_service));
			registButton.setVisibility(View.VISIBLE);
			newUserText.setVisibility(View.VISIBLE);
			statusRedText.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			recoverButton.setImageResource(R.drawable.image_icon_shou);
			carryButton.setImageResource(R.drawable.image_icon_song);
			carryButton.setEnabled(false);
		}
		serviceTimeLine
				.setBackgroundColor(getResources().getColor(R.color.text_grey2));
		phoneTimeLine
				.setBackgroundColor(getResources().getColor(R.color.text_grey2));
		phoneWasteLine
				.setBackgroundColor(getResources().getColor(R.color.text_grey2));
		applianceLine
				.setBackgroundColor(getResources().getColor(R.color.text_grey2));
		hasOrderLine
				.setBackgroundColor(getResources().getColor(R.color.text_grey2));
		serviceTimePoint
				.setImageResource(R.drawable.img_green_point_disabled);
		phoneTimePoint.setImageResource(R.drawable.img_green_point_disabled);
		wasteTimePoint.setImageResource(R.drawable.img_green_point_disabled);
		applianceTimePoint
				.setImageResource(R.drawable.img_green_point_disabled);
		orderPoint.setImageResource(R.drawable.img_green_point_disabled);
		orderLayout.setVisibility(View.GONE);

		Drawable d1 = getResources().getDrawable(
				R.drawable.img_recycling_phone_disabled);
		Drawable d2 = getResources().getDrawable(
				R.drawable.img_recycling_home_appliances_disabled);
		Drawable d3 = getResources().getDrawable(
				R.drawable.img_recycling_waste_disabled);
		Drawable d4 = getResources().getDrawable(
				R.drawable.img_recycling_order_disabled);

		d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
		d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
		d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
		d4.setBounds(0, 0, d4.getMinimumWidth(), d4.getMinimumHeight());

		recyclingPhoneText.setCompoundDrawables(d1, null, null, null);
		recyclingApplianceText.setCompoundDrawables(d2, null, null, null);
		recyclingWasteText.setCompoundDrawables(d3, null, null, null);
		recyclingOrderText.setCompoundDrawables(d4, null, null, null);

		recyclingPhoneText.setTextColor(getResources().getColor(R.color.black));
		recyclingApplianceText.setTextColor(getResources().getColor(
				R.color.black));
		recyclingWasteText.setTextColor(getResources().getColor(R.color.black));
		recyclingOrderText.setTextColor(getResources().getColor(R.color.black));

		serviceStatusLayout.setVisibility(View.GONE);

		serviceSumText.setVisibility(View.GONE);
		headerHeightLayout.setVisibility(View.GONE);
		serviceTimeText.setVisibility(View.GONE);
		serviceLine.setVisibility(View.GONE);
		phoneLine.setVisibility(View.GONE);
		wasteLine.setVisibility(View.GONE);
		applianceSeparatorLine.setVisibility(View.GONE);
		orderLine.setVisibility(View.GONE);
		servicePhoneTimeText.setVisibility(View.GONE);
		serviceWasteTimeText.setVisibility(View.GONE);
		serviceApplianceTimeText.setVisibility(View.GONE);
		orderTimeText.setVisibility(View.GONE);
		cyclePeriodReviewButton.setVisibility(View.GONE);
		wasteReviewButton.setVisibility(View.GONE);
		applianceReviewButton.setVisibility(View.GONE);
		phoneReviewButton.setVisibility(View.GONE);
		wasteStatusLayout.setVisibility(View.GONE);
		applianceStatusLayout.setVisibility(View.GONE);
		orderStatusLayout.setVisibility(View.GONE);
		phoneStatusLayout.setVisibility(View.GONE);
		// Both containers are emptied, then every row goes back into statusContainer;
		// updateScheduleViews later moves scheduled rows into timeLineBox.
		timeLineBox.removeAllViews();
		statusContainer.removeAllViews();
		// New users without a cycle service get the service row last; older users and cycle users
		// get it second, right after the order row.
		if (recyclingData != null && recyclingData.obj != null && !recyclingData.obj.isOlderUser()
				&& !recyclingData.obj.isCycle()) {
			if (!recyclingData.obj.isCycle()) {
				statusContainer.addView(orderLayout);
				statusContainer.addView(phoneLayout);
				statusContainer.addView(applianceLayout);
				statusContainer.addView(wasteLayout);
				statusContainer.addView(serviceLayout);
			}
		} else {
			statusContainer.addView(orderLayout);
			statusContainer.addView(serviceLayout);
			statusContainer.addView(phoneLayout);
			statusContainer.addView(applianceLayout);
			statusContainer.addView(wasteLayout);
		}
		// contentHeight uses baseHeightLayout.getHeight(), which is zero until that layout has
		// been laid out, minus half the point height.
		contentHeight = baseHeightLayout.getHeight()
				- measureHeight(serviceTimePoint) / 2;
		updateExpandedHeight();
		// Phone, waste and appliance connectors start at contentHeight; the order and service
		// connectors are sized to the service row.
		LinearLayout.LayoutParams height = new LinearLayout.LayoutParams(
				UiUtils.dpToPx(1.0F), contentHeight);
		LinearLayout.LayoutParams tcHeight = new LinearLayout.LayoutParams(
				UiUtils.dpToPx(1.0F),
				computeRowHeight(serviceSuperLayout));
		hasOrderLine.setLayoutParams(tcHeight);
		serviceTimeLine.setLayoutParams(tcHeight);
		phoneTimeLine.setLayoutParams(height);
		phoneWasteLine.setLayoutParams(height);
		applianceLine.setLayoutParams(height);
	}

	private void showData() {
		// Responses can arrive after the fragment is detached, and getString or getResources would
		// then throw, so the method stops.
		if (!isAdded()) {
			return;
		}

		// A suffix is added to the title depending on which server address ApiConfig.adminUrl
		// holds.
		if (ApiConfig.adminUrl.contains("newage")) {
			titleBar.setCenterTitle(getString(R.string.main_recycling)
					+ getString(R.string.test));
		} else if (ApiConfig.adminUrl.contains("203.0.113.")) {
			titleBar.setCenterTitle(getString(R.string.main_recycling)
					+ getString(R.string.test182));
		} else {
			titleBar.setCenterTitle(getString(R.string.main_recycling));

		}
		// The layout is reset before the null check, so a failed parse still leaves a consistent
		// default screen.
		updateLoginUi();

		if (recyclingData == null || recyclingData.obj == null) {
			return;
		}

		// Only status "-1" copies cancelPostpone into the application flag that the postpone click
		// checks; any other status re-enables postponing.
		if ("-1".equals(recyclingData.obj.status)) {
			ZaishenghuoApplication.instance.setCanPostpone(recyclingData.obj.cancelPostpone);
			if (!recyclingData.obj.cancelPostpone) {
				delaySevenButton.setEnabled(false);
				delaySevenButton
						.setImageResource(R.drawable.img_undelay_unavailable);
			}
		} else {
			delaySevenButton.setEnabled(true);
			ZaishenghuoApplication.instance.setCanPostpone(true);
		}

		if (isLoggedIn()) {
			titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(getActivity(),
							RegistAddressActivity.class);
					intent.putExtra("has_time",
							recyclingData.obj.hasRecycleTime);
					intent.putExtra("is_new_user",
							!recyclingData.obj.isOlderUser());
					intent.putExtra("is_edit", true);
					startActivity(intent);

				}
			});
			// Active accounts copy the customer's city code and name into the application; other
			// accounts use the server's city, but a pending "0" status updates only the default
			// code and the located city, not the selected ones.
			if (isActiveStatus()) {
				if (!FormatUtils.isBlank(recyclingData.obj.customerCityCode)) {
					ZaishenghuoApplication.instance
							.setDefaultAreaCode(recyclingData.obj.customerCityCode);
					ZaishenghuoApplication.instance
							.setSelectedAreaCode(recyclingData.obj.customerCityCode);
				}
				if (!FormatUtils.isBlank(recyclingData.obj.customerCityName)) {
					ZaishenghuoApplication.instance
							.setLocatedCity(recyclingData.obj.customerCityName);
					ZaishenghuoApplication.instance
							.setCityName(recyclingData.obj.customerCityName);
				}
			} else {
				if (!FormatUtils.isBlank(recyclingData.obj.cityCode)) {
					ZaishenghuoApplication.instance.setDefaultAreaCode(recyclingData.obj.cityCode);
					if (!isStatusPending()) {
						ZaishenghuoApplication.instance
								.setSelectedAreaCode(recyclingData.obj.cityCode);
					}
				}
				if (!FormatUtils.isBlank(recyclingData.obj.cityName)) {
					ZaishenghuoApplication.instance.setLocatedCity(recyclingData.obj.cityName);
					if (!isStatusPending()) {
						ZaishenghuoApplication.instance
								.setCityName(recyclingData.obj.cityName);
					}
				}
				// Inactive accounts pick a city with the area picker; on dismiss the chosen title
				// text becomes the city, its area code is looked up, and the page refreshes.
				titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {

					@Override
					public void onClick() {
						if (addressPicker != null) {
							addressPicker
									.showBelowTextView(
											leftTitleText,
											new AreaPopup.OnPopupDismissListener() {

												@Override
												public void onDismiss() {
													ZaishenghuoApplication.instance
															.setCityName(titleBar
																	.getLeftText()
																	.getText()
																	.toString());
													ZaishenghuoApplication.instance
															.setSelectedAreaCode(ZaishenghuoApplication.instance
																	.getAreaCodeForCity(titleBar
																			.getLeftText()
																			.getText()
																			.toString()));
													onRefresh();
												}
											});
						}
					}
				});
			}
		} else {
			titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {

				@Override
				public void onClick() {
					if (addressPicker != null) {
						addressPicker
								.showBelowTextView(
										leftTitleText,
										new AreaPopup.OnPopupDismissListener() {

											@Override
											public void onDismiss() {
												ZaishenghuoApplication.instance
														.setCityName(titleBar
																.getLeftText()
																.getText()
																.toString());
												ZaishenghuoApplication.instance
														.setSelectedAreaCode(ZaishenghuoApplication.instance
																.getAreaCodeForCity(titleBar
																		.getLeftText()
																		.getText()
																		.toString()));
												onRefresh();
											}
										});
					}
				}
			});
		}

		if (!FormatUtils.isBlank(ZaishenghuoApplication.instance.getCityName())) {
			titleBar.setLeftTitle(ZaishenghuoApplication.instance.getCityName());
		}

		// The away flag is persisted only for "-1" (set) and "1" (cleared); other statuses leave
		// the stored value as it was.
		if ("-1".equals(recyclingData.obj.status)) {
			UserPrefs.getInstance(context).setAfk(true);
		} else if ("1".equals(recyclingData.obj.status)) {
			UserPrefs.getInstance(context).setAfk(false);
		}
		// Must run before updateScheduleViews, because schedule rows are drawn only for services
		// it marks open.
		updateServiceVisibility();

		// Any exception in the rest of the fill triggers a single reload; errorHandled is never
		// cleared, so this retry happens at most once per fragment instance.
		try {

			// Splash caching runs first and catches its own exceptions, so it cannot trigger the
			// reload below.
			cacheSplashImages();
			String notifId = AppPreferences.getInstance(context)
					.getString("notif_id");

			// Notification visibility depends on the stored notif_id. The first notification ever
			// seen is shown. The same id is hidden once the user has dismissed it, which sets
			// newNotif. A different id is shown and stored, and newNotif is cleared so the new
			// notification stays shown until it is dismissed itself.
			if (recyclingData.obj.event != null && FormatUtils.isBlank(notifId)) {// 第一次显示通知
				notificationLayout.setVisibility(View.VISIBLE);
				AppPreferences.getInstance(context).putString("notif_id",
						recyclingData.obj.event.id);

			} else if (recyclingData.obj.event != null
					&& notifId.equals(recyclingData.obj.event.id)
					&& AppPreferences.getInstance(context).getBoolean(
							"newNotif", false)) {// 点击过隐藏了则隐藏，
				notificationLayout.setVisibility(View.GONE);
			}  else if (recyclingData.obj.event != null) {// 新的通知，显示
				AppPreferences.getInstance(context).putString("notif_id",
						recyclingData.obj.event.id);
				AppPreferences.getInstance(context).putBoolean("newNotif", false);
				notificationLayout.setVisibility(View.VISIBLE);
			}

			// With no event or no article text the strip is hidden, whatever the id checks above
			// decided.
			if (recyclingData.obj.event != null
					&& !FormatUtils.isBlank(recyclingData.obj.event.showArticle)) {
				notificationText.setText(recyclingData.obj.event.showArticle);
			} else {
				notificationLayout.setVisibility(View.GONE);

			}

			// needRefresh is static, so a value set by any instance or by other code decides
			// whether banners and sub-entries are rebuilt here; an empty sub list leaves the old
			// grid in place.
			if (needRefresh) {
				needRefresh = false;
				setupBanners();
				if (!recyclingData.obj.subs.isEmpty()) {
					setupSubEntries();

				}
			}

			if (isLoggedIn()) {
				registButton.setVisibility(View.GONE);
				updateServiceButtons();
				updateScheduleViews();
				balanceValueText.setVisibility(View.VISIBLE);
				accountBalanceText.setTextColor(getResources().getColor(
						R.color.black));
				accountBalanceText.setEnabled(true);
				balanceIcon
						.setImageResource(R.drawable.btn_account_balance_new);
				// On first launch the user is sent once to the address screen when logged in, or
				// to login when logged out; shouldPromptRegist stops a repeat on later loads.
				if (ZaishenghuoApplication.instance.isFirstLaunch() && shouldPromptRegist) {
					Intent i = new Intent(context, RegistAddressActivity.class);
					i.putExtra("has_time", recyclingData.obj.hasRecycleTime);
					i.putExtra("is_new_user",
							!recyclingData.obj.isOlderUser());
					i.putExtra("is_edit", true);
					startActivity(i);
					shouldPromptRegist = false;
				}
			} else {
				registButton.setVisibility(View.VISIBLE);
				balanceIcon
						.setImageResource(R.drawable.btn_account_balance_new_disabled);
				accountBalanceText.setEnabled(false);
				accountBalanceText.setTextColor(getResources().getColor(
						R.color.text_grey2));
				balanceValueText.setVisibility(View.GONE);
				delaySevenButton
						.setImageResource(R.drawable.img_delay_seven_disabled);
				if (ZaishenghuoApplication.instance.isFirstLaunch() && shouldPromptRegist) {
					Intent i = new Intent(context, LoginAcitivty.class);
					startActivity(i);
					shouldPromptRegist = false;
				}
			}

			if (pendingLoad) {
				showStartupDialog();
				pendingLoad = false;
			}
		} catch (Exception e) {
			if (!errorHandled) {
				errorHandled = true;
				loadData();
			}
		}
	}

	/**
	 * A pending review takes priority over the full-screen ad; the ad shows only when ad data
	 * exists, no other ad is showing and the activity is not finishing.
	 */
	private void showStartupDialog() {
		if (recyclingData.obj.reviewTaskMap != null) {
			showReviewDialog();
		} else {
			if (!FormatUtils.isBlank(recyclingData.obj.giant_screen_ads)
					&& !ZaishenghuoApplication.isAdShowing()
					&& !getActivity().isFinishing()) {
				AdDialog dialog = new AdDialog(getActivity(), 0);
				dialog.setBanners(recyclingData.obj.giant_screen_ads,
						requestQueue);
				dialog.show();
			}
		}
	}

	private void updateServiceVisibility() {
		phoneOpen = true;
		wasteOpen = true;
		applianceOpen = true;
		// Every listed unopened type clears its flag; a type not listed stays open because all
		// three flags start true on each call.
		if (recyclingData.obj.unOpenTypes != null) {
			for (int i : recyclingData.obj.unOpenTypes) {
				switch (i) {
				case 4:
					wasteOpen = !hasUnOpenType(4);
					break;
				case 5:
					applianceOpen = !hasUnOpenType(5);
					break;
				case 3:
					phoneOpen = !hasUnOpenType(3);
					break;
				}
			}
		}
		// Each closed service row is moved to the end of statusContainer and labelled as not open;
		// with the older-user order and unOpenTypes [3,5] the result is order, service, waste,
		// appliance, phone.
		if (!applianceOpen) {
			statusContainer.removeView(applianceLayout);
			statusContainer.addView(applianceLayout);

			applianceNewText
					.setText(getString(R.string.un_open));
			applianceNewText.setTextColor(getResources().getColor(
					R.color.text_grey));
			applianceNewText.setBackgroundResource(0);
			applianceNewText.setCompoundDrawables(null, null, null, null);
			applianceNewText.setVisibility(View.VISIBLE);
		} else {
			applianceNewText.setTextColor(getResources().getColor(
					R.color.app_red_titlebar_color));
			applianceNewText.setVisibility(View.GONE);
		}
		if (!wasteOpen) {
			statusContainer.removeView(wasteLayout);
			statusContainer.addView(wasteLayout);

			wasteNewText.setText(getString(R.string.un_open));
			wasteNewText.setTextColor(getResources().getColor(
					R.color.text_grey));
			wasteNewText.setBackgroundResource(0);
			wasteNewText.setCompoundDrawables(null, null, null, null);
			wasteNewText.setVisibility(View.VISIBLE);
		} else {
			wasteNewText.setTextColor(getResources().getColor(
					R.color.app_red_titlebar_color));
			wasteNewText.setVisibility(View.GONE);
		}
		if (!phoneOpen) {
			statusContainer.removeView(phoneLayout);
			statusContainer.addView(phoneLayout);

			servicePhoneNewText.setText(getString(R.string.un_open));
			servicePhoneNewText.setTextColor(getResources().getColor(
					R.color.text_grey));
			servicePhoneNewText.setBackgroundResource(0);
			servicePhoneNewText.setCompoundDrawables(null, null, null, null);
			servicePhoneNewText.setVisibility(View.VISIBLE);
		} else {
			servicePhoneNewText.setTextColor(getResources().getColor(
					R.color.app_red_titlebar_color));
			servicePhoneNewText.setVisibility(View.GONE);
		}

		// For each type listed in newTypes the label is made visible, so a closed type that is
		// also new still shows its not-open label.
		if (recyclingData.obj.newTypes != null) {
			for (int i : recyclingData.obj.newTypes) {
				switch (i) {
				case 4:
					if (hasNewType(4)) {
						wasteNewText.setVisibility(View.VISIBLE);
					} else {
						wasteNewText.setVisibility(View.GONE);
					}
					break;
				case 5:
					if (hasNewType(5)) {
						applianceNewText.setVisibility(View.VISIBLE);
					} else {
						applianceNewText.setVisibility(View.GONE);
					}
					break;
				case 3:
					if (hasNewType(3)) {
						servicePhoneNewText.setVisibility(View.VISIBLE);
					} else {
						servicePhoneNewText.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}

	/**
	 * Statuses "1" and "-1" count as active; every gated action checks this before acting.
	 */
	private boolean isActiveStatus() {

		return "1".equals(recyclingData.obj.status)
				|| "-1".equals(recyclingData.obj.status);
	}

	/**
	 * Status "0" counts as pending; showData then leaves the selected city and area code
	 * unchanged.
	 */
	private boolean isStatusPending() {
		return "0".equals(recyclingData.obj.status);
	}

	private void updateServiceButtons() {
		if ("1".equals(recyclingData.obj.status)
				|| "-1".equals(recyclingData.obj.status)) {
			loginLayout.setVisibility(View.GONE);
			recoverButton
					.setImageResource(R.drawable.image_icon_shou_highlight);
			// In away mode ("-1" with isAfk) the postpone button becomes an undo button, enabled
			// only when cancelPostpone allows it.
			if ("-1".equals(recyclingData.obj.status)
					&& recyclingData.obj.isAfk) {
				if (recyclingData.obj.cancelPostpone) {
					delaySevenButton.setEnabled(true);
					delaySevenButton.setImageResource(R.drawable.img_undelay);
				} else {
					delaySevenButton.setEnabled(false);
					delaySevenButton
							.setImageResource(R.drawable.img_undelay_unavailable);
				}
			} else {
				MainRecyclingNew.Schedules cycleSchedule = findScheduleOfType(1);
				delaySevenButton.setVisibility(View.VISIBLE);
				cyclePeriodReviewButton.setVisibility(View.GONE);
				// Outside away mode the cycle schedule status picks the button: 0 shows postpone,
				// 1 shows cancel, and 2 or 3 swap it for the review button labelled evaluate or
				// view.
				if (cycleSchedule != null
						&& cycleSchedule.serviceStatus == 0) {
					delaySevenButton
							.setImageResource(R.drawable.img_delay_seven);
				} else if (cycleSchedule != null
						&& cycleSchedule.serviceStatus == 1) {
					delaySevenButton
							.setImageResource(R.drawable.img_cancle_service);
				} else if (cycleSchedule != null
						&& cycleSchedule.serviceStatus == 2) {
					delaySevenButton.setVisibility(View.GONE);
					cyclePeriodReviewButton.setVisibility(View.VISIBLE);
					cyclePeriodReviewButton
							.setText(getString(R.string.evaluation_services));
				} else if (cycleSchedule != null
						&& cycleSchedule.serviceStatus == 3) {
					delaySevenButton.setVisibility(View.GONE);
					cyclePeriodReviewButton.setVisibility(View.VISIBLE);
					cyclePeriodReviewButton
							.setText(getString(R.string.view_services));
				}
			}
			// Only older or cycle users get the three action buttons enabled and their labels in
			// black; other active users see them greyed and disabled.
			if (recyclingData.obj.isOlderUser()
					|| recyclingData.obj.isCycle()) {
				((TextView) rootView.findViewById(R.id.tvCycleWaste))
						.setTextColor(getResources().getColor(R.color.black));
				((TextView) rootView.findViewById(R.id.tvDistriProduct))
						.setTextColor(getResources().getColor(R.color.black));
				recoverButton.setEnabled(true);
				carryButton.setEnabled(true);
				delaySevenButton.setEnabled(true);
			} else {
				((TextView) rootView.findViewById(R.id.tvCycleWaste))
						.setTextColor(getResources()
								.getColor(R.color.text_grey));
				((TextView) rootView.findViewById(R.id.tvDistriProduct))
						.setTextColor(getResources()
								.getColor(R.color.text_grey));
				recoverButton.setImageResource(R.drawable.image_icon_shou);
				carryButton.setImageResource(R.drawable.image_icon_song);
				delaySevenButton.setImageResource(R.drawable.img_delay_seven_disabled);
				recoverButton.setEnabled(false);
				carryButton.setEnabled(false);
				delaySevenButton.setEnabled(false);
			}
		} else {
			recoverButton.setImageResource(R.drawable.image_icon_shou);
			delaySevenButton
					.setImageResource(R.drawable.img_delay_seven_disabled);
			loginLayout.setVisibility(View.VISIBLE);
			// Inactive statuses show explanatory text; "2" shows only the statusButton text, while
			// "3", "0" and "5" add statusButton underlined in the red text view, which opens
			// handleStatusAction when tapped.
			if ("2".equals(recyclingData.obj.status)) {
				statusText.setText(recyclingData.obj.statusButton);
				statusRedText.setVisibility(View.GONE);
			} else if ("3".equals(recyclingData.obj.status)) {
				statusText.setText(recyclingData.obj.statusText);
				statusRedText.setText(underlineText(recyclingData.obj.statusButton));
			} else if ("0".equals(recyclingData.obj.status)) {
				statusText.setText(recyclingData.obj.statusText);
				statusRedText.setText(underlineText(recyclingData.obj.statusButton));
			} else if ("5".equals(recyclingData.obj.status)) {
				statusText.setText(recyclingData.obj.statusText);
				statusRedText.setText(underlineText(recyclingData.obj.statusButton));
			}
		}

		// The red packet count is followed by the unit string, for example 5 becomes "5" plus that
		// suffix.
		balanceValueText.setText(String.valueOf(recyclingData.obj.envRedPackCount)
				+ getString(R.string.number));
	}

	private void showReviewDialog() {

		// Fills the dialog from reviewTaskMap; confirming opens the review list for that task and
		// closes the dialog.
		final ReviewDialog dialog = new ReviewDialog(getActivity());
		dialog.setServicerInfo(recyclingData.obj.reviewTaskMap.recycleTotal,
				recyclingData.obj.reviewTaskMap.recycleMan,
				recyclingData.obj.reviewTaskMap.envRedPack);
		dialog.loadIcon(recyclingData.obj.reviewTaskMap.bannerImage,
				recyclingData.obj.reviewTaskMap.bannerUrl);

		dialog.setListener(new ReviewDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				Intent intent = new Intent(getActivity(),
						ServiceReviewListActivity.class);
				intent.putExtra("task_id",
						recyclingData.obj.reviewTaskMap.taskId);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Walks the schedules and, by first type, lights up the matching row, sets its texts and
	 * status colours, and moves it from statusContainer into timeLineBox, so rows with schedules
	 * appear in the timeline in schedule order.
	 */
	private void updateScheduleViews() {
		if (recyclingData.obj.schedules != null) {
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					UiUtils.dpToPx(1.0F), expandedHeight);
			for (MainRecyclingNew.Schedules schedule : recyclingData.obj.schedules) {
				if (schedule.types == null || schedule.types.length <= 0) {
					continue;
				}
				DebugLog.logError("-----taskid-----", "" + schedule.taskID);
				// Types 1 and 2 share the cycle service row; 3, 4 and 5 are the phone, waste and
				// appliance rows and are drawn only when open; 17 is the order row.
				switch (schedule.types[0]) {
				case 1:
				case 2:
					headerHeightLayout.setVisibility(View.VISIBLE);
					serviceTimeText.setVisibility(View.VISIBLE);
					serviceLine.setVisibility(View.VISIBLE);
					if (schedule.serviceStatusText == null
							|| FormatUtils.isBlank(schedule.serviceStatusText)) {
						serviceStatusLayout.setVisibility(View.GONE);
					} else {
						serviceStatusText
								.setText(schedule.serviceStatusText);
						serviceStatusLayout.setVisibility(View.VISIBLE);
						if (schedule.serviceStatusColor != null
								&& !FormatUtils
										.isBlank(schedule.serviceStatusColor)) {
							serviceStatusText.setTextColor(FormatUtils
									.parseColorOrDefault(schedule.serviceStatusColor));
						}
					}
					if (schedule.displayMsg == null
							|| FormatUtils.isBlank(schedule.displayMsg)) {
						serviceSumText.setVisibility(View.GONE);
					} else {
						serviceSumText.setText(schedule.displayMsg);
						serviceSumText.setVisibility(View.VISIBLE);
					}
					LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
							UiUtils.dpToPx(1.0F),
							computeRowHeight(serviceSuperLayout));
					serviceTimeLine.setLayoutParams(timeParams);
					serviceTimeLine.setBackgroundColor(getResources().getColor(
							R.color.green_text_bg));
					serviceTimePoint.setImageResource(R.drawable.img_green_point);
					serviceTimeText.setText(schedule.text);
					serviceTimeText.setGravity(Gravity.CENTER_VERTICAL);
					if (recyclingData.obj.isOlderUser()
							|| recyclingData.obj.isCycle()) {
						recoverButton
								.setImageResource(R.drawable.image_icon_shou_highlight);
					} else {
						recoverButton
								.setImageResource(R.drawable.image_icon_shou);
					}
					// More than one type on the cycle schedule turns on travelMode and enables the
					// carry button; a single type disables it.
					if (schedule.types.length > 1) {
						travelMode = true;
						carryButton
								.setImageResource(R.drawable.image_icon_song_highlight);
						carryButton.setEnabled(true);
					} else {
						travelMode = false;
						carryButton.setImageResource(R.drawable.image_icon_song);
						carryButton.setEnabled(false);
					}
					// The row is removed from its current parent first, because addView throws
					// when the child still has a parent.
					statusContainer.removeView(serviceLayout);
					timeLineBox.addView(serviceLayout);
					break;
				case 3:
					if (phoneOpen) {
						servicePhoneTimeText.setVisibility(View.VISIBLE);
						phoneLine.setVisibility(View.VISIBLE);
						if (schedule.serviceStatusText == null
								|| FormatUtils
										.isBlank(schedule.serviceStatusText)) {
							phoneStatusLayout.setVisibility(View.GONE);
						} else {
							phoneStatusText
									.setText(schedule.serviceStatusText);
							phoneStatusLayout.setVisibility(View.VISIBLE);
							if (schedule.serviceStatusColor != null
									&& !FormatUtils
											.isBlank(schedule.serviceStatusColor)) {
								phoneStatusText.setTextColor(FormatUtils
										.parseColorOrDefault(schedule.serviceStatusColor));
							}
						}

						// Each service row shows its review button for status 2 (evaluate) or 3
						// (view) and hides it otherwise.
						if (schedule.serviceStatus == 2) {
							phoneReviewButton.setVisibility(View.VISIBLE);
							phoneReviewButton
									.setText(getString(R.string.evaluation_services));
						} else if (schedule.serviceStatus == 3) {
							phoneReviewButton.setVisibility(View.VISIBLE);
							phoneReviewButton
									.setText(getString(R.string.view_services));
						} else {
							phoneReviewButton.setVisibility(View.GONE);
						}
						phoneTimePoint.setImageResource(R.drawable.img_red_point);
						phoneTimeLine
								.setBackgroundColor(getResources().getColor(
										R.color.red_line));
						LinearLayout.LayoutParams tcHeight2 = new LinearLayout.LayoutParams(
								UiUtils.dpToPx(1.0F),
								computeRowHeight(phoneSuperLayout));
						phoneTimeLine.setLayoutParams(tcHeight2);
						Drawable d1 = getResources().getDrawable(
								R.drawable.img_recycling_phone);
						d1.setBounds(0, 0, d1.getMinimumWidth(),
								d1.getMinimumHeight());
						recyclingPhoneText.setCompoundDrawables(d1, null, null,
								null);
						recyclingPhoneText.setTextColor(getResources()
								.getColor(R.color.red_line));
						servicePhoneTimeText.setText(schedule.text);
						statusContainer.removeView(phoneLayout);
						timeLineBox.addView(phoneLayout);
					}
					break;
				case 4:
					if (wasteOpen) {
						serviceWasteTimeText.setVisibility(View.VISIBLE);
						wasteLine.setVisibility(View.VISIBLE);
						if (FormatUtils.isBlank(schedule.serviceStatusText)) {
							wasteStatusLayout.setVisibility(View.GONE);
						} else {
							wasteStatusText
									.setText(schedule.serviceStatusText);
							wasteStatusLayout.setVisibility(View.VISIBLE);
							if (schedule.serviceStatusColor != null
									&& !FormatUtils
											.isBlank(schedule.serviceStatusColor)) {
								wasteStatusText.setTextColor(FormatUtils
										.parseColorOrDefault(schedule.serviceStatusColor));
							}
						}
						if (schedule.serviceStatus == 2) {
							wasteReviewButton.setVisibility(View.VISIBLE);
							wasteReviewButton
									.setText(getString(R.string.evaluation_services));
						} else if (schedule.serviceStatus == 3) {
							wasteReviewButton.setVisibility(View.VISIBLE);
							wasteReviewButton
									.setText(getString(R.string.view_services));
						} else {
							wasteReviewButton.setVisibility(View.GONE);
						}
						wasteTimePoint.setImageResource(R.drawable.img_green_point);
						phoneWasteLine.setBackgroundColor(getResources()
								.getColor(R.color.green_text_bg));
						LinearLayout.LayoutParams tcHeight3 = new LinearLayout.LayoutParams(
								UiUtils.dpToPx(1.0F),
								computeRowHeight(wasteSuperLayout));
						phoneWasteLine.setLayoutParams(tcHeight3);
						Drawable d1 = getResources().getDrawable(
								R.drawable.img_recycling_waste);
						d1.setBounds(0, 0, d1.getMinimumWidth(),
								d1.getMinimumHeight());
						recyclingWasteText.setCompoundDrawables(d1, null, null,
								null);
						recyclingWasteText.setTextColor(getResources()
								.getColor(R.color.green_rec_text_color));
						serviceWasteTimeText.setText(schedule.text);
						statusContainer.removeView(wasteLayout);
						timeLineBox.addView(wasteLayout);
					}
					break;
				case 5:
					if (applianceOpen) {
						serviceApplianceTimeText.setVisibility(View.VISIBLE);
						applianceSeparatorLine.setVisibility(View.VISIBLE);
						if (schedule.serviceStatusText == null
								|| FormatUtils
										.isBlank(schedule.serviceStatusText)) {
							applianceStatusLayout.setVisibility(View.GONE);
						} else {
							applianceStatusText
									.setText(schedule.serviceStatusText);
							applianceStatusLayout.setVisibility(View.VISIBLE);
							if (schedule.serviceStatusColor != null
									&& !FormatUtils
											.isBlank(schedule.serviceStatusColor)) {
								applianceStatusText.setTextColor(FormatUtils
										.parseColorOrDefault(schedule.serviceStatusColor));
							}
						}
						// The appliance row also swaps its new label: hidden while a review is
						// available and shown otherwise.
						if (schedule.serviceStatus == 2) {
							applianceReviewButton.setVisibility(View.VISIBLE);
							applianceReviewButton
									.setText(getString(R.string.evaluation_services));
							applianceNewText.setVisibility(View.GONE);
						} else if (schedule.serviceStatus == 3) {
							applianceReviewButton.setVisibility(View.VISIBLE);
							applianceReviewButton
									.setText(getString(R.string.view_services));
							applianceNewText.setVisibility(View.GONE);
						} else {
							applianceReviewButton.setVisibility(View.GONE);
							applianceNewText.setVisibility(View.VISIBLE);
						}
						applianceTimePoint.setImageResource(R.drawable.img_blue_point);
						applianceLine
								.setBackgroundColor(getResources().getColor(
										R.color.blue_line));
						LinearLayout.LayoutParams tcHeight4 = new LinearLayout.LayoutParams(
								UiUtils.dpToPx(1.0F),
								computeRowHeight(applianceSuperLayout));
						applianceLine.setLayoutParams(tcHeight4);
						Drawable d1 = getResources().getDrawable(
								R.drawable.img_recycling_home_appliances);
						d1.setBounds(0, 0, d1.getMinimumWidth(),
								d1.getMinimumHeight());
						recyclingApplianceText.setCompoundDrawables(d1, null,
								null, null);
						recyclingApplianceText.setTextColor(getResources()
								.getColor(R.color.blue_line));
						serviceApplianceTimeText.setText(schedule.text);
						statusContainer.removeView(applianceLayout);
						timeLineBox.addView(applianceLayout);
					}
					break;
				case 17:
					// The order row is shown here; updateLoginUi hides it on every reset, so it is
					// visible only while a type 17 schedule exists.
					orderLayout.setVisibility(View.VISIBLE);
					orderTimeText.setVisibility(View.VISIBLE);
					orderLine.setVisibility(View.VISIBLE);
					if (FormatUtils.isBlank(schedule.serviceStatusText)) {
						orderStatusLayout.setVisibility(View.GONE);
					} else {
						orderStatusText.setText(schedule.serviceStatusText);
						orderStatusLayout.setVisibility(View.VISIBLE);
						if (schedule.serviceStatusColor != null
								&& !FormatUtils
										.isBlank(schedule.serviceStatusColor)) {
							orderStatusText.setTextColor(FormatUtils
									.parseColorOrDefault(schedule.serviceStatusColor));
						}
					}
					if (schedule.serviceStatus == 2) {
						orderReviewButton.setVisibility(View.VISIBLE);
						orderReviewButton
								.setText(getString(R.string.evaluation_services));
					} else if (schedule.serviceStatus == 3) {
						orderReviewButton.setVisibility(View.VISIBLE);
						orderReviewButton
								.setText(getString(R.string.view_services));
					} else {
						orderReviewButton.setVisibility(View.GONE);
					}
					orderPoint.setImageResource(R.drawable.img_orange_point);
					hasOrderLine.setBackgroundColor(getResources().getColor(
							R.color.review_like_normal));
					LinearLayout.LayoutParams tcHeight5 = new LinearLayout.LayoutParams(
							UiUtils.dpToPx(1.0F),
							computeRowHeight(orderSuperLayout));
					hasOrderLine.setLayoutParams(tcHeight5);
					Drawable d1 = getResources().getDrawable(
							R.drawable.img_recycling_order);
					d1.setBounds(0, 0, d1.getMinimumWidth(),
							d1.getMinimumHeight());
					recyclingOrderText
							.setCompoundDrawables(d1, null, null, null);
					recyclingOrderText.setTextColor(getResources().getColor(
							R.color.review_like_normal));
					orderTimeText.setText(schedule.text);
					statusContainer.removeView(orderLayout);
					timeLineBox.addView(orderLayout);
					break;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void setupBanners() {
		// Rebuilds the banner state from scratch; the indicator is hidden for zero or one banner,
		// since there is nothing to page through.
		bannerViews = new ArrayList<View>();
		bannerCount = recyclingData.obj.banners.size();

		if (recyclingData.obj.banners.size() <= 1) {
			adIndicator.setVisibility(View.GONE);
		} else {
			adIndicator.setVisibility(View.VISIBLE);
		}

		for (MainRecyclingNew.RecyclingJson banner : recyclingData.obj.banners) {
			ImageView view = createBannerView(banner);
			bannerViews.add(view);
		}
		RecyclingBannerAdapter adapter = new RecyclingBannerAdapter(
				recyclingData.obj.banners, context, requestQueue);
		adapter.setHsBanner(true);
		adPager.setAdapter(adapter);
		adIndicator.setViewPager(adPager);
		// Any pending scroll message is removed before a new one is posted, so repeated calls
		// never run two scroll loops at once.
		autoScrollHandler.removeMessages(999);
		autoScrollHandler.sendEmptyMessageDelayed(999, 4000);

		RelativeLayout.LayoutParams indicatorParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The indicator is pinned to the bottom-right corner of the banner area.
		indicatorParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adIndicator.setLayoutParams(indicatorParms);

	}

	private void setupSubEntries() {
		ArrayList<View> views = new ArrayList<View>();
		// Entries are laid out in rows of four and pages of two rows. With 11 entries: rows =
		// ceil(11/4) = 3 and pages = ceil(3/2) = 2, so page 0 holds entries 0 to 7 and page 1
		// holds 8 to 10 in its first row.
		int pcount = (int) Math.ceil(recyclingData.obj.subs.size() / (float) 4);
		if (pcount == 0) {
			pcount = 1;
		}

		// The indicator appears only when there are more than eight entries, which is when a
		// second page exists.
		if (recyclingData.obj.subs.size() <= 8) {
			modelIndicator.setVisibility(View.GONE);
		} else {
			modelIndicator.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < (int) Math.ceil(pcount / (float) 2); i++) {
			LinearLayout view = new LinearLayout(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setOrientation(LinearLayout.VERTICAL);
			for (int j = 0; j < 2; j++) {
				LinearLayout row = new LinearLayout(context);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setOrientation(LinearLayout.HORIZONTAL);
				for (int k = 0; k < 4; k++) {
					// Entry index for page i, row j and column k; slots past the end of the list
					// or holding null stay empty.
					int index = i * 8 + j * 4 + k;
					if (index < recyclingData.obj.subs.size()
							&& recyclingData.obj.subs.get(index) != null) {
						// The entry's icon is used when non-blank, with imageUrl as the fallback;
						// the text label is passed only when an icon exists.
						String logoUrl = ApiConfig
								.resolveImageUrl(
										FormatUtils
												.isBlank(recyclingData.obj.subs
														.get(index).icon) ? recyclingData.obj.subs
												.get(index).imageUrl
												: recyclingData.obj.subs
														.get(index).icon, true);
						if (FormatUtils
								.isBlank(recyclingData.obj.subs.get(index).icon)) {
							addEntryView(logoUrl, row,
									recyclingData.obj.subs.get(index).url, null);
						} else {
							addEntryView(logoUrl, row,
									recyclingData.obj.subs.get(index).url,
									recyclingData.obj.subs.get(index).text);
						}

					}
				}
				view.addView(row);
			}
			views.add(view);
		}
		PageViewsAdapter adapter = new PageViewsAdapter(views);
		modelPager.setAdapter(adapter);
		modelIndicator.setViewPager(modelPager);
	}

	private void openRecoveryData() {
		Intent intent = new Intent(context, RecoveryDataActivity.class);
		startActivity(intent);
	}

	private void cacheSplashImages() {
		// Any exception, including an index past the end of splashImgUrl, is caught and ignored,
		// so caching never breaks showData.
		try {
			if (recyclingData.obj.splashImgUrl != null) {
				// Screens up to 730 px wide use splash entry 2, saved as "p720" and "p720_icon";
				// wider screens use entry 4, saved as "p1080" and "p1080_icon".
				if (DeviceUtils.getScreenWidth() <= 730) {

					// A download starts only when the URL is non-blank and differs from the stored
					// one, and the URL is stored before the download is submitted, so the stored
					// value is what stops repeat downloads on later loads.
					if (!recyclingData.obj.splashImgUrl.get(2).imageUrl
							.equals(AppPreferences.getInstance(context)
									.getString("splashImg"))
							&& !FormatUtils.isBlank(recyclingData.obj.splashImgUrl
									.get(2).imageUrl)) {
						AppPreferences.getInstance(context).putString(
								"splashImg",
								recyclingData.obj.splashImgUrl.get(2).imageUrl);
						downloadImage(
								ApiConfig
										.resolveImageUrl(
												recyclingData.obj.splashImgUrl
														.get(2).imageUrl, true),
								"p" + 720);
					}
					if (!recyclingData.obj.splashImgUrl.get(2).imageMaskUrl
							.equals(AppPreferences.getInstance(context)
									.getString("imageMaskUrl"))
							&& !FormatUtils
									.isBlank(recyclingData.obj.splashImgUrl
											.get(2).imageMaskUrl)) {
						AppPreferences
								.getInstance(context)
								.putString(
										"imageMaskUrl",
										recyclingData.obj.splashImgUrl.get(2).imageMaskUrl);
						downloadImage(
								ApiConfig
										.resolveImageUrl(
												recyclingData.obj.splashImgUrl
														.get(2).imageMaskUrl,
												true), "p" + 720 + "_icon");
					}
				} else {
					if (!recyclingData.obj.splashImgUrl.get(4).imageUrl
							.equals(AppPreferences.getInstance(context)
									.getString("splashImg"))
							&& !FormatUtils.isBlank(recyclingData.obj.splashImgUrl
									.get(4).imageUrl)) {
						AppPreferences.getInstance(context).putString(
								"splashImg",
								recyclingData.obj.splashImgUrl.get(4).imageUrl);
						downloadImage(
								ApiConfig
										.resolveImageUrl(
												recyclingData.obj.splashImgUrl
														.get(4).imageUrl, true),
								"p" + 1080);
					}

					if (!recyclingData.obj.splashImgUrl.get(4).imageMaskUrl
							.equals(AppPreferences.getInstance(context)
									.getString("imageMaskUrl"))
							&& !FormatUtils
									.isBlank(recyclingData.obj.splashImgUrl
											.get(4).imageMaskUrl)) {
						AppPreferences
								.getInstance(context)
								.putString(
										"imageMaskUrl",
										recyclingData.obj.splashImgUrl.get(4).imageMaskUrl);
						downloadImage(
								ApiConfig
										.resolveImageUrl(
												recyclingData.obj.splashImgUrl
														.get(4).imageMaskUrl,
												true), "p" + 1080 + "_icon");
					}
				}
			}
		} catch (Exception e) {

		}
	}

	private void updateExpandedHeight() {
		// Timeline height: base layout height minus half the point height plus the header height;
		// for 300, 24 and 40 px that is 300 - 12 + 40 = 328.
		expandedHeight = baseHeightLayout.getHeight() - measureHeight(serviceTimePoint) / 2 + headerHeight;
	}

    /**
     * 为文本添加下划线
     */
    public SpannableString underlineText(String str) {
        SpannableString spanString = new SpannableString(str);
        // The span covers the whole string; exclusive bounds keep text later inserted at either
        // end from being underlined.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;

    }

	@Override
	protected void loadData() {
		// Ends any pull-to-refresh animation before the request; responseListener or errorListener
		// handles the result.
		refreshScrollView.finishRefresh();
		loadingDialog.show(context);
		requestQueue.add(RecycleRequests.getRecycleMain(responseListener,
				getToken(), errorListener));
	}

	@Override
	protected void showCache(boolean fromActivityCreated) {

	}

	@Override
	public void onRefresh() {
		// Flags are set even when detached, so the next load that does run still rebuilds banners
		// and shows the startup dialog.
		needRefresh = true;
		pendingLoad = true;
		if (isAdded()) {
			loadData();
		}
	}

	public void autoScrollBanner() {
		if (adPager == null || adPager.getVisibility() == View.GONE
				|| bannerCount == 0) {
			return;
		}

		// Advances one page and wraps with modulo; with 3 banners and current item 2 the next item
		// is 0.
		int item = (adPager.getCurrentItem() + 1) % bannerCount;
		adPager.setCurrentItem(item, true);

	}

	/**
	 * Static and public, so it is shared across instances and other code can set it to force a
	 * banner and sub-entry rebuild on the next showData.
	 */
	public static boolean needRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, and initViews3 runs only for the
		// first one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.refresh_white, null);
			initViews3(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();

		// A cached root view can still be attached to its old container, and returning a view that
		// has a parent would fail when the fragment is added again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner loop while the page is not visible; it starts again only when
		// setupBanners runs.
		autoScrollHandler.removeMessages(999);
		MobclickAgent.onPageEnd("MainMeFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainMeFragment");
		// Recomputes expandedHeight on every resume, because baseHeightLayout may have been laid
		// out since the last computation.
		updateExpandedHeight();
		// If the city was changed elsewhere, the title follows the application's city before
		// reloading; both branches reload, the second only while attached.
		if (!this.titleBar.getLeftText().getText().toString().equals(
				ZaishenghuoApplication.instance.getCityName())) {
			this.titleBar.setLeftTitle(ZaishenghuoApplication.instance.getCityName());
			loadData();
		} else if (isAdded()) {
			loadData();
		}
	}
}
