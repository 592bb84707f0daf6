/*
 * Combines two recommended-product cells into one row by inflating a fixed layout into itself and
 * exposing the left and right cells as public fields.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brabera.zaishengzhan.R;

/**
 * 购物车推荐商品（左右两项）
 */

public class ShoppingCartRecommendSuperItem extends LinearLayout {

    public ShoppingCartRecommendItem leftItem,rightItem;

    public ShoppingCartRecommendSuperItem(Context context) {
        super(context);
        initViews(context);
    }

    public ShoppingCartRecommendSuperItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShoppingCartRecommendSuperItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /** 加载布局 */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_shoppingcart_recommend_super, this);

        // Both ids must be ShoppingCartRecommendItem views in the inflated layout, or the cast
        // throws. The lookup runs once per instance, in whichever constructor is used.
        leftItem= (ShoppingCartRecommendItem) findViewById(R.id.recommendLeft);
        rightItem= (ShoppingCartRecommendItem) findViewById(R.id.recommendRight);

    }

}
