/*
 * A promotion message card. It inflates its layout, keeps the time, title, message, detail and
 * image views in public fields, and gives the image full width with a height derived from the
 * screen width.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

/**
 * 活动消息条目
 */
public class PromotionMsgItem extends LinearLayout {

    public TextView timeText;
    public TextView titleText;
    public TextView messageText;
    public TextView detailText;
    public ImageView itemImage;

    public PromotionMsgItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_msg_promotions, this);
        initViews();
    }

    private void initViews() {
        timeText = (TextView) findViewById(R.id.tvMsgTime);
        titleText = (TextView) findViewById(R.id.tvMsgItemTitle);
        messageText = (TextView) findViewById(R.id.tvMsgText);
        detailText = (TextView) findViewById(R.id.tvMsgItemDetail);
        itemImage = (ImageView) findViewById(R.id.ivMsgItem);
        // The height is DeviceUtils.getScreenWidth() divided by 2.07 as a double, then truncated
        // by the int cast: 1080 gives about 521.74, which is stored as 521. These are
        // RelativeLayout parameters, which match an image whose direct parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int)(DeviceUtils.getScreenWidth()/ 2.07));
        itemImage.setLayoutParams(params);
    }
}
