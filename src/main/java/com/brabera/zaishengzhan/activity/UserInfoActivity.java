/*
 * Shows the signed-in user's saved profile and lets them change the avatar, name, gender and age
 * range, and sign out. Edits change the in-memory userInfo and set infoChanged. On leaving through
 * the title-bar back button or the back key, the whole profile is sent in one editPersonInfo
 * request, and the activity only finishes once that request answers. A new avatar takes its own
 * path. An image result is cropped to a 100x100 square, written to a temporary JPEG and uploaded,
 * and the returned photo value is stored in userInfo.photo so the later save request carries it.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImagePicker;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CommonPicker;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.ChangePicDialog;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 用户个人基本信息
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Text views filled in initViews only when userInfo is present; later handlers assume they are
	 * set.
	 */
	private TextView nameText, genderText, agesText, phoneText, statusText,
			endTimeText, remainingAmountText;
	private LinearLayout vipLevelLayout;
	private ImageView nImgHead;
	private ImageView vipLevelIcon;
	private ImageView vipCardImage;
	private CommonPicker picker;

	/**
	 * Profile loaded from UserPrefs in onCreate; picker, name-edit and upload results write into
	 * it, and the save request reads from it.
	 */
	private UserInfo userInfo;
	private Intent pendingIntent = null;
	/**
	 * Set by any edit, and also as soon as the avatar row is tapped; when true, leaving triggers a
	 * save request instead of finishing directly.
	 */
	private boolean infoChanged = false;
	/**
	 * Guards showPicker so that repeated taps do not replay the pop-in or pop-out animation.
	 */
	private boolean pickerShown = false;
	/**
	 * Tells the shared picker's confirm handler whether the selection goes to ageRange (true) or
	 * gender (false).
	 */
	private boolean isAges = false;

	/**
	 * Used by the title-bar save; on a network failure the edits are dropped and the screen is
	 * closed.
	 */
	protected Response.ErrorListener saveInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			progressDialog.dismiss();
			ToastUtils.showToast(UserInfoActivity.this,
					getString(R.string.error_operating));
			finish();
		}
	};

	private View.OnClickListener photoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnFromAlbum:
				ImagePicker.openImagePicker(UserInfoActivity.this);
				photoDialog.dismiss();
				break;
			case R.id.btnCameraPic:
				ImagePicker.openCamera(UserInfoActivity.this);
				photoDialog.dismiss();
				break;
			case R.id.btnCanel:
				photoDialog.dismiss();

				break;
			}
		}
	};
	
	private Dialog photoDialog;
	/**
	 * Holds the image URI from an album result (code 100), so the code-200 branch can crop it
	 * again; otherwise that branch falls back to the cached header file.
	 */
	private Uri mImageCaptureUri = null;
	
	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			if (msg != null && !FormatUtils.isBlank((String) msg.obj)) {
				BaseResultJson json = JsonParser
						.parseBaseResult((String) msg.obj);
				if (json != null) {
					if (json.success) {
						// The server's returned photo value replaces the local one, so the next
						// editPersonInfo call saves the new avatar.
						userInfo.photo = json.obj.getAsString();
						DebugLog.logDebug("UserInfoActivity", "mUserInfo.photo = "
								+ userInfo.photo);
					} else {
						// token失效 重新登录
						if (json.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(UserInfoActivity.this,
									json.msg);
							finish();
						} else {
							ToastUtils
									.showToast(UserInfoActivity.this, json.msg);
						}
					}

				}
			}
		}

	};

	/**
	 * Handles the save response. On success the activity finishes, which completes the leave
	 * action that sent the request.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		public void onResponse(String response) {
			progressDialog.dismiss();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(UserInfoActivity.this,
						R.string.net_error);
			} else {
				// 解析json
				BaseResultJson json = JsonParser.parseBaseResult(response);
				if (json != null) {
					if (json.success) {
						finish();
					} else {
						// token失效 重新登录
						if (json.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(UserInfoActivity.this,
									json.msg);
							finish();
						} else {
							ToastUtils
									.showToast(UserInfoActivity.this, json.msg);
						}
					}

				}
			}
		}
	};

	/**
	 * Sends the image to the system crop action for a 1:1 crop scaled to 100x100 and returned
	 * inline as "data". The result comes back under request code 300.
	 */
	private void cropRawPhoto(Uri uri) {
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(uri, "image/*");
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", 100);
		it.putExtra("outputY", 100);
		it.putExtra("return-data", true);
		it.putExtra("noFaceDetection", true);
		startActivityForResult(it, 300);
	}

	/**
	 * Same crop request as cropRawPhoto, but built from a filesystem path, as returned by the
	 * multi-image selector.
	 */
	private void startCropFile(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 放大缩小比例的X
		intent.putExtra("aspectY", 1); // 放大缩小比例的Y
		intent.putExtra("outputX", 100);// 这个是限制输出头像的像素大小
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		
		startActivityForResult(intent, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 200:
			if (mImageCaptureUri != null) {
				cropRawPhoto(mImageCaptureUri);
			} else {
				String cacheName = ZaishenghuoApplication.picCacheDir
						+ "/headerimg/header.png";
				Uri uri = Uri.parse("file://" + cacheName);
				cropRawPhoto(uri);
			}
			break;
		case 100:
			if (data != null) {
				mImageCaptureUri = data.getData();
				cropRawPhoto(mImageCaptureUri);
			}
			break;
		case 300:
			if (data != null) {
				// 结果处理操作
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.getParcelable("data") != null) {
					Bitmap nBitmap = bundle.getParcelable("data");

					// The temp-file prefix is the token plus the current millis, for example "abc"
					// plus 1700000000000. createTempFile adds its own random part, so the local
					// file name differs from the uploaded name fileName + ".jpg".
					String fileName = getToken()
							+ String.valueOf(System.currentTimeMillis());
					File nTempFile = null;
					byte[] imgByte = null;
					try {
						nTempFile = File.createTempFile(fileName, ".jpg");
						FileOutputStream fos = new FileOutputStream(nTempFile);
						try {
							// Quality 100 keeps the cropped bitmap at full JPEG quality; the
							// stream is closed in finally even if compress throws.
							nBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							fos.close();
						}

						imgByte = FileUtils.readBytes(nTempFile.getPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The cropped image is shown at once from the local file, before the upload
					// result arrives.
					ImageLoader.getInstance().displayImage(
							"file://" + nTempFile.getPath(), nImgHead,
							ImageOptions.getInstance().userIconSmallOptions);
					// The upload starts only when the file bytes were read; an IOException above
					// leaves imgByte null and skips it.
					if (imgByte != null) {
						progressDialog.show(UserInfoActivity.this);
						ApiRequests.uploadImage(getToken(), fileName + ".jpg",
								imgByte, uploadHandler);
					}
				}
			}
			break;
		case 1000:
			if (data != null) {
				// The selector returns paths under "select_result"; only the first selected image
				// is cropped.
				ArrayList<String> listImages = data
						.getStringArrayListExtra("select_result");
				if (!listImages.isEmpty()) {
					startCropFile(listImages.get(0));
				}
			}
			break;
		// Name edited in EditUserInfoActivity (request 7) is written to both the model and the
		// label, and marks the profile for saving.
		case 7:
			String name = data.getStringExtra("name");
			userInfo.name = name;
			nameText.setText(name);
			infoChanged = true;
			break;
		}
	}

	/**
	 * Click handler for the profile rows, dispatched by view id.
	 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.btnLoginOut:
			// The broadcast is sent before logout, then the login screen opens and this one
			// closes.
			AppNavigator.broadcastAddToCar(this);
			ZaishenghuoApplication.instance.logout();
			startActivity(new Intent(this, LoginAcitivty.class));
			finish();
			break;
		case R.id.llUserIcon:
			showPhotoDialog();
			infoChanged = true;
			break;
		case R.id.llName:
			Intent it = new Intent(this, EditUserInfoActivity.class);
			it.putExtra("title", getString(R.string.name));
			it.putExtra("is_edit", 1);
			it.putExtra("name", nameText.getText().toString());
			startActivityForResult(it, 7);
			break;
		case R.id.llGender:
			isAges = false;
			String[] gender = getResources().getStringArray(R.array.gender);
			// Range is 0..length-1, so a two-entry gender array gives positions 0 and 1. The
			// confirm handler stores the position as the gender string.
			picker.setRange(0, gender.length - 1);
			picker.setDayPickerDisplayValues(gender);
			showPicker(true);
			break;
		case R.id.llEditPassword:
			Intent intent = new Intent(this, EditUserInfoActivity.class);
			intent.putExtra("title", getString(R.string.edit_password));
			intent.putExtra("is_edit", 2);
			startActivityForResult(intent, 8);
			break;
		case R.id.llAges:
			isAges = true;
			String[] ages = getResources().getStringArray(R.array.ages);
			picker.setRange(0, ages.length - 1);
			picker.setDayPickerDisplayValues(ages);
			showPicker(true);
			break;
		case R.id.llStatus:

			showStatusDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Status "5" shows a one-button notice. Status "0" shows cancel/confirm, and confirm opens
	 * PauseServiceActivity with is_pause=true. Returns false only in the status-0 case. Any other
	 * status shows nothing.
	 */
	private boolean showStatusDialog() {
		boolean reus = true;
		if (Integer.parseInt(userInfo.status) == 5) {
			final CommonDialog blacklistDialog = CommonDialog.create(this);
			blacklistDialog.setTitleText(getString(R.string.black_want_to_recovery));
			blacklistDialog.setButtonRes(R.string.dlg_confirm, 0);
			blacklistDialog.show();
		} else if (Integer.parseInt(userInfo.status) == 0) {
			final CommonDialog recoveryDialog = CommonDialog.create(this);
			recoveryDialog.setTitleText(getString(R.string.want_to_recovery));
			recoveryDialog
					.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
			recoveryDialog.setButtonListeners(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recoveryDialog.dismiss();
					Intent intent = new Intent(UserInfoActivity.this,
							PauseServiceActivity.class);
					intent.putExtra("is_pause", true);
					startActivityForResult(intent, 0);
				}
			});
			recoveryDialog.show();
			reus = false;
		}
		return reus;
	}

	/**
	 * The dialog's album choice opens the image picker, whose result arrives in onActivityResult.
	 */
	private void showPhotoDialog() {
		ChangePicDialog dialog = ChangePicDialog.create(this);
		dialog.setAlbumListener(new ChangePicDialog.AlbumListener() {

			@Override
			public void onPickFromAlbum() {
				ImagePicker.openImagePicker(UserInfoActivity.this);
			}
		});
		dialog.show();
	}

	private void showPicker(boolean show) {
		if (show) {
			if (!pickerShown) {
				picker.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.timepicker_pop_in);
				picker.startAnimation(anim);
				pickerShown = true;
			}
		} else {
			if (pickerShown) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.timepicker_pop_out);
				picker.startAnimation(anim);
				// The view is set GONE right after the pop-out animation starts.
				picker.setVisibility(View.GONE);
				pickerShown = false;
			}
		}
	}

	/**
	 * Must run after userInfo is loaded. Every view except the avatar is looked up only when
	 * userInfo is non-null.
	 */
	private void initViews() {
		initTitleBar();
		nImgHead = (ImageView) findViewById(R.id.ivUserIcon);
		// The avatar is a square of one sixth of the screen width, for example 180x180 on a
		// 1080-pixel-wide screen.
		LinearLayout.LayoutParams nImgPa = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 6, DeviceUtils.getScreenWidth() / 6);
		nImgHead.setLayoutParams(nImgPa);
		nImgHead.setScaleType(ImageView.ScaleType.FIT_XY);
		if (userInfo != null) {
			ImageLoader.getInstance().displayImage(
					ApiConfig.resolveImageUrl(userInfo.photo, true), nImgHead,
					ImageOptions.getInstance().userIconSmallOptions);

			nameText = (TextView) findViewById(R.id.tvName);
			genderText = (TextView) findViewById(R.id.tvGender);
			agesText = (TextView) findViewById(R.id.tvAges);
			statusText = (TextView) findViewById(R.id.tvStatus);
			phoneText = (TextView) findViewById(R.id.tvPhone);

			endTimeText = (TextView) findViewById(R.id.tvEndTime);
			remainingAmountText = (TextView) findViewById(R.id.tvRemainingAmount);
			vipLevelLayout = (LinearLayout) findViewById(R.id.llVipLevel);

			picker = (CommonPicker) findViewById(R.id.tpCommonPicker);

			try {
				nameText.setText(userInfo.name);
			} catch (Exception e) {
			}
			vipLevelIcon = (ImageView) findViewById(R.id.ivVipLevel);
			vipLevelIcon.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils
					.scaleWidth(38), DeviceUtils.scaleWidth(38)));
			vipCardImage = (ImageView) findViewById(R.id.ivVipCard);
			// Level 0 gets icon_vip and any other level icon_vip2. bindVipCard, called below when
			// a card exists, then loads the card's icon URL into the same view.
			if (userInfo != null && userInfo.level == 0) {
				vipLevelIcon.setImageResource(R.drawable.icon_vip);
				findViewById(R.id.goToVip).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.goToVip).setVisibility(View.INVISIBLE);
				vipLevelIcon.setImageResource(R.drawable.icon_vip2);
			}
			vipLevelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoActivity.this,
							VipCardListActivity.class);
					startActivity(intent);
				}
			});
			if (userInfo != null && userInfo.vipCard != null) {
				findViewById(R.id.vipLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.lineVipCard).setVisibility(View.VISIBLE);
				bindVipCard();
			} else {
				findViewById(R.id.vipLayout).setVisibility(View.GONE);
				findViewById(R.id.lineVipCard).setVisibility(View.GONE);
			}
			if (!FormatUtils.isBlank(userInfo.gender)) {
				String[] genders = getResources().getStringArray(
						R.array.gender);
				// Gender is stored as an index into R.array.gender, so "1" shows genders[1].
				genderText.setText(genders[Integer.parseInt(userInfo.gender)]);
			}
			if (!FormatUtils.isBlank(userInfo.phoneno)) {
				phoneText.setText(userInfo.phoneno);
			}
			if (!FormatUtils.isBlank(userInfo.statusText)) {
				statusText.setText(userInfo.statusText);
			}

			// The title-bar back button saves first if anything changed; the response or error
			// listener then finishes the activity.
			titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
				@Override
				public void onClick() {
					if (infoChanged) {
						progressDialog.show(UserInfoActivity.this);
						requestQueue.add(ApiRequests.editPersonInfo(
								responseListener, getToken(), userInfo.name,
								userInfo.ageRange, userInfo.gender,
								userInfo.photo, saveInfoErrorListener));
					} else
						finish();

				}
			});
			if (!FormatUtils.isBlank(userInfo.ageRange)) {
				// A value containing "-" or "~" is already a range text and is shown as is.
				// Otherwise it is an index from the picker, for example "2" shows ages[2]. A
				// non-numeric or out-of-range value falls back to the raw text.
				if (userInfo.ageRange.contains("-")
						|| userInfo.ageRange.contains("~"))
					agesText.setText(userInfo.ageRange);
				else
					try {
						String[] ages = getResources().getStringArray(
								R.array.ages);
						agesText.setText(ages[Integer
								.parseInt(userInfo.ageRange)]);
					} catch (Exception e) {
						agesText.setText(String.valueOf(userInfo.ageRange));
					}
			}

		}
	}

	/**
	 * Assumes userInfo.vipCard is non-null, which initViews checks before calling. With an
	 * available amount of zero or less the texts are grey, otherwise gold. The label shows
	 * availableAmount/amount, for example 3/10.
	 */
	private void bindVipCard() {
		if (userInfo.vipCard.availableAmount <= 0) {
			endTimeText.setTextColor(colorOf(R.color.text_grey));
			remainingAmountText.setTextColor(colorOf(R.color.text_grey));
		} else {
			endTimeText.setTextColor(colorOf(R.color.gold_text));
			remainingAmountText.setTextColor(colorOf(R.color.gold_text));
		}
		endTimeText.setText(getString(R.string.end_time2)
				+ userInfo.vipCard.endDate);
		remainingAmountText.setText(getString(R.string.remaining_amount)
				+ userInfo.vipCard.availableAmount + "/"
				+ userInfo.vipCard.amount);

		ImageLoader.getInstance().displayImage(userInfo.vipCard.vipIconUrl,
				vipLevelIcon);
		ImageLoader.getInstance().displayImage(userInfo.vipCard.vipImageUrl,
				vipCardImage);
		findViewById(R.id.vipLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								VipCardListActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Needs picker from initViews, so it runs after it; any exception while wiring the listeners
	 * is swallowed.
	 */
	private void initPicker() {
		try {
			picker.setOnBtnCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicker(false);
				}
			});
			picker.setOnBtnConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					infoChanged = true;
					showPicker(false);
					if (isAges) {
						// The selected position is stored as a string index, matching how
						// initViews reads gender and ageRange.
						userInfo.ageRange = String
								.valueOf(picker.getSelectPosition());
						agesText.setText(picker.getSelect());
					} else {
						userInfo.gender = String
								.valueOf(picker.getSelectPosition());
						genderText.setText(picker.getSelect());
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentLayout(R.layout.activity_user_info, false);
		userInfo = UserPrefs.getInstance(this).getUserInfo();
		initViews();
		initPicker();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With unsaved edits, the back key queues the save and is not passed to super. Finishing
		// is left to the response listener. This path uses the inherited errorListener rather than
		// saveInfoErrorListener.
		if (keyCode == KeyEvent.KEYCODE_BACK && infoChanged) {
			progressDialog.show(UserInfoActivity.this);
			requestQueue.add(ApiRequests.editPersonInfo(responseListener,
					getToken(), userInfo.name, userInfo.ageRange,
					userInfo.gender, userInfo.photo, errorListener));
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
