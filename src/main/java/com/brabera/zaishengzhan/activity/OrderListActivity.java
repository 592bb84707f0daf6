/*
 * Shows a paged list of the user's orders, optionally filtered by status tabs, and opens an
 * order's detail screen on tap. onCreate builds the views and requests the first page. Tab
 * changes, pull-to-refresh and returning with RESULT_OK reset to page 1, while load-more advances
 * pageIndex. Every request goes through loadOrders, and the single responseListener either
 * replaces or appends to orderList depending on isRefresh, which the caller sets before sending.
 * The "isAll" extra chooses between the paged all-orders request and a lookup by the order numbers
 * passed in the intent.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.OrderListAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.data.json.OrdersListJson;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

/**
 * 订单列表页面
 */
public class OrderListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {
	/**
	 * False when the caller passed "isAll" false; the status tabs are then hidden and status 0
	 * fetches only the orders in orderNumbers.
	 */
	private boolean isAllOrders = true;

    /**
     * Holds the last parsed response; it is read only inside responseListener.
     */
    private OrdersListJson ordersResult;

	// 界面View
	private RadioGroup radioGroup;
	private ArrayList<Order> orderList;
	// 适配器
	private OrderListAdapter orderAdapter;
	// 下拉 刷新相关变量
	private int pageIndex = 1;
	/**
	 * True means the next response replaces orderList; false means it is appended as a further
	 * page.
	 */
	private boolean isRefresh = true;
	private String[] orderNumbers;
	/**
	 * Uses 0 for all, 1 for pending payment, 2 for pending receipt and 3 for pending review, as
	 * set by the tab handler; refresh and load-more reuse it so they stay on the chosen tab.
	 */
	private int orderStatus = 0;

	private void initView() {
		initTitleAndLoading();
		// Reloading from the failure view restarts at page 1 with the current status.
		loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {
			@Override
			public void onReload() {
				onRefresh();
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);

		listView = (SuperListView) findViewById(R.id.slvListView);

		titleBar.setCenterTitle(getString(R.string.order_list));
		orderList = new ArrayList<Order>();
		orderAdapter = new OrderListAdapter(this, orderList, requestQueue);
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		loadingFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		// 获取跳转的类型
		Intent intent = getIntent();
		// Read before the first request in onCreate, so it decides which request the first
		// loadOrders(0) sends.
		isAllOrders = intent.getBooleanExtra("isAll", true);
		if (isAllOrders) {
			radioGroup.setVisibility(View.VISIBLE);
		} else {
			radioGroup.setVisibility(View.GONE);
		}
		orderNumbers = getIntent().getStringArrayExtra("orderNumbers");
		isRefresh = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_listview_tab, true);
		initView();
		// Loads all orders first; orderStatus also starts at 0 to match.
		loadOrders(0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
			// The position is shifted down by one before indexing orderList, so list position 1
			// opens the first order.
			intent.putExtra("order_number", orderList.get(position - 1).orderNumber);
			intent.putExtra("title", orderList.get(position - 1).text);
			// Request code 11 is also used for the login screen, so returning OK from either one
			// reloads page 1.
			startActivityForResult(intent, 11);
		}
	};

	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex = 1;
		progressDialog.show(this);
		loadOrders(orderStatus);
	}

	@Override
	public void onLoadMore() {
		// Starting from page 1, the first load-more asks for page 2, and its response is appended
		// because isRefresh is false.
		isRefresh = false;
		pageIndex++;
		loadOrders(orderStatus);
	}

	/**
	 * Only replaces the stored intent; isAllOrders and orderNumbers were read in initView and are
	 * not re-read here.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	setIntent(intent);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and request codes other than 11 and 3, leave the list
        // unchanged.
        if (resultCode == RESULT_OK) {
           	if (requestCode == 11) {
           		onRefresh();
           	} else if (requestCode == 3) {
           		onRefresh();
           	}
        }
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Switching tabs always starts again from page 1 and replaces the list.
		isRefresh = true;
		pageIndex = 1;
		switch (id) {
		case R.id.rBtnAllOrder:
			orderStatus = 0;
			loadOrders(orderStatus);
			break;
		case R.id.rBtnPendingPayment:
			orderStatus = 1;
			loadOrders(1);
			break;
		case R.id.rBtnPendingReceipt:
			orderStatus = 2;
			loadOrders(2);
			break;
		case R.id.rBtnPendingReview:
			orderStatus = 3;
			loadOrders(3);
			break;
		}
	}

	protected void loadOrders(int orderStatus) {
		progressDialog.show(this);
		// Status 0 picks between the paged all-orders call and the by-number call; statuses 1 to 3
		// use the status-filtered call with the current pageIndex.
		if (orderStatus == 0) {
			if (isAllOrders) {
				requestQueue.add(OrderApi.fetchOrdersPage(responseListener,
						ZaishenghuoApplication.instance.getToken(),
						String.valueOf(pageIndex), errorListener));
			} else {
				// Sends the order numbers from the intent instead of a page number.
				requestQueue.add(OrderApi.fetchOrdersBySn(responseListener,
						ZaishenghuoApplication.instance.getToken(), orderNumbers, errorListener));
			}
		} else {
			requestQueue.add(OrderApi.fetchOrderList(responseListener,
					ZaishenghuoApplication.instance.getToken(),
					String.valueOf(pageIndex), orderStatus, errorListener));
		}
	}

    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
    	public void onResponse(String jsonResult) {
    		progressDialog.dismissDialog();
			listView.refreshComplete();
			listView.loadMoreComplete();
	        // A blank body is treated as a network error and shows the failure view.
	        if (FormatUtils.isBlank(jsonResult)) {
	        	ToastUtils.showToastById(OrderListActivity.this, R.string.net_error);
	        	loadingFailView.show();
	        } else {
	           	DebugLog.logDebug("OrderListActivity", "OrderList = " + jsonResult);
	        	ordersResult = JsonParser.parseOrdersList(jsonResult);
	           	if (ordersResult != null && ordersResult.success) {
	           		loadingFailView.hide();
	        		// Clearing before the empty check means an empty first page leaves nothing
	        		// from an earlier tab on screen.
	        		if (isRefresh) {
	        			orderList.clear();
	        			orderAdapter.notifyDataSetChanged();
	        			listView.resetLoadMoreFlag();
	    			}
	        		if (ordersResult.mOrders.isEmpty()) {
	        			listView.disableLoadMore();
		        	} else {
		        		orderList.addAll(ordersResult.mOrders);
	    				orderAdapter.notifyDataSetChanged();
	    				
	        			// A page shorter than ten items is treated as the last one. For example, 7
	        			// orders disables load-more, while exactly 10 keeps it enabled.
	        			if (ordersResult.mOrders.size() < 10) {
	    					listView.disableLoadMore();
	    				}
		        	}
	        		// Checks the accumulated list rather than this page, so an empty later page
	        		// keeps earlier results visible.
	        		if (orderList.isEmpty()) {
	        			emptyView.showEmptyType(4);
	        		} else {
	        			emptyView.hide();
	        		}
	        	} else {
                    // Error code 401 logs the user out and opens the login screen with request
                    // code 11, so a successful login triggers onRefresh through onActivityResult.
                    if (ordersResult != null && ordersResult.errorCode == 401) {
                    	ZaishenghuoApplication.instance.logout();
    					ToastUtils.showToast(OrderListActivity.this, ordersResult.msg);
    					Intent intent = new Intent(OrderListActivity.this, LoginAcitivty.class);
    					startActivityForResult(intent, 11);
    				} else {
    					// A null parse result falls back to the generic network error text.
    					if (ordersResult != null) {
    						ToastUtils.showToast(OrderListActivity.this, ordersResult.msg);
    					} else {
    						ToastUtils.showToastById(OrderListActivity.this, R.string.net_error);
    					}
    				}
	        	}
	        }
    	}
    };
    
}
