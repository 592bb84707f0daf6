package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * Banner pager over a list; subclasses build the pages. A tap previews the images when
 * previewEnabled is set, otherwise it goes to the banner click listener.
 */
public abstract class BannerCallbacks extends PagerAdapter {
	protected Context context;
	protected ArrayList<?> dataList;
	/**
	 * False by default, so taps go to the click listener.
	 */
	protected boolean previewEnabled = false;
	protected OnBannerClickListener itemClickListener;

	protected BannerCallbacks(Context context, ArrayList<?> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public void setBannerClickListener(OnBannerClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setShowBigImage(boolean showBigImage) {
		this.previewEnabled = showBigImage;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so a subclass's instantiateItem must return the view
		// it adds.
		return view == object;
	}

	public interface OnBannerClickListener {
		void onBannerClick(int index);
	}
}
