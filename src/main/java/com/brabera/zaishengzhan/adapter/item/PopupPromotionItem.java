/*
 * A promotion row with three text fields for type, title and plain text, looked up from the layout
 * inflated into this view; callers fill them directly.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 产品促销条目
 */
public class PopupPromotionItem extends LinearLayout {

    public TextView promotionTypeText;
    public TextView promotionTitleText;
    public TextView plainText;

    public PopupPromotionItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_popup_product_promotions, this);
        initViews();
    }

    /**
     * Must run after inflation, as the constructor ensures, or every lookup returns null.
     */
    private void initViews() {
        promotionTypeText = (TextView) findViewById(R.id.tvPromotionType);
        promotionTitleText = (TextView) findViewById(R.id.tvPromotionTitle);
        plainText = (TextView) findViewById(R.id.tvPlainText);

    }
}
