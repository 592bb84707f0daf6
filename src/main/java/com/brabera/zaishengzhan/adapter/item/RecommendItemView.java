/*
 * A list row for a recommendation entry. It has a label bar with text, "more" text, a background
 * image and an arrow, and a product part with an icon, a name and a price. initView inflates the
 * layout into this view and caches each child in a public field, so an adapter can set content
 * without looking views up again.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class RecommendItemView extends LinearLayout {

    /**推荐标签          */
    public TextView labelText;

    public TextView labelMoreText;
    public ImageView serviceIcon;
    public LinearLayout labelLayout;
    public LinearLayout productLayout;
    public TextView serviceNameText;
    public TextView servicePriceText;
    public ImageView labelBackground;
    public ImageView arrowImage;


    public RecommendItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated before any lookup, since findViewById only searches the children
        // attached here and would otherwise return null.
        LayoutInflater.from(context).inflate(R.layout.item_service_recommend, this);
        labelText = (TextView) findViewById(R.id.tvLabel);
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
        labelMoreText = (TextView) findViewById(R.id.tvLabelMore);
        serviceNameText = (TextView) findViewById(R.id.tvSeviceName);
        servicePriceText = (TextView) findViewById(R.id.tvSevicePrice);
        serviceIcon = (ImageView) findViewById(R.id.ivServiceIcon);
        labelLayout = (LinearLayout) findViewById(R.id.layoutLabel);
        productLayout = (LinearLayout) findViewById(R.id.layoutProduct);
        labelBackground = (ImageView) findViewById(R.id.llLabelBG);
    }
}
