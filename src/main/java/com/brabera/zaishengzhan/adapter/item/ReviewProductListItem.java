/*
 * A product row with an image, a text, a review button, a divider and a container, all looked up
 * from the layout inflated into this view and exposed as public fields.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 评论产品列表条目
 */
public class ReviewProductListItem extends LinearLayout {

    public ImageView productDesImage;
    public TextView productText;
    public Button reviewButton;
    public View lineView;
    public RelativeLayout reviewContainer;

    public ReviewProductListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_review_product_list, this);
        initViews();
    }

    /**
     * reviewContainer is found first only because of the order the lines are written in; every
     * lookup just needs inflation to have finished, which the constructor ensures.
     */
    private void initViews() {
        reviewContainer = (RelativeLayout) findViewById(R.id.rlReviewContainer);
        productDesImage = (ImageView) findViewById(R.id.ivProductDes);
        productText = (TextView) findViewById(R.id.tvProductText);
        reviewButton = (Button) findViewById(R.id.btnReview);
        lineView = findViewById(R.id.line);
    }
}
