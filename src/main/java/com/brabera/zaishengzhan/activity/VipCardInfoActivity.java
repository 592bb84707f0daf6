/*
 * Lists the detail entries of one VIP card, chosen by the "id" intent extra, in pages through a
 * SuperListView. Pull-to-refresh sets page to 1 and refreshing to true, so the next response
 * replaces the list. Load-more increments page and clears refreshing, so the response is appended.
 * Each response also passes the card summary and its rule URL to the adapter, and enables or
 * disables further loading from hasMorePage.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.VipCardListAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.VIPCardInfos;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class VipCardInfoActivity extends BaseActivity implements SuperListView.OnLoadMoreListener,
		SuperListView.OnRefreshListener {
	private SuperListView cardDetailListView;
	private VipCardListAdapter adapter;
	private ArrayList<VIPCardInfos.VipCardInfo> vipCardList;
	private VIPCardInfos vipCardInfos;
	/**
	 * Card id from the intent; zero or negative closes the screen in onCreate.
	 */
	private int cardId = 0;
	/**
	 * One-based page number read by loadData at request time.
	 */
	private int page = 1;
	/**
	 * True when the next response should replace the list rather than extend it.
	 */
	private boolean refreshing = true;

	private void initViews() {
		initTitleBar();
		String title = getIntent().getStringExtra("name");
		titleBar.setCenterTitle(title);
		cardDetailListView = (SuperListView) findViewById(R.id.slvListView);
		vipCardList = new ArrayList<VIPCardInfos.VipCardInfo>();
		adapter = new VipCardListAdapter(this, vipCardList);
		cardDetailListView.setAdapter(adapter);
		cardDetailListView.setOnLoadMoreListener(this);
		cardDetailListView.setOnRefreshListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		requestQueue.add(ApiRequests.getVipCardItemDetails(responseListener,
				getToken(), page, cardId, errorListener));
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		public void onResponse(String response) {
			progressDialog.dismiss();
			// Both loading indicators are reset on every response, so neither stays stuck
			// whichever action started the request.
			cardDetailListView.loadMoreComplete();
			cardDetailListView.refreshComplete();
			if (FormatUtils.isBlank(response))
				ToastUtils.showToastById(VipCardInfoActivity.this,
						R.string.error_operating);
			else {
				vipCardInfos = JsonParser.parseAs(response, VIPCardInfos.class);
				if (vipCardInfos != null) {
					if (vipCardInfos.success) {
						if (vipCardInfos.obj != null) {
							// When no page follows, load-more is disabled; otherwise its flag is
							// reset so the next scroll can trigger it.
							if (!vipCardInfos.obj.hasMorePage) {
								cardDetailListView.disableLoadMore();
							} else {
								cardDetailListView.resetLoadMoreFlag();
							}
							if (refreshing) {
								vipCardList.clear();
							}
							if (vipCardInfos.obj.vipCardDetails != null
									&& !vipCardInfos.obj.vipCardDetails
											.isEmpty()) {
								vipCardList
										.addAll(vipCardInfos.obj.vipCardDetails);
							}
							if (vipCardInfos.obj.vipCard != null) {
								adapter.setVipCard(vipCardInfos.obj.vipCard);
							}
							if (vipCardInfos.obj.vipcardRuleUrl != null) {
								adapter.setTermsUrl(vipCardInfos.obj.vipcardRuleUrl);
							}
						}
					} else {
						ToastUtils.showToast(VipCardInfoActivity.this,
								vipCardInfos.msg);
					}
				} else {
					ToastUtils.showToastById(VipCardInfoActivity.this,
							R.string.error_operating);
				}
				// The adapter is notified for every non-blank response, even after a failure
				// message.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		cardId = getIntent().getIntExtra("id", 0);
		// Without a valid id there is nothing to request, so the screen closes.
		if (cardId <= 0) {
			finish();
		} else {
			initViews();
			refreshing = true;
			loadData();
		}
	}

	@Override
	public void onRefresh() {
		refreshing = true;
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		refreshing = false;
		++page;
		loadData();

	}

}
