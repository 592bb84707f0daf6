package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.CategoryRightNewItem;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CategoryRightProduct;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Product rows of the category screen's right pane. A tap opens the product; the buy button adds
 * one to the market cart, or in service mode to the service cart of lifeId.
 */
public class CategoryProductAdapter extends BaseListAdapter {
	/**
	 * Picks the service cart and the "buy now" label; false means market mode.
	 */
	protected boolean service = false;
	/**
	 * Used only by service-mode adds, so it must be set before a service-mode buy button is
	 * tapped.
	 */
	private String lifeId;
	/**
	 * Part of the tracking code; left unset, the code contains the text "null".
	 */
	protected String categoryNumber;

	public CategoryProductAdapter(Context context, ArrayList<?> products) {
		super(context, products);
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public void setLifeId(String lifeId) {
		this.lifeId = lifeId;
	}

	public void setCategoryNumber(String categoryNumber) {
		this.categoryNumber = categoryNumber;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are cast back, so this adapter's list must only ever hold
		// CategoryRightNewItem views.
		CategoryRightNewItem item = convertView == null ? new CategoryRightNewItem(context)
				: (CategoryRightNewItem) convertView;
		// The list must hold CategoryRightProduct.Products, or this cast throws.
		final CategoryRightProduct.Products product = (CategoryRightProduct.Products) dataList.get(position);
		ImageLoader.getInstance().displayImage(product.image, item.productImage,
				ImageOptions.getInstance().categoryOptions);
		// Every visibility is set on each bind, since a recycled row keeps the previous product's
		// state.
		item.soldOutImage.setVisibility(product.sold_out ? View.VISIBLE : View.GONE);
		item.statusText.setVisibility(TextUtils.isEmpty(product.tag) ? View.GONE : View.VISIBLE);
		item.statusText.setText(product.tag);
		item.promotionText.setVisibility(TextUtils.isEmpty(product.single_promotion_title) ? View.GONE : View.VISIBLE);
		item.promotionText.setText(product.single_promotion_title);
		item.productTitle.setText(product.title);
		item.shopPrice.setText(product.price);
		// The strike line sits over this text, so an empty market price hides both.
		item.superMarket.setText(product.market_price);
		item.salesVolume.setText(getString(R.string.has_sale_count, product.sales));
		item.goBuyText.setText(getString(service ? R.string.category_go_buy_now : R.string.category_go_buy_shop));
		item.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, category "12" at position 3 gives "FLSY_SP123".
				openProduct(product, "FLSY_SP" + categoryNumber + position);
			}
		});
		item.goBuyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart(product);
			}
		});
		return item;
	}

	/**
	 * Counts the tap under the tracking code, then opens the market product's web page when it has
	 * one, else the product detail screen.
	 */
	protected void openProduct(CategoryRightProduct.Products product, String trackingCode) {
		AppNavigator.requestByPair(trackingCode, product.code, requestQueue);
		Intent intent;
		// Service products always open the detail screen, even when they have a path.
		if (!TextUtils.isEmpty(product.path) && !service) {
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("code", product.path);
		} else {
			intent = new Intent(context, ProductDetailActivityNew.class);
			intent.putExtra("is_service", service);
			intent.putExtra("code", product.code);
		}
		context.startActivity(intent);
	}

	/**
	 * Adds one of the product to the cart; logged-out users get the login screen instead. A
	 * successful add is broadcast, which makes the category screen reload its cart count.
	 */
	protected void addToCart(CategoryRightProduct.Products product) {
		// Checked before login, so a sold-out tap never leads to the login screen.
		if (product.sold_out) {
			ToastUtils.showToastById(context, R.string.no_in_stock);
			return;
		}
		String token = ZaishenghuoApplication.instance.getToken();
		if (FormatUtils.isBlank(token)) {
			context.startActivity(new Intent(context, LoginAcitivty.class));
			return;
		}
		// Dismissed first thing in cartListener, whatever the reply says.
		loadingDialog.show(context);
		if (service) {
			requestQueue.add(LifeOrderRequests.addToCart(cartListener, token, product.code, "1", "1", lifeId, true, errorListener));
		} else {
			requestQueue.add(CartApi.addToCartSimple(cartListener, 1, token, product.code, 0, errorListener));
		}
	}

	/**
	 * Shared by both cart branches; an unparseable reply counts as a failure.
	 */
	private Response.Listener<String> cartListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			loadingDialog.dismissDialog();
			BaseResultJson result = JsonParser.parseBaseResult(response);
			if (result != null && result.success) {
				ToastUtils.showToastById(context, R.string.has_add_to_cart);
				AppNavigator.broadcastAddToCar(context);
			} else {
				ToastUtils.showToastById(context, R.string.error_operating);
			}
		}
	};
}
