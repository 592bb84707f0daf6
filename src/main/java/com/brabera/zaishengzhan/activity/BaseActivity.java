package com.brabera.zaishengzhan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.EmptyView;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.LoadingView;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Shared base for activities: request queue, waiting dialog, title bar, loading, fail and empty
 * views, a default error listener, and closing on the app-exit broadcast.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set only by initTitleBar; null until a subclass calls it.
	 */
	protected TitleBar titleBar;

	protected RequestQueue requestQueue;

	/** Public: AppNavigator and ApiResponseHandler dismiss it. */
	public WaitingDialog progressDialog;

	/**
	 * Set only by initTitleAndLoading and null otherwise, which is why errorListener checks each
	 * one.
	 */
	protected LoadingView loadingView;
	protected LoadingFailView loadingFailView;
	protected EmptyView emptyView;

	/**
	 * Not assigned here; subclasses set them, and they stay null if they don't.
	 */
	protected DragRefreshScrollView refreshScrollView;
	protected SuperListView listView;

	/** Floating phone-shopping button; only set by setContentLayout(layout, true). */
	protected ImageButton floatButton;

	/** 请求失败时 错误监听器        */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Every request that falls back to this listener ends with the dialog closed, any
			// refresh finished and the loading view swapped for the fail view.
			progressDialog.dismissDialog();
			ToastUtils.showToast(BaseActivity.this, getString(R.string.error_operating));
			if (refreshScrollView != null)
				refreshScrollView.finishRefresh();
			if (loadingView != null)
				loadingView.hide();
			if (loadingFailView != null)
				loadingFailView.show();
		}
	};

	/** Sent by AppNavigator.exitApp: every open activity closes. */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Subclasses override this to load their data; BaseActivityNew's pager calls it too. Empty by
	 * default.
	 */
	protected void loadData() {
	}

	/**
	 * Sets the layout; with withFloatButton true a hidden floating phone-shopping button is laid over
	 * it (subclasses show it and set its click with setPhoneShoppingListener).
	 */
	protected void setContentLayout(int layoutResID, boolean withFloatButton) {
		setContentView(layoutResID);
		if (withFloatButton) {
			// Inflated against the content frame so its layout params resolve, but not attached
			// (false), because addContentView adds it on top of the layout with those params.
			floatButton = (ImageButton) getLayoutInflater().inflate(R.layout.float_phone_shopping,
					(ViewGroup) findViewById(android.R.id.content), false);
			addContentView(floatButton, floatButton.getLayoutParams());
		}
	}

	protected void setPhoneShoppingListener(View.OnClickListener listener) {
		// floatButton is null unless setContentLayout was called with true.
		floatButton.setOnClickListener(listener);
	}

	protected void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
	}

	protected void initTitleAndLoading() {
		initTitleBar();
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingFailView = (LoadingFailView) findViewById(R.id.loadingFailView);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
	}

	public boolean isLoggedIn() {
		// A blank token counts as logged out.
		return !FormatUtils.isBlank(getToken());
	}

	protected String getToken() {
		return ZaishenghuoApplication.instance.getToken();
	}

	/** Runs the listener at once when logged in; otherwise opens login with request code 1. */
	protected void requireLogin(OnLoginSuccessListener listener) {
		// When logged out, the listener is not called here; the login result comes back to
		// onActivityResult with request code 1.
		if (isLoggedIn())
			listener.onLoginSuccess();
		else
			startActivityForResult(new Intent(this, LoginAcitivty.class), 1);
	}

	protected int colorOf(int colorRes) {
		return getResources().getColor(colorRes);
	}

	protected String getRequestTag() {
		// The simple class name, for example "SettingActivity".
		return getClass().getSimpleName();
	}

	protected void showKeyboard(EditText editText) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
	}

	protected void hideKeyboard() {
		// With nothing focused there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/** The map and value are not sent; only the event id is counted. */
	protected void trackEvent(Context context, String eventId, HashMap<String, String> map, long value) {
		MobclickAgent.onEvent(context, eventId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = ZaishenghuoApplication.getInstance().getRequestQueue();
		progressDialog = new WaitingDialog(this);
		// Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
		// registered throws.
		registerReceiver(exitReceiver, new IntentFilter("com.brabera.zaishengzhan.exit_app"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	public interface OnLoginSuccessListener {
		void onLoginSuccess();
	}

}
