/*
 * Fills a list with VIP cards, reusing VipCardItem rows. Each row gets the card image, the end
 * date, and the remaining amount written as available/total. The text turns grey once nothing is
 * left, and gold otherwise.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.VIPCard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VipCardAdapter extends BaseListAdapter {
	public VipCardAdapter(Context context, ArrayList<?> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		com.brabera.zaishengzhan.adapter.item.VipCardItem view;
		if (convertView == null) {
			view = new com.brabera.zaishengzhan.adapter.item.VipCardItem(
					context);
		} else {
			// Recycled views are cast directly, so every row this adapter returns must be a
			// VipCardItem.
			view = (com.brabera.zaishengzhan.adapter.item.VipCardItem) convertView;
		}
		VIPCard vipCard = (VIPCard) dataList.get(position);
		ImageLoader.getInstance().displayImage(vipCard.vipImageUrl,view.cardImage);
		view.endTime.setText(getString(R.string.end_time2)+vipCard.endDate);
		view.remainingAmount.setText(getString(R.string.remaining_amount)+
				vipCard.availableAmount+"/"+vipCard.amount);
		// Both branches set the color, so a recycled row never keeps the color of the card it
		// showed before; for example availableAmount 0 gives grey.
		if(vipCard.availableAmount<=0){
			view.endTime.setTextColor(getColor(R.color.text_grey));
			view.remainingAmount.setTextColor(getColor(R.color.text_grey));
		}else{
			view.endTime.setTextColor(getColor(R.color.gold_text));
			view.remainingAmount.setTextColor(getColor(R.color.gold_text));
		}
		return view;
	}
}
