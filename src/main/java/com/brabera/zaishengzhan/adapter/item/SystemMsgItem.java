/*
 * A system message row holding time, title, message, detail and image views, found in the layout
 * inflated into this view. Unlike the promotion message row, it leaves the image at the size the
 * layout gives it.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 系统消息条目
 */
public class SystemMsgItem extends LinearLayout {

    public TextView timeText;
    public TextView titleText;
    public TextView messageText;
    public TextView detailText;
    public ImageView itemImage;

    public SystemMsgItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_msg_system, this);
        initViews();
    }

    private void initViews() {
        timeText = (TextView) findViewById(R.id.tvMsgTime);
        // The title and message use the ids tvItemTitle and tvItemMsg, which differ from the ids
        // the promotion message row uses for the same fields, so the two layouts cannot be swapped
        // without changing these lookups.
        titleText = (TextView) findViewById(R.id.tvItemTitle);
        messageText = (TextView) findViewById(R.id.tvItemMsg);
        detailText = (TextView) findViewById(R.id.tvMsgItemDetail);
        itemImage = (ImageView) findViewById(R.id.ivMsgItem);
    }
}
