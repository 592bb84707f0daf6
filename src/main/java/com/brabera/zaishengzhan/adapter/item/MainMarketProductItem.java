/*
 * Builds a home-page market row that combines a label header, a more link, a back-to-top button
 * and an embedded ProductItemNew, all found in the layout inflated into this view and published as
 * public fields. A caller can show or hide the header parts for each row and fill the product
 * through the nested item's own fields.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 主页市场产品条目
 */
public class MainMarketProductItem extends LinearLayout {

    public RelativeLayout labelContainer; //标签布局
    public LinearLayout marketRecommendsLayout; //本市场推荐布局，外部布局
    public LinearLayout labelLayout; //标签布局，内部
    public View labelLine; //标签下面的分割线
    public ProductItemNew productItem; //产品条目
    public TextView labelText; //标签
    public ImageView labelBackground; //标签背景
    public ImageView arrowImage; //标签箭头图片
    public TextView labelMore; //标签条目更多...
    public Button backTopButton; //返回顶部

    public MainMarketProductItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_main_market_product, this);
        initViews();
    }

    private void initViews() {
        labelContainer = (RelativeLayout) findViewById(R.id.rlLabel);
        marketRecommendsLayout = (LinearLayout) findViewById(R.id.llMarketRecommends);
        labelLayout = (LinearLayout) findViewById(R.id.llLabel);
        labelLine = findViewById(R.id.labelLine);
        // The cast requires the view under this id to be a ProductItemNew declared in the layout;
        // any other view type throws ClassCastException while this item is being constructed.
        productItem = (ProductItemNew) findViewById(R.id.layoutProduct);
        labelText = (TextView) findViewById(R.id.tvLabel);
        labelBackground = (ImageView) findViewById(R.id.ivLabelBackground);
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
        labelMore = (TextView) findViewById(R.id.tvLabelMore);
        // Every lookup here depends on the constructor having already inflated the layout into
        // this item.
        backTopButton = (Button) findViewById(R.id.btnBackTop);

    }
}
