/*
 * Lists promotion entries by type text and title, hiding the divider on the last row. Recycled
 * views are returned unchanged while a `CustomListView4ScrollView` reports `getOnMesause` true.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.adapter.item.PromotionItemView;
import com.brabera.zaishengzhan.data.json.ServiceCar;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;

import java.util.ArrayList;

public class ServicePromotionsAdapter extends BaseListAdapter {
	public ServicePromotionsAdapter(Context context, ArrayList<?> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionItemView itemView;
		if (convertView == null)
			itemView = new PromotionItemView(context);
		else {
			// In that state binding is skipped, so the view keeps the data from its previous
			// position.
			if (parent instanceof CustomListView4ScrollView)
				if (((CustomListView4ScrollView) parent).getOnMesause())
					return convertView;
			itemView = (PromotionItemView) convertView;
		}

		ServiceCar.ServicePromotionsItem t = (ServiceCar.ServicePromotionsItem) dataList.get(position);
		itemView.typeText.setText(t.type_text);
		itemView.titleText.setText(t.title);

		if (position == dataList.size() - 1)
			itemView.lineView.setVisibility(View.GONE);
		else
			itemView.lineView.setVisibility(View.VISIBLE);

		return itemView;
	}
}
