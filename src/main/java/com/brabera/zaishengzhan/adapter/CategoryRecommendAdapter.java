/*
 * Grid cells of recommended products. Each cell fills the shared product fields into a
 * CategoryRightFootItem and reuses the parent's openProduct and addToCart. Unlike the main rows,
 * these cells show no promotion, market price or sales count.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.CategoryRightFootItem;
import com.brabera.zaishengzhan.data.json.CategoryRightProduct;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Recommended-product cells under the last page of a category; taps and buying work as in
 * CategoryProductAdapter.
 */
public class CategoryRecommendAdapter extends CategoryProductAdapter {

	public CategoryRecommendAdapter(Context context, ArrayList<?> products) {
		super(context, products);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to CategoryRightFootItem, so the grid must only hand back views
		// this adapter made.
		CategoryRightFootItem item = convertView == null ? new CategoryRightFootItem(context)
				: (CategoryRightFootItem) convertView;
		final CategoryRightProduct.Products product = (CategoryRightProduct.Products) dataList.get(position);
		ImageLoader.getInstance().displayImage(product.image, item.productImage,
				ImageOptions.getInstance().categoryOptions);
		item.soldOutImage.setVisibility(product.sold_out ? View.VISIBLE : View.GONE);
		item.statusText.setVisibility(TextUtils.isEmpty(product.tag) ? View.GONE : View.VISIBLE);
		item.statusText.setText(product.tag);
		item.productTitle.setText(product.title);
		item.shopPrice.setText(product.price);
		// The button text follows the service flag set on the parent adapter.
		item.goBuyText.setText(getString(service ? R.string.category_go_buy_now : R.string.category_go_buy_shop));
		item.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tracking code is "FLSY_TJ" plus the category number and the cell position;
				// category "12" at position 3 gives "FLSY_TJ123".
				openProduct(product, "FLSY_TJ" + categoryNumber + position);
			}
		});
		item.goBuyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sold-out and logged-out checks happen inside addToCart, not here.
				addToCart(product);
			}
		});
		return item;
	}
}
