/*
 * Lists AddressItem entries as DistrictItem rows that show only the community name, with the arrow
 * hidden. It maps index sections to positions by the uppercase first character of that name. A
 * section is that character's code, so getSectionForPosition and getPositionForSection share one
 * key.
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.brabera.zaishengzhan.adapter.item.DistrictItem;
import com.brabera.zaishengzhan.data.UserSession;
import com.brabera.zaishengzhan.data.json.AddressItem;

import java.util.ArrayList;

public class AddressIndexAdapter extends BaseListAdapter implements SectionIndexer{

	public AddressIndexAdapter(Context context, ArrayList<?> dataList) {
		super(context, dataList);
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Scans linearly and returns the first matching position. For section 'B' (66) and the
		// names "apple", "bay", "beach", it returns 1, and it returns -1 if no name starts with B.
		// Every name must be non-empty, since charAt(0) is read.
		for (int i = 0; i < getCount(); i++) {
			//按社区名首字母匹配分区
			AddressItem addrItem = (AddressItem)dataList.get(i);
			String sortStr = addrItem.x_communityName.toUpperCase();
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {				
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		AddressItem addrItem = (AddressItem) dataList.get(position);
		return addrItem.x_communityName.toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DistrictItem item;
		AddressItem data = (AddressItem)dataList.get(position);
		if (convertView == null) {			
			item = new DistrictItem(context);			
		} else {
			item = (DistrictItem) convertView;
		}
		item.nextArrow.setVisibility(View.GONE);
		item.districtName.setText(data.x_communityName);
		return item;
	}

}
