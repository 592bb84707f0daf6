/*
 * A list row holding a product box, a promotion box and a promotion container, plus a type label,
 * a title and a divider. The constructor inflates the layout into this view and then caches each
 * child in a public field, so the binding code can fill, show or hide them directly.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class PromotionProductItemView extends LinearLayout {
	
	public LinearLayout serviceProductBox;
	public LinearLayout servicePromotionBox ;
	public LinearLayout promotionContainer;
	public TextView typeText;
	public TextView titleText;
	public View lineView;

	public PromotionProductItemView(Context context) {
		super(context);
		// Inflation must come before initView, because every lookup there searches only the
		// children this call attaches.
		LayoutInflater.from(context).inflate(R.layout.item_service_promotion_product, this);
		initView();
	}
	
	private void initView(){
		serviceProductBox = (LinearLayout) findViewById(R.id.llServiceProductBox);
		servicePromotionBox = (LinearLayout) findViewById(R.id.llServicePromotionBox);
		promotionContainer = (LinearLayout) findViewById(R.id.llPromotionContainer);
		typeText = (TextView) findViewById(R.id.tvPromotionTypeText);
		titleText = (TextView) findViewById(R.id.tvPromotionTitle);
		lineView = findViewById(R.id.line);
	}

}
