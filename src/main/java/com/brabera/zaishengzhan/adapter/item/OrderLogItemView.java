/*
 * Inflates item_order_log into this LinearLayout and exposes the child views as public fields, so
 * callers can set the log text and date and show or hide the dot and line pieces directly.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * One entry of an after-sale order's progress timeline: a dot between two line pieces, the log
 * text and its date.
 */
public class OrderLogItemView extends LinearLayout {

    public ImageView dotIcon;
    public TextView contentView;
    public TextView dateView;
    public View topLine;
    public View bottomLine;
    public View bottomSpace;

    public OrderLogItemView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout before initViews looks up the ids;
        // running initViews first would leave every field null.
        LayoutInflater.from(context).inflate(R.layout.item_order_log, this);
        initViews();
    }

    private void initViews() {
        dotIcon = (ImageView) findViewById(R.id.ivDot);
        contentView = (TextView) findViewById(R.id.tvLogContent);
        dateView = (TextView) findViewById(R.id.tvLogDate);
        topLine = findViewById(R.id.topLine);
        bottomLine = findViewById(R.id.bottomLine);
        bottomSpace = findViewById(R.id.bottomSpace);
    }
}
