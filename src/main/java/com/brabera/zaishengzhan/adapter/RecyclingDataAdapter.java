/*
 * Binds recycling data rows. Each item's image is loaded from its resolved URL, its content
 * description is looked up by type in a string array, and the divider is hidden under the last
 * row.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.RecyclingDataItem;
import com.brabera.zaishengzhan.data.json.RecyclingData;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecyclingDataAdapter extends BaseListAdapter {
    public RecyclingDataAdapter(Context context, ArrayList<?> data) {
        super(context, data);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused as a RecyclingDataItem, so every visible property below is set
        // again on each call.
        RecyclingDataItem item;
        if (convertView == null) {
            item = new RecyclingDataItem(context);
        }else {
            item = (RecyclingDataItem)convertView;
        }
        RecyclingData recyclingData=(RecyclingData)dataList.get(position);
        ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(recyclingData.imageUrl, true), item.dataImage, ImageOptions.getInstance()
                .mainRecyclingOptions);
        // The row's word names what its type opens (0: sharing my data); a type without one shows none.
        String[] words = context.getResources().getStringArray(R.array.recycling_data_types);
        item.dataImage.setContentDescription(recyclingData.type >= 0 && recyclingData.type < words.length
                ? words[recyclingData.type] : null);
        // Both branches set visibility because a recycled last row can come back at another
        // position, where it needs its divider again.
        if (position == dataList.size() - 1) {
            item.lineView.setVisibility(View.GONE);
        } else {
            item.lineView.setVisibility(View.VISIBLE);
        }
        return item;
    }
}
