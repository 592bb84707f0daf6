/*
 * A weekly publication message card with a time, a title, an image and a LinearLayout container
 * for a list of texts. The image is given full width and a height taken from the screen width.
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
 * 周刊消息条目
 */
public class WeeklyPublicationMsgItem extends LinearLayout {

    public TextView timeText;
    public TextView titleText;
    public LinearLayout textListLayout;
    public ImageView itemImage;

    public WeeklyPublicationMsgItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_msg_weekly_publication, this);
        initViews();
    }

    private void initViews() {
        timeText = (TextView) findViewById(R.id.tvMsgTime);
        titleText = (TextView) findViewById(R.id.tvMsgItemTitle);
        itemImage = (ImageView) findViewById(R.id.ivMsgItem);
        // The height is DeviceUtils.getScreenWidth() divided by 2.07 and truncated to int, as in
        // the promotion message row: 720 gives about 347.83, which is stored as 347.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int)(DeviceUtils.getScreenWidth()/ 2.07));
        itemImage.setLayoutParams(params);
        // The container is looked up after the image is sized; the order does not matter, since
        // each lookup only needs the inflated layout.
        textListLayout =(LinearLayout) findViewById(R.id.llTextList);
    }
}
