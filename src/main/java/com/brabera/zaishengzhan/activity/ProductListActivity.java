/*
 * Shows a paged product list for the category code given in the intent, with pull-to-refresh and
 * load-more. Every request goes through loadData using the current pageIndex. The shared
 * responseListener passes the body to handleProductList, which reads isRefresh to decide whether
 * to replace the list or append to it. onRefresh and onLoadMore set isRefresh and pageIndex before
 * calling loadData, so those two fields must be set before each request.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ProductListAdapter3;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.ProductsListJson;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class ProductListActivity extends BaseActivity implements SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {

	private ProductListAdapter3 adapter;
	private ArrayList<Product> products;
	private String categoryCode;

	/**
	 * True until a load-more happens, so the first response from onCreate replaces the list;
	 * handleProductList reads it to choose between replacing and appending.
	 */
	private boolean isRefresh = true;
	/**
	 * Zero-based page sent to the server; onRefresh resets it to 0 and onLoadMore bumps it before
	 * requesting, e.g. two load-mores after the first page request page 2.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.activity_listview, true);
		initViews();
		loadData();
	}

	private void initViews() {
		initTitleAndLoading();
		listView = (SuperListView) findViewById(R.id.slvListView);
		titleBar.setCenterTitle(getIntent().getStringExtra("title"));
		categoryCode = getIntent().getStringExtra("code");
		// Without a category code there is nothing to request, so the screen closes.
		if (FormatUtils.isBlank(categoryCode)) {
			finish();
		} else {
			products = new ArrayList<Product>();
			adapter = new ProductListAdapter3(this, products);
			listView = (SuperListView) findViewById(R.id.slvListView);
			listView.setAdapter(adapter);
			// Load-more starts off and is turned back on through resetLoadMoreFlag when a refresh
			// response arrives in handleProductList.
			listView.disableLoadMore();
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnRefreshListener(this);
			listView.setOnLoadMoreListener(this);
		}
	}

	@Override
	protected void loadData() {
		progressDialog.show(this);
		requestQueue.add(ApiRequestFactory.newProductsRequest(responseListener,
				ZaishenghuoApplication.instance.getToken(), categoryCode,
				String.valueOf(pageIndex), errorListener));
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		public void handleResponse(String response) {
			progressDialog.dismissDialog();
			listView.refreshComplete();
			listView.loadMoreComplete();

			handleProductList(response);
		}

		@Override
		public void onResponse(String response) {
			handleResponse(response);
		}

	};

	private void handleProductList(String response) {
		if (FormatUtils.isBlank(response)) {
			ToastUtils.showToastById(ProductListActivity.this, R.string.net_error);
			loadingFailView.show();
		} else {
			ProductsListJson productsListJson = JsonParser.parseProductsList(response);
			// An unparseable body returns early, leaving the list, the loading view and the fail
			// view as they were.
			if (productsListJson == null) {
				ToastUtils.showToastById(ProductListActivity.this, R.string.error_operating);
				return;
			}

			// The empty hint shows only when a refresh yields nothing; an empty load-more page
			// keeps the current items visible.
			if (isRefresh && productsListJson.obj.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setEmptyText(R.string.empty_category);

			} else {
				emptyView.setVisibility(View.GONE);
			}

			// A refresh replaces the items and allows paging again; an empty later page marks the
			// end, so load-more is turned off.
			if (isRefresh) {
				products.clear();
				listView.resetLoadMoreFlag();
			} else if (productsListJson.obj.isEmpty()) {
				// no more data
				listView.disableLoadMore();
			}
			products.addAll(productsListJson.obj);
			adapter.notifyDataSetChanged();
		}

		// 请求网络完毕
		listView.refreshComplete();
		loadingFailView.hide();
		loadingView.hide();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex = 0;
		progressDialog.show(this);
		loadData();

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		pageIndex++;
		loadData();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are one position ahead of products, so position 1 opens products.get(0). Items
			// without a path open native details by code; otherwise the path goes to the web view
			// under the same "code" key.
			if(TextUtils.isEmpty(products.get(position - 1).path)){
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivityNew.class);
				intent.putExtra("code", products.get(position - 1).code);
				startActivity(intent);
			}else {
				Intent intent = new Intent(ProductListActivity.this,
						WebViewActivity.class);
				intent.putExtra("code", products.get(position - 1).path);
				startActivity(intent);
			}
			
		}
	};
}
