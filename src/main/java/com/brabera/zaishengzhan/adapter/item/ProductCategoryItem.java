/*
 * A product tile for a category list, showing the image, stock state, promotion tag, titles,
 * prices, sales count and a buy control. Unlike the other items here, the constructor only calls
 * initViews, and initViews itself inflates the layout before it looks up seventeen child views.
 * Inflation and lookups are therefore always done together, in that order.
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

/**
 * 产品选项条目
 */
public class ProductCategoryItem extends LinearLayout {

    public RelativeLayout containerLayout; //根布局
    public RelativeLayout productImgContainer; //产品图片布局
    public ImageView productImage; //产品图片
    public TextView statusText; //状态标签
    public FrameLayout replenishmentLayout; //补货中布局
    public ImageView soldOutImage; //缺货图片
    public TextView promotionText; //产品活动标签
    public TextView productTitle; //品牌与产品名称
    public TextView productTitleTwo; //品牌与产品名称
    public TextView centerLabel; //中线
    public LinearLayout priceLayout; //价格布局
    public TextView shopPrice; // 店铺售价标签
    public TextView superMarketText; //超市价的标签
    public View superMarketLine; //划超市价的横线
    public TextView salesVolume; //销售量标签
    public RelativeLayout goBuyContainer; //立即购买
    public TextView goBuyText; // 立即购买的标签

    public ProductCategoryItem(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // getContext() returns the context passed to super, so this inflates into this item just
        // as the other rows do; each call to initViews appends another copy of the layout, so it
        // must run only once.
        LayoutInflater.from(getContext()).inflate(R.layout.item_crategory_right_product, this);
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        productImgContainer = (RelativeLayout) findViewById(R.id.rlProductImg);
        productImage = (ImageView) findViewById(R.id.ivProductImg);
        statusText = (TextView) findViewById(R.id.tvStatus);
        replenishmentLayout = (FrameLayout) findViewById(R.id.flReplenishment);
        soldOutImage = (ImageView) findViewById(R.id.ivSoldOut);
        promotionText = (TextView) findViewById(R.id.tvPromotion);
        productTitle = (TextView) findViewById(R.id.tvProductTitile);
        productTitleTwo = (TextView) findViewById(R.id.tvProductTitileTwo);
        // centerLabel is looked up under centerView and cast to TextView, so that view must be a
        // TextView in the layout.
        centerLabel = (TextView) findViewById(R.id.centerView);
        priceLayout = (LinearLayout) findViewById(R.id.llPrice);
        shopPrice = (TextView) findViewById(R.id.tvShopPrice);
        superMarketText = (TextView) findViewById(R.id.tvSuperMarket);
        superMarketLine = findViewById(R.id.superMarketLine);
        salesVolume = (TextView) findViewById(R.id.tvSalesVolume);
        goBuyContainer = (RelativeLayout) findViewById(R.id.rlGoBuyContainer);
        goBuyText = (TextView) findViewById(R.id.tvGoBuy);

    }
}
