/*
 * Renders a service cart grouped by promotion: each list entry is a ServiceProduct.ServiceGift
 * whose row gets a promotion header, one ServiceCarItem per product, and gift or add-on rows under
 * each product. Buttons post cart requests through the set RequestQueue with the application's
 * token and the set userId, show the loading dialog, and pass the reply to the hosting
 * ServiceCarActivity. So context must be that activity, and setRequestQueue and setUserId must run
 * before any click. A typed quantity is only recorded when its field loses focus, and
 * submitQuantity sends the latest one later.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.PromotionProductItemView;
import com.brabera.zaishengzhan.adapter.item.ServiceCarItem;
import com.brabera.zaishengzhan.data.json.ServiceProduct;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceCarAdapter2 extends BaseListAdapter {
	
	/**
	 * lifeItemId and quantity hold the latest edit, captured when a quantity field loses focus.
	 * The two last* fields hold the pair submitQuantity last sent, so an unchanged pair is not
	 * sent twice.
	 */
	private String lifeItemId;
	private String quantity;
	private String lastLifeItemId;
	private String lastQuantity;
	
	private RequestQueue requestQueue;
	@Override
	public void setRequestQueue(RequestQueue requestQueue){
		this.requestQueue = requestQueue;
	}
	
	private String userId;
	public void setUserId(String userId){
		this.userId = userId;
	}
	
	public ServiceCarAdapter2(Context context, ArrayList<?> dataList) {
		super(context, dataList);
	}
	
	/**
	 * Binds one product into item and returns the same item. type is the enclosing group's type,
	 * passed on as the product type when the plus or buy-now button adds one unit.
	 */
	private ServiceCarItem bindProductItem(final ServiceCarItem item, final ServiceProduct product, final int type){
		ImageLoader.getInstance().displayImage(product.image, item.serviceImage,
				ImageOptions.getInstance().shoppingOptions);
		item.serviceTitleText.setText(product.title);

		item.numEditText.setText(String.valueOf(product.hasBuyQuantity));
		item.numEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocused) {
				// The edit is captured only on focus loss, so partial typing is never recorded,
				// and the value stays a raw string until submitQuantity checks it.
				if(!hasFocused){
					lifeItemId = String.valueOf(product.lifeItemId);
					quantity = item.numEditText.getText().toString();
				}
			}
		});

		item.servicePriceText.setText(product.price);
		item.reserveCountText.setText(String.format(getString(R.string.has_call_two),
				product.sales));
		// A product with a count of zero or below shows only the buy-now button. Once it has a
		// count, the quantity field and the minus and plus buttons replace it.
		if(product.hasBuyQuantity <= 0){
			item.numEditText.setVisibility(View.GONE);
			item.minusButton.setVisibility(View.GONE);
			item.plusButton.setVisibility(View.GONE);
			item.buyNowButton.setVisibility(View.VISIBLE);
		}else{
			item.numEditText.setVisibility(View.VISIBLE);
			item.minusButton.setVisibility(View.VISIBLE);
			item.plusButton.setVisibility(View.VISIBLE);
			item.buyNowButton.setVisibility(View.GONE);
		}

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetailActivityNew.class);
				intent.putExtra("is_service", true);
				intent.putExtra("code", product.code);
				intent.putExtra("is_from_servicecar", true);
				context.startActivity(intent);
			}
		});
		// 数量减一
		item.minusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((ServiceCarActivity)context).saveScrollPosition();
				removeFromCart(product.lifeItemId);
			}
		});
		item.plusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((ServiceCarActivity)context).saveScrollPosition();
				// Falls back to the count in the cart if the field is empty or not a whole number.
				int count;
				try {
					count = Integer.parseInt(item.numEditText.getText().toString());
				} catch (NumberFormatException e) {
					count = product.hasBuyQuantity;
				}
				// A quotaAmount of -1 skips the limit; otherwise adding stops at the quota. With
				// quota 3, a count of 2 adds one more, while a count of 3 shows the limit toast.
				if(product.quotaAmount == -1 || count < product.quotaAmount){
					addToCart(product.code, String.valueOf(type));
				}else{
					ToastUtils.showToast(context, getString(R.string.off_buy_count));
				}
			}
		});
		item.buyNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ServiceCarActivity)context).saveScrollPosition();
				// This button only shows when hasBuyQuantity is zero or below, so the hidden field
				// still holds that count from the bind and the quota check compares it.
				int count = Integer.parseInt(item.numEditText.getText().toString());
				if(product.quotaAmount == -1 || count < product.quotaAmount){
					addToCart(product.code, String.valueOf(type));
				}else{
					ToastUtils.showToast(context, getString(R.string.off_buy_count));
				}
			}
		});
		return item;
	}
	
	/**
	 * Adds one row for the index-th entry of the product's add-on list (isIncrease) or gift list;
	 * the caller ensures the chosen list is non-null and index is in range. Add-on rows show a
	 * price and a toggle button, while gift rows hide both.
	 */
	private void addPromotionGift(PromotionProductItemView container, 
			final ServiceProduct product, final int index, final boolean isIncrease){
		View promotionItemView = inflater.inflate(
				R.layout.item_service_car_promotion_product_gift, null);
		TextView tvGiftTypeText = (TextView)promotionItemView.findViewById(R.id.tvGiftTypeText);
		ImageView ivGift = (ImageView)promotionItemView.findViewById(R.id.ivGift);
		TextView tvGiftTitle = (TextView)promotionItemView.findViewById(R.id.tvGiftTitle);
		TextView tvGiftPrice = (TextView)promotionItemView.findViewById(R.id.tvGiftPrice);
		
		Button btnIncreaseBuy = (Button)promotionItemView.findViewById(R.id.btnIncreaseBuy);
		if(isIncrease){
			tvGiftTypeText.setText(product.promotionInfo.increase.type_text);
			ImageLoader.getInstance().displayImage(
					product.promotionInfo.increase.increaseItems.get(index).image,
					ivGift, ImageOptions.getInstance().shoppingSmallOptions);
			tvGiftTitle.setText(
					product.promotionInfo.increase.increaseItems.get(index).label);
			tvGiftPrice.setText(
					product.promotionInfo.increase.increaseItems.get(index).price);
		}else{
			tvGiftTypeText.setText(product.promotionInfo.gift.type_text);
			ImageLoader.getInstance().displayImage(
					product.promotionInfo.gift.giftItems.get(index).image,
					ivGift, ImageOptions.getInstance().shoppingSmallOptions);
			tvGiftTitle.setText(
					product.promotionInfo.gift.giftItems.get(index).label);
			tvGiftPrice.setText(
					product.promotionInfo.gift.giftItems.get(index).price);
		}
		
		promotionItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent;
				if(isIncrease){
					intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("code", 
							product.promotionInfo.increase.increaseItems.get(index).path);
				}else{
					// A gift without a path opens product detail by code, passing its canBuy flag
					// under the "cantBuy" key. A gift with a path opens that path in the web view.
					if(TextUtils.isEmpty(product.promotionInfo.gift.giftItems.get(index).path)){
						intent = new Intent(context, ProductDetailActivityNew.class);
						intent.putExtra("is_from_servicecar", true);
						intent.putExtra("cantBuy", product.promotionInfo.gift.giftItems.get(index).canBuy);
						intent.putExtra("code", product.promotionInfo.gift.giftItems.get(index).code);
					}else{
						intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("code", 
								product.promotionInfo.gift.giftItems.get(index).path);						
					}
				}
				context.startActivity(intent);
			}
		});
		
		if(isIncrease){
			btnIncreaseBuy.setVisibility(View.VISIBLE);
			tvGiftPrice.setVisibility(View.VISIBLE);
			if(product.promotionInfo.increase.increaseItems.get(index).hasBuy){
				btnIncreaseBuy.setText(getString(R.string.cancle_increase));
			}else{
				btnIncreaseBuy.setText(getString(R.string.increase_purchase));
			}
			btnIncreaseBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadingHelper.show(context);
					// The toggle follows hasBuy, the same flag that set the button label. A bought
					// add-on is removed by its lifeItemId; otherwise it is added by its code with
					// its own type.
					if(product.promotionInfo.increase.increaseItems.get(index).hasBuy){
						removeFromCart(product.promotionInfo.increase.increaseItems.get(index).lifeItemId);
					}else{
						addToCart(product.promotionInfo.increase.increaseItems.get(index).code, 
								product.promotionInfo.increase.increaseItems.get(index).type);
					}
				}
			});
		}else{
			btnIncreaseBuy.setVisibility(View.GONE);
			tvGiftPrice.setVisibility(View.GONE);			
		}
		container.serviceProductBox.addView(promotionItemView);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionProductItemView item = null;
		if (convertView == null) {
			item = new PromotionProductItemView(context);
			convertView = item;
		} else if (parent instanceof CustomListView4ScrollView) {
			CustomListView4ScrollView listView = (CustomListView4ScrollView) parent;
			if (listView.getOnMesause()) {
				return convertView;
			}
			item = (PromotionProductItemView) convertView;
			convertView = item;
		}else{
			item = (PromotionProductItemView) convertView;
		}

		final ServiceProduct.ServiceGift gift = (ServiceProduct.ServiceGift)dataList.get(position);

		// Recycled rows still hold the previous group's children, so both boxes are cleared before
		// rebinding. Without this, product and gift rows would pile up each time the row is
		// reused.
		item.serviceProductBox.removeAllViews();
		item.servicePromotionBox.removeAllViews();
		item.promotionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header only reacts when the group has a path, which is taken as relative to
				// ApiConfig.shopRootUrl.
				if(!TextUtils.isEmpty(gift.path)){
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("title", gift.title);
					intent.putExtra("code", ApiConfig.shopRootUrl + gift.path);
					context.startActivity(intent);
				}
			}
		});
		// The header shows only when both type_text and title are non-empty.
		if(TextUtils.isEmpty(gift.type_text) || TextUtils.isEmpty(gift.title)) {
			item.promotionContainer.setVisibility(View.GONE);
		} else {
			item.promotionContainer.setVisibility(View.VISIBLE);
			item.typeText.setText(gift.type_text);
			item.titleText.setText(gift.title);
		}

		for(ServiceProduct product : gift.items){
			ServiceCarItem serviceItem = new ServiceCarItem(context);
			bindProductItem(serviceItem, product, gift.type);
			item.serviceProductBox.addView(serviceItem);
			// Gift rows take precedence: a product with both a gift list and an add-on list shows
			// only its gifts.
			if(product.promotionInfo != null &&
					product.promotionInfo.gift != null && 
					product.promotionInfo.gift.giftItems != null) {

				for(int i=0; i<product.promotionInfo.gift.giftItems.size(); i++){
					addPromotionGift(item, product, i, false);
				}
			} else if (product.promotionInfo != null && 
					product.promotionInfo.increase != null && 
					product.promotionInfo.increase.increaseItems != null) {
				for(int i=0; i<product.promotionInfo.increase.increaseItems.size(); i++){
					addPromotionGift(item, product, i, true);
				}
			}
		}
		return convertView;
	}

	/**
	 * Posts an add of quantity "1" for the product code. On success it dismisses the dialog and
	 * calls handleCartResponse; on failure it dismisses the dialog and shows an error toast.
	 */
	private void addToCart(final String productCode, final String productType){
		loadingHelper.show(context);
		requestQueue.add(LifeOrderRequests.addToCart(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						loadingHelper.dismiss();
						((ServiceCarActivity)context).handleCartResponse(result);
					}
				}, ZaishenghuoApplication.instance.getToken(), productCode, "1", 
				productType, userId, false, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingHelper.dismiss();
						ToastUtils.showToast(context, getString(R.string.error_operating));
					}
				}));
	}
	/**
	 * Sends changeCartQuantity for the cart line id given by lifeItemId. Success and failure are
	 * handled the same way as in addToCart.
	 */
	private void removeFromCart(final int lifeItemId){
		loadingHelper.show(context);
		requestQueue.add(LifeOrderRequests.changeCartQuantity(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				loadingHelper.dismiss();
				((ServiceCarActivity)context).handleCartResponse(result);
			}
		}, ZaishenghuoApplication.instance.getToken(), 
		String.valueOf(lifeItemId), userId,
		false, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingHelper.dismiss();
				ToastUtils.showToast(context, getString(R.string.error_operating));
			}
		}));
	}
	/**
	 * Sends the captured edit only when quantity is non-empty and not "0" and an item id exists,
	 * and skips it when the pair equals the last one sent. For example, setting item 12 to "3"
	 * sends (12, 3); calling again unchanged returns at once; editing to "4" sends (12, 4). On
	 * success the activity reloads through onRefresh, and failures go to the inherited
	 * errorListener.
	 */
	public void submitQuantity(){
		if(!"0".equals(quantity) && !TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(lifeItemId)){
			if(TextUtils.isEmpty(lastQuantity) || TextUtils.isEmpty(lastLifeItemId)){
				lastQuantity = quantity;
				lastLifeItemId = lifeItemId;
			}else{
				if(quantity.equals(lastQuantity) && lifeItemId.equals(lastLifeItemId)){
					return;
				}
				lastQuantity = quantity;
				lastLifeItemId = lifeItemId;
			}
			
			loadingHelper.show(context);
			requestQueue.add(LifeOrderRequests.changeCartItemQuantity(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						loadingHelper.dismiss();
						((ServiceCarActivity)context).onRefresh();
					}
				}, ZaishenghuoApplication.instance.getToken(), userId, 
				lastLifeItemId, lastQuantity, true, errorListener));
		}
	}
}
