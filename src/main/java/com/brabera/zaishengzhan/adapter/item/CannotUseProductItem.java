/*
 * Holds one row for a product that cannot be used, exposing its icon and title views as public
 * fields after inflating item_cannt_use_product into itself.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class CannotUseProductItem extends LinearLayout {

    public ImageView icon;
    public TextView title;
    public CannotUseProductItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_cannt_use_product, this);
        // Runs after inflation, since the lookups search this view's children.
        initViews();
    }

    private void initViews () {
        icon = (ImageView) super.findViewById(R.id.ivProductIcon);
        title = (TextView) super.findViewById(R.id.productTitle);
    }
}
