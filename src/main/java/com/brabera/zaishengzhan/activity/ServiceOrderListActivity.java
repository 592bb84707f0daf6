/*
 * Lists service orders page by page, with tabs that filter by status and pull-to-refresh and
 * load-more on the list. Every request goes through requestOrders and every response through
 * orderResponseListener. The response either replaces or appends rows, depending on the shared
 * refreshing flag and the pageNumber the caller set. When the intent carries task ids, the tabs
 * are hidden and the ids select which orders are fetched. Tapping a row opens the order detail,
 * and a returning RESULT_OK either refreshes the list or closes this screen.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ServiceOrderAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.data.json.ServiceOrder;
import com.brabera.zaishengzhan.data.json.ServiceOrdersListJsonNew;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class ServiceOrderListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {
	
	private ServiceOrderAdapter orderAdapter;
	private ArrayList<ServiceOrder> orders;
	
	private RadioGroup orderTabGroup;
	
	/**
	 * True when the next response should replace the rows (refresh or tab switch), false when it
	 * should append them (load more). It starts false, which fits the first load because the list
	 * is empty then.
	 */
	private boolean refreshing;
	/**
	 * One-based page requested next; it is reset to 1 on refresh and tab change and incremented on
	 * load more.
	 */
	private int pageNumber = 1;
	/**
	 * 0 means all orders; 1 to 3 come from the tab mapping in onCheckedChanged and are sent as the
	 * status filter.
	 */
	private int currentStatus = 0;
	
	/**
	 * Non-null only when the intent supplies a task-id array; status 0 then requests only those
	 * orders.
	 */
	private String[] taskIds;
	
	private Response.Listener<String> orderResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Both the refresh and the load-more indicators are stopped, whichever one started the
			// request.
			progressDialog.dismissDialog();
			listView.refreshComplete();
			listView.loadMoreComplete();
			// A blank body clears every row and shows the failure view, even on a load-more
			// request.
			if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceOrderListActivity.this, R.string.net_error);
				orders.clear();
				orderAdapter.notifyDataSetChanged();
				loadingFailView.show();
			} else {
                ServiceOrdersListJsonNew soljn = JsonParser.parseAs(response, ServiceOrdersListJsonNew.class);
				if(soljn != null && soljn.success && soljn.obj != null){
					loadingFailView.hide();
					// Rows are cleared only after a valid response, so a refresh whose response
					// fails to parse or reports an error keeps the old rows.
					if (refreshing) {
						orders.clear();
						orderAdapter.notifyDataSetChanged();
						listView.resetLoadMoreFlag();
					}
					// An empty page, or one with fewer than 10 items, is taken as the last and
					// stops further load-more.
					if (soljn.obj.items.isEmpty()) {
						listView.disableLoadMore();
					} else {
						orders.addAll(soljn.obj.items);
						orderAdapter.notifyDataSetChanged();
						if (soljn.obj.items.size() < 10) {
							listView.disableLoadMore();
						}
					}
					if (orders.isEmpty()) {
						emptyView.showEmptyType(View.GONE);
					} else {
						emptyView.hide();
					}
				}else if(soljn != null && soljn.errorCode == 401){
					// Error code 401 logs the user out and opens login with request code 1; a
					// RESULT_OK from it reaches onActivityResult and triggers a refresh.
					ZaishenghuoApplication.instance.logout();
					ToastUtils.showToast(ServiceOrderListActivity.this, soljn.msg);
					Intent intent = new Intent(ServiceOrderListActivity.this, LoginAcitivty.class);
					startActivityForResult(intent, 1);
				}else{
					// Any other failure, including an unparseable body, only shows a toast and
					// leaves the list as it is.
					ToastUtils.showToast(ServiceOrderListActivity.this, soljn != null ? soljn.msg : getString(R.string.error_server));
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_listview_tab, false);
		initViews();
		requestOrders(0);
	}
	
	private void initViews() {
		initTitleAndLoading();
		loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {
			@Override
			public void onReload() {
				onRefresh();
			}
		});

		listView = (SuperListView) findViewById(R.id.slvListView);
		orderTabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		orderTabGroup.setOnCheckedChangeListener(this);
		
		listView.setBackgroundColor(colorOf(R.color.app_bg_color));
		titleBar.setCenterTitle(getString(R.string.service_order));

		orders = new ArrayList<ServiceOrder>();
		orderAdapter = new ServiceOrderAdapter(this, orders, requestQueue);
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
        // Tabs are hidden when task ids are given, so the status then stays 0.
        taskIds = getIntent().getStringArrayExtra("taskId");
        if(taskIds == null){
            orderTabGroup.setVisibility(View.VISIBLE);
        }else{
            orderTabGroup.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onRefresh() {
		refreshing = true;
		progressDialog.show(this);
		pageNumber = 1;
		requestOrders(currentStatus);
	}
	
	protected void requestOrders(int status) {
		progressDialog.show(this);
		// Status 0 chooses between the paged list of all orders and the list limited to taskIds;
		// any other status uses the status query and ignores taskIds.
		if(status == 0){
			if(taskIds == null){
				requestQueue.add(LifeOrderRequests.getOrdersPage(orderResponseListener, ZaishenghuoApplication.instance.getToken(), String.valueOf(pageNumber), errorListener));
			}else{
				requestQueue.add(LifeOrderRequests.getOrdersByIds(orderResponseListener, ZaishenghuoApplication.instance.getToken(), String.valueOf(pageNumber),taskIds, errorListener));
			}
		}else{
			requestQueue.add(LifeOrderRequests.getOrdersByStatus(orderResponseListener, ZaishenghuoApplication.instance.getToken(), String.valueOf(pageNumber), status, errorListener));
		}
	};
	
	@Override
	public void onLoadMore() {
		refreshing = false;
		pageNumber++;
		requestOrders(currentStatus);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request code 99 passes RESULT_OK back to the caller and closes this screen. Any
			// other code with RESULT_OK, such as login (1) or order detail (11), reloads the first
			// page.
			if (requestCode == 99) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				onRefresh();
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The page number is reset here, so a tab switch always requests the first page.
		refreshing = true;
		pageNumber = 1;
		// An id outside the four tabs still resets the page and the flag but sends no request.
		switch (checkedId) {
		case R.id.rBtnAllOrder:
			currentStatus = 0;
			requestOrders(currentStatus);
			break;
		case R.id.rBtnPendingPayment:
			currentStatus = 1;
			requestOrders(currentStatus);
			break;
		case R.id.rBtnPendingReceipt:
			currentStatus = 2;
			requestOrders(currentStatus);
			break;
		case R.id.rBtnPendingReview:
			currentStatus = 3;
			requestOrders(currentStatus);
			break;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// List positions are one ahead of the indexes in orders, so position 1 opens the first
			// order.
			ServiceOrder order = orders.get(position - 1);
			
			Intent intent = new Intent(ServiceOrderListActivity.this, ServiceOrderDetailActivity.class);
			
			// isLife is true whenever the order has an orderItems list, even an empty one.
			if(order.orderItems != null){
				intent.putExtra("isLife", true);
			}else{
				intent.putExtra("isLife", false);
			}
			   
			intent.putExtra("order_number", orders.get(position - 1).serviceOrderNumber);
            intent.putExtra("taskId", orders.get(position - 1).taskId);
			intent.putExtra("title", orders.get(position - 1).shortTitle);
			ServiceOrderListActivity.this.startActivityForResult(intent, 11);
		}

	};

	
}
