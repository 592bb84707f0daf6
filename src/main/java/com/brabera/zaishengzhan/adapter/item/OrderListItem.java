/*
 * Represents one order row. It inflates its layout into itself, keeps twenty child views (texts,
 * images, containers and the pay and cancel buttons) in public fields, and sizes the product
 * thumbnail from the screen width. Because the thumbnail's size is set in code, it replaces
 * whatever size the layout gave that image.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

/**
 * 单个订单条目
 */
public class OrderListItem extends LinearLayout {

    public TextView orderNumText;
    public TextView productTitleText;
    public TextView priceText;
    public TextView actuallyPaidText;
    public TextView productsCountText;
    public TextView orderTimeText;
    public TextView actuallyPaidTitleText;
    public TextView distributionText;
    public TextView orderStatusText;
    public TextView payableAmountText;
    public TextView orderRecoveryText;
    public ImageView productIconImage;
    public ImageView lineImage;
    public ImageView statusImage;
    public LinearLayout productsBoxLayout;
    public LinearLayout oneProductLayout;
    public LinearLayout actuallyPaidLayout;
    public Button payOrderButton;
    public Button cancelOrderButton;
    public RelativeLayout statusContainer;

    public OrderListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_order_list, this);
        initViews();
    }

    private void initViews() {
        orderNumText = (TextView) findViewById(R.id.tvOrderNum);
        productTitleText = (TextView) findViewById(R.id.tvProductTitle);
        priceText = (TextView) findViewById(R.id.tvOrderPrice);
        productsCountText = (TextView) findViewById(R.id.tvProductsCount);
        distributionText = (TextView) findViewById(R.id.tvDistribution);
        actuallyPaidTitleText = (TextView) findViewById(R.id.tvActuallyPaidtitle);
        actuallyPaidText = (TextView) findViewById(R.id.tvActuallyPaid);
        orderTimeText = (TextView) findViewById(R.id.tvOrderTime);
        payableAmountText = (TextView) findViewById(R.id.tvPayableAmount);
        orderStatusText = (TextView) findViewById(R.id.tvOrderStatus);
        orderRecoveryText = (TextView) findViewById(R.id.tvOrderByRecovery);
        productIconImage = (ImageView) findViewById(R.id.ivProductIcon);
        lineImage = (ImageView) findViewById(R.id.ivLine);
        productsBoxLayout = (LinearLayout) findViewById(R.id.llProductsSupperBox);
        oneProductLayout = (LinearLayout) findViewById(R.id.llOneProduct);
        actuallyPaidLayout = (LinearLayout) findViewById(R.id.llActuallyPaid);
        payOrderButton = (Button) findViewById(R.id.btnPayOrder);
        cancelOrderButton = (Button) findViewById(R.id.btnCancelOrder);
        statusImage = (ImageView) findViewById(R.id.ivStatus);
        statusContainer = (RelativeLayout) findViewById(R.id.rlStatuContainer);

        // The thumbnail is a square one eighth of DeviceUtils.getScreenWidth() on each side,
        // computed by integer division: a width of 1080 gives 135 by 135, and 1000 gives 125
        // because the remainder is dropped. The unqualified LayoutParams resolves to
        // LinearLayout.LayoutParams, inherited through this class.
        LayoutParams params = new LayoutParams(DeviceUtils.getScreenWidth()/8,DeviceUtils.getScreenWidth()/8);
        productIconImage.setLayoutParams(params);
        // CENTER_CROP fills the whole square and crops the overflow, so pictures with other aspect
        // ratios are cut rather than stretched.
        productIconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey frame drawable is drawn as the background, and one pixel of padding on each
        // side insets the picture so that a thin edge of the frame stays visible around it.
        productIconImage.setBackgroundResource(R.drawable.frame_grey);
        productIconImage.setPadding(1, 1, 1, 1);


    }
}
