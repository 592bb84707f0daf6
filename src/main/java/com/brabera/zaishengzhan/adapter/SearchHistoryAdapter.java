/*
 * Shows search history words as list rows. Each list entry is cast to a String and placed in the
 * row's text view.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseListAdapter {
    public SearchHistoryAdapter(Context context, ArrayList<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call instead of reusing convertView, and no parent is
        // passed.
        convertView = inflater.inflate(R.layout.item_search_history, null);

        TextView textView = (TextView) convertView.findViewById(R.id.tvHistoryWord);
        textView.setText((String) dataList.get(position));

        return convertView;
    }
}
