/*
 * A list row that inflates the promotion item layout into itself and keeps its type label, title
 * and divider in public fields for an adapter to fill.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class PromotionItemView extends LinearLayout {
	
	public TextView typeText;
	public TextView titleText;
	public View lineView;

	public PromotionItemView(Context context) {
		super(context);
		// Inflating with this view as root attaches the children first, which initView needs to
		// find them by id.
		LayoutInflater.from(context).inflate(R.layout.item_service_car_promotions, this);
		initView();
	}
	
	private void initView(){
		typeText = (TextView) findViewById(R.id.tvPromotionTypeText);
		titleText = (TextView) findViewById(R.id.tvPromotionTitle);
		lineView = findViewById(R.id.line);
	}

}
