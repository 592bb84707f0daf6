/*
 * Shows two service cards from the call-info reply: type 1 entries fill the waster views and type
 * 2 entries fill the phone views. onResume reloads every time the screen becomes visible, so the
 * cards update after returning from the screens opened here. updateStatusViews maps status 1, 2 or
 * 3 to an icon and fills the title, description and service time. phoneCalling keeps the type 2
 * state and decides where the phone card leads: to CallRecoveryPhoneActivity when the status is 2
 * or 3, otherwise to a web page opened in WebViewActivity.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.json.CallStatus;
import com.brabera.zaishengzhan.data.json.CallStatus.CallStatu;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.List;

/**
 * Call status
 */
@Deprecated
public class CallStatusActivity extends BaseActivity {

    private TextView wasterIconView;
    private TextView phoneIconView;
    private TextView wasterTimeView;
    private TextView phoneTimeView;
    private TextView wasterDescriptionView;
    private TextView phoneDescriptionView;
    private TextView callNameOneView;
    private TextView callNameTwoView;
    /**
     * True after type 2 status 2 or 3, false after status 1; any other status leaves it unchanged.
     */
    private boolean phoneCalling = false;
    CallStatus callStatus;
    private Listener<String> responseListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                callStatus = JsonParser.parseCallStatus(response);
                if (callStatus.success) {
                    // A successful reply with a null list leaves the cards as they were.
                    if (callStatus.mCallStatu == null)
                        return;
                    updateStatusViews();
                }
            }
        }
    };

    private void initViews() {
        wasterIconView = (TextView) findViewById(R.id.ivCallWaster);
        phoneIconView = (TextView) findViewById(R.id.ivCallPhone);
        wasterTimeView = (TextView) findViewById(R.id.tvWasterTime);
        phoneTimeView = (TextView) findViewById(R.id.tvPhoneTime);
        callNameOneView = (TextView) findViewById(R.id.tvCallNameOne);
        callNameTwoView = (TextView) findViewById(R.id.tvCallNameTwo);
        wasterDescriptionView = (TextView) findViewById(R.id.tvWasterDescription);
        phoneDescriptionView = (TextView) findViewById(R.id.tvPhoneDescription);
    }

    /**
     * Entries are applied in list order, so a later entry of the same type overwrites an earlier
     * one. Any status other than 1 to 3 leaves the icon unchanged, and parseInt throws on a type
     * or status that is not a number.
     */
    final void updateStatusViews() {
        List<CallStatu> status = callStatus.mCallStatu;
        for (CallStatu callStatu : status) {
            if (Integer.parseInt(callStatu.type) == 1) {
                if (Integer.parseInt(callStatu.status) == 2) {
                    wasterIconView
                            .setBackgroundResource(R.drawable.img_is_calling);
                } else if (Integer.parseInt(callStatu.status) == 1) {
                    wasterIconView.setBackgroundResource(R.drawable.img_un_call);
                } else if (Integer.parseInt(callStatu.status) == 3) {
                    wasterIconView.setBackgroundResource(R.drawable.img_has_call);
                }
                // A blank description or title keeps the text already in the view. A blank service
                // time hides its view with INVISIBLE, which keeps the layout space.
                if (!FormatUtils.isBlank(callStatu.description)) {
                    wasterDescriptionView.setText(callStatu.description);
                }
                if (!FormatUtils.isBlank(callStatu.serviceTime)) {
                    wasterTimeView.setVisibility(View.VISIBLE);
                    wasterTimeView.setText(new StringBuilder(
                            getString(R.string.service_time_is)).append(
                            callStatu.serviceTime));
                } else {
                    wasterTimeView.setVisibility(View.INVISIBLE);
                }
                if (!FormatUtils.isBlank(callStatu.title)) {
                    callNameOneView.setText(callStatu.title);
                }
            }
            if (Integer.parseInt(callStatu.type) == 2) {
                if (Integer.parseInt(callStatu.status) == 2) {
                    phoneIconView.setBackgroundResource(R.drawable.img_is_calling);
                    phoneCalling = true;
                } else if (Integer.parseInt(callStatu.status) == 1) {
                    phoneIconView.setBackgroundResource(R.drawable.img_un_call);
                    phoneCalling = false;
                } else if (Integer.parseInt(callStatu.status) == 3) {
                    phoneIconView.setBackgroundResource(R.drawable.img_has_call);
                    phoneCalling = true;
                }
                if (!FormatUtils.isBlank(callStatu.title)) {
                    callNameTwoView.setText(callStatu.title);
                }
                if (!FormatUtils.isBlank(callStatu.description)) {
                    phoneDescriptionView.setText(callStatu.description);
                }
                if (!FormatUtils.isBlank(callStatu.serviceTime)) {
                    phoneTimeView.setVisibility(View.VISIBLE);
                    phoneTimeView.setText(new StringBuilder(
                            getString(R.string.service_time_is)).append(
                            callStatu.serviceTime));
                } else {
                    phoneTimeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        progressDialog.show(this);
        requestQueue.add(RecycleRequests.getCallInfo(responseListener, getToken(), errorListener));
    }

    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.rlCallWaster:
                startActivity(new Intent(this, CallRegenerationActivity.class));
                break;
            case R.id.rlCallPhone: {
                // Status 2 or 3 reopens the booking screen, which then sends its own status
                // request.
                if (phoneCalling) {
                    startActivity(new Intent(this,
                            CallRecoveryPhoneActivity.class));
                } else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    // The URL is the resolved page path followed by
                    // access_token=<token>&quanpicha=<value>; the "?" already in the path makes
                    // these the query string.
                    StringBuilder builder = new StringBuilder(
                            ApiConfig.resolveImageUrl(
                                    "admin/wechat/recycle/mobileBrands.jsp?", false))
                            .append("access_token")
                            .append("=")
                            .append(getToken())
                            .append("&")
                            .append("quanpicha")
                            .append("=")
                            .append(ApiConfig.getQuanpichaToken());
                    // The built URL is passed in the "code" extra, with the title and the isGreen
                    // flag.
                    intent.putExtra("code", builder.toString());
                    intent.putExtra("title",
                            getString(R.string.call_service_phone));
                    intent.putExtra("isGreen", true);
                    startActivity(intent);
                }

            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_services);
        // No load is sent here; onResume runs right after onCreate and loads then.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the status is current after CallRegenerationActivity,
        // CallRecoveryPhoneActivity or the web page closes.
        loadData();
    }
}
