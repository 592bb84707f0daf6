/*
 * Builds the category product row by inflating a fixed layout into this LinearLayout and caching
 * its child views in public fields. These cover the image area with its status, restock and
 * sold-out views, the promotion text, two title lines, the price block, the sales figure and the
 * buy button. Callers read and fill these fields after construction, and the lookups happen once
 * per instance, inside whichever constructor is used.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 分类右侧商品
 */

public class CategoryRightNewItem extends LinearLayout {

    /**
     & 整个布局
     */
    public RelativeLayout container;

    /**
     * 商品图片区域
     */

    public RelativeLayout productImgContainer;

    public ImageView productImage;

    public TextView statusText;

    public FrameLayout replenishmentLayout;

    public ImageView soldOutImage;

    public TextView promotionText;

    public TextView productTitle;
    public TextView productTitleTwo;

    /**
     * 商品信息区域
     */
    public TextView centerText;
    public LinearLayout priceLayout;
    public TextView shopPrice;

    public TextView superMarket;

    public View superMarketLine;
    public TextView salesVolume;

    public RelativeLayout goBuyContainer;

    public TextView goBuyText;

    /**
     * Every constructor calls initViews after super, so getContext() is ready before the layout is
     * inflated.
     */
    public CategoryRightNewItem(Context context) {
        super(context);
        initViews();
    }

    /**
     * Used when the view is declared in XML. The attrs reach LinearLayout only, and initViews
     * ignores them.
     */
    public CategoryRightNewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoryRightNewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /** 加载布局 */
    private void initViews() {
        // Attaching to this as root is what lets the findViewById calls below reach the inflated
        // children. Each id must exist in this layout with the cast type, or the field is null or
        // a ClassCastException is thrown.
        LayoutInflater.from(getContext()).inflate(R.layout.item_crategory_right_product, this);

        container = (RelativeLayout) findViewById(R.id.rlContainer);

        productImgContainer = (RelativeLayout) findViewById(R.id.rlProductImg);
        productImage = (ImageView) findViewById(R.id.ivProductImg);
        statusText = (TextView) findViewById(R.id.tvStatus);

        replenishmentLayout = (FrameLayout) findViewById(R.id.flReplenishment);
        soldOutImage= (ImageView) findViewById(R.id.ivSoldOut);

        promotionText = (TextView) findViewById(R.id.tvPromotion);
        productTitle = (TextView) findViewById(R.id.tvProductTitile);
        productTitleTwo = (TextView) findViewById(R.id.tvProductTitileTwo);
        centerText= (TextView) findViewById(R.id.centerView);
        priceLayout= (LinearLayout) findViewById(R.id.llPrice);
        shopPrice = (TextView) findViewById(R.id.tvShopPrice);
        superMarket= (TextView) findViewById(R.id.tvSuperMarket);
        // Cast to plain View, so any view type at this id is accepted.
        superMarketLine= (View) findViewById(R.id.superMarketLine);

        salesVolume= (TextView) findViewById(R.id.tvSalesVolume);

        goBuyContainer = (RelativeLayout) findViewById(R.id.rlGoBuyContainer);
        goBuyText = (TextView) findViewById(R.id.tvGoBuy);

    }
}
