/*
 * Lists recycling history records and lets the user open or write a service review for a
 * successful one. getView fills a RecoveryItem by status: a failed record shows only the failure
 * text, and a successful one shows five collected quantities and the review button. Tapping the
 * button starts ServiceReviewListActivity for a result through openServiceReview, which needs the
 * adapter's context to be an Activity.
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
import com.brabera.zaishengzhan.data.json.RecoveryHistorys;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;

public class ServiceReviewAdapter2 extends BaseListAdapter{

    public ServiceReviewAdapter2(Context context, ArrayList<?> data) {
        super(context, data);
    }

    /**
     * Casts the context to Activity to call startActivityForResult with request code 0, so the
     * result returns to that activity's onActivityResult; the isAssess argument is not used in the
     * body.
     */
    private void openServiceReview(String task_id,final boolean isAssess){
        Intent intent = new Intent(context, ServiceReviewListActivity.class);
        intent.putExtra("task_id", task_id);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RecoveryItem recoveryItem = null;
        if (view == null) {
            recoveryItem = new RecoveryItem(context);
        } else {
            recoveryItem = (RecoveryItem) view;
        }

        // Statuses other than "5" and "4" leave the status image and section visibility as the
        // recycled view last had them.
        final RecoveryHistorys.History history = (RecoveryHistorys.History) dataList.get(position);
        recoveryItem.dateText.setText(context.getString(R.string.time_home) + history.date);
        if (history.status.equals("5")) {                                                         //status  5是失败  4是成功
            //失败
            recoveryItem.statusImage.setImageResource(R.drawable.img_status_recovery_failure);
            recoveryItem.failureText.setVisibility(View.VISIBLE);
            recoveryItem.detailsLayout.setVisibility(View.GONE);
            recoveryItem.evaluationButton.setVisibility(View.GONE);
        } else if (history.status.equals("4")) {
            //回收成功
            recoveryItem.statusImage.setImageResource(R.drawable.img_status_recovery_success);
            recoveryItem.failureText.setVisibility(View.GONE);
            recoveryItem.detailsLayout.setVisibility(View.VISIBLE);
            // Bags, bottles and electronics get the count unit string, while paper and clothes get
            // the kilogram unit string.
            recoveryItem.bagText.setText(FormatUtils.formatNumber(history.bag) + context.getString(R.string.number));
            recoveryItem.paperText.setText(FormatUtils.formatNumber(history.paper) + context.getString(R.string.kg));
            recoveryItem.bottleText.setText(FormatUtils.formatNumber(history.bottle) + context.getString(R.string.number));
            recoveryItem.electronicText.setText(FormatUtils.formatNumber(history.electronic) + context.getString(R.string.number));
            recoveryItem.clothesText.setText(FormatUtils.formatNumber(history.clothes) + context.getString(R.string.kg));
            recoveryItem.evaluationButton.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a recycled row always opens the review for its
        // current record.
        recoveryItem.evaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceReview(history.id, history.isAssess);
            }
        });
        // An already-reviewed record labels the button for viewing the review; otherwise it asks
        // for one.
        if (history.isAssess) {
            recoveryItem.evaluationButton.setText(context.getText(R.string.view_services));
        } else {
            recoveryItem.evaluationButton.setText(context.getText(R.string.evaluation_services));
        }
        recoveryItem.priceText.setText(context.getString(R.string.rmb) + " " + FormatUtils.formatNumber(history.delta));
        // Formats the red packet amount into the review_red_format string resource through the
        // base adapter's getString.
        recoveryItem.deltaText.setText(getString(R.string.review_red_format, new Object[]{FormatUtils.formatNumber(history.envRedPack)}));
        if (history.isAssess) {

        }
        return recoveryItem;
    }
}
