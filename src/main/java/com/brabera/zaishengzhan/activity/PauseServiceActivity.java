/*
 * Lets the user pause or resume a service after proving control of a phone number with an SMS
 * verification code. The "is_pause" extra selects resume wording and request values; otherwise the
 * pause versions are used. Two text watchers keep the code button and the code check icon in step
 * with the inputs. countdownTask and the countingDown flag lock the code button for about a minute
 * after each tap. The code stored by codeListener is checked before the pause or resume request is
 * sent, and serviceListener closes the screen with RESULT_OK on success.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.VerificationCode;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;

public class PauseServiceActivity extends BaseActivity {

	private Button verificationButton;
	private Button serviceButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageButton clearCodeButton;
	private CheckBox agreeCheckBox;
	private TextView serviceStatusView;
	private TextView agreeTextView;
	/**
	 * Null until a code response arrives; later checks compare the typed input against it.
	 */
	private VerificationCode verificationCode;
	/**
	 * True while countdownTask runs; the phone watcher leaves the code button alone during that
	 * time, so typing cannot re-enable it early.
	 */
	private boolean countingDown;
	private Handler handler = new Handler();

	private boolean isPause = false;
	/**
	 * Service code from the "code" extra, sent only with the pause request.
	 */
	private String serviceCode;

	private void initView() {
		initTitleBar();

		verificationButton = (Button) findViewById(R.id.btnGetVerificationCode);
		phoneEdit = (EditText) findViewById(R.id.etPhoneNum);
		agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);
		serviceStatusView = (TextView) findViewById(R.id.tvSeviceStatus);
		agreeTextView = (TextView) findViewById(R.id.tvAgreeRegist);
		codeEdit = (EditText) findViewById(R.id.etVerificationCode);
		clearCodeButton = (ImageButton) findViewById(R.id.btnClearVerificationCode);
		serviceButton = (Button) findViewById(R.id.btnSevice);

		phoneEdit.addTextChangedListener(phoneWatcher);
		// The code button stays disabled until phoneWatcher sees a valid phone number.
		verificationButton.setEnabled(false);
		verificationButton.setTextColor(getResources().getColor(R.color.text_grey));
		codeEdit.addTextChangedListener(codeWatcher);

		serviceCode = getIntent().getStringExtra("code");
		isPause = getIntent().getBooleanExtra("is_pause", false);
		if (isPause) {
			titleBar.setCenterTitle(getString(R.string.recovery_service));
			serviceStatusView.setText(getString(R.string.recovery_yourself));
			agreeTextView.setText(getString(R.string.agree_recovery));
			serviceButton.setText(getString(R.string.recovery_service));
		} else {
			titleBar.setCenterTitle(getString(R.string.pause_service));
			serviceStatusView.setText(getString(R.string.pause_yourself));
			agreeTextView.setText(getString(R.string.agree_pause));
			serviceButton.setText(getString(R.string.pause_service));
		}

	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enables and colors the code button by whether the number is valid, but only outside
			// a countdown.
			boolean isCorrectPhone = FormatUtils.isPhoneNumber(s.toString());
			if (!countingDown) {
				verificationButton.setEnabled(isCorrectPhone);
				if (isCorrectPhone) {
					verificationButton.setTextColor(getResources().getColor(R.color.green_text));
				} else {
					verificationButton.setTextColor(getResources().getColor(R.color.text_grey));
				}
			}
		}
	};

	private TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hides the clear button for empty input. Otherwise its icon marks the code right or
			// wrong, but only once a code response has been stored.
			String phone = phoneEdit.getText().toString();
			if (FormatUtils.isBlank(s.toString())) {
				clearCodeButton.setVisibility(View.INVISIBLE);
			} else {
				clearCodeButton.setVisibility(View.VISIBLE);
				if (verificationCode != null) {
					if (AppNavigator.checkVerificationCode(verificationCode, phone, s.toString())) {
						clearCodeButton.setImageResource(R.drawable.btn_code_right);
					} else {
						clearCodeButton.setImageResource(R.drawable.btn_code_error);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pause_service, false);
		initView();
	}

	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.tvAgreeRegist:
			Intent intent = new Intent(this, WebViewActivity.class);
			if (isPause) {
				intent.putExtra("title", getString(R.string.recovery_service));
			} else {
				intent.putExtra("title", getString(R.string.pause_service));
			}
			intent.putExtra("isGreen", true);
			intent.putExtra("code",
					ApiConfig.resolveImageUrl("admin/wechat/register/agreement2.jsp", false));
			startActivity(intent);
			break;
		case R.id.btnGetVerificationCode:
			verificationButton.setEnabled(false);
			verificationButton.setTextColor(getResources().getColor(R.color.text_grey));
			countingDown = true;
			// The countdown starts on every tap, even when the number is invalid and no request
			// goes out; its first tick runs after one second.
			handler.postDelayed(countdownTask, 1000);

			String phone = phoneEdit.getText().toString();
			if (FormatUtils.isPhoneNumber(phone)) {
				requestQueue.add(ApiRequests.getVerifyCode(codeListener, phone, "3", errorListener));
			}
			break;
		case R.id.btnSevice:
			// Checks run in this order and stop at the first failure: empty phone, empty code,
			// code mismatch against the stored response, then an unchecked agreement box.
			String mobile = phoneEdit.getText().toString();
			String vertityCode = codeEdit.getText().toString();
			if (FormatUtils.isBlank(mobile)) {
				ToastUtils.showToastById(this, R.string.phone_not_empty);
				return;
			} else if (FormatUtils.isBlank(vertityCode)) {
				ToastUtils.showToastById(this, R.string.code_not_empty);
				return;
			} else if (!AppNavigator.checkVerificationCode2(verificationCode, mobile, vertityCode)) {
				ToastUtils.showToastById(this, R.string.code_error);
				return;
			} else if (!agreeCheckBox.isChecked()) {
				ToastUtils.showToastById(this, R.string.please_agree_regist);
				return;
			}

			progressDialog.show(this);
			// Resuming sends "1" with an empty service code; pausing sends "0" with serviceCode.
			// serviceListener closes the progress dialog shown above.
			if (isPause) {
				requestQueue.add(ApiRequests.blockSwitch(serviceListener, getToken(), "1", "", errorListener));
			} else {
				requestQueue.add(ApiRequests.blockSwitch(serviceListener, getToken(), "0", serviceCode,
						errorListener));
			}
			break;
		}
	}

	/**
	 * Stores the parsed response even when it reports failure, and shows its message either way.
	 */
	private Response.Listener<String> codeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String jsonResult) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(jsonResult)) {
				ToastUtils.showToastById(PauseServiceActivity.this, R.string.net_error);
			} else {
				verificationCode = JsonParser.parseAs(jsonResult, VerificationCode.class);
				if (verificationCode != null) {
					if (verificationCode.success) {
						ToastUtils.showToast(PauseServiceActivity.this, verificationCode.msg);
					} else {
						ToastUtils.showToast(PauseServiceActivity.this, verificationCode.msg);
					}
				}
			}
		}
	};

	/**
	 * On success the screen closes with RESULT_OK; a failure shows the server message in a dialog
	 * with a single confirm button.
	 */
	private Response.Listener<String> serviceListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String jsonResult) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(jsonResult)) {
				ToastUtils.showToastById(PauseServiceActivity.this, R.string.net_error);
			} else {
				BaseResultJson baseResult = JsonParser.parseBaseResult(jsonResult);
				if (baseResult != null) {
					if (baseResult.success) {
						setResult(RESULT_OK);
						finish();
					} else {
						CommonDialog errorDialog = CommonDialog.create(PauseServiceActivity.this);
						errorDialog.setTitleText(getString(R.string.success_operating));
						errorDialog.setDescriptionOnly(baseResult.msg);
						errorDialog.setButtonTexts(getString(R.string.dlg_confirm), null);
						errorDialog.show();
					}
				}
			}
		}
	};

	/**
	 * Counts down from 60 at one tick per second. Each tick decrements first, so the first tick
	 * shows 59 and the sixtieth reaches 0. That tick resets the counter to 60 for the next
	 * request, restores the label, re-enables the button only for a valid number and clears
	 * countingDown.
	 */
	private Runnable countdownTask = new Runnable() {
		int secondsLeft = 60;

		@Override
		public void run() {
			if (--secondsLeft > 0) {
				verificationButton.setText(String.format(getResources().getString(R.string.register_get_verif_time),
						secondsLeft));
				handler.postDelayed(this, 1000);
			} else {
				secondsLeft = 60;
				verificationButton.setText(R.string.get_verification_code);
				if (FormatUtils.isPhoneNumber(phoneEdit.getText().toString())) {
					verificationButton.setEnabled(true);
					verificationButton.setTextColor(getResources().getColor(R.color.green_text));
				} else {
					verificationButton.setEnabled(false);
					verificationButton.setTextColor(getResources().getColor(R.color.text_grey));
				}
				countingDown = false;
			}
		}
	};
}
