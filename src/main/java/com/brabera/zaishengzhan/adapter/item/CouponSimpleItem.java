/*
 * A lighter coupon row: it inflates its own layout into itself and stores seven child views in
 * public fields for an adapter to fill.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 优惠券条目
 */
public class CouponSimpleItem extends LinearLayout {

    public LinearLayout backLayout;
    public TextView couponPrice;
    public TextView couponDescription;
    public TextView couponEndTime;
    public ImageView usedImage;
    public CheckBox checkBox;
    public View bottomLine;

    /**
     * Inflation has to come before initViews, because the lookups search only views already
     * attached under this item.
     */
    public CouponSimpleItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_coupon2, this);
        initViews();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        couponPrice = (TextView) findViewById(R.id.tvCouponPrice);
        couponDescription = (TextView) findViewById(R.id.tvCouponDesc);
        couponEndTime = (TextView) findViewById(R.id.tvCouponEndTime);
        usedImage = (ImageView) findViewById(R.id.ivhasUse);
        checkBox = (CheckBox) findViewById(R.id.cbIsCheck);
        // bottomLine is held as a plain View, so only View methods such as setVisibility apply to
        // it without a cast.
        bottomLine = findViewById(R.id.bottom);
    }
}
