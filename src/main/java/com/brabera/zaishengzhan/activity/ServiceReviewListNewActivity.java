/*
 * Shows a paged list of service reviews with a fixed image footer, refreshed by pulling down and
 * extended by load-more. onCreate builds the views and calls onRefresh, which sets loading and
 * resets pageIndex to 1. onLoadMore clears loading and moves to the next page, and both paths go
 * through loadData under the inherited progress dialog. When loading is set, responseListener
 * replaces the list and shows or hides the empty view; otherwise it appends. After a failed
 * load-more, both listeners step pageIndex back, so the next attempt asks for the same page again.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ServiceReviewAdapter;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.data.json.ServiceReviews;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.SuperListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class ServiceReviewListNewActivity extends BaseActivity implements SuperListView.OnRefreshListener, SuperListView.OnLoadMoreListener {

    private ServiceReviewAdapter reviewAdapter;
    /**
     * The 1-based index of the page most recently requested.
     */
    private int pageIndex = 1;

    private ArrayList<Review> reviewList;

    /**
     * True for a refresh, where the first page replaces the list, and false for a load-more, where
     * the next page is appended.
     */
    private boolean loading;

    private void initViews() {
        initTitleAndLoading();
        titleBar.setCenterTitle(getString(R.string.service_alone));

        listView = (SuperListView) findViewById(R.id.slvListView);
        reviewList = new ArrayList<Review>();
        reviewAdapter = new ServiceReviewAdapter(ServiceReviewListNewActivity.this, reviewList);
        listView.setAdapter(reviewAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        // The footer stays below the last review however many pages have been appended.
        listView.addFooterView(createFooterView());
    }

    private LinearLayout createFooterView(){
        ImageView callMe = new ImageView(ServiceReviewListNewActivity.this);
        callMe.setImageResource(R.drawable.img_life_inconvenience_call_me);
        LinearLayout content = new LinearLayout(ServiceReviewListNewActivity.this);
        // Converting 118 dp to pixels gives the footer a fixed height. AbsListView parameters are
        // used because the layout is added to the list as a row.
        content.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(118)));
        content.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        content.addView(callMe);
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview);
        initViews();
        onRefresh();
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            listView.refreshComplete();
            listView.loadMoreComplete();

            ServiceReviews serviceReviews = JsonParser.parseAs(response, ServiceReviews.class);

            if (serviceReviews != null && serviceReviews.success) {
                if (loading) {
                    reviewList.clear();
                    if (FormatUtils.isBlank(serviceReviews.obj)) {
                        // An empty first page shows the empty view, passing -1 as its type.
                        emptyView.showEmptyType(-1);
                    } else {
                        emptyView.hide();
                        reviewList.addAll(serviceReviews.obj);
                    }
                } else {
                    // During a load-more, a null obj adds nothing, and the earlier pages stay in
                    // the list.
                    if (serviceReviews.obj != null) {
                        reviewList.addAll(serviceReviews.obj);
                    }
                }

                reviewAdapter.notifyDataSetChanged();
            } else if (!loading) {
                // Example: a null or unsuccessful reply for page 3 sets pageIndex back to 2, so
                // the next load-more asks for page 3 again. A failed refresh leaves pageIndex at
                // 1.
                pageIndex -= 1;
            }
        }
    };

    private Response.ErrorListener reviewErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!loading) {
                pageIndex -= 1;
            }
            // After the page correction, the error is passed to the inherited errorListener.
            errorListener.onErrorResponse(error);
        }
    };

    @Override
    protected void loadData() {
        requestQueue.add(LifeOrderRequests.getServiceReviews(responseListener, getToken(), pageIndex, reviewErrorListener));
    }

    @Override
    public void onRefresh() {
        loading = true;
        pageIndex = 1;
        progressDialog.show(this);
        loadData();
    }

    @Override
    public void onLoadMore() {
        loading = false;
        pageIndex += 1;
        // Load-more is switched on with every call, and nothing in this class switches it off.
        listView.enableLoadMore();
        progressDialog.show(this);
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ServiceReviewListNewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ServiceReviewListNewActivity");
        MobclickAgent.onResume(this);
    }
}
