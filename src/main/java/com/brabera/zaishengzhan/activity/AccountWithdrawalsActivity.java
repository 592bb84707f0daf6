/*
 * Withdraws part of the user's balance. onClickListener checks the typed amount against the
 * "balance" extra, gets a code from the WeChat sign-in request and sends it to be exchanged for an
 * access token. tokenListener takes the openid from that reply and sends the cash red-packet
 * request, and sendListener reports the outcome, returning RESULT_OK on success. The waiting
 * dialog opened before the first request stays up across both requests until one of them ends.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 提现: the amount goes to the user's WeChat as a cash red packet. Extras "name", "code" (phone) and
 * "balance"; WeChat sign-in gives the code for the openid the transfer needs.
 */
public class AccountWithdrawalsActivity extends BaseActivity {

    private EditText amountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_withdrawals, false);
        ((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tvPhoneNum)).setText(getIntent().getStringExtra("code"));
        ((TextView) findViewById(R.id.tvBalance)).setText(getIntent().getStringExtra("balance"));
        amountEdit = (EditText) findViewById(R.id.etAmount);
    }

    public void onClickListener(View view) {
        float amount = FormatUtils.parsePrice(amountEdit.getText().toString());
        // Zero, negative and over-balance amounts are refused; with a balance of "50.00", an
        // amount of 60 fails here while 50 passes.
        if (amount <= 0 || amount > FormatUtils.parsePrice(getIntent().getStringExtra("balance"))) {
            ToastUtils.showToastById(this, R.string.error_operating);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A blank value from the sign-in request ends the tap with the generic error, before any
        // network request is made.
        String code = WXAPIFactory.createWXAPI(this, null).sendReq(req);
        if (FormatUtils.isBlank(code)) {
            ToastUtils.showToastById(this, R.string.error_operating);
            return;
        }
        progressDialog.show(this);
        requestQueue.add(ApiRequests.getWeixinAccessToken(tokenListener, code, errorListener));
    }

    private Response.Listener<String> tokenListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A blank reply or one without an openid closes the dialog here; on success the dialog
            // stays open for the send request.
            CommonJson weixin = FormatUtils.isBlank(response) ? null : JsonParser.parseAs(response, CommonJson.class);
            if (weixin == null || FormatUtils.isBlank(weixin.openid)) {
                progressDialog.dismissDialog();
                ToastUtils.showToastById(AccountWithdrawalsActivity.this, R.string.error_operating);
                return;
            }
            // The amount is sent as the raw text in the field, not as the parsed number that was
            // checked on the tap.
            requestQueue.add(ApiRequests.sendCashRed(sendListener, getToken(), weixin.openid,
                    amountEdit.getText().toString(), errorListener));
        }
    };

    private Response.Listener<String> sendListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(AccountWithdrawalsActivity.this, R.string.net_error);
                return;
            }
            BaseResultJson result = JsonParser.parseBaseResult(response);
            // A reply that cannot be parsed ends silently, with the dialog already closed.
            if (result == null) {
                return;
            }
            ToastUtils.showToast(AccountWithdrawalsActivity.this, result.msg);
            if (result.success) {
                setResult(RESULT_OK);
                finish();
            } else if (result.errorCode == 401) {
                ZaishenghuoApplication.instance.logout();
                finish();
            }
        }
    };
}
