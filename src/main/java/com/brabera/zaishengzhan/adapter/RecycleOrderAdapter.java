/*
 * Binds each recycling order in the inherited dataList to a RecoveryItem row. The row's labels
 * come from the order's fields, passed through FormatUtils.formatNumber and string resources, and
 * its review button starts ServiceReviewListActivity for a result with the order id. The context
 * given to the constructor must be an Activity, because the click handler casts it in order to
 * start that screen.
 */
package com.brabera.zaishengzhan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.ServiceReviewListActivity;
import com.brabera.zaishengzhan.adapter.item.RecoveryItem;
import com.brabera.zaishengzhan.data.json.RecoveryOrders;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;

/**
 * Recycling orders: date, status, the amount of each kind collected, total weight and the red
 * packet earned. The button opens the order's review, to write it or to see it.
 */
public class RecycleOrderAdapter extends BaseListAdapter {

    public RecycleOrderAdapter(Context context, ArrayList<?> orders) {
        super(context, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is cast straight back to RecoveryItem, so every view this adapter hands out
        // must be one. A new item is built only when no row is offered for reuse.
        RecoveryItem item = convertView == null ? new RecoveryItem(context) : (RecoveryItem) convertView;
        final RecoveryOrders.RecycleListData order = (RecoveryOrders.RecycleListData) dataList.get(position);
        item.dateText.setText(getString(R.string.time_home) + order.recycleDate);
        item.failureText.setText(order.statusText);
        // formatNumber drops trailing zeros, so 3.0 kg of paper shows as "3" followed by the kg
        // unit, and 2.50 shows as "2.5".
        item.paperText.setText(FormatUtils.formatNumber(order.recyclePaper) + getString(R.string.kg));
        item.bottleText.setText(FormatUtils.formatNumber(order.recycleBottle) + getString(R.string.number));
        item.electronicText.setText(FormatUtils.formatNumber(order.recycleElectronic) + getString(R.string.number));
        item.clothesText.setText(FormatUtils.formatNumber(order.recycleClothes) + getString(R.string.kg));
        item.priceText.setText(FormatUtils.formatNumber(order.recycleTotal) + getString(R.string.kg));
        item.deltaText.setText(getString(R.string.review_red_format, FormatUtils.formatNumber(order.envRedPack)));
        // isAssess only picks the label; the click below opens the same screen either way.
        item.evaluationButton.setText(getString(order.isAssess ? R.string.view_services : R.string.evaluation_services));
        // A fresh listener is set on every bind, so a reused row opens the order it now shows
        // rather than the one it was first built for.
        item.evaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceReviewListActivity.class);
                // The review screen is given the order id under task_id, and the hosting
                // Activity's onActivityResult receives request code 0.
                intent.putExtra("task_id", order.id);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
        return item;
    }
}
