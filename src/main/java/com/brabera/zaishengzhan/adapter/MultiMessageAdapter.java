/*
 * Shows a group of system messages as a stack of SystemMsgItem rows. The outer item holds the date
 * and shows the first message, and a nested item is added for each further message. Each message
 * gets a detail link whose label and visibility come from its actionType and canPerformAction.
 * Tapping the link runs that message's native action through AppNavigator.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.SystemMsgItem;
import com.brabera.zaishengzhan.data.json.ItemMessage;
import com.brabera.zaishengzhan.utils.AppNavigator;

import java.util.ArrayList;

public class MultiMessageAdapter extends BaseListAdapter {

	public MultiMessageAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMsgItem itemView;
		if (convertView == null) {
			itemView = new SystemMsgItem(context);
			// Vertical orientation makes the nested message items stack below the first.
			itemView.setOrientation(LinearLayout.VERTICAL);
		} else {
			itemView = (SystemMsgItem) convertView;
		}

		final ItemMessage.GroupMsg group = (ItemMessage.GroupMsg) list.get(position);

		itemView.timeText.setText(group.date);
		// A recycled row first drops the rows it was given for an earlier group's messages.
		itemView.removeViews(1, itemView.getChildCount() - 1);

		for (int i = 0; i < group.msgs.size(); i++) {
			// The first message fills the row itself; each further one gets a row of its own below.
			SystemMsgItem msgView = itemView;
			if (i > 0) {
				msgView = new SystemMsgItem(context);
				msgView.timeText.setVisibility(View.GONE);
				itemView.addView(msgView);
			}
			msgView.titleText.setText(group.msgs.get(i).title);
			msgView.messageText.setText(group.msgs.get(i).desc);

			// actionType -1 hides the link. Type 1 labels it with the cancel string and any other
			// type with "see details", and it shows only while canPerformAction is true.
			if (group.msgs.get(i).actionType == -1) {
				msgView.detailText.setVisibility(View.GONE);
			} else {
				if (group.msgs.get(i).actionType == 1) {
					msgView.detailText.setText(getString(R.string.cancel_this));
				} else {
					msgView.detailText
							.setText(getString(R.string.see_details));
				}
				if (group.msgs.get(i).canPerformAction) {
					msgView.detailText.setVisibility(View.VISIBLE);
				} else {
					msgView.detailText.setVisibility(View.GONE);
				}
			}

			final int index = i;
			// The listener is set even when the link is hidden, and it uses the captured index so
			// each nested row acts on its own message.
			msgView.detailText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppNavigator.handleNativeAction(context,
							group.msgs.get(index).actionType,
							group.msgs.get(index).target, requestQueue);
				}
			});
		}
		return itemView;
	}

}
