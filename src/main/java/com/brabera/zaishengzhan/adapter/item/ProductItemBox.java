/*
 * Pairs two product cells side by side as one row: it inflates a fixed layout into itself and
 * exposes the left and right cells for callers to fill.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brabera.zaishengzhan.R;

/**
 * 左右两个商品组成的一行
 */

public class ProductItemBox extends LinearLayout {

    public ProductItem leftItem;
    public ProductItem rightItem;


    public ProductItemBox(Context context) {
        super(context);
        initViews();
    }

    public ProductItemBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProductItemBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /** 加载布局 */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.product_view_box, this);

        // Both ids must resolve to ProductItem views in this layout, or the cast throws. A missing
        // id leaves the field null.
        leftItem = (ProductItem) findViewById(R.id.piItemLeft);
        rightItem = (ProductItem) findViewById(R.id.piItemRight);
    }
}
