/*
 * Wraps one coupon row as a LinearLayout that inflates its layout into itself and then keeps each
 * child view in a public field, so an adapter can fill and toggle them directly without repeated
 * lookups. The constructor's order matters: the lookups in initViews only find views once
 * inflation has attached them under this item.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 优惠券条目
 */
public class CouponItem extends LinearLayout {

    /**
     * Each public field is assigned once in initViews and stays null if the inflated layout has no
     * view with the matching id; callers set text, visibility and check state on these fields
     * directly.
     */
    public TextView couponType;
    public LinearLayout itemBackground;
    public LinearLayout couponDateLayout;
    public TextView couponUnit;
    public TextView couponPrice;
    public TextView couponTitle;
    public TextView couponDate;
    public TextView countdownDateText;
    public TextView couponEndTime;
    public TextView couponDescription;
    public TextView detailedDescription;
    public TextView countdownText;
    public CheckBox checkBox;
    public ImageView arrowImage;

    public CouponItem(Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children of this item, which is
        // what lets the later findViewById calls reach them.
        LayoutInflater.from(context).inflate(R.layout.item_coupon, this);
        initViews();
    }

    /**
     * Each lookup searches only this item's own subtree, so ids shared with other rows resolve to
     * the views inside this row; a view of another type under one of these ids makes its cast
     * throw ClassCastException during construction.
     */
    private void initViews() {
        itemBackground = (LinearLayout) findViewById(R.id.llItemBg);
        couponDateLayout = (LinearLayout) findViewById(R.id.llCouponDate);
        couponType = (TextView) findViewById(R.id.tvCouponType);
        couponUnit = (TextView) findViewById(R.id.tvCouponUnit);
        couponPrice = (TextView) findViewById(R.id.tvCouponPrice);
        couponTitle = (TextView) findViewById(R.id.tvCouponTitle);
        couponDate = (TextView) findViewById(R.id.tvCouponDate);
        countdownDateText = (TextView) findViewById(R.id.tvCountDatedown);
        couponEndTime = (TextView) findViewById(R.id.tvCouponEndTime);
        countdownText = (TextView) findViewById(R.id.tvCountdown);
        couponDescription = (TextView) findViewById(R.id.tvCouponDes);
        detailedDescription = (TextView) findViewById(R.id.tvDetailedDes);
        checkBox = (CheckBox) findViewById(R.id.cbIsCheck);
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
    }
}
