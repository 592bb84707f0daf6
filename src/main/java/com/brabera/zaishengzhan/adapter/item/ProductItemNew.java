/*
 * Holds a product row from item_product_list_new with public fields for image, sold-out icon,
 * titles, prices, promotional label, sales count and buy controls. All three constructors route to
 * initViews, which inflates the layout into this view with the given context before looking up the
 * children. The product title is forced to left gravity, whatever the layout sets.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class ProductItemNew extends LinearLayout {
    public ImageView image;
    public TextView productTitle;
    public TextView price;
    public TextView promotionTitle;
    public TextView marketPrice;
    public TextView promotionalLabel;
    public TextView sellCount;
    public RelativeLayout buyLayout;
    public Button buyButton;
    public ImageView saleOutIcon;
    public ProductItemNew(Context context) {
        super(context);
        initViews(context);
    }

    public ProductItemNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProductItemNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_product_list_new, this);
        image = (ImageView) super.findViewById(R.id.ivProductImage);
        saleOutIcon = (ImageView) super.findViewById(R.id.ivSaleOut);
        promotionTitle = (TextView) super.findViewById(R.id.tvPromotionTitle);
        promotionalLabel = (TextView) super.findViewById(R.id.tvPromotionalLable);
        buyLayout = (RelativeLayout) super.findViewById(R.id.rlBuy);
        productTitle = (TextView) super.findViewById(R.id.tvProductTitle);
        // Set in code after lookup, so it overrides any gravity given in the layout file.
        productTitle.setGravity(Gravity.LEFT);
        price = (TextView) super.findViewById(R.id.tvPrice);
        marketPrice = (TextView) super.findViewById(R.id.tvMarketPrice);
        sellCount = (TextView) super.findViewById(R.id.tvSellCount);
        buyButton = (Button) super.findViewById(R.id.btnBuy);
    }
}
