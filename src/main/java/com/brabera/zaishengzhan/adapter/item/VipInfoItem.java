/*
 * Holds a VIP info row from item_vip_info that combines the card fields of VipCardItem (card
 * image, end time, remaining amount) with the record fields of AccountItem (type, time, balance,
 * fee). It looks them up by the same view ids, so both parts must exist in the one layout.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class VipInfoItem extends LinearLayout {

    public TextView type;
    public TextView time;
    public TextView balance;
    public TextView fee;
    public ImageView vipCardImage;
    public TextView endTime;
    public TextView remainingAmount;

    public VipInfoItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_vip_info, this);
        initViews();
    }

    private void initViews() {
        endTime = (TextView) super.findViewById(R.id.tvEndTime);
        remainingAmount = (TextView) super.findViewById(R.id.tvRemainingAmount);
        vipCardImage = (ImageView) super.findViewById(R.id.ivVipCard);
        // Overrides the card container's layout background with white once, at construction.
        super.findViewById(R.id.rlVipCard).setBackgroundColor(getContext().getResources().getColor(R.color.white));
        // These four ids match AccountItem's, so code that fills an account row can fill the same
        // fields here.
        type = (TextView) super.findViewById(R.id.tvType);
        time = (TextView) super.findViewById(R.id.tvTime);
        balance = (TextView) super.findViewById(R.id.tvBalance);
        fee = (TextView) super.findViewById(R.id.tvFee);
    }
}
