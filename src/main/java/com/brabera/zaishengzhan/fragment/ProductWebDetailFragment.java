/*
 * Shows a product's detail web page in a bridge web view. The page named by the "code" argument
 * loads as soon as the view is built. Every link the page follows goes to the app's navigator and
 * not to the web view.
 */
package com.brabera.zaishengzhan.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class ProductWebDetailFragment extends PagerFragment {
	private BridgeWebView webView;

	private void loadContent() {
		String productCode = arguments.getString("code");
		// Without a code no page is loaded and the pager shows its error state.
		if (TextUtils.isEmpty(productCode)) {
			loadingPager.setState(LoadingPager.LoadingState.ERROR);
			return;
		}
		webView.loadUrl(ApiConfig
				.resolveShopUrl("product/detail.do")
				+ "?code=" + productCode);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps the web view on its page; only non-empty URLs
				// are passed on.
				if (url != null && !"".equals(url)) {
					AppNavigator.handleUrlLoading(activity, webView, url, -1,
							requestQueue);
				}
				return true;
			}
		});
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(
				R.layout.fragment_product_web_detail, container, false);
		webView = (BridgeWebView) rootView.findViewById(R.id.webContent);
		webView.setClickable(false);
		webView.setOnTouchListener(null);
		webView.setFocusable(false);
		loadContent();
		return rootView;
	}

	@Override
	protected void loadData() {
		// No data request is made here; the content loads inside the web view.
		loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
	}

	@Override
	public void onDestroy() {
		// Null when the content view was never created.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
