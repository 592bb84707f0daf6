/*
 * Grid adapter that shows each category's picture above its name, reusing recycled cells.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.PhoneCategorys;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Used-phone brands for the phone recycling grid: the brand picture above its name.
 */
public class CallPhoneCategoryAdapter extends BaseListAdapter {

	public CallPhoneCategoryAdapter(Context context, ArrayList<?> categories) {
		super(context, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated only when no recycled one is given; a recycled cell has all
			// its fields rebound below.
			convertView = inflater.inflate(R.layout.item_call_phone, parent, false);
		}
		// Every element of the list must be a PhoneCategorys.PhoneCategory, including the phones
		// passed through CallPhoneListAdapter, or this cast throws.
		PhoneCategorys.PhoneCategory category = (PhoneCategorys.PhoneCategory) dataList.get(position);
		// The picture loads asynchronously from category.url, using the category display options.
		ImageLoader.getInstance().displayImage(category.url, (ImageView) convertView.findViewById(R.id.ivPhone),
				ImageOptions.getInstance().categoryOptions);
		((TextView) convertView.findViewById(R.id.tvPhoneName)).setText(category.name);
		return convertView;
	}
}
