/*
 * Settings screen whose checkbox shows and changes the application's push flag, and whose click
 * handler opens the about page.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.request.ApiRequests;

/**
 * 设置: the push switch (kept by the application and sent to the server) and the about page.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_setting, false);
        CheckBox pushBox = (CheckBox) findViewById(R.id.cbPush);
        // The initial state is set before the listener is attached, so opening the screen sends no
        // request.
        pushBox.setChecked(ZaishenghuoApplication.instance.isPushEnabled());
        pushBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The local flag changes first and is not rolled back if the server request fails.
                // The reply is ignored, and the server gets "1" or "0" together with the push
                // client id.
                ZaishenghuoApplication.instance.setPushEnabled(isChecked);
                requestQueue.add(ApiRequests.setPushState(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, isChecked ? "1" : "0", ZaishenghuoApplication.instance.getPushCid(), getToken(), errorListener));
            }
        });
    }

    public void onClickListener(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
