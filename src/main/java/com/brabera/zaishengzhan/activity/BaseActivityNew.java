package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.views.LoadingPager;

/**
 * 支持 LoadingPager: the page is the title bar (or the view from createCustomView) over a
 * LoadingPager whose content comes from createContentView.
 */
public abstract class BaseActivityNew extends BaseActivity {

	/**加载界面*/
	public LoadingPager loadingPager;

	protected abstract View createContentView();

	/**
	 * A view returned here replaces the title bar.
	 */
	protected View createCustomView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is the page frame; calling setContentLayout afterwards would replace it.
		setContentView(R.layout.activity_base_new);
		// The title bar is looked up first because a custom view is inserted into its parent.
		initTitleBar();
		View customView = createCustomView();
		// Index 0 puts the custom view first in the title bar's parent, where the hidden title bar
		// sat.
		if (customView != null) {
			titleBar.setVisibility(View.GONE);
			((ViewGroup) titleBar.getParent()).addView(customView, 0);
		}
		// Whatever the pager starts through load() runs the subclass's loadData.
		loadingPager = new LoadingPager(this) {
			@Override
			public View createSuccessView() {
				return createContentView();
			}
			@Override
			public void load() {
				loadData();
			}
		};
		((ViewGroup) findViewById(R.id.flBaseContent)).addView(loadingPager);
		// The first load starts here; on success the pager calls createContentView.
		loadData();
	}

}
