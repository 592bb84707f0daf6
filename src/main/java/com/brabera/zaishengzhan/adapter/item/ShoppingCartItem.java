/*
 * Holds one shopping cart row from item_shopping_cart_new, exposing its swipe container, settle
 * checkbox, product image and prices, quantity controls, promotion, gift and tag areas and action
 * buttons as public fields. initViews inflates the layout into this view and then resolves each
 * child, so the fields are usable as soon as the constructor returns. The call text view is hidden
 * at construction, leaving the delete text as the visible swipe action unless a caller shows the
 * call view again.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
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

public class ShoppingCartItem extends LinearLayout {

    /**
     * The swipe container wraps the row content, so callers open or close the swipe actions
     * through it.
     */
    public SwipeLayout swipeLayout;
    public LinearLayout settleLayout;
    public CheckBox settleCheckBox;
    public ImageView saleOutIcon;
    public ImageView serviceImage;
    public TextView serviceTitle;
    public TextView servicePrice;
    public Button minusButton;
    /**
     * The quantity can be typed in this field as well as stepped with the minus and plus buttons
     * beside it, so callers must handle both inputs.
     */
    public EditText countEdit;
    public Button plusButton;
    public TextView countText;
    public LinearLayout promotionFooter;
    public Button chooseButton;
    public Button chooseProductButton;
    public Button deleteButton;
    public LinearLayout choosePromotionLayout;
    public LinearLayout deleteLayout;
    public LinearLayout productLayout;
    public TextView deleteText;
    public TextView callText;
    public LinearLayout promotionLayout;
    public LinearLayout giftLayout;
    public LinearLayout tagsLayout;
    public LinearLayout chooseProductLayout;
    public TextView restrictionText;

    public ShoppingCartItem(Context context) {
        super(context);
        initViews (context);
    }

    private void initViews (Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_shopping_cart_new, this);
        swipeLayout = (com.brabera.zaishengzhan.views.SwipeLayout) super.findViewById(R.id.slContainer);
        callText = (TextView) super.findViewById(R.id.tv_call);
        // Hidden here once; an adapter that reuses this view must set it visible itself if it
        // wants the call action.
        callText.setVisibility(View.GONE);
        deleteText = (TextView) super.findViewById(R.id.tv_del);
        settleLayout = (LinearLayout) super.findViewById(R.id.ll_settle_accounts);
        settleCheckBox = (CheckBox) super.findViewById(R.id.cb_settle_accounts);
        serviceImage = (ImageView) super.findViewById(R.id.ivServiceImg);
        serviceTitle = (TextView) super.findViewById(R.id.tvServiceTitle);
        servicePrice = (TextView) super.findViewById(R.id.tvServicePrice);
        minusButton = (Button) super.findViewById(R.id.btnMinus);
        countEdit = (EditText) super.findViewById(R.id.etCount);
        plusButton = (Button) super.findViewById(R.id.btnPlus);
        chooseButton = (Button) super.findViewById(R.id.btnChoose);
        chooseProductButton = (Button) super.findViewById(R.id.btnChooseProduct);
        deleteButton = (Button) super.findViewById(R.id.btnDelete);
        countText = (TextView) super.findViewById(R.id.tvCount);
        promotionFooter = (LinearLayout) super.findViewById(R.id.llPromotionFoot);
        choosePromotionLayout = (LinearLayout) super.findViewById(R.id.choosePromotions);
        deleteLayout = (LinearLayout) super.findViewById(R.id.delLayout);
        productLayout = (LinearLayout) super.findViewById(R.id.productLayout);
        promotionLayout = (LinearLayout) super.findViewById(R.id.promotionLayout);
        giftLayout = (LinearLayout) super.findViewById(R.id.llGiftLayout);
        tagsLayout = (LinearLayout) super.findViewById(R.id.llTags);
        chooseProductLayout = (LinearLayout) super.findViewById(R.id.chooseProduct);
        saleOutIcon = (ImageView) super.findViewById(R.id.ivSaleOut);
        restrictionText = (TextView) super.findViewById(R.id.tvRestriction);
    }
}
