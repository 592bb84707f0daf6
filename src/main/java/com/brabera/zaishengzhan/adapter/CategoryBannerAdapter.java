/*
 * Pages Banner images for a category screen, each sized to the full screen width and loaded
 * through Universal Image Loader. A tap first sends a tracking request whose label depends on
 * buildingBanner or on the category string. It then logs the banner's item type and url key and
 * opens the target through AppNavigator.openByType.
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoryBannerAdapter extends PagerAdapter {
	private Context context;
	private RequestQueue requestQueue;
	private ArrayList<Banner> banners;
	/**
	 * Checked first in onClick, so when true it takes priority over any category value.
	 */
	private boolean buildingBanner=false;
	private String category;

	public void setCategory(String category) {
		this.category = category;
	}

	public CategoryBannerAdapter(ArrayList<Banner> banners, Context context,
			RequestQueue requestQueue) {
		this.banners = banners;
		this.context = context;
		this.requestQueue = requestQueue;
	}

	@SuppressLint("HandlerLeak")
	private ImageView createBannerView(final Banner banner, final int position) {
		ImageView view = new ImageView(context);
		// Height is screen width divided by 2.38 and truncated; for example a width of 1080 gives
		// 453.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				DeviceUtils.getScreenWidth() * 1, (int) (DeviceUtils
						.getScreenWidth() / 2.38));
		view.setClickable(true);
		view.setLayoutParams(params);

		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Only categories "8" and "9" send a tracking request when buildingBanner is
				 // false. Every tap still reaches openByType below.
				 if (buildingBanner) {
					AppNavigator.requestWithTypeAndText(
							"BLD_BANNER", position + 1,
							banner.getCode(), requestQueue);
				} else if("8".equals(category)){
					AppNavigator.requestWithTypeAndText(
							"JDQX_BANNER", position + 1,
							banner.getCode(), requestQueue);
				}else if("9".equals(category)){
					AppNavigator.requestWithTypeAndText(
							"MD_BANNER", position + 1,
							banner.getCode(), requestQueue);
				}
				DebugLog.logDebug("---code---",
						banner.getItem_type() + "----url-----"
								+ banner.getUrl_key());
				AppNavigator.openByType(context, banner.getItem_type(),
						banner.getUrl_key());
			}
		});

		// Loading is asynchronous, so the view is returned before its image arrives.
		ImageLoader.getInstance().displayImage(
				ApiConfig.resolveImageUrl(banner.getImage(), true), view,
				ImageOptions.getInstance().marketOptions);
		return view;
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return banners != null ? banners.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page gets a new view; destroyItem removes it and isViewFromObject compares by
		// identity.
		ImageView view = createBannerView(banners.get(position), position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
