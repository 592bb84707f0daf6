/*
 * Holds one review row with user details, rating, text, a grid of attached images, date and reply,
 * plus an empty-state tip, all taken from the layout inflated into this view. The review container
 * and the tip both exist in every row, so a caller's visibility settings decide which one appears.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;

/**
 * 新评论条目
 */
public class NewReviewItem extends LinearLayout {
    public View lineView; //线

    public ImageView userIconImage;
    public TextView userNameText;
    public TextView userPhoneText;
    public ImageView userLevelImage;
    public TextView reviewLevelText;
    public ImageView reviewLevelIcon;
    public TextView userCommentsText;
    /**
     * Typed as CustomGridView4ScrollView, so the view under this id must be that class or the cast
     * in initViews fails.
     */
    public CustomGridView4ScrollView reviewImageGrid; //晒图
    public TextView userCommentsDateText;
    public TextView replyText;

    public LinearLayout reviewContainer; //评论条目
    public TextView emptyTipText; //无评价时的提示

    public NewReviewItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_review_new, this);
        initViews();
    }

    /**
     * The lookups do not follow the order of the field declarations, and reviewContainer is found
     * last; this is harmless, since each lookup only needs inflation to have happened first.
     */
    private void initViews() {
        lineView = findViewById(R.id.line);
        userIconImage = (ImageView) findViewById(R.id.ivUserIcon);
        userNameText = (TextView) findViewById(R.id.tvUserName);
        userPhoneText = (TextView) findViewById(R.id.tvUserPhone);
        userLevelImage = (ImageView) findViewById(R.id.ivUserLevel);
        reviewLevelText = (TextView) findViewById(R.id.tvReviewLevel);
        reviewLevelIcon = (ImageView) findViewById(R.id.ivReviewLevelIcon);
        userCommentsText = (TextView) findViewById(R.id.tvUserComments);
        reviewImageGrid = (CustomGridView4ScrollView) findViewById(R.id.gvReviewImage);
        userCommentsDateText = (TextView) findViewById(R.id.tvUserCommentsDate);
        replyText = (TextView) findViewById(R.id.tvUserCommentsReply);
        emptyTipText = (TextView) findViewById(R.id.tvEmptyTip);

        reviewContainer = (LinearLayout) findViewById(R.id.llReviewContainer);
    }
}
