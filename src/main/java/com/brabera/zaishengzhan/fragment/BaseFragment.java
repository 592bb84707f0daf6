/*
 * An abstract support-library fragment that gives subclasses a context, the application's Volley
 * queue, a waiting dialog, a title bar, loading, fail and empty views, paging defaults and a
 * shared error listener. onCreate sets the context, queue and dialog, so they exist only after it
 * runs. initViews or initLoadingViews must then be called with the root view before the error
 * listener or reload can use those views. On error, the listener dismisses the dialog, shows a
 * toast, ends the refresh and shows the fail view, then lets the subclass decide through showCache
 * whether cached market data is shown.
 */
package com.brabera.zaishengzhan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.EmptyView;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.LoadingView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	
	protected Context context;
	
	protected TitleBar titleBar;
	
	protected RequestQueue requestQueue;
	
	protected LoadingView loadingView;
	protected LoadingFailView loadingFailView;
	protected EmptyView emptyView;

	protected boolean isLoading = false;
	protected boolean isRefreshing = false;
	
	/**
	 * pageIndex starts at 1 and pageSize at 30 as defaults for subclasses; nothing in this class
	 * reads them.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 30;
	
	protected DragRefreshScrollView refreshScrollView;
	protected CustomGridView4ScrollView gridView;
	
	/** 请求失败时 错误监听器        */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// loadingDialog is created in onCreate, so this listener assumes the fragment was
			// created before any request fails.
			loadingDialog.dismissDialog();
			// getString throws when the fragment is detached; that exception, or any other one
			// from the toast, is dropped so the rest of the cleanup still runs.
			try {
				ToastUtils.showToast(getActivity(), getString(R.string.error_operating));
			} catch (Exception e) {

			}
			if (refreshScrollView != null) 
				refreshScrollView.finishRefresh();
			if (loadingFailView != null) 
				loadingFailView.show();
			if (loadingView != null) {
				// When a loading view exists, a non-blank "market_cache" preference shows the
				// cached content and hides the loading and empty views; a blank one calls
				// showCache(false).
				String marketCache = AppPreferences.getInstance(context).getString("market_cache");
				if (FormatUtils.isBlank(marketCache)) {
					showCache(false);
				} else {
					showCache(true);
					loadingView.hide();
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	};
	protected WaitingDialog loadingDialog;
	
	/**
	 * Empty by default; the reload callback registered in initLoadingViews calls it, so subclasses
	 * override it to start their request.
	 */
	protected void loadData() {
	}
	
	protected void initTitleBar(View view){
		titleBar = (TitleBar) view.findViewById(R.id.titlebar);
	}
	
	protected abstract void showCache(boolean show);
	
	protected void initLoadingViews(View view){
		loadingView = (LoadingView) view.findViewById(R.id.loadingView);
		loadingFailView = (LoadingFailView) view.findViewById(R.id.loadingFailView);
		emptyView = (EmptyView) view.findViewById(R.id.emptyView);
		// The root view must contain a loadingFailView, because the reload listener is set on it
		// without a null check.
		loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {

			@Override
			public void onReload() {
				loadData();
			}
		});
	}

	protected void initViews(View rootView) {
		titleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
		initLoadingViews(rootView);
	}

	protected boolean isLoggedIn() {
		// A blank token counts as logged out; ZaishenghuoApplication.instance must be non-null.
		return !FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken());
	}
	
	protected String getToken() {
		return ZaishenghuoApplication.instance.getToken();
	}
	
	/**
	 * Each step runs only when the subclass has set that view: the scroll view goes back to the
	 * top and the grid moves by one screen.
	 */
	public void stopRefresh() {
		if (refreshScrollView != null)
			refreshScrollView.smoothScrollToTop();
		if (gridView != null) 
			gridView.scrollOneScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The application's queue is fetched once; a queue that is already set is kept.
		if (requestQueue == null) 
			requestQueue = ZaishenghuoApplication.getInstance().getRequestQueue();
		loadingDialog = new WaitingDialog(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		//统计
		try {
			// The analytics pause call is guarded so a failure there cannot break the lifecycle;
			// onResume makes no matching call.
			MobclickAgent.onPause(getActivity());
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
