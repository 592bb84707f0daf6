/*
 * A review row. It inflates its layout, keeps the user name, phone, comment, date, avatar and
 * level views in public fields, and sizes the avatar from the screen width.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

/**
 * 评论条目
 */
public class ReviewItem extends LinearLayout {

    public TextView userNameText;
    public TextView userPhoneText;
    public TextView userCommentsText;
    public TextView userCommentsDateText;
    public ImageView userIconImage;
    public ImageView userLevelImage;

    public ReviewItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_review, this);
        initViews();
    }

    private void initViews() {
        userNameText = (TextView) findViewById(R.id.tvUserName);
        userPhoneText = (TextView) findViewById(R.id.tvUserPhone);
        userCommentsText = (TextView) findViewById(R.id.tvUserComments);
        userCommentsDateText = (TextView) findViewById(R.id.tvUserCommentsDate);
        userIconImage = (ImageView) findViewById(R.id.ivUserIcon);
        // The avatar is a square one twelfth of DeviceUtils.getScreenWidth() on each side, using
        // integer division: 1080 gives 90 by 90, and 1000 gives 83. The unqualified LayoutParams
        // is LinearLayout.LayoutParams, inherited through this class.
        LayoutParams params = new LayoutParams(DeviceUtils.getScreenWidth()/12,DeviceUtils.getScreenWidth()/12);
        userIconImage.setLayoutParams(params);
        userLevelImage = (ImageView) findViewById(R.id.ivUserLevel);
    }
}
