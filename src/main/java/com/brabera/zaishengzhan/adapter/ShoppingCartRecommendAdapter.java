/*
 * Shows recommended products two per row: a row's left cell is product 2 × position, and its right
 * cell is the next product, hidden past the end of the list. compactMode decides what each cell
 * shows. In compact mode a cell shows the title and a sold-out badge, with no buy button.
 * Otherwise it shows the product label and a buy button that adds one unit through the hosting
 * ShoppingCartActivity.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.ShoppingCartActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ShoppingCartRecommendItem;
import com.brabera.zaishengzhan.adapter.item.ShoppingCartRecommendSuperItem;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShoppingCartRecommendAdapter extends BaseListAdapter{
	private boolean compactMode = false;
	
	public void setCompactMode(boolean compactMode){
		this.compactMode = compactMode;
	}
	
	public ShoppingCartRecommendAdapter(Context context, ArrayList<?> dataList) {
		super(context, dataList);
	}

	@Override
	public int getCount() {
		// Rows are half the product count, rounded up: 4 products give 2 rows, and 5 give
		// Math.round(2.5f) = 3.
		return dataList == null ? 0 : Math.round(dataList.size() / 2f);
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the left product of the row, matching the index getView uses for the left cell.
		return super.getItem(position * 2);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int realPosition = position * 2;
		ShoppingCartRecommendSuperItem item = null;
		if(true){
			item = new ShoppingCartRecommendSuperItem(context);
		}else{
			item = (ShoppingCartRecommendSuperItem) convertView;
		}
		ShoppingCarProduct product =(ShoppingCarProduct)dataList.get(realPosition);
		bindRecommendItem(item.leftItem, product);
		// For row 2 of 5 products, realPosition is 4, so 5 is not below 5 and the right cell is
		// hidden.
		if((realPosition+1) < dataList.size()){
			item.rightItem.setVisibility(View.VISIBLE);
			product =(ShoppingCarProduct)dataList.get(realPosition+1);
			bindRecommendItem(item.rightItem, product);
		}else{
			item.rightItem.setVisibility(View.GONE);
		}
		
		return item;
	}

	private void bindRecommendItem(ShoppingCartRecommendItem item, final ShoppingCarProduct product){
		ImageLoader.getInstance().displayImage(
				product.image, item.icon, ImageOptions.getInstance().marketProductOptions);
		
		item.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A product with no life_id but with a path opens as a web page. All other
				// products open product detail by code.
				if(TextUtils.isEmpty(product.life_id) && !TextUtils.isEmpty(product.path)){
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("code", product.path);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, ProductDetailActivityNew.class);
					intent.putExtra("code", product.code);
					context.startActivity(intent);
				}
			}
		});
		
		item.status.setVisibility(View.GONE);
		item.price.setText(product.price);
		// Compact cells never offer a buy button and show the sold-out badge only when sold_out is
		// set.
		if(compactMode){
			item.buyButton.setVisibility(View.GONE);
			if(product.sold_out){
				item.saleOutIcon.setVisibility(View.VISIBLE);
			}else{
				item.saleOutIcon.setVisibility(View.GONE);
			}
			item.buyButton.setVisibility(View.GONE);
			item.title.setText(product.title);
		}else{
			item.title.setText(product.product_label);
			item.buyButton.setVisibility(View.VISIBLE);
			item.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Before posting, it briefly disables the tapped button, broadcasts the add,
					// shows the loading dialog and calls onPositionChanged(0) on the activity. The
					// reply goes to handleCartResponse; context must be a ShoppingCartActivity,
					// and requestQueue and errorListener are inherited.
					AppNavigator.disableTemporarily(view);
					AppNavigator.broadcastAddToCar(context);
					loadingHelper.show(context);
					((ShoppingCartActivity) context).onPositionChanged(0);
					requestQueue.add(CartApi.addCartItem(new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							loadingHelper.dismiss();
							((ShoppingCartActivity) context).handleCartResponse(result);
						}
					}, ZaishenghuoApplication.instance.getToken(), product.code, "1", 
							String.valueOf(product.type), errorListener));
				}
			});
		}
	}
}
