/*
 * Shows the red packet description screen by inflating one layout when the activity is created.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;

import com.brabera.zaishengzhan.R;

public class RedPacketDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after the superclass onCreate, so BaseActivity's setup runs first.
        setContentView(R.layout.activity_red_packet_desc);
    }
}
