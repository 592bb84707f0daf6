/*
 * Lists the user's coupons by status, with pull-to-refresh and paging. The radio group sets
 * statusFilter. Refresh, load-more and filter changes each set pageNo and refreshing, and then
 * loadData sends one request. responseListener replaces or appends rows depending on refreshing,
 * enables or disables load-more, picks the adapter's detail mode and updates the three tab counts.
 * Tapping a usable coupon opens its shop page for a result. A 401 error logs out and opens login,
 * and a successful login reloads the list.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.CouponSelectAdapter;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.data.json.CouponsNews;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class CouponsListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SuperListView.OnLoadMoreListener,
		SuperListView.OnRefreshListener {
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<Coupon> coupons;
	/**
	 * Status code sent with the request. "1001" is the usable tab, "1003" used and "1004" expired,
	 * as set in onCheckedChanged.
	 */
	private String statusFilter = "1001";

	private Button greenBeansButton;
	private RadioGroup filterGroup;
	private RadioButton canUseRadio, hasUseRadio, expiredRadio;
	private SuperListView couponList;

	private CouponSelectAdapter adapter;
	/**
	 * Page numbers start at 1. While refreshing is true, the next response replaces the list
	 * instead of appending to it.
	 */
	private int pageNo = 1;
	private boolean refreshing = true;

	private CouponsNews couponsNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		initViews();
		loadData();
	}

	private void initViews() {
		initTitleAndLoading();

		filterGroup = (RadioGroup) findViewById(R.id.rgRadioGroup);
		canUseRadio = (RadioButton) findViewById(R.id.rbtnCanUse);
		hasUseRadio = (RadioButton) findViewById(R.id.rbtnHasUse);
		expiredRadio = (RadioButton) findViewById(R.id.rbtnCannttUse);
		greenBeansButton = (Button) findViewById(R.id.btnGoGreen);

		// The tab is checked before the listener is attached at 252, so this does not fire
		// onCheckedChanged and send a second load besides the one in onCreate.
		canUseRadio.setChecked(true);
		couponList = (SuperListView) findViewById(R.id.lvCoupons);
		filterGroup.setOnCheckedChangeListener(this);
		coupons = new ArrayList<Coupon>();
		adapter = new CouponSelectAdapter(this, coupons);
		couponList.setAdapter(adapter);
		couponList.setOnRefreshListener(this);
		couponList.setOnLoadMoreListener(this);

		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of coupon indices, so position 1 is coupons[0].
				// Only coupons with status "1001" open. Request code 0 sends an OK result to the
				// else branch of onActivityResult.
				if (("1001").equals(coupons.get(position - 1).status)) {
					Intent intent = new Intent(CouponsListActivity.this, WebViewActivity.class);
					intent.putExtra(
							"code",
							ApiConfig.shopRootUrl + coupons.get(position - 1).path
									+ "?couponCode=" + coupons.get(position - 1).couponCode);
					intent.putExtra("title", getString(R.string.coupons));
					startActivityForResult(intent, 0);
				}
			}
		});

		loadingFailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();

			}
		});

		greenBeansButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponsListActivity.this, WebViewActivity.class);

				// The points page address gets auth parameters appended before it is opened.
				intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig.shopRootUrl
						+ "member/point/index.do?"));
				intent.putExtra("title", getString(R.string.green_beans));
				intent.putExtra("isGreen", true);
				startActivity(intent);
			}
		});
	}

	private void updateCounts() {
		canUseRadio.setText(getString(R.string.can_use_coupons2, couponsNews.obj.usable_quantity));
		hasUseRadio.setText(getString(R.string.has_use_coupons, couponsNews.obj.used_quantity));
		expiredRadio.setText(getString(R.string.has_expired, couponsNews.obj.expire_quantity));
	}

	@Override
	protected void loadData() {
		// Sends one request for the current statusFilter and pageNo. The progress dialog is
		// dismissed in responseListener.
		progressDialog.show(CouponsListActivity.this);
		requestQueue.add(ApiRequests.getCoupons(responseListener, getToken(), statusFilter,
				String.valueOf(pageNo), errorListener));
	}

	@Override
	public void onRefresh() {
		refreshing = true;
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		refreshing = false;
		// The page number moves forward before the request, and the response is appended to the
		// rows already shown.
		pageNo++;
		loadData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login started on a 401 error, so the list reloads. Any other OK
		// result, such as a coupon page, passes RESULT_OK back to the caller and closes this
		// screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				loadData();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new filter always starts again at page 1 and replaces the list.
		pageNo = 1;
		refreshing = true;
		switch (checkedId) {
		case R.id.rbtnCanUse:
			statusFilter = "1001";
			break;
		case R.id.rbtnCannttUse:
			statusFilter = "1004";
			break;
		case R.id.rbtnHasUse:
			statusFilter = "1003";
			break;
		default:
			break;
		}
		loadData();
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Both the refresh and the load-more indicators are cleared, whichever one started the
			// request.
			progressDialog.dismissDialog();
			couponList.refreshComplete();
			couponList.loadMoreComplete();
			if (FormatUtils.isBlank(response)) {
				loadingFailView.show();
				ToastUtils.showToastById(CouponsListActivity.this, R.string.net_error);
			} else {
				couponsNews = JsonParser.parseAs(response, CouponsNews.class);
				if (couponsNews != null && couponsNews.success) {
					loadingFailView.hide();
					if (refreshing) {
						coupons.clear();
						couponList.enableLoadMore();
					}
					// A page with fewer than 10 coupons is treated as the last one. For example, 7
					// items disable load more, while exactly 10 leave it enabled.
					if (couponsNews.obj.coupons.size() < 10 || couponsNews.obj.coupons.isEmpty()) {
						couponList.disableLoadMore();
					}
					coupons.addAll(couponsNews.obj.coupons);
					// The emptiness check runs on the combined list after appending, so an empty
					// later page still shows the earlier rows.
					if (coupons.isEmpty()) {
						emptyView.showEmptyType(7);
						adapter.notifyDataSetChanged();
					} else {
						emptyView.hide();
						// Detail mode is on only for the usable filter.
						if (statusFilter.equals("1001")) {
							adapter.setDetailMode(true);
						} else {
							adapter.setDetailMode(false);
						}
						adapter.notifyDataSetChanged();
					}
					updateCounts();
				} else if (couponsNews != null && couponsNews.errorCode == 401) {
					ZaishenghuoApplication.instance.logout();
					ToastUtils.showToast(CouponsListActivity.this, couponsNews.msg);
					Intent intent = new Intent(CouponsListActivity.this, LoginAcitivty.class);
					startActivityForResult(intent, 1);
				}
			}
		}
	};

}
