package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.utils.FormatUtils;

/**
 * Shown once a pickup is booked: the phone model ("name"), the server's reply ("data", may be
 * absent) and when the collector comes. "type" 2 is the phone pickup.
 */
public class CallAskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_ask);
        initTitleBar();
        // Without a "type" extra the phone title is used, because 2 is the default.
        titleBar.setCenterTitle(getString(getIntent().getIntExtra("type", 2) == 2
                ? R.string.call_service_phone : R.string.call_regeneration_service));
        ((TextView) findViewById(R.id.tvCallName)).setText(getIntent().getStringExtra("name"));
        String data = getIntent().getStringExtra("data");
        TextView dataView = (TextView) findViewById(R.id.tvCallData);
        // A blank or missing "data" hides the line instead of showing it empty.
        if (FormatUtils.isBlank(data)) {
            dataView.setVisibility(View.GONE);
        } else {
            dataView.setText(data);
        }
    }
}
