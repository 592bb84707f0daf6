/*
 * An empty-state panel built from one inflated layout that holds several alternative blocks: a
 * search-style message, a shopping-cart message, an icon with text, and an icon with an optional
 * button. showEmptyType picks a block by a numeric reason code, showWithButton fills the
 * icon-and-button block, and hide removes the whole panel. searchEmptyLayout, shoppingCartLayout
 * and textAndImageLayout are only ever set visible here, so one shown by an earlier call stays
 * visible.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 空白页面
 */
public class EmptyView extends RelativeLayout {
    private TextView emptyText, emptyText2, searchEmptyText, jumpShoppingText, jumpShoppingText2;
    private TextView jumpIndulgenceText, cartEmptyText;
    private LinearLayout searchEmptyLayout, shoppingCartLayout, imageAndButtonLayout, textAndImageLayout;
    private ImageView defaultImage, defaultImage2;
    private TextView defaultText;
    private Button emptyButton;

    public EmptyView(Context context, AttributeSet attrs) {
        // Inflates empty_view into this view and caches every child it later toggles; each lookup
        // expects that id to exist in that layout.
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_view, this);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        emptyText2 = (TextView) findViewById(R.id.tvEmpty2);
        searchEmptyText = (TextView) findViewById(R.id.tvSearchEmpty);
        jumpShoppingText = (TextView) findViewById(R.id.tvJumpShopping);
        /**设置文字下划线*/
        jumpShoppingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        jumpShoppingText2 = (TextView) findViewById(R.id.tvJumpShopping2);
        /**设置文字下划线*/
        jumpShoppingText2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        jumpIndulgenceText = (TextView) findViewById(R.id.tvJumpIndulgence);
        /**设置文字下划线*/
        jumpIndulgenceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cartEmptyText = (TextView) findViewById(R.id.tvCartEmpty);
        searchEmptyLayout = (LinearLayout) findViewById(R.id.llSearchEmpty);
        shoppingCartLayout = (LinearLayout) findViewById(R.id.llShoppingCartEmpty);
        imageAndButtonLayout = (LinearLayout) findViewById(R.id.llImageAndButton);
        textAndImageLayout = (LinearLayout) findViewById(R.id.llTextAndImage);
        defaultImage = (ImageView) findViewById(R.id.ivDefault);
        defaultText = (TextView) findViewById(R.id.tvDefault);
        defaultImage2 = (ImageView) findViewById(R.id.ivDefault2);
        emptyButton = (Button) findViewById(R.id.btnEmpty);
    }

    public void hide() {
        // Hides the whole panel and leaves the children's visibilities as they were.
        setVisibility(GONE);
    }

    /**
     * 根据原因代码显示对应的空白提示
     */
    public void showEmptyType(int reason) {
        // Reason codes: 0 and any unlisted code show the plain search block, and 1 and 11 show the
        // search block with the second search message. 2 shows the cart block. 4 and 8 show the
        // icon-and-text block with the same order text but different icons, and 7 shows that block
        // with the coupon text. 5 shows the search block with the message text. 9 and 10 hide the
        // button block and show the second text line.
        setVisibility(VISIBLE);
        switch (reason) {
            case 0:
                // Case 0 leaves searchEmptyText with whatever text the layout or an earlier call
                // gave it.
                searchEmptyLayout.setVisibility(VISIBLE);
                jumpShoppingText.setVisibility(GONE);
                break;
            case 1:
            case 11:
                searchEmptyLayout.setVisibility(VISIBLE);
                searchEmptyText.setText(getContext().getString(R.string.empty_search2));
                jumpShoppingText.setVisibility(GONE);
                break;
            case 2:
                shoppingCartLayout.setVisibility(VISIBLE);
                cartEmptyText.setText(getContext().getString(R.string.empty_shopping_cart));
                break;
            case 8:
                textAndImageLayout.setVisibility(VISIBLE);
                defaultImage.setImageResource(R.drawable.icon_empty_service_order);
                defaultText.setText(getContext().getString(R.string.empty_service_order_list));
                break;
            case 7:
                textAndImageLayout.setVisibility(VISIBLE);
                defaultImage.setImageResource(R.drawable.icon_empty_coupon);
                defaultText.setText(getContext().getString(R.string.empty_coupons_list));
                break;
            case 5:
                searchEmptyLayout.setVisibility(VISIBLE);
                jumpShoppingText.setVisibility(GONE);
                searchEmptyText.setText(getContext().getString(R.string.empty_message));
                break;
            case 9:
                imageAndButtonLayout.setVisibility(GONE);
                emptyText2.setVisibility(VISIBLE);
                emptyText2.setText(getContext().getString(R.string.invalid_vipcard_empty));
                break;
            case 4:
                textAndImageLayout.setVisibility(VISIBLE);
                defaultImage.setImageResource(R.drawable.icon_empty_shop_order);
                defaultText.setText(getContext().getString(R.string.empty_service_order_list));
                break;
            case 10:
                imageAndButtonLayout.setVisibility(GONE);
                emptyText2.setVisibility(VISIBLE);
                emptyText2.setText(getContext().getString(R.string.category_empty_tip));
                break;
            default:
                searchEmptyLayout.setVisibility(VISIBLE);
                jumpShoppingText.setVisibility(GONE);
                break;
        }
    }

    public void showWithButton(int imageId, final EmptyButtonListener listener, int id) {
        setVisibility(VISIBLE);
        // Hides the second text line that codes 9 and 10 show and opens the icon-and-button block.
        // id is a string resource for the button label, and 0 hides the button instead.
        emptyText2.setVisibility(GONE);
        imageAndButtonLayout.setVisibility(VISIBLE);
        defaultImage2.setImageResource(imageId);
        // With id 0 no click handler is set, so a listener from an earlier call stays on the
        // hidden button.
        if (id == 0)
            emptyButton.setVisibility(GONE);
        else {
            emptyButton.setText(getContext().getString(id));
            emptyButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read only when the button is clicked.
                    listener.onButtonClick();
                }
            });
        }
    }

    public void setEmptyText(int strId) {
        // Resolves the string resource and forwards it. The text goes to emptyText, which no show
        // method changes.
        setEmptyText(getContext().getString(strId));
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setOnClick(OnClickListener listener) {
        // Only the underlined jump-shopping link gets the listener, and showEmptyType hides that
        // link for codes 0, 1, 5, 11 and any unlisted code.
        jumpShoppingText.setOnClickListener(listener);
    }

    /**
     * Callback for the button shown by showWithButton.
     */
    public interface EmptyButtonListener {
        void onButtonClick();
    }

}
