/*
 * Shows one promotion card per message group, filled only from the group's first message: its
 * date, big image, title and description. The detail link runs that message's native action
 * through AppNavigator. Any exception from the action is swallowed, so a failing action leaves the
 * tap silent.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.adapter.item.PromotionMsgItem;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.ItemMessage;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SingleMessageAdapter extends BaseListAdapter {

	public SingleMessageAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionMsgItem itemView;
		if (convertView == null) {
			itemView = new PromotionMsgItem(context);
		} else {
			itemView = (PromotionMsgItem) convertView;
		}

		// Each group needs at least one message, since msgs.get(0) is read without a check.
		final ItemMessage.GroupMsg group = (ItemMessage.GroupMsg) list.get(position);
		itemView.timeText.setText(group.date);

		ImageLoader.getInstance().displayImage(
				ApiConfig.resolveImageUrl(group.msgs.get(0).image, true),
				itemView.itemImage,
				ImageOptions.getInstance().msgBigOptions);

		itemView.titleText.setText(group.msgs.get(0).title);

		itemView.messageText.setText(group.msgs.get(0).desc);

		// The listener is set again on each bind, so a recycled card acts on the group it now
		// shows.
		itemView.detailText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					AppNavigator.handleNativeAction(context,
							group.msgs.get(0).actionType,
							group.msgs.get(0).target, requestQueue);
				} catch (Exception e) {
				}
			}
		});

		return itemView;
	}

}
