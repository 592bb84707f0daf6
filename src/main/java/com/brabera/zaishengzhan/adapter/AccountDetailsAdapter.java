/*
 * Binds account detail rows: each position's Detail fills a new or recycled AccountItem with its
 * type, date, balance and a signed, coloured amount.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.AccountItem;
import com.brabera.zaishengzhan.data.json.AccountDetails;

import java.util.ArrayList;

public class AccountDetailsAdapter extends BaseListAdapter {

    public AccountDetailsAdapter(Context context, ArrayList<?> data) {
        super(context, data);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountItem item;
        if (convertView == null) {
            item = new AccountItem(context);
        } else {
            item = (AccountItem) convertView;
        }
        AccountDetails.Detail detail = (AccountDetails.Detail) dataList.get(position);
        item.type.setText(detail.type);
        item.time.setText(detail.date);
        item.balance.setText(context.getString(R.string.balance) + detail.value);
        // delta is parsed twice, as a float for display and as a double for the sign, and a null
        // or non-numeric delta throws. For example, "-12.5" is not above zero, so the row is red
        // and reads "- ", the rmb text, then 12.5. Zero also takes the red branch.
        float delta=Float.parseFloat(detail.delta);
        if(Double.parseDouble(detail.delta)>0){
            item.fee.setTextColor(context.getResources().getColor(R.color.app_green_titlebar_color));
            item.fee.setText((("+ "+ context.getString(R.string.rmb) + Math.abs(delta))));
        }else{
            item.fee.setTextColor(context.getResources().getColor(R.color.app_red_titlebar_color));
            item.fee.setText((("- "+ context.getString(R.string.rmb) + Math.abs(delta))));
        }
        return item;
    }

}
