/*
 * Shows the service reviews for one task type as a list whose header holds the total count,
 * image-review count, positive rate, tags and an all/with-images filter. loadData sends one paged
 * request, and onDestroy cancels its tag. reviewCallback handles the reply in one of three modes
 * set by the loadingMore and refreshing flags: the first load stores the result in review,
 * load-more appends a page, and a filter change replaces the list. initData and bindData read
 * review and review.totalMap, so createContentView relies on a non-null first result.
 */
package com.brabera.zaishengzhan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ServiceReviewAdapter;
import com.brabera.zaishengzhan.adapter.ReviewTagAdapter2;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.data.json.ServiceReviewItem;
import com.brabera.zaishengzhan.data.json.ServiceReviewNew;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.LoadingView;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.flowlayout.TagFlowLayout;

import java.util.ArrayList;

public class ServiceReviewFragment extends PagerFragment implements
		RadioGroup.OnCheckedChangeListener, SuperListView.OnLoadMoreListener {
	private ServiceReviewNew review;
	private String taskType;
	/**
	 * 1-based page number sent as text; the filter resets it to 1 and load-more moves it.
	 */
	private int pageIndex3 = 1;
	/**
	 * "0" asks for all reviews and "1" for reviews with images only, so the starting value matches
	 * the all-reviews choice.
	 */
	private String imageFilter = "0";
	/**
	 * These flags select the request mode; both false means the first load.
	 */
	private boolean loadingMore = false, refreshing = false;
	private SuperListView listView;
	private TagFlowLayout tagLayout;
	private RadioButton allReviewButton, imageReviewButton;
	private LayoutInflater inflater;
	private RadioGroup filterGroup;
	private TextView goodReputationView, serviceEvaluateView, emptyTipView;
	private View rootView;
	private ArrayList<String> tags;

	private ArrayList<ServiceReviewItem> reviews;
	private ServiceReviewAdapter reviewAdapter;
	private ReviewTagAdapter2 tagAdapter;

	/**
	 * Always inflates the service header, so serviceEvaluateView is ready for bindData.
	 */
	private void initViews() {
		listView = (SuperListView) rootView
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		loadingFailView = (LoadingFailView) rootView
				.findViewById(R.id.loadingFailView);
		View headerView = inflater.inflate(
				R.layout.fragment_review_listview_head, null);
		serviceEvaluateView = (TextView) headerView
				.findViewById(R.id.tvServerEvaluate);
		goodReputationView = (TextView) headerView
				.findViewById(R.id.tvGoodReputation);
		filterGroup = (RadioGroup) headerView.findViewById(R.id.rgAllAndImage);
		allReviewButton = (RadioButton) headerView
				.findViewById(R.id.rbAllReview);
		imageReviewButton = (RadioButton) headerView
				.findViewById(R.id.rbImageReview);
		emptyTipView = (TextView) headerView.findViewById(R.id.tvEmptyTip);
		tagLayout = (TagFlowLayout) headerView.findViewById(R.id.tflTag);
		listView.addHeaderView(headerView);
		filterGroup.setOnCheckedChangeListener(this);
		listView.setOnLoadMoreListener(this);
	}

	private void initData() {
		// A list carried by the result is shared, not copied, so later clear and addAll calls also
		// change review.reviews and the adapter's data.
		reviews = review.reviews != null ? review.reviews
				: new ArrayList<ServiceReviewItem>();
		tags = review.tags;
		reviewAdapter = new ServiceReviewAdapter(activity, reviews);
	}

	private void bindData() {
		// For example, a total of 25 shows as the service label followed by "(25)".
		serviceEvaluateView.setText(getString(R.string.review_service_empty)
				+ "(" + review.totalMap.total + ")");
		imageReviewButton.setText(String.format(
				getString(R.string.product_image_review),
				review.totalMap.imagesNum));
		goodReputationView.setText(getString(R.string.product_rave_reviews)
				+ review.totalMap.rate);
		tagAdapter = new ReviewTagAdapter2(tags, activity, true);
		tagLayout.setAdapter(tagAdapter);
		// With no rows the adapter switches to its empty state.
		if (reviews == null || reviews.size() == 0) {
			reviewAdapter.setEmptyState(true);
		} else {
			reviewAdapter.setEmptyState(false);
		}
		listView.setAdapter(reviewAdapter);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_review_listview,
				container, false);
		// initViews must run first so the widgets exist, then initData builds the adapter from
		// review, then bindData fills the header and attaches the adapter.
		initViews();
		initData();
		bindData();
		return rootView;
	}

	@Override
	protected void loadData() {
		// A refresh reuses the stored taskType and shows a dialog rather than the pager states.
		if (refreshing) {
			loadingDialog.show(activity);// 显示加载的dialog
		} else if (!loadingMore) {
			taskType = arguments.getString("taskType");
			// Only null ends in the error state; an empty taskType is still sent.
			if (taskType == null) {
				loadingPager.setState(LoadingPager.LoadingState.ERROR);
				return;
			}
		}
		// The page goes as text, e.g. page 3 as "3"; the tag must match the one cancelled in
		// onDestroy.
		requestQueue.add(ApiRequestFactory.newNextReviewPageRequest(
				ZaishenghuoApplication.instance.getToken(), pageIndex3 + "", taskType,
				imageFilter, reviewCallback, "ServiceReviewDetailFragment"));
	}

	@Override
	protected int getPagerType() {
		return 1;
	}

	ApiResponseHandler<ServiceReviewNew> reviewCallback = new ApiResponseHandler<ServiceReviewNew>(
			activity) {
		@Override
		public void onFailure(int errorCode, String errorMessage, String errorType,
				Throwable error) {
			// Load-more takes back its page increment and closes the footer, a refresh closes the
			// dialog and keeps the old rows, and a first load shows the error page.
			if (loadingMore) {
				loadingMore = false;
				pageIndex3--;
				ToastUtils.showToast(activity,
						activity.getString(R.string.app_loading_failed));
				listView.loadMoreComplete();
			} else if (refreshing) {
				refreshing = false;
				ToastUtils.showToast(activity,
						activity.getString(R.string.app_loading_failed));
				loadingDialog.dismiss();
			} else {
				loadingPager.setState(LoadingPager.LoadingState.ERROR);
			}
		}

		@Override
		public void onSuccess(ServiceReviewNew reviewResult) {
			if (loadingMore) {// 上拉加载结束
				if (reviewResult != null && reviewResult.reviews != null
						&& reviewResult.reviews.size() > 0) {
					// Ten rows make a full page: 4 rows are appended and load-more is then
					// switched off, while 10 rows leave it on.
					if (reviewResult.reviews.size() < 10) {
						// 返回数据不足一页，最后一页，不显示上拉加载
						listView.disableLoadMore();
					}
					reviews.addAll(reviewResult.reviews);
					reviewAdapter.notifyDataSetChanged();
				} else {
					// 返回数据没有一页，最后一页
					listView.disableLoadMore();
				}
				loadingMore = false;
				listView.loadMoreComplete();
			} else if (refreshing) {// 刷新
				// Clearing the shared list replaces all old rows, even when the new page is empty.
				reviews.clear();
				if (reviewResult != null && reviewResult.reviews != null
						&& reviewResult.reviews.size() > 0) {
					reviews.addAll(reviewResult.reviews);
					reviewAdapter.setEmptyState(false);
				} else {
					reviewAdapter.setEmptyState(true);
				}
				refreshing = false;
				loadingDialog.dismiss();
				reviewAdapter.notifyDataSetChanged();
			} else {
				// A null first result shows the empty page; otherwise review is kept for
				// createContentView.
				if (reviewResult != null) {
					review = reviewResult;
					loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
				} else {
					loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbAllReview:
			// The page and filter are only reset once reviews exists; refresh mode is set in every
			// case.
			if (reviews != null) {
				pageIndex3 = 1;
				imageFilter = "0";
			}
			break;
		case R.id.rbImageReview:
			if (reviews != null) {
				pageIndex3 = 1;
				imageFilter = "1";
			}
			break;
		}
		refreshing = true;// 刷新 开关
		// A short page under the old filter may have switched load-more off, so it is turned back
		// on.
		listView.enableLoadMore();
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadingMore = true;// 上拉加载 开关
		// Decremented again on failure, so the next load-more asks for the failed page once more.
		pageIndex3++;
		listView.setSelection(listView.getBottom());
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any request for this fragment that is still pending.
		requestQueue.cancelAll("ServiceReviewDetailFragment");
	}
}
