/*
 * An abstract fragment whose view is a LoadingPager. The pager calls createContentView to build
 * the subclass's content when loading succeeds, and calls loadData when it loads. onCreateView
 * builds the pager once and starts the first load; on later calls it reuses a pager that is
 * already created, detaching it from its old parent instead of loading again.
 */
package com.brabera.zaishengzhan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.activity.BaseActivity;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.views.LoadingPager;

/**
 * 支持 LoadingPager
 *
 */
public abstract class PagerFragment extends BaseFragment {

	public BaseActivity activity;

	/** Bundle to hold any arguments for this fragment */
	public Bundle arguments;
	/**加载界面*/
	public LoadingPager loadingPager;
	

	@Override
	protected void showCache(boolean show) {
		
	}

	@Override
	protected abstract void loadData();
	
	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup container);
	
	protected int getPagerType() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) getActivity();
		arguments = getArguments();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		
		// A pager that is already created is detached so it can be returned again, and loadData is
		// not called on this path.
		if (loadingPager != null && loadingPager.isCreated()) {
			DebugLog.logDebug("-----BaseFragment-----", "onCreateView not null");
			UiUtils.removeFromParent(loadingPager);
			
		} else {
			// getPagerType returns 0 here, which builds the one-argument pager; a subclass
			// returning 1 gets the two-argument pager, and any other value builds no new pager.
			int pType = getPagerType();
			if (pType == 0) {
				loadingPager = new LoadingPager(activity) {
					@Override
					public View createSuccessView() {
						return createContentView(inflater, container);
					}
					@Override
					public void load() {
						loadData();
					}
				};
			} else if (pType == 1){
				loadingPager = new LoadingPager(activity, pType) {
					@Override
					public View createSuccessView() {
						return createContentView(inflater, container);
					}
					@Override
					public void load() {
						loadData();
					}
				};
			}
			// The first load starts right after the pager is built; createContentView runs only
			// later, once the pager reaches its success state.
			loadData();
		}
		DebugLog.logDebug("-----BaseFragment-----", "onCreateView");
		return loadingPager;
	}

}
