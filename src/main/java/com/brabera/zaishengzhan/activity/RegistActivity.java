/*
 * Handles phone registration and, when started with the is_edit extra, password reset on the same
 * layout. A valid phone number enables the code button; tapping it requests a code, and a
 * successful reply starts a 60-second countdown on the handler. codeWatcher checks the typed code
 * against the stored VerificationCode. Submitting validates the fields, then calls register or
 * resetPassword; on a successful registration registListener saves the token and phone, uploads
 * push settings and opens the address screen. The codeSent flag is shared by the tap handler, the
 * watchers, the countdown and the error paths so that editing the phone cannot re-enable the
 * button mid-countdown.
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
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.VerificationCode;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

public class RegistActivity extends BaseActivity {

    private EditText phoneEdit, passwordEdit, codeEdit;
    private Button registButton, codeButton;
    private ImageButton clearCodeButton;
    private CheckBox agreeCheck;
    private TextView agreeText;
    private boolean isEditMode = false;
    private Handler handler = new Handler();
    /**
     * True from a code-button tap until the countdown ends or the code request fails. While it is
     * true, phoneWatcher leaves the button untouched.
     */
    private boolean codeSent;
    /**
     * Holds the last parsed code response. Both codeWatcher and the register check compare input
     * against it.
     */
    private VerificationCode verificationCode;

    private void initViews() {
        initTitleBar();
        codeButton = (Button) findViewById(R.id.btnGetVerificationCode);
        registButton = (Button) findViewById(R.id.btnRegist);
        phoneEdit = (EditText) findViewById(R.id.etPhoneNum);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        agreeCheck = (CheckBox) findViewById(R.id.cbAgree);
        agreeText = (TextView) findViewById(R.id.tvAgreeRegist);

        codeEdit = (EditText) findViewById(R.id.etVerificationCode);
        clearCodeButton = (ImageButton) findViewById(R.id.btnClearVerificationCode);

        phoneEdit.addTextChangedListener(phoneWatcher);
        // The button starts disabled and grey until phoneWatcher sees a valid number.
        codeButton.setEnabled(false);
        codeButton.setTextColor(getResources().getColor(R.color.text_grey));
        codeEdit.addTextChangedListener(codeWatcher);

        isEditMode = getIntent().getBooleanExtra("is_edit", false);
        if (isEditMode) {
            titleBar.setCenterTitle(getString(R.string.forget_pwd));
            agreeCheck.setVisibility(View.GONE);
            agreeText.setVisibility(View.GONE);
            registButton.setText(getString(R.string.reset));
        }
    }

    /**
     * 上传推送设置，默认全都开启
     */
    private void uploadPushInfo() {
        // The response body is ignored. The call reads the application's token, so it must run
        // after saveToken in registListener.
        requestQueue.add(ApiRequests.setPushState(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, "1", ZaishenghuoApplication.instance.getPushCid(),
                ZaishenghuoApplication.instance.getToken(), errorListener));
    }

    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.btnGetVerificationCode:
                // The button is disabled and codeSent set before the number is checked, so a
                // second tap cannot fire while a request is in flight.
                codeButton.setEnabled(false);
                codeButton.setTextColor(getResources().getColor(R.color.text_grey));
                codeSent = true;
                String phone = phoneEdit.getText().toString();
                if (FormatUtils.isPhoneNumber(phone)) {
                    if (isEditMode) {
                        // The second argument selects the code purpose: "2" for password reset and
                        // "1" for registration.
                        requestQueue.add(ApiRequests.getVerifyCode(codeListener, phone, "2",
                                codeErrorListener));
                    } else {
                        requestQueue.add(ApiRequests.getVerifyCode(codeListener, phone, "1",
                                codeErrorListener));
                    }
                }
                break;
            case R.id.btnRegist:
                String phone_num = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString().trim();
                // Fields are checked in order: phone, password (trimmed), then code. The first
                // failure shows its toast and stops.
                if (FormatUtils.isBlank(phone_num)) {
                    ToastUtils.showToastById(this, R.string.phone_not_empty);
                    break;
                }
                if (FormatUtils.isBlank(password)) {
                    ToastUtils.showToastById(this, R.string.password_not_empty);
                    break;
                }
                if (FormatUtils.isBlank(code)) {
                    ToastUtils.showToastById(this, R.string.code_not_empty);
                    break;
                }
                // Only registration checks the code locally, since register is not sent the code.
                // Reset mode passes the code to resetPassword instead.
                if (!isEditMode && !AppNavigator.checkVerificationCode2(verificationCode, phone_num, code)) {
                    ToastUtils.showToastById(this, R.string.code_error);
                    break;
                }
                if (!isEditMode && !agreeCheck.isChecked()) {
                    ToastUtils.showToastById(this, R.string.please_agree_regist);
                    break;
                }
                progressDialog.show(this);
                if (isEditMode) {
                    requestQueue.add(ApiRequests.resetPassword(registListener, phone_num,
                            code, password, errorListener));
                } else {
                    requestQueue.add(ApiRequests.register(registListener, phone_num, password,
                            errorListener));
                }
                break;
            case R.id.tvAgreeRegist:
                // The agreement page opens in WebViewActivity, with its URL passed under the
                // "code" extra.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(
                        "code",
                        ApiConfig.resolveImageUrl(
                                "admin/wechat/register/agreement.jsp", false));
                intent.putExtra("title", getString(R.string.regist_service));
                intent.putExtra("isGreen", true);
                startActivity(intent);
                break;
        }
    }

    private Runnable countdownTask = new Runnable() {
        // seconds lives in the single Runnable instance and persists between posts. It is reset to
        // 60 when the count ends, so the next countdown starts fresh.
        int seconds = 60;

        @Override
        public void run() {
            // Trace: the first run comes 1 s after a successful code reply and shows 59. Each
            // later run reposts itself, until the run that reaches 0 restores the label.
            seconds--;
            if (seconds > 0) {
                codeButton.setText(String.format(getResources().getString(R.string.register_get_verif_time), seconds));
                handler.postDelayed(this, 1000);
            } else {
                seconds = 60;
                codeButton.setText(R.string.get_verification_code);
                // When the countdown ends, the button is re-enabled only if the current phone text
                // is still a valid number.
                if (FormatUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    codeButton.setEnabled(true);
                    codeButton.setTextColor(getResources().getColor(R.color.green_text));
                } else {
                    codeButton.setEnabled(false);
                    codeButton.setTextColor(getResources().getColor(R.color.text_grey));
                }
                codeSent = false;
            }
        }
    };

    private Response.ErrorListener codeErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network error the button is made usable again and codeSent is cleared so the
            // user can retry, then the shared errorListener reports the error.
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.green_text));
            codeSent = false;
            errorListener.onErrorResponse(error);
        }
    };

    private Response.Listener<String> codeListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RegistActivity.this, R.string.net_error);
            } else {
                // The parsed reply is stored before checking success, so codeWatcher can use it as
                // soon as the user types.
                verificationCode = JsonParser.parseAs(response, VerificationCode.class);
                if (verificationCode != null) {
                    if (verificationCode.success) {
                        handler.postDelayed(countdownTask, 1000);
                        ToastUtils.showToast(RegistActivity.this, verificationCode.msg);
                    } else {
                        // A rejected request frees the button immediately instead of waiting for a
                        // countdown.
                        codeButton.setEnabled(true);
                        codeButton.setTextColor(getResources().getColor(R.color.green_text));
                        codeSent = false;
                        ToastUtils.showToast(RegistActivity.this, verificationCode.msg);
                    }
                }
            }
        }
    };
    private Response.Listener<String> registListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RegistActivity.this, R.string.net_error);
            } else {
                // The server message is toasted whether or not the call succeeded.
                BaseResultJson baseResult = JsonParser.parseBaseResult(response);
                if (baseResult != null) {
                    ToastUtils.showToast(RegistActivity.this, baseResult.msg);
                    if (baseResult.success) {
                        if (isEditMode) {
                            finish();
                        } else {
                            // On registration success, obj holds the token as a string. It is
                            // saved before uploadPushInfo, which reads it back.
                            ZaishenghuoApplication.instance.saveToken(baseResult.obj
                                    .getAsString());
                            UserPrefs.getInstance(RegistActivity.this).setPhone(phoneEdit.getText().toString());

                            // 注册成功开启推送
                            uploadPushInfo();
                            Intent intent = new Intent(RegistActivity.this,
                                    RegistAddressActivity.class);
                            startActivity(intent);
                            // RESULT_OK is set before finish so the calling screen learns that
                            // registration completed.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_regist, false);
        initViews();
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Button state follows phone validity only while no code is pending.
            boolean enabled = FormatUtils.isPhoneNumber(s.toString());
            if (!codeSent) {
                codeButton.setEnabled(enabled);
                if (enabled) {
                    codeButton.setTextColor(getResources().getColor(R.color.green_text));
                } else {
                    codeButton.setTextColor(getResources().getColor(R.color.text_grey));
                }
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEdit.getText().toString();
            // The clear button is hidden for blank input. Its right or wrong icon changes only
            // once a code reply has been stored.
            if (FormatUtils.isBlank(s.toString())) {
                clearCodeButton.setVisibility(View.INVISIBLE);
            } else {
                clearCodeButton.setVisibility(View.VISIBLE);
                if (verificationCode != null) {
                    // 验证验证码是否正确
                    if (AppNavigator.checkVerificationCode2(verificationCode, phone,
                            s.toString())) {
                        clearCodeButton.setImageResource(R.drawable.btn_code_right);
                    } else {
                        clearCodeButton.setImageResource(R.drawable.btn_code_error);
                    }
                }
            }
        }
    };
}
