/*
 * Builds one service shopping-cart row by inflating a fixed layout into itself and caching its
 * children in public fields. These cover a swipe container with call and delete actions, a settle
 * checkbox, the service image, title and price, a minus/count/plus stepper, and promotion, gift
 * and product-choice sections. Callers wire listeners and data onto these fields after
 * construction. The call action is hidden during setup.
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
 * 服务购物车条目
 */

public class ServiceCarNewItem extends LinearLayout {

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
    public LinearLayout productLayout;

    public LinearLayout promotionLayout;
    public LinearLayout giftLayout;

    public LinearLayout chooseProductLayout;
    public Button chooseProductButton;

    public ServiceCarNewItem(Context context) {
        super(context);
        // Passes the constructor's context to initViews instead of calling getContext(). Both
        // refer to the same context once super has run.
        initViews(context);
    }

    public ServiceCarNewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ServiceCarNewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /** 加载布局 */
    private void initViews(Context context) {
        // The layout is attached to this view, which the findViewById calls below depend on. Any
        // id absent from it leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.item_service_car_new, this);

        swipeContainer = (SwipeLayout) findViewById(R.id.slContainer);
        callText = (TextView) findViewById(R.id.tv_call);
        // Must follow the lookup on the previous line, or this call throws a NullPointerException.
        // GONE also removes the call action from layout space, not just from sight.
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
        // Lookup order here has no effect, since each field is set independently of the others.
        chooseProductButton=(Button)findViewById(R.id.btnChooseProduct);
        countText= (TextView) findViewById(R.id.tvCount);
        promotionFootLayout= (LinearLayout) findViewById(R.id.llPromotionFoot);
        choosePromotionsLayout = (LinearLayout) findViewById(R.id.choosePromotions);
        deleteLayout= (LinearLayout) findViewById(R.id.delLayout);
        productLayout= (LinearLayout) findViewById(R.id.productLayout);
        promotionLayout = (LinearLayout) findViewById(R.id.promotionLayout);
        giftLayout = (LinearLayout) findViewById(R.id.llGiftLayout);
        chooseProductLayout=(LinearLayout) findViewById(R.id.chooseProduct);
    }

}
