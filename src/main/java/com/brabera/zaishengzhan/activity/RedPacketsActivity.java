/*
 * Shows the user's red packets as a paged, pull-to-refresh list, either for browsing or as a
 * picker that returns a chosen packet to the calling screen. onCreate wires the views and calls
 * loadData, which sends one of two request kinds; responseListener parses the reply and passes it
 * to bindData on success or onLoadFailed otherwise. The fields isRefresh and page are shared
 * state. onRefresh resets page to 1 and sets isRefresh so bindData rebuilds the list, while
 * onLoadMore increments page so bindData appends. Results reach the caller through Intent extras
 * named code, price, unopened_pack_num and available_num.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.RedPacketAdapter;
import com.brabera.zaishengzhan.data.json.RedPacket;
import com.brabera.zaishengzhan.data.json.RedPacketListJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class RedPacketsActivity extends BaseActivity implements
        SuperListView.OnRefreshListener, SuperListView.OnLoadMoreListener {

    private SuperListView redPacketListView;
    private LinearLayout redCountLayout, emptyLayout;
    private TextView emptyHistoryText, descText;
    private Button noUseButton;
    private RedPacketListJson redPacketListJson;
    private ArrayList<RedPacket> packets;
    private RedPacketAdapter adapter;
    /**
     * packetType comes from the "type" extra on each load: 0 is the current list, anything else is
     * the history list. page is the next page to request and starts at 1.
     */
    private int packetType, unopenedPackNum, availableNum, page = 1;
    /**
     * isRefresh tells bindData and onLoadFailed whether the pending response replaces the list or
     * appends to it.
     */
    private boolean isRefresh = false, hasHistory, canChoose;
    private String selectedCode;
    private View footerView;

    private void initViews() {
        initTitleBar();

        descText = (TextView) findViewById(R.id.tvRedDesc);
        redPacketListView = (SuperListView) findViewById(R.id.slvRedPackets);
        redPacketListView.setOnRefreshListener(this);
        redPacketListView.setOnLoadMoreListener(this);
        redCountLayout = (LinearLayout) findViewById(R.id.llRedCountLayout);
        emptyHistoryText = (TextView) findViewById(R.id.showEmptyHistory);
        emptyHistoryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmptyLayout);
        noUseButton = (Button) findViewById(R.id.btnNoUseRed);
        // The adapter holds this same list object, so bindData edits packets in place and then
        // calls notifyDataSetChanged instead of setting a new adapter.
        packets = new ArrayList<RedPacket>();
        adapter = new RedPacketAdapter(this, packets);
        adapter.setRequestQueue(requestQueue);

        // In picker mode the "No use" button is shown and the code passed in by the caller is
        // preselected in the adapter.
        canChoose = getIntent().getBooleanExtra("can_choose", false);
        selectedCode = getIntent().getStringExtra("code");

        if (canChoose) {
            noUseButton.setVisibility(View.VISIBLE);
            adapter.setSelectedCode(selectedCode);
        } else {
            noUseButton.setVisibility(View.GONE);
        }
        adapter.setCheckable(canChoose);
        redPacketListView.setAdapter(adapter);
        // Set so that the first response, from loadData in onCreate, goes through the refresh
        // branch that builds title rows and reads the counts.
        isRefresh = true;

        noUseButton.setOnClickListener(clickListener);
        descText.setOnClickListener(clickListener);
    }

    private void bindData() {
        if (isRefresh) {
            // Clearing first keeps a pull-to-refresh from duplicating rows; refreshComplete ends
            // the pull indicator.
            packets.clear();
            redPacketListView.refreshComplete();

            // Only when both the unopened and the usable groups are empty does the screen switch
            // to the empty layout.
            if (FormatUtils.isListEmpty(redPacketListJson.obj.packs)
                    && FormatUtils
                    .isListEmpty(redPacketListJson.obj.unopened_packs)) {
                showEmptyView();
            } else {
                showListView();
                hasHistory = redPacketListJson.obj.has_history;

                if (!FormatUtils.isListEmpty(redPacketListJson.obj.unopened_packs)) {
                    // A synthetic RedPacket with isTitle true and status 3 is inserted as a header
                    // row before the unopened packets, in the same list the adapter reads.
                    RedPacket packet = new RedPacket();
                    packet.isTitle = true;
                    packet.status = 3;
                    packets.add(packet);
                    packets.addAll(redPacketListJson.obj.unopened_packs);
                }
                if (!FormatUtils.isListEmpty(redPacketListJson.obj.packs)) {
                    RedPacket packet = new RedPacket();
                    packet.isTitle = true;
                    // This group's header carries packetType as its status, so the current and
                    // history lists get differently tagged headers.
                    packet.status = packetType;
                    packets.add(packet);
                    markPacksUsable();
                    packets.addAll(redPacketListJson.obj.packs);
                }
                // The counts are kept for finishWithCode and also handed to the adapter. Only
                // refresh responses update them.
                unopenedPackNum = redPacketListJson.obj.unopened_pack_num;
                availableNum = redPacketListJson.obj.available_num;

                adapter.setWillPassCount(redPacketListJson.obj.will_expire_num);
                adapter.setCanOpenCount(redPacketListJson.obj.unopened_pack_num);
                adapter.setCanUseCount(redPacketListJson.obj.available_num);
            }
            isRefresh = false;
        } else {
            // Load-more pages are appended without new header rows, so they continue the groups
            // built on refresh.
            redPacketListView.loadMoreComplete();
            if (!FormatUtils.isListEmpty(redPacketListJson.obj.unopened_packs)) {
                packets.addAll(redPacketListJson.obj.unopened_packs);
            }
            if (!FormatUtils.isListEmpty(redPacketListJson.obj.packs)) {
                markPacksUsable();
                packets.addAll(redPacketListJson.obj.packs);
            }
        }
        adapter.notifyDataSetChanged();

        // When the server reports no more pages, load-more is turned off; the footer is added only
        // for the current list (type 0) outside picker mode.
        if (!redPacketListJson.obj.has_more) {
            redPacketListView.disableLoadMore();
            if (packetType == 0 && !canChoose) {
                addFootView();
            }
        } else {
            redPacketListView.resetLoadMoreFlag();
        }
    }

    /**
     * 将返回的红包全部标记为可用
     */
    private void markPacksUsable() {
        // Flags every pack in the latest response as usable before it is added to the shared list.
        for (RedPacket packet : redPacketListJson.obj.packs) {
            packet.isCanUsed = true;
        }
    }

    /**
     * 请求未成功时结束刷新或加载状态
     */
    private void onLoadFailed() {
        if (isRefresh) {
            redPacketListView.refreshComplete();
        } else {
            redPacketListView.loadMoreComplete();
            // Undoes the increment from onLoadMore so the next attempt asks for the same page. For
            // example, page 2 becomes 3 on load-more, the request fails, and page goes back to 2.
            page--;
        }
    }

    /**
     * 添加ListViewFootView
     */
    private void addFootView() {
        // A new footer is inflated on each call and stored in footerView, so removeFootView
        // removes the most recent one.
        footerView = this.getLayoutInflater().inflate(R.layout.footview_redpackets,
                null);
        TextView text = (TextView) footerView.findViewById(R.id.tvFootText);
        TextView historyRedsText = (TextView) footerView.findViewById(R.id.tvHistoryReds);
        ImageView imageView = (ImageView) footerView.findViewById(R.id.ivDoubleArrow);
        if (packetType == 0) {
            text.setText(getString(R.string.no_can_use_red));
            historyRedsText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            text.setText(getString(R.string.no_can_use_red2));
            historyRedsText.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
        // This check overrides the one above. If hasHistory is false, the history link is hidden
        // and the text falls back to no_can_use_red2 even when packetType is 0.
        if (hasHistory && !canChoose) {
            historyRedsText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            historyRedsText.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            text.setText(getString(R.string.no_can_use_red2));
        }
        historyRedsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        historyRedsText.setOnClickListener(clickListener);

        redPacketListView.addFooterView(footerView);
    }

    /**
     * 移除ListViewFootView
     */
    private void removeFootView() {
        // Exceptions from removal are swallowed, so onRefresh always goes on to reset the page and
        // reload.
        try {
            redPacketListView.removeFooterView(footerView);
        } catch (Exception e) {
        }
    }

    /**
     * 显示无数据界面
     */
    private void showEmptyView() {
        findViewById(R.id.llListView).setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Outside picker mode the count layout stays visible on a white background. In picker mode
        // it is hidden.
        if (canChoose) {
            redCountLayout.setVisibility(View.GONE);
        } else {
            redCountLayout.setVisibility(View.VISIBLE);
            redCountLayout.setBackgroundColor(getResources().getColor(
                    R.color.white));
        }
        // The link to history packets appears only when the server reports history and the screen
        // is not a picker.
        if (redPacketListJson.obj.has_history && !canChoose) {
            findViewById(R.id.llEmptyHistoryLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llEmptyHistoryLayout).setVisibility(View.GONE);
        }
        emptyHistoryText.setOnClickListener(clickListener);
    }

    /**
     * 显示列表界面
     */
    private void showListView() {
        findViewById(R.id.llListView).setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // The list view hides the count layout and restores the app background colour that
        // showEmptyView replaced with white.
        redCountLayout.setVisibility(View.GONE);
        redCountLayout.setBackgroundColor(getResources().getColor(
                R.color.app_bg_color_new));
    }

    @Override
    protected void loadData() {
        progressDialog.show(this);
        // The title is set from the type on every load, including refresh and load-more.
        packetType = getIntent().getIntExtra("type", 0);
        if (packetType != 0) {
            titleBar.setCenterTitle(getString(R.string.history_red_packet));
        } else {
            titleBar.setCenterTitle(getString(R.string.environmental_red));
        }
        // Picker mode uses newRedPacksRequest and browsing uses newRedPacksPageRequest. Both
        // receive the current page and packetType.
        if (canChoose) {
            requestQueue.add(ApiRequestFactory.newRedPacksRequest(
                    responseListener, getToken(), page, packetType, errorListener));
        } else {
            requestQueue.add(ApiRequestFactory.newRedPacksPageRequest(
                    responseListener, getToken(), page, packetType, errorListener));
        }
    }

    /**
     * 设置待开启、可用红包数量作为返回结果
     *
     * @param openCount 待开启红包数量
     * @param useCount  可用红包数量
     */
    public void setResultWithCounts(int openCount, int useCount) {
        // Sets a result without finishing, reusing the code the caller passed in, so the given
        // counts are returned even if the user then leaves with Back.
        Intent data = new Intent();
        data.putExtra("code", selectedCode);
        data.putExtra("unopened_pack_num", openCount);
        data.putExtra("available_num", useCount);
        setResult(RESULT_OK, data);
    }

    /**
     * 选择红包后关闭页面
     *
     * @param code      红包code
     * @param packPrice 使用的红包金额
     */
    public void finishWithCode(String code, float packPrice) {
        // Returns the counts stored from the last refresh response, not live values.
        Intent data = new Intent();
        data.putExtra("code", code);
        data.putExtra("price", packPrice);
        data.putExtra("unopened_pack_num", unopenedPackNum);
        data.putExtra("available_num", availableNum);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 选择红包后关闭页面
     *
     * @param code        红包code
     * @param packPrice   红包金额
     * @param unOpenCount 待开启红包数量
     * @param useCount    可用已开启红包数量
     */
    public void finishWithResult(String code, float packPrice, int unOpenCount,
                                 int useCount) {
        // Unlike finishWithCode, the counts come from the caller's arguments.
        Intent data = new Intent();
        data.putExtra("code", code);
        data.putExtra("price", packPrice);
        data.putExtra("unopened_pack_num", unOpenCount);
        data.putExtra("available_num", useCount);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRefresh() {
        // The old footer is removed before reloading because bindData may add a new one when the
        // last page arrives.
        removeFootView();
        page = 1;
        isRefresh = true;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request and rolled back by onLoadFailed if it fails.
        page++;
        isRefresh = false;
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packets);
        initViews();
        loadData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both history links open a new instance of this screen with type 1, which shows
                // the history title and requests that list.
                case R.id.showEmptyHistory:
                    Intent intent = new Intent(RedPacketsActivity.this,
                            RedPacketsActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case R.id.tvRedDesc:
                    Intent intent1 = new Intent(RedPacketsActivity.this,
                            RedPacketDescriptionActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.tvHistoryReds:
                    Intent intent2 = new Intent(RedPacketsActivity.this,
                            RedPacketsActivity.class);
                    intent2.putExtra("type", 1);
                    startActivity(intent2);
                    break;
                case R.id.btnNoUseRed:
                    // "No use" returns an empty code and price 0 and finishes at once.
                    finishWithCode("", 0);
                    break;
            }
        }
    };

    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Dismisses the dialog shown by loadData, whatever the outcome.
            progressDialog.dismiss();
            // A null parse result means the body was not usable JSON; both that case and
            // success=false end the refresh or load-more state through onLoadFailed.
            redPacketListJson = JsonParser.parseAs(response, RedPacketListJson.class);
            if (redPacketListJson != null) {
                if (redPacketListJson.success) {
                    bindData();
                } else {
                    ToastUtils.showToast(RedPacketsActivity.this, redPacketListJson.msg);
                    onLoadFailed();
                }
            } else {
                ToastUtils.showToastById(RedPacketsActivity.this, R.string.error_json);
                onLoadFailed();
            }
        }
    };
}
