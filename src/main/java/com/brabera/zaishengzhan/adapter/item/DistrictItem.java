/*
 * A row holding a name label and an arrow image, both looked up from the layout inflated into this
 * LinearLayout and exposed as public fields.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 区域选择条目
 */
public class DistrictItem extends LinearLayout {
    public TextView districtName;
    public ImageView nextArrow;

    public DistrictItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_district, this);
        initViews();
    }

    /**
     * Runs after inflation in the constructor; an id that is missing from the layout leaves its
     * field null.
     */
    private void initViews() {
        districtName = (TextView) findViewById(R.id.tvDistrictName);
        nextArrow = (ImageView) findViewById(R.id.ivNextArrow);
    }
}
