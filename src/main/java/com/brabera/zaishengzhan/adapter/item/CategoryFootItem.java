/*
 * Holds a recommended-product footer cell from item_crategory_right_product_foot_recommend, with
 * public fields for the container, image, status, title, shop price, buy button area,
 * replenishment frame and sold-out icon. The constructor's only work is initViews, which inflates
 * the layout into this view and then looks up every child, so callers fill the fields directly.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class CategoryFootItem extends LinearLayout {
    public RelativeLayout footContainer;
    public RelativeLayout imageContainer;
    public ImageView image;
    public TextView status;
    public View line;
    public TextView title;
    public TextView shopPrice;
    public RelativeLayout goBuyContainer;
    public TextView goBuyText;
    public FrameLayout replenishmentFrame;
    public ImageView soldOutIcon;
    public CategoryFootItem(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflation is done here with getContext rather than in the constructor, so it always
        // happens before the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.item_crategory_right_product_foot_recommend, this);
        footContainer = (RelativeLayout) super.findViewById(R.id.rlFootContainer);
        imageContainer = (RelativeLayout) super.findViewById(R.id.rlFootProductImg);
        image = (ImageView) super.findViewById(R.id.ivFootProductImg);
        status = (TextView) super.findViewById(R.id.tvFootStatus);
        // The divider is kept as a plain View so a caller can only change its visibility or
        // layout, not text.
        line = super.findViewById(R.id.lineFoot);
        title = (TextView) super.findViewById(R.id.tvFootProductTitile);
        shopPrice = (TextView) super.findViewById(R.id.tvFootShopPrice);
        goBuyContainer = (RelativeLayout) super.findViewById(R.id.rlFootGoBuyContainer);
        goBuyText = (TextView) super.findViewById(R.id.tvFootGoBuy);
        replenishmentFrame = (FrameLayout) super.findViewById(R.id.flFootReplenishment);
        soldOutIcon = (ImageView) super.findViewById(R.id.ivFootSoldOut);
    }
}
