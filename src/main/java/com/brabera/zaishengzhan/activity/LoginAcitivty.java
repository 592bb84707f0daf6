/*
 * Runs phone-number and SMS-code flows on one screen, chosen by the "type" extra: 1 logs in with a
 * code, 2 registers, 3 opens a cycle and 4 closes one. initViews adapts the layout to the type,
 * and onClickListener(View) dispatches clicks by view id. The send button validates the phone,
 * queues a code request and starts a 60-second countdown. verificationCodeListener stores the
 * returned VerificationCode, which codeWatcher and submitRegistration check locally against the
 * typed input. On login or registration success loginListener saves the token and finishes with
 * RESULT_OK, while type 4 goes from a reason list request, to a RadioSelectDialog, to closePeriod.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.fragment.MainRecyclingFragment;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Reason;
import com.brabera.zaishengzhan.data.json.VerificationCode;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.HttpUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CycleDialog;
import com.brabera.zaishengzhan.views.dialog.RadioSelectDialog;

public class LoginAcitivty extends BaseActivity {

	private Button sendSmsButton;
	private Button registButton;
	private int loginType; // 1 - login; 2- regist ; 3 - open cycle;4 - close
							// cycle
	private EditText accountInput;
	private EditText verificationCodeInput;
	private Handler handler = new Handler();
	private ImageButton clearPasswordButton;
	/**
	 * Set once a code request has been queued; login and registration refuse to submit until then.
	 */
	private boolean codeRequested = false;

	private TextView errorTextView;
	private CheckBox agreeCheckBox;
	private TextView agreeTextView;
	/**
	 * Phone number passed in by the caller; for type 4 a non-empty value must match the typed
	 * number before a code is requested.
	 */
	private String phone;

	/**
	 * Handles the close-reason list. On success the reasons in obj are offered in a
	 * RadioSelectDialog, and picking one sends closePeriod with that reason text. A successful
	 * close returns RESULT_OK and finishes, and the server message is toasted either way.
	 */
	private Response.Listener<String> reasonListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(LoginAcitivty.this, R.string.net_error);
			} else {
				final Reason reason = JsonParser.parseAs(response, Reason.class);
				if (reason != null) {
					if (reason.success) {
						final RadioSelectDialog dialog = new RadioSelectDialog(
								LoginAcitivty.this);
						dialog.setItems(getString(R.string.submit_the_reason),
								reason.obj);
						dialog.setSelectListener(new RadioSelectDialog.SelectListener() {

							@Override
							public void onItemSelected(int index) {
								progressDialog.show(LoginAcitivty.this);
								requestQueue.add(ApiRequests.closePeriod(
										new Response.Listener<String>() {

											@Override
											public void onResponse(
													String response) {
												progressDialog.dismissDialog();
												CommonJson result = JsonParser
														.parseCommon(response);
												// A response that does not parse shows nothing and
												// leaves the screen open.
												if (result != null) {
													if (result.success) {
														setResult(RESULT_OK);
														finish();
													}
													ToastUtils
															.showToast(
																	LoginAcitivty.this,
																	result.msg);
												}
											}
										}, getToken(), reason.obj[index],
										loginErrorListener));
							}
						});
						dialog.show();
					} else {
						ToastUtils.showToast(LoginAcitivty.this, reason.msg);
					}
				}
			}
		}
	};
	/**
	 * On success the countdown starts one second later. On failure the send button is re-enabled
	 * and the countdown flag is cleared so the user can retry. The server message is shown in both
	 * cases.
	 */
	private Response.Listener<String> verificationCodeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(LoginAcitivty.this, R.string.net_error);
			} else {
				// Kept in a field so that codeWatcher and submitRegistration can compare the typed
				// code with it.
				verificationCode = JsonParser.parseAs(response,
						VerificationCode.class);
				if (verificationCode != null) {
					if (verificationCode.success) {
						handler.postDelayed(countdownRunnable, 1000);
						showError(verificationCode.msg);
					} else {
						setSendButtonEnabled(true);
						codeCountingDown = false;
						showError(verificationCode.msg);
					}
				}
			}
		}

	};
	private VerificationCode verificationCode;
	private boolean codeCountingDown;
	/**
	 * Ticks once a second through handler. secondsLeft starts at 60 and is decremented before it
	 * is shown, so the button reads 59 down to 1. When it reaches 0 it resets to 60, restores the
	 * label and re-enables the button only if the field still holds a valid phone number.
	 */
	private Runnable countdownRunnable = new Runnable() {
		int secondsLeft = 60;

		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft > 0) {
				sendSmsButton.setText(String.format(getResources().getString(
						R.string.register_get_verif_time2), secondsLeft));
				handler.postDelayed(this, 1000);
			} else {
				secondsLeft = 60;
				sendSmsButton.setText(R.string.get);
				setSendButtonEnabled(FormatUtils.isPhoneNumber(accountInput
						.getText().toString()));
				codeCountingDown = false;
			}
		}
	};
	/**
	 * On success the server message is toasted, the current session is logged out and the token
	 * from obj is saved. Registration (type 2) also stores the phone, uploads the push state and
	 * opens RegistAddressActivity marked as a new user, then the screen finishes with RESULT_OK.
	 */
	private Response.Listener<String> loginListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(LoginAcitivty.this, R.string.net_error);
			} else {
				BaseResultJson json = JsonParser.parseBaseResult(response);
				if (json != null) {
					ToastUtils.showToast(LoginAcitivty.this, json.msg);
					if (json.success) {
						AppNavigator.broadcastAddToCar(LoginAcitivty.this);
						MainRecyclingFragment.needRefresh = true;
						ZaishenghuoApplication.instance.logout();
						ZaishenghuoApplication.instance.saveToken(json.obj
								.getAsString());
						if (loginType == 2) {
							UserPrefs.getInstance(LoginAcitivty.this).setPhone(
									accountInput.getText().toString());
							// Runs after saveToken, so uploadSession reads the token just
							// received.
							uploadSession();
							Intent intent = new Intent(LoginAcitivty.this,
									RegistAddressActivity.class);
							intent.putExtra("is_new_user", true);
							startActivity(intent);
						}
						setResult(RESULT_OK);
						finish();
					}
				}
			}

		}

	};
	/**
	 * During a countdown the button state is left to countdownRunnable; otherwise it follows
	 * whether the text is a valid phone number.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean pass = FormatUtils.isPhoneNumber(s.toString());
			if (!codeCountingDown) {
				setSendButtonEnabled(pass);
			}

		}
	};
	/**
	 * Shows the clear button only while code text exists. Outside plain login (type 1) its icon
	 * also becomes a right or wrong mark, based on a local check against verificationCode.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				clearPasswordButton.setVisibility(View.GONE);
			} else {
				clearPasswordButton.setVisibility(View.VISIBLE);

				if (loginType != 1) {
					if (AppNavigator.checkVerificationCode(verificationCode,
							accountInput.getText().toString(),
							verificationCodeInput.getText().toString())) {
						clearPasswordButton
								.setImageResource(R.drawable.btn_code_right);
					} else {
						clearPasswordButton
								.setImageResource(R.drawable.btn_code_error);
					}
				}
			}
		}
	};
	/**
	 * Shared by every request on this screen. It dismisses the progress dialog and toasts a
	 * generic error. Where the refresh or loading views exist it also resets them and re-enables
	 * the send button.
	 */
	protected Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			progressDialog.dismissDialog();
			ToastUtils.showToast(LoginAcitivty.this,
					getString(R.string.error_operating));
			if (refreshScrollView != null) {
				refreshScrollView.finishRefresh();
			}
			if (loadingView != null) {
				setSendButtonEnabled(true);
				loadingView.hide();
				loadingFailView.show();
				emptyView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The error line and the placeholder share one slot: a message hides the placeholder, and an
	 * empty message brings it back.
	 */
	private void showError(String message) {
		if (!TextUtils.isEmpty(message)) {
			findViewById(R.id.viewPlaceholder).setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(message);
		} else {
			findViewById(R.id.viewPlaceholder).setVisibility(View.VISIBLE);
			errorTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Colour follows the state: green when enabled, grey when disabled.
	 */
	private void setSendButtonEnabled(boolean enabled) {
		sendSmsButton.setEnabled(enabled);
		if (enabled) {
			sendSmsButton.setTextColor(getResources().getColor(
					R.color.green_text));
		} else {
			sendSmsButton.setTextColor(getResources().getColor(
					R.color.text_grey));
		}
	}

	private void initViews() {
		initTitleBar();
		// Defaults to 1 (login) when the caller gives no type.
		loginType = getIntent().getIntExtra("type", 1);
		phone = getIntent().getStringExtra("phone");
		sendSmsButton = (Button) findViewById(R.id.btnSendSMS);
		registButton = (Button) findViewById(R.id.btnRegist);
		accountInput = (EditText) findViewById(R.id.etAccount);
		errorTextView = (TextView) findViewById(R.id.tvError);
		verificationCodeInput = (EditText) findViewById(R.id.etVerificationCode);
		agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);
		agreeTextView = (TextView) findViewById(R.id.tvAgreeRegist);
		accountInput.addTextChangedListener(phoneWatcher);
		verificationCodeInput.addTextChangedListener(codeWatcher);

		clearPasswordButton = (ImageButton) findViewById(R.id.btnClearPassword);
		// Types 2 to 4 make the same layout changes, showing the agreement and hiding the login
		// button and the "or" row. They differ only in title and button text. Type 1 keeps the
		// clear-input icon.
		if (loginType == 2) {
			clearPasswordButton.setImageResource(R.drawable.btn_code_error);
			agreeCheckBox.setVisibility(View.VISIBLE);
			agreeTextView.setVisibility(View.VISIBLE);
			findViewById(R.id.llOR).setVisibility(View.GONE);
			findViewById(R.id.btnLogin).setVisibility(View.GONE);
			findViewById(R.id.viewPlaceholder).setVisibility(View.GONE);
			titleBar.setCenterTitle(getString(R.string.regist));
		} else if (loginType == 3) {
			clearPasswordButton.setImageResource(R.drawable.btn_code_error);
			agreeCheckBox.setVisibility(View.VISIBLE);
			agreeTextView.setVisibility(View.VISIBLE);
			findViewById(R.id.llOR).setVisibility(View.GONE);
			findViewById(R.id.btnLogin).setVisibility(View.GONE);
			findViewById(R.id.viewPlaceholder).setVisibility(View.GONE);
			titleBar.setCenterTitle(getString(R.string.open_cycle));
			registButton.setText(getString(R.string.open_cycle));
		} else if (loginType == 4) {
			clearPasswordButton.setImageResource(R.drawable.btn_code_error);
			agreeCheckBox.setVisibility(View.VISIBLE);
			agreeTextView.setVisibility(View.VISIBLE);
			findViewById(R.id.llOR).setVisibility(View.GONE);
			findViewById(R.id.btnLogin).setVisibility(View.GONE);
			findViewById(R.id.viewPlaceholder).setVisibility(View.GONE);
			titleBar.setCenterTitle(getString(R.string.close_cycle));
			registButton.setText(getString(R.string.close_cycle));
		} else {
			clearPasswordButton.setImageResource(R.drawable.btn_clear_input);
		}

	}

	/**
	 * Like showError but takes a resource id, where 0 clears the error. The placeholder is toggled
	 * only for type 1, since types 2 to 4 hide it in initViews.
	 */
	private void showErrorResource(int msgResId) {

		if (msgResId != 0) {
			if (loginType == 1) {
				findViewById(R.id.viewPlaceholder).setVisibility(View.GONE);
			}
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(getString(msgResId));
		} else {
			if (loginType == 1) {
				findViewById(R.id.viewPlaceholder).setVisibility(View.VISIBLE);
			}
			errorTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order: phone, then code, then for registration the local code check and the
	 * agreement box. The first failure shows a message and sends nothing.
	 */
	private void submitRegistration() {
		if (FormatUtils.isBlank(accountInput.getText().toString())) {
			showErrorResource(R.string.phone_not_empty);
			return;
		}
		if (FormatUtils.isBlank(verificationCodeInput.getText().toString())) {
			showErrorResource(R.string.code_not_empty);
			return;
		}
		if (loginType == 2) {
			if (!AppNavigator.checkVerificationCode(verificationCode,
					accountInput.getText().toString(),
					verificationCodeInput.getText().toString())) {
				showErrorResource(R.string.code_error);
				return;
			}
			if (!agreeCheckBox.isChecked()) {
				ToastUtils.showToastById(this, R.string.please_agree_regist);
				return;
			}
		}

		// Type 1 logs in with the code and the push id. Type 2 registers with the phone only,
		// since its code was checked locally above. Both answer to loginListener.
		progressDialog.show(this);
		if (loginType == 1) {
			requestQueue.add(ApiRequests.verifyCodeLogin(loginListener,
					accountInput.getText().toString(), verificationCodeInput
							.getText().toString(), ZaishenghuoApplication
							.instance.getPushCid(), loginErrorListener));
		} else if (loginType == 2) {
			requestQueue.add(ApiRequests.registerV2(loginListener, accountInput
					.getText().toString(), loginErrorListener));
		}
		// Queued on each submission that passes validation, with "1" or "0" from the "is_open"
		// preference (default true) and the token held before the login answer arrives.
		requestQueue.add(ApiRequests.setPushSwitch(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, getToken(), AppPreferences.getInstance(this).getBoolean("is_open",
				true) ? "1" : "0", ZaishenghuoApplication.instance
				.getPushCid(), loginErrorListener));
	}

	// 上传session
	private void uploadSession() {
		// Reports push state "1" for this device, using the token the application holds at call
		// time.
		String state = "1";
		String token = ZaishenghuoApplication.instance.getToken();
		String deviceId = ZaishenghuoApplication.instance.getPushCid();
		requestQueue.add(ApiRequests.setPushState(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, state, deviceId, token, loginErrorListener));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that returns RESULT_OK, such as the registration screen started from
		// type 1, also closes this screen with RESULT_OK.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.tvAgreeRegist:
			Intent intent = new Intent(LoginAcitivty.this,
					WebViewActivity.class);
			// Opens the registration agreement page in WebViewActivity with a green title bar.
			intent.putExtra("code", ApiConfig.resolveImageUrl(
					"admin/wechat/register/agreement.jsp", false));
			intent.putExtra("title", getString(R.string.regist_service));
			intent.putExtra("isGreen", true);
			startActivity(intent);
			break;
		case R.id.btnRegist:
			// The meaning of this button depends on the type: submit for 2, open registration for
			// 1, open-cycle confirmation for 3 and the close-reason flow for 4.
			if (loginType == 2) {
				if (!codeRequested) {
					ToastUtils.showToastById(this, R.string.get_verify_code_first);
					return;
				}
				submitRegistration();
			} else if (loginType == 1) {
				Intent gotoRegist = new Intent(this, LoginAcitivty.class);
				gotoRegist.putExtra("type", 2);
				startActivityForResult(gotoRegist, 2);
			} else if (loginType == 3) {
				// Confirming only starts RegistRecoveryTimeActivity; no request is sent from here.
				final CycleDialog cycleDialog = new CycleDialog(this);
				cycleDialog.setOpenCycle(true);
				cycleDialog
						.setListener(new CycleDialog.CycleConfirmListener() {


							@Override
							public void onConfirm() {
								Intent intent = new Intent(LoginAcitivty.this,
										RegistRecoveryTimeActivity.class);
								startActivity(intent);

							}
						});
				cycleDialog.show();
			} else if (loginType == 4) {
				// 关闭回收期关闭原因接口
				final CycleDialog cycleDialog = new CycleDialog(this);
				cycleDialog.setOpenCycle(false);
				cycleDialog
						.setListener(new CycleDialog.CycleConfirmListener() {

							@Override
							public void onConfirm() {
								// The confirm dialog closes before the reason list is requested,
								// and reasonListener then takes over.
								cycleDialog.dismiss();
								progressDialog.show(LoginAcitivty.this);
								requestQueue.add(ApiRequests
										.closePeriodReason(reasonListener,
												getToken(), loginErrorListener));
							}
						});
				cycleDialog.show();
			}
			break;
		case R.id.btnClearPassword:
			if (!FormatUtils.isBlank(verificationCodeInput.getText()
					.toString())) {
				verificationCodeInput.setText("");
			}
			break;
		case R.id.btnLogin:
			if (!codeRequested) {
				ToastUtils.showToastById(this, R.string.get_verify_code_first);
				return;
			}
			submitRegistration();
			break;
		case R.id.btnSendSMS:
			// Checks run in order: network, then empty, then format. A badly formatted number also
			// clears any typed code.
			if (!HttpUtils.isNetworkConnected(this)) {
				showErrorResource(R.string.net_error);
				return;
			}
			String phone = accountInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showErrorResource(R.string.phone_not_empty);
				return;
			}
			if (!FormatUtils.isPhoneNumber(phone)) {
				showErrorResource(R.string.phone_error);
				if (!FormatUtils.isBlank(verificationCodeInput.getText()
						.toString())) {
					verificationCodeInput.setText("");
				}
				return;
			}
			// Each type sends the phone with its own code string.
			if (loginType == 1) {
				requestQueue.add(ApiRequests.getLoginVerifyCode(
						verificationCodeListener, phone, "6", loginErrorListener));
			} else if (loginType == 2) {
				requestQueue.add(ApiRequests.getEncodeVerifyCode(
						verificationCodeListener, phone, "1", loginErrorListener));
			} else if (loginType == 4) {
				// When a phone was passed in, a different typed number is refused with a toast;
				// with no passed phone any valid number is accepted.
				if (!TextUtils.isEmpty(this.phone)) {
					if (!this.phone.equals(phone)) {
						ToastUtils.showToastById(this, R.string.input_current_phone);
						return;
					} else {
						requestQueue.add(ApiRequests.getEncodeVerifyCode(
								verificationCodeListener, phone, "7",
								loginErrorListener));
					}
				} else {
					requestQueue.add(ApiRequests.getEncodeVerifyCode(
							verificationCodeListener, phone, "7",
							loginErrorListener));
				}
			}

			// The error is cleared, the button disabled and both flags set as soon as the request
			// is queued, before any answer; verificationCodeListener undoes this on failure.
			showErrorResource(0);
			setSendButtonEnabled(false);
			codeCountingDown = true;
			codeRequested = true;
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login, false);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
