/*
 * Feeds a market list whose row 0 is a header built from MainMarketJson, and whose other rows show
 * the items of the inherited list, shifted down by one. The header holds a banner carousel, an
 * entry and special-offer section and an activity-ad grid. Every row is the same
 * MainMarketProductItem, so getView turns its header, label and product parts on or off for each
 * position. setMarketData and setRefreshing share state with getView: the header is built only
 * into an empty container, and only the refresh flag empties it. New header data therefore appears
 * only after setRefreshing(true) and a redraw of row 0. The request queue goes to every
 * AppNavigator call that reports a tap.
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
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.MainMarketProductItem;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.MainMarketJson;
import com.brabera.zaishengzhan.data.json.MainRecommendProduct;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.views.FourGridView;
import com.brabera.zaishengzhan.views.MarketSectionView;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MarketAdapter extends BaseListAdapter {

	/**
	 * Only passed on to AppNavigator and the section views so taps can be reported; it stays null
	 * until setRequestQueue is called.
	 */
	private RequestQueue marketRequestQueue;
	/**
	 * One-shot flag: the next bind of row 0 clears it and discards the header built before.
	 */
	private boolean isRefreshing = false;

	private MainMarketJson marketData;
	/**
	 * Decoded once here, so each label row recolours the same white arrow instead of decoding the
	 * resource on every bind.
	 */
	private Bitmap rightArrowBitmap;

	public MarketAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		rightArrowBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_white_right);
	}

	@Override
	public void setRequestQueue(RequestQueue requestQueue) {
		this.marketRequestQueue = requestQueue;
	}

	public void setMarketData(MainMarketJson marketData) {
		this.marketData = marketData;
	}

	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}

	@Override
	public int getCount() {
		// One extra row for the header: a null list still gives a count of 1, and a list of 10
		// products gives 11.
		if (list == null) {
			return 1;
		} else {
			return list.size() + 1;
		}
	}

	private View createBannerView() {
		// Returns null when there are no banners; getView only calls this after the same check, so
		// a null view is never added.
		if (marketData.obj != null && marketData.obj.banners != null) {
			BannerView view = new BannerView(context);
			view.setPagerHeight(DeviceUtils.scaleWidth(225));
			ArrayList<String> dataList = new ArrayList<String>();
			for (Banner banner : marketData.obj.banners) {
				dataList.add(banner.getImage());
			}
			view.setData(dataList);
			view.startAutoPlay();
			view.setBannerClickCallBack(new BannerCallbacks.OnBannerClickListener() {

				@Override
				public void onBannerClick(int index) {
					// The tap is first reported by its index as a string (the third banner sends
					// "2"), then the banner at that same index is opened.
					AppNavigator.requestByCode(index + "", marketRequestQueue);

					AppNavigator.openBanner(context,
							marketData.obj.banners.get(index));
				}
			});
			return view;
		}
		return null;
	}

	/**
	 * Always returns a MarketSectionView, even when obj is null. Entry icons and special offers
	 * are bound into the same view when present; with neither it stays empty.
	 */
	private View createEntryView() {
		MarketSectionView layout = null;
		if (marketData.obj != null && marketData.obj.entry_icons != null) {
			layout = new MarketSectionView(context);
			layout.bindCategories(marketData.obj.entry_icons, marketRequestQueue);
		}
		if (marketData.obj != null && marketData.obj.special_offers != null) {
			if (layout == null) {
				layout = new MarketSectionView(context);
			}
			layout.bindSpecial(marketData.obj.special_offers, marketRequestQueue);
		}
		if (layout == null) {
			layout = new MarketSectionView(context);
		}
		return layout;
	}

	/**
	 * Like createEntryView, this never returns null; the grid is bound only when activity_ads
	 * exists.
	 */
	private View createActivityAdsView() {
		FourGridView layout = null;
		if (marketData.obj != null && marketData.obj.activity_ads != null) {
			layout = new FourGridView(context);
			layout.bindGrids(marketData.obj.activity_ads, marketRequestQueue);
		}
		if (layout == null) {
			layout = new FourGridView(context);
		}
		return layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugLog.logDebug("MarketAdapterNew", "position = " + position);
		MainMarketProductItem itemView;
		// All rows share one view type, so a recycled view may come back as the header or as a
		// product, and each part's visibility is reset below.
		if (convertView == null) {
			itemView = new MainMarketProductItem(context);
		} else {
			itemView = (MainMarketProductItem) convertView;
		}

		if (position == 0) {
			itemView.marketRecommendsLayout.setVisibility(View.VISIBLE);
			// Clearing the container here makes the empty-container check below rebuild the header
			// from the current marketData.
			if (isRefreshing) {
				DebugLog.logDebug("MarketAdapterNew", "isRefres = "
						+ isRefreshing);
				isRefreshing = false;
				itemView.marketRecommendsLayout.removeAllViews();
			}

			itemView.labelContainer.setVisibility(View.GONE);
			itemView.labelLine.setVisibility(View.GONE);
			itemView.productItem.setVisibility(View.GONE);

			// Header children survive recycling, so the header is built only into an empty
			// container; without this check each bind of row 0 would stack another banner and
			// section.
			if (itemView.marketRecommendsLayout.getChildCount() == 0
					&& marketData != null) {
				if (marketData.obj != null && marketData.obj.banners != null) {
					itemView.marketRecommendsLayout.addView(createBannerView());
				}
				// The entry section is added even when obj is null, as an empty view.
				itemView.marketRecommendsLayout.addView(createEntryView());
				if (marketData.obj != null
						&& marketData.obj.activity_ads != null) {
					itemView.marketRecommendsLayout
							.addView(createActivityAdsView());
				}
			}

		} else {
			itemView.marketRecommendsLayout.setVisibility(View.GONE);

			// Row n shows list item n-1 because row 0 is the header.
			final MainRecommendProduct product = (MainRecommendProduct) list
					.get(position - 1);
			// A non-null linkMore makes this a section title row with a "more" link instead of a
			// product card.
			if (product.linkMore != null) {
				itemView.labelContainer.setVisibility(View.VISIBLE);
				itemView.labelLine.setVisibility(View.VISIBLE);
				itemView.productItem.setVisibility(View.GONE);

				itemView.labelText.setTextColor(FormatUtils.parseColor(
						product.linkMore.title_color));
				itemView.labelText.setText(product.linkMore.title);
				itemView.labelMore
						.setTextColor(FormatUtils.parseColor(
								product.linkMore.link_color));
				itemView.labelMore.setText(product.linkMore.link_name);

				// The shared white arrow is passed to ImageUtils.replaceColor with Color.WHITE and
				// the parsed link_color, so the arrow takes the link text's colour.
				itemView.arrowImage.setImageBitmap(ImageUtils
						.replaceColor(
								rightArrowBitmap,
								Color.WHITE,
								FormatUtils
										.parseColor(
												product.linkMore.link_color)));

				ImageLoader.getInstance().displayImage(
						product.linkMore.image, itemView.labelBackground);

				itemView.labelContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap is reported with tagID and item_param, then the target is opened
						// by item_type, using the label's title.
						AppNavigator.requestByPair(product.linkMore.tagID + "",
								product.linkMore.item_param, marketRequestQueue);
						AppNavigator.openByTypeWithTitle(context,
								product.linkMore.item_type,
								product.linkMore.item_param,
								product.linkMore.title);
					}
				});
			} else {
				itemView.labelContainer.setVisibility(View.GONE);
				itemView.labelLine.setVisibility(View.GONE);
				itemView.productItem.setVisibility(View.VISIBLE);

				itemView.productItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppNavigator.requestByCode(product.tagID + "",
								marketRequestQueue);

						// Opens the web view with the product path under the "code" extra.
						Intent intent = new Intent(context,
								WebViewActivity.class);
						intent.putExtra("code", product.path);
						context.startActivity(intent);

					}
				});

				ImageLoader.getInstance()
						.displayImage(
								product.image,
								itemView.productItem.image,
								ImageOptions.getInstance().marketProductOptions);

				// Captured for the buy listener so it is handed the image view this row holds now.
				final ImageView productImage = itemView.productItem.image;

				// Sold-out products show the badge and a grey buy button. The else branch resets
				// both, because the row may be recycled from a sold-out product.
				if (product.sold_out) {
					itemView.productItem.saleOutIcon.setVisibility(View.VISIBLE);
					itemView.productItem.buyButton
							.setBackgroundResource(R.drawable.frame_radius_grey_full_22);
				} else {
					itemView.productItem.saleOutIcon.setVisibility(View.GONE);
					itemView.productItem.buyButton
							.setBackgroundResource(R.drawable.frame_radius_red_full_22);
				}
				itemView.productItem.buyLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Without an item click listener the buy tap does nothing, not
								// even the report; position - 1 is again the index into the list.
								if (itemClickListener != null) {
									AppNavigator.requestByPair(
											product.tagID + "", product.code,
											marketRequestQueue);
									itemClickListener
											.onProductImageClick(position - 1, productImage);
								}
							}
						});

				itemView.productItem.productTitle.setText(product.title);
				itemView.productItem.price.setText(product.price);
				itemView.productItem.sellCount.setText(getString(
						R.string.has_sale_count, product.sales));

				if (TextUtils.isEmpty(product.single_promotion_title)) {
					// INVISIBLE keeps the promotion title's space, whereas an empty tag below uses
					// GONE and frees the space.
					itemView.productItem.promotionTitle.setVisibility(View.INVISIBLE);
				} else {
					itemView.productItem.promotionTitle.setVisibility(View.VISIBLE);
					itemView.productItem.promotionTitle
							.setText(product.single_promotion_title);
				}
				if (TextUtils.isEmpty(product.tag)) {
					itemView.productItem.promotionalLabel.setVisibility(View.GONE);
				} else {
					itemView.productItem.promotionalLabel.setVisibility(View.VISIBLE);
					itemView.productItem.promotionalLabel.setText(product.tag);
				}

			}

			// Rows run from 1 to list.size(), so this is the last item. With 5 items the
			// back-to-top button shows only on row 5, whether that row is a label or a product.
			if (position == list.size()) {
				itemView.backTopButton.setVisibility(View.VISIBLE);
				// The click casts parent to SuperListView, so the adapter must be attached to one.
				// It jumps back to the header row and hides the scroll-to-top view.
				itemView.backTopButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((SuperListView) parent).setSelection(0);
						((SuperListView) parent).hideScrollTopView();
					}
				});
			} else {
				itemView.backTopButton.setVisibility(View.GONE);
			}
		}
		return itemView;
	}
}
