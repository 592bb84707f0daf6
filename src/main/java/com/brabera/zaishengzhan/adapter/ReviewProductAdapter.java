/*
 * Binds ReviewProductItems entries into ReviewProductListItem rows: a product image, a name, and a
 * review button whose label follows review_degree. The button opens PublicationReviewActivity for
 * a result with request code 3000. It passes the degree, the item id and, in service mode, a
 * service marker. The review screen is started only when the context is ReviewListActivity or
 * ServiceReviewListActivity. Tapping the rest of the row opens either a web page or the native
 * product detail screen.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.PublicationReviewActivity;
import com.brabera.zaishengzhan.activity.ReviewListActivity;
import com.brabera.zaishengzhan.activity.ServiceReviewListActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ReviewProductListItem;
import com.brabera.zaishengzhan.data.json.ReviewProductItems;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReviewProductAdapter extends BaseListAdapter {
	/**
	 * Public, and read at tap time by both listeners, so setting it after binding changes where
	 * later taps lead.
	 */
	public boolean serviceMode = false;

	public ReviewProductAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	public ReviewProductAdapter(Context context, ArrayList<?> list,
			boolean serviceMode) {
		super(context, list);
		this.serviceMode = serviceMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewProductListItem view = null;
		if (convertView == null) {
			view = new ReviewProductListItem(context);
		} else {
			view = (ReviewProductListItem) convertView;
		}

		final ReviewProductItems reviewItem = (ReviewProductItems) list
				.get(position);
		ImageLoader.getInstance().displayImage(
				ApiConfig.resolveImageUrl(reviewItem.image, true), view.productDesImage,
				ImageOptions.getInstance().shoppingSmallOptions);
		view.productText.setText(reviewItem.name);
		// Degrees 0, 1 and 2 pick the button label; any other value keeps the text the recycled
		// row last had.
		if (reviewItem.review_degree == 0) {
			view.reviewButton.setText(getString(R.string.review_order));
		} else if (reviewItem.review_degree == 1) {
			view.reviewButton.setText(getString(R.string.review_supplement));
		} else if (reviewItem.review_degree == 2) {
			view.reviewButton.setText(getString(R.string.view_services));
		}
		view.reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						PublicationReviewActivity.class);
				i.putExtra("review_degree", reviewItem.review_degree);
				i.putExtra("orderId", reviewItem.item_id);
				if (serviceMode) {
					i.putExtra("serviceReview", "service_flag");
				}
				// Both hosts use request code 3000 so the result comes back to the hosting
				// activity. A context of any other type starts nothing.
				if (context instanceof ReviewListActivity) {
					((ReviewListActivity) context).startActivityForResult(i,
							3000);
				} else if (context instanceof ServiceReviewListActivity) {
					((ServiceReviewListActivity) context).startActivityForResult(
							i, 3000);
				}

			}
		});
		view.reviewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = null;
				// A non-empty path opens the web view only outside service mode; otherwise the
				// detail screen receives the sn as its code.
				if (!TextUtils.isEmpty(reviewItem.path) && !serviceMode) {
					i = new Intent(context, WebViewActivity.class);
					i.putExtra("code", reviewItem.path);
				} else {
					i = new Intent(context,
							ProductDetailActivityNew.class);
					i.putExtra("code", reviewItem.sn);
				}
				// is_service is added only when the host is ServiceReviewListActivity and
				// serviceMode is true; a ReviewListActivity host adds nothing.
				if (context instanceof ReviewListActivity) {

				} else if (context instanceof ServiceReviewListActivity) {
					if (serviceMode) {
						i.putExtra("is_service", true);
					}
				}
				context.startActivity(i);
			}
		});
		return view;
	}

}
