/*
 * Pages RecyclingJson items as full-width ImageViews of fixed height. A tap sends a tracking
 * request labelled by the hsBanner flag with the one-based position and categoryId, then opens the
 * item through AppNavigator.openByType. Each image starts as the default recycling placeholder. It
 * is then replaced by a bitmap returned at once or later delivered to a Handler.
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.MainRecyclingNew;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.ImageUtils;

import java.util.ArrayList;

public class RecyclingBannerAdapter extends PagerAdapter {
	private Context context;
	private RequestQueue requestQueue;
	private ArrayList<MainRecyclingNew.RecyclingJson> items;
	/**
	 * Read when a page is tapped, so changing it affects later taps on existing pages too.
	 */
	private boolean hsBanner=false;

	public void setHsBanner(boolean hsBanner) {
		this.hsBanner = hsBanner;
	}

	public RecyclingBannerAdapter(ArrayList<MainRecyclingNew.RecyclingJson> items,
			Context context, RequestQueue requestQueue) {
		this.items = items;
		this.context = context;
		this.requestQueue = requestQueue;
	}

	@SuppressLint("HandlerLeak")
	private ImageView createBannerView(
			final MainRecyclingNew.RecyclingJson banner, final int position) {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(225)));
		view.setClickable(true);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(hsBanner){
					// The position is sent one-based, so the first page reports 1.
					AppNavigator.requestWithTypeAndText("HS_BANNER",
							position + 1, banner.categoryId, requestQueue);
				}else {
					AppNavigator.requestWithTypeAndText("SHFW_BANNER",
							position + 1, banner.categoryId, requestQueue);
				}
				// Only item_type 3 opens with the item's url; every other type opens with
				// categoryId as the parameter.
				if(banner.item_type==3){
					AppNavigator.openByType(context, banner.item_type, banner.url);
					return;
				}
				AppNavigator.openByType(context, banner.item_type, banner.categoryId);
			}
		});
		String url = ApiConfig.resolveImageUrl(banner.imageUrl, true);
		// The placeholder is set before loading, so a page never shows empty while it waits for
		// the bitmap.
		view.setImageResource(R.drawable.default_img_main_recycling);
		Bitmap bitmap = ImageUtils.loadImage(context, "banner_url", url,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (null != msg && null != msg.obj)
							view.setImageBitmap((Bitmap) msg.obj);
					}
				});
		// A bitmap returned immediately is shown now. The Handler replaces the image again if a
		// bitmap arrives in msg.obj.
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are built fresh per page and removed in destroyItem; isViewFromObject relies on
		// the returned view being its own key.
		ImageView view = createBannerView(items.get(position), position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
