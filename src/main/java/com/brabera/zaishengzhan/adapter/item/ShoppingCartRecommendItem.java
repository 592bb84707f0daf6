/*
 * Holds a recommended product cell for the shopping cart from item_product_shoppingcart_recommend,
 * exposing its icon, sold-out icon, status, title, price and buy text as public fields. Each of
 * the three constructors inflates the layout and sets the icon to a square whose side is
 * DeviceUtils.scaleWidth(354).
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

public class ShoppingCartRecommendItem extends LinearLayout {

    public ImageView icon;
    public ImageView saleOutIcon;
    public TextView title;
    public TextView status;
    public TextView price;
    public TextView buyButton;
    public ShoppingCartRecommendItem(Context context) {
        super(context);
        initViews(context);
    }

    public ShoppingCartRecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShoppingCartRecommendItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_product_shoppingcart_recommend, this);
        icon = (ImageView) super.findViewById(R.id.ivProductIcon);
        // The same scaled value is used for width and height, so the icon stays square on every
        // screen.
        icon.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.scaleWidth(354), DeviceUtils.scaleWidth(354)));
        saleOutIcon = (ImageView) super.findViewById(R.id.ivSaleOut);
        status = (TextView) super.findViewById(R.id.tvStatus);
        title = (TextView) super.findViewById(R.id.tvTitle);
        price = (TextView) super.findViewById(R.id.tvPrice);
        // The buy control is a TextView, not a Button, so callers set its click listener directly
        // on this view.
        buyButton = (TextView) super.findViewById(R.id.tvBtnBuy);
    }
}
