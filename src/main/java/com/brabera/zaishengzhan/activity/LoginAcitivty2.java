/*
 * Logs a user in from an account and password form and reports success back to whoever started
 * this screen. attemptLogin checks the two fields, shows the shared progress dialog and queues a
 * login request and a push-switch request. loginListener then dismisses the dialog and shows the
 * server message. On success it broadcasts an add-to-car event, flags the recycling fragment for
 * refresh, replaces the stored session with the returned token and finishes with RESULT_OK. A
 * registration started from here also ends this screen when it returns RESULT_OK.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.fragment.MainRecyclingFragment;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

public class LoginAcitivty2 extends BaseActivity {
    private ImageButton clearAccountButton;
    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Handles the login request only; the message toast is shown for success and failure alike,
     * and a null parse result does nothing beyond closing the dialog.
     */
    private Response.Listener<String> loginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response))
                ToastUtils.showToastById(LoginAcitivty2.this, R.string.net_error);
            else {
                BaseResultJson resultJson = JsonParser.parseBaseResult(response);
                if (resultJson != null) {
                    ToastUtils.showToast(LoginAcitivty2.this, resultJson.msg);
                    if (resultJson.success) {
                        //添加到车
                        AppNavigator.broadcastAddToCar(LoginAcitivty2.this);
                        // A static flag on the fragment rather than part of the result, so it is
                        // set no matter which screen started this one.
                        MainRecyclingFragment.needRefresh = true;
                        //1.清除上次登录的用户信息
                        ZaishenghuoApplication.instance.logout();
                        //2.保存登录信息
                        ZaishenghuoApplication.instance.saveToken(resultJson.obj.getAsString());
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        clearAccountButton = (ImageButton) findViewById(R.id.btnClearAccount);
        accountInput = (EditText) findViewById(R.id.etAccount);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        // Shows the clear button only while the account field has text: typing "a" makes it
        // visible, and deleting the last character hides it again.
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                if (arg0.toString().length() == 0) {
                    clearAccountButton.setVisibility(View.GONE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    private void attemptLogin() {
        // Fields are checked in order, so with both empty only the account message appears and
        // nothing is sent.
        if (FormatUtils.isBlank(accountInput.getText().toString())) {
            ToastUtils.showToastById(this, R.string.account_not_empty);
        } else if (FormatUtils.isBlank(passwordInput.getText().toString())) {
            ToastUtils.showToastById(this, R.string.password_not_empty);
        } else {
            progressDialog.show(this);
            requestQueue.add(ApiRequests.login(loginListener, accountInput.getText().toString(), passwordInput.getText().toString(), ZaishenghuoApplication.instance.getPushCid(), errorListener));

            // Queued right after the login request without waiting for it, using whatever getToken
            // returns at that moment; the switch is "1" when the "is_open" preference is true or
            // has never been written (default true), otherwise "0", and its response is ignored.
            requestQueue.add(ApiRequests.setPushSwitch(new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                }
            }, getToken(), (AppPreferences.getInstance(this).getBoolean("is_open", true) ? "1" : "0"), ZaishenghuoApplication.instance.getPushCid(), errorListener));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_OK, whatever the request code, closes this screen with
        // RESULT_OK too, passing the success on to the caller.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                attemptLogin();
                break;
            case R.id.btnRegist:
                Intent intent1 = new Intent(this, RegistActivity.class);
                // Started for a result with code 2, though onActivityResult looks only at
                // resultCode.
                startActivityForResult(intent1, 2);
                break;
            case R.id.btnClearAccount:
                if (!FormatUtils.isBlank(accountInput.getText().toString())) {
                    accountInput.setText("");
                }
                break;
            case R.id.btnForgetPwd:
                // The same registration screen with "is_edit" set, started without a result, so
                // nothing it returns closes this screen.
                Intent intent = new Intent(this, RegistActivity.class);
                intent.putExtra("is_edit", true);
                startActivity(intent);
                break;
            case R.id.btnClearPassword:
                if (!FormatUtils.isBlank(passwordInput.getText().toString())) {
                    passwordInput.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login2,false);
        initViews();
    }
}
