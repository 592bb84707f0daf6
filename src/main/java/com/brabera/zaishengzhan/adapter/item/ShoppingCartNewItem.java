/*
 * Builds one shopping-cart row by inflating a fixed layout into itself and holding its children in
 * public fields for callers to fill and wire. These cover a swipe container with call and delete
 * actions, a settle checkbox, the image, title and price, a minus/count/plus stepper, and
 * promotion, gift and product-choice sections. They also include a tag strip, a sale-out image and
 * a restriction text. Setup hides the call action right after finding it, so callers that want it
 * must make it visible again.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.views.SwipeLayout;

/**
 * 购物车清单
 */

public class ShoppingCartNewItem extends LinearLayout {

    public SwipeLayout swipeContainer;
    public TextView callText;
    public TextView deleteText;

    public LinearLayout settleAccountsLayout;
    public CheckBox settleAccountsCheckBox;

    public ImageView serviceImage;
    public TextView serviceTitle;
    public TextView servicePrice;

    public Button minusButton;
    public EditText countEdit;
    public Button plusButton;

    public LinearLayout promotionFootLayout;
    public TextView countText;
    public LinearLayout choosePromotionsLayout;
    public Button chooseButton;
    public LinearLayout deleteLayout;
    public Button deleteButton;
    public LinearLayout productLayout;

    public LinearLayout promotionLayout;
    public LinearLayout giftLayout;

    public LinearLayout tagsLayout;//标签
    public ImageView saleOutImage;
    public TextView restrictionText;

    public LinearLayout chooseProductLayout;
    public Button chooseProductButton;

    /**
     * Each constructor hands its context to initViews after super, and getContext() would return
     * the same object at that point.
     */
    public ShoppingCartNewItem(Context context) {
        super(context);
        initViews(context);
    }

    public ShoppingCartNewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShoppingCartNewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /** 加载布局 */
    private void initViews(Context context) {
        // Inflating with this as root adds the children to this view, which is why the lookups
        // below, done on this, find them. An id missing from the layout leaves its field null, and
        // a view of another type makes the cast throw.
        LayoutInflater.from(context).inflate(R.layout.item_shopping_cart_new, this);

        swipeContainer = (SwipeLayout) findViewById(R.id.slContainer);
        callText = (TextView) findViewById(R.id.tv_call);
        // Runs only after callText is looked up. If tv_call were absent, this line would throw a
        // NullPointerException during construction.
        callText.setVisibility(View.GONE);
        deleteText = (TextView) findViewById(R.id.tv_del);

        settleAccountsLayout= (LinearLayout) findViewById(R.id.ll_settle_accounts);
        settleAccountsCheckBox = (CheckBox) findViewById(R.id.cb_settle_accounts);

        serviceImage = (ImageView) findViewById(R.id.ivServiceImg);
        serviceTitle = (TextView) findViewById(R.id.tvServiceTitle);
        servicePrice = (TextView) findViewById(R.id.tvServicePrice);

        minusButton= (Button) findViewById(R.id.btnMinus);
        countEdit = (EditText) findViewById(R.id.etCount);
        plusButton = (Button) findViewById(R.id.btnPlus);

        chooseButton = (Button) findViewById(R.id.btnChoose);
        chooseProductButton=(Button)findViewById(R.id.btnChooseProduct);
        // deleteButton and deleteText are separate fields with distinct ids, so callers wire each
        // one on its own.
        deleteButton = (Button) findViewById(R.id.btnDelete);
        countText= (TextView) findViewById(R.id.tvCount);
        promotionFootLayout= (LinearLayout) findViewById(R.id.llPromotionFoot);
        choosePromotionsLayout = (LinearLayout) findViewById(R.id.choosePromotions);
        deleteLayout= (LinearLayout) findViewById(R.id.delLayout);
        productLayout= (LinearLayout) findViewById(R.id.productLayout);
        promotionLayout = (LinearLayout) findViewById(R.id.promotionLayout);
        giftLayout = (LinearLayout) findViewById(R.id.llGiftLayout);

        tagsLayout= (LinearLayout) findViewById(R.id.llTags);
        chooseProductLayout=(LinearLayout) findViewById(R.id.chooseProduct);

        saleOutImage=(ImageView)findViewById(R.id.ivSaleOut);
        restrictionText=(TextView)findViewById(R.id.tvRestriction);
    }


}
