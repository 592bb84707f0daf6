/*
 * A row with one recycling-data image and a divider view, both looked up from the layout inflated
 * into this view.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabera.zaishengzhan.R;

/**
 * 回收数据图片条目
 */
public class RecyclingDataItem extends LinearLayout {

    public ImageView dataImage; //回收数据图片
    public View lineView;

    public RecyclingDataItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_recycling_data, this);
        initViews();
    }

    private void initViews() {
        dataImage = (ImageView) findViewById(R.id.ivRecyclingData);
        // The divider is found under the id line23 rather than line, so renaming that id in this
        // layout means changing this lookup as well.
        lineView = findViewById(R.id.line23);
    }
}
