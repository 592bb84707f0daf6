/*
 * Holds a VIP card row from item_vipcard, exposing the card image, end time and remaining amount
 * views, and sets the card container's background to white after inflation.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class VipCardItem extends RelativeLayout {

    public ImageView cardImage;
    public TextView endTime;
    public TextView remainingAmount;

    public VipCardItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_vipcard, this);
        initViews();
    }

    private void initViews () {
        // The white background is applied in code after inflation, so it replaces whatever
        // background the layout gives the card container.
        super.findViewById(R.id.rlVipCard).setBackgroundColor(getContext().getResources().getColor(R.color.white));
        cardImage = (ImageView) super.findViewById(R.id.ivVipCard);
        endTime = (TextView) super.findViewById(R.id.tvEndTime);
        remainingAmount = (TextView) super.findViewById(R.id.tvRemainingAmount);
    }
}
