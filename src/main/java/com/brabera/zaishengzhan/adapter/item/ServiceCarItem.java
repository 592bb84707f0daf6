/*
 * A reservation quantity row. It inflates its layout, sizes and indents the service image through
 * DeviceUtils.scaleWidth, and exposes the title, price, quantity field, minus, plus and buy
 * buttons and the reserve count, so a caller can wire up the quantity controls.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

/**
 * 单个预约数量条目
 */
public class ServiceCarItem extends LinearLayout {

    public ImageView serviceImage;
    public TextView serviceTitleText;
    public TextView servicePriceText;
    public EditText numEditText;
    public Button buyNowButton;
    public Button minusButton;
    public Button plusButton;
    public TextView reserveCountText;

    public ServiceCarItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_service_car, this);
        initViews();
    }

    private void initViews() {
        serviceImage = (ImageView) findViewById(R.id.ivServiceImg);
        // The image becomes a square whose side is the value DeviceUtils.scaleWidth returns for
        // 172. Its left margin is scaleWidth(14) and its other margins are zero, and these params
        // replace the size the layout declared.
        LayoutParams params = new LayoutParams(DeviceUtils.scaleWidth(172), DeviceUtils.scaleWidth(172));
        params.setMargins(DeviceUtils.scaleWidth(14), 0, 0, 0);
        serviceImage.setLayoutParams(params);
        // One pixel of padding on each side insets the image within those bounds.
        serviceImage.setPadding(1, 1, 1, 1);


        serviceTitleText = (TextView) findViewById(R.id.tvServiceTitle);
        servicePriceText = (TextView) findViewById(R.id.tvServicePrice);


        // numEditText is cast to EditText, so the view under tvNum must be an editable text view.
        numEditText = (EditText) findViewById(R.id.tvNum);
        buyNowButton = (Button) findViewById(R.id.btnBuyNow);
        minusButton = (Button) findViewById(R.id.btnMinus);
        plusButton = (Button) findViewById(R.id.btnPlus);
        reserveCountText = (TextView) findViewById(R.id.tvReserveCount);
    }
}
