/*
 * Binds Review entries into ReviewItem rows: name, phone, comment, date, avatar and a level badge.
 * Like the product grid, it skips binding a recycled row while a CustomGridView4ScrollView parent
 * is measuring.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.ReviewItem;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReviewItemAdapter extends BaseListAdapter {

	public ReviewItemAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewItem view = null;
		if (convertView == null) {
			view = new ReviewItem(context);
		} else {
			// During measure passes the recycled view is returned unbound; the parent's
			// flag is read only when the parent is a CustomGridView4ScrollView.
			if (parent instanceof CustomGridView4ScrollView) {
				boolean onMesause = ((CustomGridView4ScrollView) parent)
						.getOnMesause();
				if (onMesause)
					return convertView;
			}
			view = (ReviewItem) convertView;
		}
		Review aReview = (Review) list.get(position);
		view.userNameText.setText(aReview.username);
		view.userPhoneText.setText(aReview.phone);
		view.userCommentsText.setText(aReview.comments);
		view.userCommentsDateText.setText(aReview.date);
		if (!FormatUtils.isBlank(aReview.photo)) {
			DebugLog.logDebug("ReviewsAdapter", "aReview.photo = "
					+ aReview.photo + " position = " + position);
			// A photo starting with "/" is resolved through ApiConfig and written back into the
			// Review object. The stored list entry is therefore changed, not just this row's
			// display.
			if (aReview.photo.startsWith("/")) {
				aReview.photo = ApiConfig.resolveImageUrl(aReview.photo, true);
			}
			ImageLoader.getInstance().displayImage(aReview.photo,
					view.userIconImage,
					ImageOptions.getInstance().userIconSmallOptions);
		} else {
			// A blank photo is still handed to the image loader for this row's avatar view, so the
			// loader, not the previous bind, decides what a recycled row shows.
			ImageLoader.getInstance().displayImage(aReview.photo,
					view.userIconImage,
					ImageOptions.getInstance().userIconSmallOptions);
		}
		// Only level 0 gets the first badge; every other value, including negatives, gets
		// icon_vip2.
		if (aReview.level == 0) {
			view.userLevelImage.setImageResource(R.drawable.icon_vip);
		} else {
			view.userLevelImage.setImageResource(R.drawable.icon_vip2);
		}
		return view;
	}
}
