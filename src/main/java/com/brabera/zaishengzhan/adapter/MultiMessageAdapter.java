package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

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
		} else {
			itemView = (SystemMsgItem) convertView;
		}

		final ItemMessage.GroupMsg group = (ItemMessage.GroupMsg) list.get(position);

		itemView.timeText.setText(group.date);

		for (int i = 0; i < group.msgs.size(); i++) {
			itemView.titleText.setText(group.msgs.get(i).title);
			itemView.messageText.setText(group.msgs.get(i).desc);

			if (group.msgs.get(i).actionType == -1) {
				itemView.detailText.setVisibility(View.GONE);
			} else {
				if (group.msgs.get(i).actionType == 1) {
					itemView.detailText.setText(getString(R.string.cancel_this));
				} else {
					itemView.detailText
							.setText(getString(R.string.see_details));
				}
				if (group.msgs.get(i).canPerformAction) {
					itemView.detailText.setVisibility(View.VISIBLE);
				} else {
					itemView.detailText.setVisibility(View.GONE);
				}
			}

			final int index = i;
			itemView.detailText.setOnClickListener(new OnClickListener() {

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
