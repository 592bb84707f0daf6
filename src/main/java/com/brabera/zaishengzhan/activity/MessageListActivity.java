/*
 * Shows a paged list of messages of one type, chosen by the "type" extra and titled by the "title"
 * extra, with pull-to-refresh and load-more from SuperListView. The page and isRefresh fields
 * carry state from the gestures to messagesListener. A refresh goes back to page 1 and replaces
 * groupMessages, a load-more moves to the next page and appends to it, and the adapter is told to
 * redraw after either.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.BaseListAdapter;
import com.brabera.zaishengzhan.adapter.SingleMessageAdapter;
import com.brabera.zaishengzhan.adapter.MultiMessageAdapter;
import com.brabera.zaishengzhan.adapter.MessageListAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.ItemMessage;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity implements SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {

    /**
     * Shared with the adapter, which is given this list in initViews, so it is cleared and filled
     * in place rather than replaced.
     */
    private ArrayList<ItemMessage.GroupMsg> groupMessages;

    private int messageType;
    private int page = 1;
    private BaseListAdapter adapter;
    private boolean isRefresh = true;
    /**
     * Last parsed page; the listener's parameter hides this field, so the listener names it as
     * MessageListActivity.this.response.
     */
    private ItemMessage response;

    private Response.Listener<String> messagesListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            // Both indicators are ended because the listener does not know which gesture started
            // the request.
            listView.refreshComplete();
            listView.loadMoreComplete();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(MessageListActivity.this, R.string.net_error);
                loadingFailView.show();
            } else {

                MessageListActivity.this.response = JsonParser.parseAs(response, ItemMessage.class);

                if (MessageListActivity.this.response != null) {
                    if (MessageListActivity.this.response.success) {
                        if (isRefresh) {
                            groupMessages.clear();
                        }
                        // For a load-more the new groups go after the existing ones: page 1 with
                        // 10 groups and then page 2 with 10 gives 20 rows.
                        groupMessages.addAll(MessageListActivity.this.response.obj.group);
                        adapter.notifyDataSetChanged();
                        if (!MessageListActivity.this.response.obj.hasMore) {
                            // Load-more is switched off once the server reports no further pages,
                            // and on again when a refresh reports more.
                            listView.disableLoadMore();
                        } else {
                            listView.resetLoadMoreFlag();
                        }
                        if (groupMessages.isEmpty()) {
                        }
                    } else {
                        // errorCode 401 clears the login, shows the message and closes the screen;
                        // any other failure only shows the message.
                        if (MessageListActivity.this.response.errorCode == 401) {
                            ZaishenghuoApplication.instance.logout();
                            ToastUtils.showToast(MessageListActivity.this, MessageListActivity.this.response.msg);
                            finish();
                        } else
                            ToastUtils.showToast(MessageListActivity.this, MessageListActivity.this.response.msg);
                    }
                } else {
                    ToastUtils.showToast(MessageListActivity.this, getString(R.string.app_loading_failed));
                }
            }
        }
    };


    private void initViews() {
        initTitleAndLoading();
        titleBar.setCenterTitle(getIntent().getStringExtra("title"));
        listView = (SuperListView) findViewById(R.id.slvListView);
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        groupMessages = new ArrayList<>();
        // Defaults to 1 when the extra is missing; each of types 1 to 3 gets its own adapter, and
        // any other value creates none.
        messageType = getIntent().getIntExtra("type", 1);
        switch (messageType) {
            case 1:
                adapter = new SingleMessageAdapter(this, groupMessages);
                adapter.setRequestQueue(requestQueue);
                break;
            case 2:
                adapter = new MessageListAdapter(this, groupMessages);
                adapter.setRequestQueue(requestQueue);
                break;
            case 3:
                adapter = new MultiMessageAdapter(this, groupMessages);
                adapter.setRequestQueue(requestQueue);
                break;
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        progressDialog.show(MessageListActivity.this);
        // Sends the current type and page, so callers set page and isRefresh before calling.
        requestQueue.add(ApiRequests.getMessageList(messagesListener, getToken(), messageType, page, errorListener));
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // After two load-mores page is 3; a refresh sets it back to 1, and the list is cleared
        // when that reply arrives.
        page = 1;
        progressDialog.show(MessageListActivity.this);
        loadData();
    }


    @Override
    public void onLoadMore() {
        isRefresh = false;
        // Incremented before the request so the next page is the one asked for.
        ++page;
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initViews();
        loadData();
    }
}
