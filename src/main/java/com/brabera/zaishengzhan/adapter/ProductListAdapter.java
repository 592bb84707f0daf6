/*
 * Binds Product entries into ProductItem grid cells, using its own context and list. When the
 * parent is a CustomGridView4ScrollView that reports it is measuring, a recycled cell is returned
 * without rebinding. Each bind picks the title, toggles the promotion and VIP-price blocks, and
 * sets a promotion badge from the first two promotions. Any product tag of type 0 then overrides
 * that badge with the sale text. When isPause is true, a fixed drawable replaces the network
 * image.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.ProductItem;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Product> products;
	/**
	 * Only read in getView; while true, cells show a local drawable instead of starting an image
	 * load.
	 */
	private boolean isPause = false;

	public ProductListAdapter(Context context, ArrayList<Product> products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {

		return products.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id follows the slot, not the product, if the list
		// is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugLog.logDebug("ProductListAdapter", "getView position = " + position);
		ProductItem viewItem = null;
		if (convertView == null) {
			viewItem = new ProductItem(context);
		} else {
			// During the parent's measure pass the recycled cell is returned as is, skipping all
			// bind work below. A new cell (convertView null) is always bound.
			if (parent instanceof CustomGridView4ScrollView) {
				boolean onMesause = ((CustomGridView4ScrollView) parent)
						.getOnMesause();
				if (onMesause) {
					DebugLog.logDebug("ProductListAdapter", "return convertView");
					return convertView;
				}
			}
			viewItem = (ProductItem) convertView;
		}

		final Product p = products.get(position);

		if (isPause) {
			DebugLog.logDebug("ProductListAdapter", "getView isPause = " + isPause);
			viewItem.productImage.setImageResource(R.drawable.default_img_category);
		} else {
			DebugLog.logDebug("ProductListAdapter", "getView isPause = false");
			ImageLoader.getInstance().displayImage(p.image,
					viewItem.productImage,
					ImageOptions.getInstance().categoryOptions);
		}
        // short_title is preferred; the full title is shown only when short_title is blank.
        if (FormatUtils.isBlank(p.short_title)){
            viewItem.title.setText(p.title);
        }else{
            viewItem.title.setText(p.short_title);
        }
		if (FormatUtils.isBlank(p.single_promotion_title)) {
			viewItem.promotionTitle.setVisibility(View.GONE);
		} else {
			viewItem.promotionTitle.setText(p.single_promotion_title);
			viewItem.promotionTitle.setVisibility(View.VISIBLE);
		}
		// The VIP block is hidden for a sold-out product even when a VIP price exists.
		if (FormatUtils.isBlank(p.vip_price) || p.sold_out) {
			viewItem.vipContainer.setVisibility(View.GONE);
		} else {
			viewItem.vipContainer.setVisibility(View.VISIBLE);
			final ProductItem itemRef = viewItem;
			// The VIP price's top margin depends on the icon's measured height, which is only
			// known after layout. A one-shot listener therefore reads the height and removes
			// itself on its first callback. Example: an icon 40 px tall gives vipPrice a top
			// margin of 20 px.
			viewItem.vipIcon
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									itemRef.vipIcon.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									final int height = itemRef.vipIcon.getHeight();
									UiUtils.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemRef.vipPrice
													.getLayoutParams();
											layoutParams.topMargin = (int) (0.5f * height);
											itemRef.vipPrice
													.setLayoutParams(layoutParams);
										}
									});
								}
							});
			viewItem.vipPrice.setText(p.vip_price);
		}

		viewItem.price.setText(p.price);
		viewItem.marketPrice.setText(p.formatted_market_price);

		// Text size follows the first promotion's label: more than two characters uses 10sp,
		// otherwise 12sp. With two or more promotions, only the first two are compared; a matching
		// label is shown, and differing labels fall back to the generic activity string. An
		// exception anywhere in the block is caught and skips the remaining steps, including
		// making the badge visible.
		if (p.promotions != null && !p.promotions.isEmpty()) {
			try {
				if (p.promotions.get(0).type_text.toString().length() > 2) {
					viewItem.promotionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				} else {
					viewItem.promotionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				}
				if (p.promotions.size() > 1) {
					if (p.promotions.get(0).type_text
							.equals(p.promotions.get(1).type_text)) {
						viewItem.promotionStatus
								.setText(p.promotions.get(0).type_text);
					} else {
						viewItem.promotionStatus.setText(context
								.getString(R.string.activity));
					}
				} else {
					viewItem.promotionStatus.setText(p.promotions.get(0).type_text);
				}
				viewItem.promotionStatus.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		} else {
			viewItem.promotionStatus.setVisibility(View.GONE);
		}
		// Runs after the promotion block, so a tag of type 0 overrides the badge text chosen
		// above. It also shows the badge for a product with no promotions.
		if (p.tags != null) {
			for (final Product.ProductTag item : p.tags) {
				if (item.type == 0) {
					viewItem.promotionStatus.setText(context
							.getString(R.string.sale));
					viewItem.promotionStatus.setVisibility(View.VISIBLE);
				}
			}
		}

		return viewItem;
	}
}
