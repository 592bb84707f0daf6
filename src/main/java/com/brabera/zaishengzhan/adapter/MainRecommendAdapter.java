/*
 * Binds MainRecommendProduct entries from the inherited list into reused ProductItemNew rows and
 * sets up two tap targets on each row. The serviceMode flag changes both the buy-button text and
 * where a row tap leads. With the flag off, a product that has a non-empty path opens
 * WebViewActivity. Otherwise ProductDetailActivityNew receives the product code and the flag. Taps
 * on the buy area go to the inherited itemClickListener, together with the row's position and its
 * image view.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ProductItemNew;
import com.brabera.zaishengzhan.data.json.MainRecommendProduct;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainRecommendAdapter extends BaseListAdapter {
	/**
	 * Read on every bind and again inside the row listener at tap time, so a change affects rows
	 * bound or tapped afterwards.
	 */
	private boolean serviceMode = false;

	public MainRecommendAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	public void setServiceMode(boolean serviceMode) {
		this.serviceMode = serviceMode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each property below is set on both branches of its condition; a
		// reused row then carries nothing over from its previous product.
		ProductItemNew view = null;
		if (convertView == null) {
			view = new ProductItemNew(context);
		} else {
			view = (ProductItemNew) convertView;
		}
		final MainRecommendProduct product = (MainRecommendProduct) list.get(position);
		ImageLoader.getInstance().displayImage(product.image, view.image,
				ImageOptions.getInstance().marketProductOptions);
		if (product.sold_out) {
			view.saleOutIcon.setVisibility(View.VISIBLE);
			view.buyButton.setBackgroundResource(R.drawable.frame_radius_grey_full_22);
		} else {
			view.saleOutIcon.setVisibility(View.GONE);
			view.buyButton.setBackgroundResource(R.drawable.frame_radius_red_full_22);
		}
		if (serviceMode) {
			view.buyButton.setText(getString(R.string.category_go_buy_now));
		} else {
			view.buyButton.setText(getString(R.string.category_go_buy_shop));
		}
		// Captured as final so the anonymous listener can pass this row's image view along with
		// the position.
		final ImageView imageView = view.image;
		view.buyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onProductImageClick(position, imageView);
				}
			}
		});
		view.productTitle.setText(product.title);
		view.price.setText(product.price);
		// Applied on every bind, so the market price is struck through whether the row is new or
		// recycled.
		view.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		view.marketPrice.setText(product.market_price);
		view.sellCount.setText(getString(R.string.has_sale_count,product.sales));
		if (TextUtils.isEmpty(product.single_promotion_title)) {
			// INVISIBLE keeps the title's space in the layout, while the tag label below collapses
			// with GONE when empty.
			view.promotionTitle.setVisibility(View.INVISIBLE);
		}else {
			view.promotionTitle.setVisibility(View.VISIBLE);
			view.promotionTitle.setText(product.single_promotion_title);
		}

		if (TextUtils.isEmpty(product.tag)) {
			view.promotionalLabel.setVisibility(View.GONE);
		}
		else {
			view.promotionalLabel.setVisibility(View.VISIBLE);
			view.promotionalLabel.setText(product.tag);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The web path wins only outside service mode. Example: a non-empty path with
                // serviceMode false opens WebViewActivity; the same product with serviceMode true
                // opens ProductDetailActivityNew with is_service true and the product code.
                if(!TextUtils.isEmpty(product.path) && !serviceMode){
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("code", product.path);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, ProductDetailActivityNew.class);
                    intent.putExtra("is_service", serviceMode);
                    intent.putExtra("code", product.code);
                    context.startActivity(intent);
                }
			}
		});
		return view;
	}
}
