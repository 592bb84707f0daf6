/*
 * Collects a verification code for the phone number given to setPhoneNumber. Tapping the countdown
 * text calls sendVerificationCode, which queues a request on the RequestQueue from
 * setRequestQueue. The parsed reply is stored in verificationResult, and a successful reply starts
 * a once-a-second countdown that blocks resending. Tapping OK runs verifyCode, which checks the
 * input against that stored reply and, on a match, dismisses the dialog and calls the
 * OnVerifiedListener. setRequestQueue and setPhoneNumber must be called before a code is
 * requested.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.VerificationCode;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.Base642;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
	private TextView titleText;
	private TextView phoneText;
	private TextView errorText;
	private EditText codeInput;
	private TextView countdownText;
	private Button okButton;
	private Button cancelButton;
	private String phoneNumber;
	private RequestQueue requestQueue;
	private VerificationCode verificationResult;
	/**
	 * Seconds left in the resend countdown. It goes back to 60 when the countdown ends.
	 */
	private int countdownSeconds = 60;
	private Handler handler = new Handler();
	private OnVerifiedListener listener;

	public VerifyCodeDialog(Context context) {
		super(context, R.style.CustomProgressDialog);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_input_verify);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.getWindow().getAttributes().width = DeviceUtils.getScreenWidth() - DeviceUtils.scaleWidth(100);

		initViews();
	}

    /**
     * The reply's phoneno is decoded with Base642 and read as UTF-8; it must equal phone, and the
     * reply must carry a code. The input must then match code or masterCode, ignoring case. No
     * reply, an undecodable phoneno or a different phone gives false.
     */
    private boolean isCodeValid(String phone, String code) {
        boolean valid = false;
        if (verificationResult != null && !FormatUtils.isBlank(verificationResult.obj.phoneno)) {
            byte[] content = Base642.decode(verificationResult.obj.phoneno);
            String phoneno = null;
            if (content != null) {
                try {
                    phoneno = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
            if (verificationResult != null && phoneno != null && phoneno.equals(phone) && verificationResult.obj.code != null) {
                if (verificationResult.obj.code.equalsIgnoreCase(code) || verificationResult.obj.masterCode.equalsIgnoreCase(code)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tvDialogTitle);
		phoneText = (TextView) findViewById(R.id.tvPhoneNum);
		errorText = (TextView) findViewById(R.id.tvError);
		codeInput = (EditText) findViewById(R.id.etVerificationCode);
		countdownText = (TextView) findViewById(R.id.tvCountdown);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnOK);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		countdownText.setOnClickListener(this);
	}

    /**
     * 请求服务器发送验证码
     */
    public void sendVerificationCode() {
        // Clears any earlier input. An invalid number sends nothing and shows no message.
        codeInput.setText("");
        if (FormatUtils.isPhoneNumber(phoneNumber)) {
            // The token comes from the application instance, and "5" is passed as it is. Replies
            // go to sendCodeListener and failures to errorListener.
            Request<?> request = ApiRequests.getVerifyCodeWithToken(sendCodeListener, ZaishenghuoApplication.instance.getToken(), phoneNumber,
                    "5", errorListener);
            requestQueue.add(request);
        }
    }

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public void setOnVerifiedListener(OnVerifiedListener listener) {
		this.listener = listener;
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

    /**
     * 验证码输出是否有效
     */
    public void verifyCode() {
        String inputCode = codeInput.getText().toString();
        if (FormatUtils.isBlank(inputCode)) {
            errorText.setText(getContext().getString(R.string.code_not_empty));
        } else if (!isCodeValid(phoneNumber, inputCode)) {
            errorText.setText(getContext().getString(R.string.code_error));
        } else {
            // If no listener is set, a valid code leaves the dialog open and nothing happens.
            if (listener != null) {
                this.dismiss();
                listener.onVerified();
            }
        }
    }

	public void setPhoneNumber(String phone) {
		this.phoneNumber = phone;
		phoneText.setText(phoneNumber);
	}

	private Response.Listener<String> sendCodeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// An empty body shows a network-error toast. A body that the parser turns into null is
			// ignored.
			if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(getContext(), R.string.net_error);
			} else {
				// Each parsed reply replaces the previous one, so verifyCode compares against the
				// latest response.
				verificationResult = JsonParser.parseAs(response, VerificationCode.class);
				if (verificationResult != null) {
					if (verificationResult.success) {
						// The first tick runs one second later, so the countdown text stays
						// tappable until then.
						handler.postDelayed(countdownTask, 1000);
                        ToastUtils.showToast(getContext(), verificationResult.msg);
					} else {
						// A failed send re-enables the countdown text so the user can ask again.
						countdownText.setEnabled(true);
						countdownText.setTextColor(getContext().getResources().getColor(R.color.green_text_title));
                        ToastUtils.showToast(getContext(), verificationResult.msg);
					}
				}
			}
		}
	};

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The count is decremented before it is checked. From 60, the first tick shows 59, and
            // the tick that reaches 0 restores 60 and the resend text, so 59 numbers are shown
            // over about 60 seconds.
            countdownSeconds--;
            if (countdownSeconds > 0) {
                countdownText.setEnabled(false);
                countdownText.setText(String.format(getContext().getResources().getString(R.string.register_get_verif_time), countdownSeconds));
                countdownText.setTextColor(getContext().getResources().getColor(R.color.text_grey));
                handler.postDelayed(this, 1000);
            } else {
                countdownSeconds = 60;
                countdownText.setText(R.string.get_verification_code_again);
                // Resending is re-enabled only if the current phone number is valid.
                if (FormatUtils.isPhoneNumber(phoneNumber)) {
                    countdownText.setEnabled(true);
                    countdownText.setTextColor(getContext().getResources().getColor(R.color.green_text_title));
                } else {
                    countdownText.setEnabled(false);
                    countdownText.setTextColor(getContext().getResources().getColor(R.color.text_grey));
                }
            }
        }
    };

    /**
     * Request failures are ignored: no toast is shown and the countdown text is left as it is.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			verifyCode();
			break;
		case R.id.btnCancel:
			codeInput.setText("");
			// hide keeps the dialog and its stored reply, so showing it again allows verifying
			// without another request.
			this.hide();
			break;
		case R.id.tvCountdown:
			sendVerificationCode();
			break;
		default:
			break;
		}
	}

	public interface OnVerifiedListener {
		void onVerified();
	}
}
