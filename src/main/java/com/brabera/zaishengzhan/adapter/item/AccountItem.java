/*
 * Holds one account record row inflated from item_account, exposing its type, time, balance and
 * fee text views as public fields for an adapter to fill.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class AccountItem extends LinearLayout {

    public TextView type;
    public TextView time;
    public TextView balance;
    public TextView fee;

    public AccountItem(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's children to this view, and it must
        // run before initViews or the lookups find nothing.
        LayoutInflater.from(context).inflate(R.layout.item_account, this);
        initViews();
    }

    private void initViews () {
        type = (TextView) super.findViewById(R.id.tvType);
        time = (TextView) super.findViewById(R.id.tvTime);
        balance = (TextView) super.findViewById(R.id.tvBalance);
        fee = (TextView) super.findViewById(R.id.tvFee);
    }
}
