/*
 * Pages through the user's recycle orders in a pull-to-refresh list, filtered by a status chosen
 * in a radio group. Every fetch goes through loadData, which shows the progress dialog and sends
 * the token, orderStatus and pageNumber. responseListener then fills recycleList, which the
 * adapter shares. The refreshing flag decides whether a response replaces the list or appends to
 * it. onRefresh and a status change set that flag and reset pageNumber to 1, while onLoadMore
 * clears it and asks for the next page. The hasMore field of each successful reply turns load-more
 * on or off.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.RecycleOrderAdapter;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.data.json.RecoveryOrders;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 回收订单列表
 */
public class RecycleOrdersActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, SuperListView.OnRefreshListener,
        SuperListView.OnLoadMoreListener {

    private RadioGroup statusGroup;

    /**
     * Page numbers start at 1, and this holds the page most recently requested.
     */
    private int pageNumber = 1;
    /**
     * Status sent with each request: 0 for the all-orders button, 1 for the wait-recycle button
     * and 2 for the has-finish button.
     */
    private int orderStatus = 0;
    /**
     * This starts as true, so the first response after onCreate replaces the empty list.
     */
    private boolean refreshing = true;
    private RecoveryOrders recoveryOrders;
    private ArrayList<RecoveryOrders.RecycleListData> recycleList;
    private boolean loadingMore = false;
    private RecycleOrderAdapter orderAdapter;

    private void initViews() {
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.recycle_order));

        listView = (SuperListView) findViewById(R.id.listView);

        statusGroup = (RadioGroup) findViewById(R.id.radioGroup);
        statusGroup.setOnCheckedChangeListener(this);

        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        recycleList = new ArrayList<RecoveryOrders.RecycleListData>();
        orderAdapter = new RecycleOrderAdapter(this, recycleList);
        // The adapter shares the request queue the activity inherits.
        orderAdapter.setRequestQueue(requestQueue);
        listView.setAdapter(orderAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycle_orders);
        initViews();
        loadData();
    }

    @Override
    protected void loadData() {
        progressDialog.show(this);
        requestQueue.add(RecycleRequests.getRecycleOrders(responseListener, getToken(), orderStatus, pageNumber, errorListener));
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        loadingMore = false;
        refreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore() {
        pageNumber += 1;
        loadingMore = true;
        refreshing = false;
        loadData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        refreshing = true;
        pageNumber = 1;
        // Any leftover load-more and refresh indicators are cleared, and load-more is switched
        // back on, because the previous status may have turned it off.
        listView.enableLoadMore();
        listView.loadMoreComplete();
        listView.refreshComplete();

        // For any id other than the three buttons, only the flags and the page change, and no
        // request is sent.
        switch (checkedId) {
            case R.id.rBtnAllOrder:
                orderStatus = 0;
                loadData();
                break;
            case R.id.rBtnWaitRecycle:
                orderStatus = 1;
                loadData();
                break;
            case R.id.rBtnHasFinish:
                orderStatus = 2;
                loadData();
                break;
        }
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            // Both indicators are reset on every response, whether it succeeded or not and
            // whichever one started the request.
            listView.loadMoreComplete();
            listView.refreshComplete();
            recoveryOrders = JsonParser.parseAs(response, RecoveryOrders.class);
            if (recoveryOrders != null) {
                if (recoveryOrders.success) {
                    // Example: after a switch to status 2, the rows of its first page replace
                    // those of the previous status instead of being added after them.
                    if (refreshing) {
                        refreshing = false;
                        recycleList.clear();
                        orderAdapter.notifyDataSetChanged();
                    }
                    // A blank recycleList in the reply adds no rows, but hasMore below still
                    // updates the load-more state.
                    if (!FormatUtils.isBlank(recoveryOrders.obj.recycleList)) {
                        recycleList.addAll(recoveryOrders.obj.recycleList);
                    }
                    if (!recoveryOrders.obj.hasMore) {
                        listView.disableLoadMore();
                    } else {
                        listView.enableLoadMore();
                    }
                    orderAdapter.notifyDataSetChanged();
                } else {
                    // A reply with success set to false shows its msg and leaves the list
                    // untouched.
                    ToastUtils.showToast(RecycleOrdersActivity.this, recoveryOrders.msg);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecycleOrdersActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecycleOrdersActivity");
        MobclickAgent.onResume(this);
    }
}
