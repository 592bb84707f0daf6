/*
 * Inflates one product-card layout into this LinearLayout and keeps its child views in public
 * fields, so callers can set the image, status, title, price and buy button directly instead of
 * searching the view tree each time. All three constructors run the same single lookup pass after
 * the superclass is built.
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
 * 分类右侧底部推荐商品
 */

public class CategoryRightFootItem extends LinearLayout {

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

    /**
     * 商品信息区域
     */

    public TextView productTitle;
    public View line;
    public TextView shopPrice;

    public RelativeLayout goBuyContainer;

    public TextView goBuyText;

    /**
     * Runs initViews only after super, because getContext(), which initViews uses, is set once the
     * view is constructed.
     */
    public CategoryRightFootItem(Context context) {
        super(context);
        initViews();
    }

    public CategoryRightFootItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoryRightFootItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /** 加载布局 */
    private void initViews() {
        // Passing this as root attaches the inflated children to this view, so the findViewById
        // calls below can find them. A cast throws if an id names a view of another type.
        LayoutInflater.from(getContext()).inflate(R.layout.item_crategory_right_product_foot_recommend, this);

        container = (RelativeLayout) findViewById(R.id.rlFootContainer);

        productImgContainer = (RelativeLayout) findViewById(R.id.rlFootProductImg);
        productImage = (ImageView) findViewById(R.id.ivFootProductImg);
        statusText = (TextView) findViewById(R.id.tvFootStatus);
        line = (View) findViewById(R.id.lineFoot);
        productTitle = (TextView) findViewById(R.id.tvFootProductTitile);
        shopPrice = (TextView) findViewById(R.id.tvFootShopPrice);

        goBuyContainer = (RelativeLayout) findViewById(R.id.rlFootGoBuyContainer);
        goBuyText = (TextView) findViewById(R.id.tvFootGoBuy);

        replenishmentLayout = (FrameLayout) findViewById(R.id.flFootReplenishment);
        // If an id is absent from the layout, findViewById returns null and the field stays null.
        soldOutImage= (ImageView) findViewById(R.id.ivFootSoldOut);

    }
}
