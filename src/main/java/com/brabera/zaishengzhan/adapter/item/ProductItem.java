/*
 * Holds one product cell for the two-column product grid, inflated from item_product_list with
 * public fields that ProductListAdapter3 fills. All three constructors run initViews, which also
 * sizes the image and the sold-out overlay to the same square of half the screen width, so the
 * overlay exactly covers the picture. The market price is drawn struck through to mark it as the
 * old price.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

public class ProductItem extends LinearLayout {
    public ImageView productImage;
    public TextView title;
    public TextView promotionStatus;
    public TextView price;
    public TextView promotionTitle;
    public TextView marketPrice;
    public View productLine;
    public RelativeLayout soldOutLayout;
    public ImageView vipIcon;
    public RelativeLayout vipContainer;
    public TextView vipPrice;
    public ProductItem(Context context) {
        super(context);
        initViews();
    }

    public ProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_product_list, this);
        productImage = (ImageView) super.findViewById(R.id.ivProductIcon);
        // A half-screen-width square, e.g. 540 by 540 px on a 1080 px screen, matches the two
        // cells per row.
        productImage.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth() / 2, DeviceUtils.getScreenWidth() / 2));
        // FIT_XY stretches any image to the square, ignoring its aspect ratio.
        productImage.setScaleType(ImageView.ScaleType.FIT_XY);
        soldOutLayout = (RelativeLayout) findViewById(R.id.rlSoldOut);
        soldOutLayout.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth() / 2, DeviceUtils.getScreenWidth() / 2));
        title = (TextView) super.findViewById(R.id.tvProductTitle);
        promotionStatus = (TextView) super.findViewById(R.id.tvStatus);
        price = (TextView) super.findViewById(R.id.tvPrice);
        promotionTitle = (TextView) super.findViewById(R.id.tvPromotionTitle);
        marketPrice = (TextView) super.findViewById(R.id.tvMarketPrice);
        productLine = super.findViewById(R.id.productLine);
        vipIcon = (ImageView) super.findViewById(R.id.ivSuperemacyVip);
        vipContainer = (RelativeLayout) super.findViewById(R.id.rlSuperemacyVipContainer);
        vipPrice = (TextView) super.findViewById(R.id.tvSuperemacyVipPrice);
        // setFlags replaces the paint's whole flag set rather than adding one flag, so
        // strike-through ends up as the only flag set.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
