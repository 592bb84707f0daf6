/*
 * Binds service recommendations: an item with no code is a coloured section label, and an item
 * with a code is a service product card. Both layouts live in one RecommendItemView, so getView
 * shows one and hides the other. A label tap picks the target screen from item_type and
 * version_type and fills the intent from the item. A product tap opens the product detail screen
 * by code.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.CategoryActivity;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.RecommendItemView;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.ServiceRecommendProducts;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceRecommendAdapter extends BaseListAdapter {

	/**
	 * Decoded once, then recoloured for each label row with link_color through
	 * ImageUtils.replaceColor.
	 */
	private Bitmap rightArrowBitmap;

	public ServiceRecommendAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		rightArrowBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_white_right);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItemView itemView;
		if (convertView == null) {
			itemView = new RecommendItemView(context);
		} else {
			itemView = (RecommendItemView) convertView;
		}

		final ServiceRecommendProducts product = (ServiceRecommendProducts) list
				.get(position);
		// An empty or null code selects the label layout.
		if (TextUtils.isEmpty(product.code)) {
			itemView.labelLayout.setVisibility(View.VISIBLE);
			itemView.productLayout.setVisibility(View.GONE);

			itemView.labelText.setText(product.title);
			itemView.arrowImage.setImageBitmap(ImageUtils.replaceColor(
					rightArrowBitmap,
					Color.WHITE,
					FormatUtils.parseColor(product.link_color)));

			itemView.labelText.setTextColor(FormatUtils.parseColor(
					product.title_color));
			itemView.labelMoreText.setText(product.link_name);
			itemView.labelMoreText.setTextColor(FormatUtils.parseColor(
					product.link_color));

			ImageLoader.getInstance().displayImage(product.image,
					itemView.labelBackground);

			itemView.labelLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Type 3 opens a web view and type 1 a product detail. Type 2 opens a category
					// when version_type is 1, and otherwise the service cart in non-edit mode.
					if (product.item_type == 3) {
						// url
						intent = new Intent(context, WebViewActivity.class);
					} else if (product.item_type == 2) {
						if (product.version_type == 1) {
							// category
							intent = new Intent(context,
									CategoryActivity.class);
						} else {
							// service_cart
							intent = new Intent(context,
									ServiceCarActivity.class);
							intent.putExtra("is_edit", false);
						}
					} else if (product.item_type == 1) {
						// product
						intent = new Intent(context,
								ProductDetailActivityNew.class);
					}
					if (intent == null) {
						// a label of any other type opens nothing
						return;
					}
					// Example: item_type 2, version_type 1 and item_param 42 start
					// CategoryActivity with type "2", code "42", lifeId "42" and is_service true.
					intent.putExtra("type", String.valueOf(product.item_type));
					intent.putExtra("code", String.valueOf(product.item_param));
					// A code that is non-empty at tap time replaces the item_param value under
					// "code".
					if (!TextUtils.isEmpty(product.code)) {
						intent.putExtra("code", product.code);
					}
					intent.putExtra("lifeId", String.valueOf(product.item_param));
					intent.putExtra("is_service", true);
					// The title is passed only when it is not blank.
					if (!FormatUtils.isBlank(product.title)) {
						intent.putExtra("title", product.title);
					}
					context.startActivity(intent);
				}
			});
		} else {
			itemView.labelLayout.setVisibility(View.GONE);
			itemView.productLayout.setVisibility(View.VISIBLE);
			itemView.productLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ProductDetailActivityNew.class);
					intent.putExtra("is_service", true);
					intent.putExtra("code", product.code);
					context.startActivity(intent);
				}
			});

			// The icon URL goes through ApiConfig.resolveImageUrl, while the label background
			// above loads product.image as it stands.
			ImageLoader.getInstance().displayImage(
					ApiConfig.resolveImageUrl(product.image, true),
					itemView.serviceIcon,
					ImageOptions.getInstance().categoryOptions);
			itemView.serviceNameText.setText(product.title);
			itemView.servicePriceText.setText(product.price);
		}

		return itemView;
	}
}
