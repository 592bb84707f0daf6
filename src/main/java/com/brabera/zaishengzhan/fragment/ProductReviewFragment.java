/*
 * Shows the reviews of one product, or its service reviews when the "serviceReview" argument is
 * non-empty, as a list whose header holds the positive rate, the image-review count, tags and an
 * all/with-images filter. loadData sends one paged request. reviewCallback handles the reply in
 * one of three modes set by the loadingMore and refreshing flags: the first load stores the result
 * in review, load-more appends a page, and a filter change replaces the list. initData reads
 * review, so createContentView relies on a non-null first result. Each request carries the tag
 * that onDestroy cancels.
 */
package com.brabera.zaishengzhan.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ReviewListAdapter;
import com.brabera.zaishengzhan.adapter.ReviewTagAdapter2;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.data.json.ProductReview;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.LoadingView;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.flowlayout.TagFlowLayout;

import java.util.ArrayList;

public class ProductReviewFragment extends PagerFragment implements
		RadioGroup.OnCheckedChangeListener, SuperListView.OnLoadMoreListener {
	private ProductReview review;
	private String productCode, serviceReviewFlag;
	/**
	 * 1-based page number sent with each request; a filter change resets it to 1 and load-more
	 * moves it.
	 */
	private int pageIndex2 = 1;
	/**
	 * These flags select the request mode; both false means the first load, which reads the
	 * fragment arguments.
	 */
	private boolean loadingMore = false, refreshing = false;
	private SuperListView listView;
	private TagFlowLayout tagLayout;
	private RadioButton allReviewButton, imageReviewButton;
	private LayoutInflater inflater;
	private RadioGroup filterGroup;
	private TextView goodReputationView, serviceEvaluateView, emptyTipView;
	private View rootView, topLine;
	private ArrayList<String> tags;
	private int commentCount;
	private ArrayList<Review> reviews;
	private ReviewListAdapter reviewAdapter;
	private ReviewTagAdapter2 tagAdapter;
	/**
	 * Null until the radio group changes, then "" for all reviews or "true" for reviews with
	 * images.
	 */
	private String imageFilter;

	private void initViews() {
		listView = (SuperListView) rootView
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		loadingFailView = (LoadingFailView) rootView
				.findViewById(R.id.loadingFailView);
		View headerView;
		// An empty flag picks the product header; otherwise the service header is used and
		// serviceEvaluateView is set, which bindData only reads in the matching branch.
		if (TextUtils.isEmpty(serviceReviewFlag)) {
			headerView = inflater.inflate(
					R.layout.fragment_review_product_listview_head, null);
		} else {
			headerView = inflater.inflate(
					R.layout.fragment_review_listview_head, null);
			headerView.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
			serviceEvaluateView = (TextView) headerView
					.findViewById(R.id.tvServerEvaluate);
		}
		goodReputationView = (TextView) headerView
				.findViewById(R.id.tvGoodReputation);
		topLine = headerView.findViewById(R.id.lineTop);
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
		// reviews is the same list held by review when that list exists, so later addAll/clear on
		// it also change review.reviews and the adapter's data.
		reviews = review.reviews != null ? review.reviews : new ArrayList<Review>();
		tags = review.tags;
		reviewAdapter = new ReviewListAdapter(activity, reviews);
	}

	private void bindData() {
		if (TextUtils.isEmpty(serviceReviewFlag)) {// 商品评价
			// The line above the tags is shown only when there is at least one tag.
			if (tags == null || tags.size() == 0) {
				topLine.setVisibility(View.GONE);
			} else {
				topLine.setVisibility(View.VISIBLE);
			}
			tagAdapter = new ReviewTagAdapter2(tags, activity, false);
		} else {// 服务评价
			tagAdapter = new ReviewTagAdapter2(tags, activity, true);
			serviceEvaluateView.setText(getString(R.string.review_service_empty)
					+ "(" + commentCount + ")");
		}
		// The image-review count fills the placeholder in the string resource, e.g. a count of 3
		// becomes part of the button label.
		imageReviewButton.setText(String.format(
				getString(R.string.product_image_review),
				review.review_image_num));
		goodReputationView.setText(getString(R.string.product_rave_reviews)
				+ review.positive_rate);
		tagLayout.setAdapter(tagAdapter);
		// With no rows the adapter shows its placeholder instead.
		if (reviews == null || reviews.size() == 0) {
			reviewAdapter.setShowPlaceholder(true);
		} else {
			reviewAdapter.setShowPlaceholder(false);
		}
		listView.setAdapter(reviewAdapter);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_review_listview,
				container, false);
		// Order matters: initViews finds the widgets, initData builds the list and adapter from
		// review, and bindData fills the widgets and attaches the adapter.
		initViews();
		initData();
		bindData();
		return listView;
	}

	@Override
	protected void loadData() {
		// A refresh reuses productCode and the other values read on the first load and shows a
		// dialog rather than the pager states.
		if (refreshing) {
			loadingDialog.show(activity);// 显示加载的dialog
		} else if (!loadingMore) {
			// Only the first load reads the arguments; a missing code ends in the error state and
			// sends no request.
			productCode = arguments.getString("code");
			serviceReviewFlag = arguments.getString("serviceReview");
			commentCount = arguments.getInt("comments");
			if (TextUtils.isEmpty(productCode)) {
				loadingPager.setState(LoadingPager.LoadingState.ERROR);
				return;
			}
		}
		// The page goes as text, e.g. page 2 as "2"; the tag must match the one cancelled in
		// onDestroy.
		requestQueue.add(ApiRequestFactory.newProductReviewsRequest(
				ZaishenghuoApplication.instance.getToken(), productCode, pageIndex2 + "",
				imageFilter, reviewCallback, "ProductReviewDetailFragment"));
	}

	@Override
	protected int getPagerType() {
		return 1;
	}

	ApiResponseHandler<ProductReview> reviewCallback = new ApiResponseHandler<ProductReview>(
			activity) {
		@Override
		public void onFailure(int errorCode, String errorMessage, String errorType,
				Throwable error) {
			// Load-more takes back its page increment and closes the footer, a refresh closes the
			// dialog and keeps the old rows, and a first load shows the error page.
			if (loadingMore) {
				loadingMore = false;
				pageIndex2--;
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
		public void onSuccess(ProductReview reviewResult) {
			if (loadingMore) {// 上拉加载结束
				if (reviewResult != null && reviewResult.reviews != null
						&& reviewResult.reviews.size() > 0) {
					// Ten rows make a full page: a reply of 7 rows is appended and load-more is
					// switched off, while 10 rows keep it on.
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
				goodReputationView.setText(getString(R.string.product_rave_reviews)
						+ review.positive_rate);
				loadingMore = false;
				listView.loadMoreComplete();
			} else if (refreshing) {// 刷新
				// Clearing the shared list replaces all old rows, even when the new page is empty.
				reviews.clear();
				if (reviewResult != null && reviewResult.reviews != null
						&& reviewResult.reviews.size() > 0) {
					reviews.addAll(reviewResult.reviews);
					reviewAdapter.setShowPlaceholder(false);
				} else {
					reviewAdapter.setShowPlaceholder(true);
				}
				if (reviewResult != null) {
					imageReviewButton.setText(String.format(
							getString(R.string.product_image_review),
							review.review_image_num));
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
				pageIndex2 = 1;
				imageFilter = "";
			}
			break;
		case R.id.rbImageReview:
			if (reviews != null) {
				pageIndex2 = 1;
				imageFilter = "true";
			}
			break;
		}
		refreshing = true;// 刷新 开关
		// A short page under the previous filter may have switched load-more off, so it is turned
		// back on for the new filter.
		listView.enableLoadMore();
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadingMore = true;// 上拉加载 开关
		// Incremented before the request and rolled back on failure, so a failed page is
		// requested again on the next load-more.
		pageIndex2++;
		listView.setSelection(listView.getBottom());
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any request for this fragment that is still pending.
		requestQueue.cancelAll("ProductReviewDetailFragment");
	}
}
