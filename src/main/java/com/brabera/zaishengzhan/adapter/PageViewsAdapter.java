/*
 * Pages through a fixed list of prepared views, and each page's key object is the view itself. A
 * page is added to the container when instantiated and removed when destroyed, so isViewFromObject
 * compares by identity. A null list gives zero pages.
 */
package com.brabera.zaishengzhan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageViewsAdapter extends PagerAdapter {
	private List<View> views;

	public PageViewsAdapter(List<View> views) {
		this.views = views;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
