/*
 * Shows the reviews for one product, identified by the "code" extra, in a SuperListView with
 * pull-to-refresh. loadData queues one review request with the app token and that code.
 * reviewsListener then replaces the list when isRefreshing is set, or appends to it when
 * isLoadingMore is set, and notifies the adapter. The failure view offers a reload through the
 * same loadData path.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ReviewItemAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.data.json.ReviewsJson;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class MoreReviewListActivity extends BaseActivity implements SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {
    private ArrayList<Review> reviews;
    private ReviewItemAdapter adapter;
    private String code;
    private SuperListView reviewList;

    //请求加载更多
    private boolean isLoadingMore = false;

    //请求刷新
    private boolean isRefreshing = false;

    private Response.Listener<String> reviewsListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            loadingView.hide();
            // The matching indicator is ended before the reply is checked, so it stops even on a
            // blank or failed reply.
            if (isRefreshing) {
                reviewList.refreshComplete();
            } else if (isLoadingMore) {
                reviewList.loadMoreComplete();
            }
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(MoreReviewListActivity.this, R.string.net_error);
                loadingFailView.show();
            } else {
                loadingFailView.hide();
                ReviewsJson reviewsResponse = JsonParser.parseReviews(response);
                if (reviewsResponse != null) {
                    // A reply is taken as good when errorCode is 0 or success is true; either one
                    // is enough.
                    if (reviewsResponse.errorCode == 0 || reviewsResponse.success)
                    {
                        // isRefreshing is set in initViews and on every pull and is not cleared in
                        // this class, so each good reply replaces the list instead of appending to
                        // it.
                        if (isRefreshing) {
                            reviews.clear();
                            reviews.addAll(reviewsResponse.reviews);
                            reviewList.refreshComplete();
                        } else if (isLoadingMore) {
                            reviews.addAll(reviewsResponse.reviews);
                            reviewList.loadMoreComplete();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        ToastUtils.showToast(MoreReviewListActivity.this, reviewsResponse.msg);
                        loadingFailView.show();
                    }

                } else
                    loadingFailView.show();
            }
        }
    };

    private void initViews() {
        initTitleAndLoading();
        reviewList = (SuperListView) findViewById(R.id.slvListView);
        reviewList.setOnRefreshListener(this);
        reviewList.setOnLoadMoreListener(this);
        code = getIntent().getStringExtra("code");
        loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });
        reviews = new ArrayList<Review>();
        adapter = new ReviewItemAdapter(this, reviews);
        reviewList.setAdapter(adapter);
        // Marks the first load as a refresh so its result fills the empty list.
        isRefreshing = true;
    }


    @Override
    protected void loadData() {
        // The request carries no page number, so every call asks for the same list for this code.
        requestQueue.add(ApiRequestFactory.newProductReviewsListRequest(reviewsListener, ZaishenghuoApplication.instance.getToken(), code, errorListener));
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Ends the load-more indicator at once without sending a request, so the list holds only
        // what the last refresh returned.
        reviewList.loadMoreComplete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_listview, true);
        initViews();
        loadData();
    }
}
