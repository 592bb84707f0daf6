/*
 * Shows an order's review page: an optional block for the order's recycler with a review button,
 * and the list of products bought in that order. loadData requests the review info by the order
 * number from the launching intent, and reviewListCallback stores the reply in reviewList.
 * bindReviewList then fills the views from it. The retrying and reloadOnResult flags tell the
 * callback whether a reply comes from pull-to-refresh or from returning after a review was
 * published, so that it rebinds the views. Every request carries the tag "ReviewListActivity",
 * which onDestroy cancels.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ReviewProductAdapter;
import com.brabera.zaishengzhan.data.json.ReviewList;
import com.brabera.zaishengzhan.data.json.ReviewProductItems;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomSettingItemView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.RefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Serves as the click listener for the recycler block and the review button, as the item listener
 * for the product list, and as the refresh listener of the scroll container.
 */
public class ReviewListActivity extends BaseActivityNew implements
		View.OnClickListener, AdapterView.OnItemClickListener, RefreshScrollView.OnRefreshListener {
	
	private RefreshScrollView refreshLayout;
	private View contentView;
	private TextView zaiReviewTitleView; // 订单专属再生侠信息显示(不是商品点评)
	private CustomListView4ScrollView productListView;
	private ReviewProductAdapter productAdapter;
	private ArrayList<ReviewProductItems> productItems;
	private RelativeLayout serverFamilyLayout;
	private ImageView nextArrowView;
	private View dividerView;
	private TextView reviewNameView;
	private TextView reviewNameDetailView;
	// 商品点评(判断是否发布或者查看详情)
	private Button newReviewButton;
	
	private RelativeLayout zaishengxiaContainer; // 订单专属再生侠 
	private ImageView zaishengxiaHeadView;
	private TextView reviewProductTitleView; // 你购买的商品
	
	//服务评价相关
	private TextView serviceTitleView;
	private CustomSettingItemView recoveryWasteItem; // 回收的垃圾(点评)
	private CustomSettingItemView recoveryServiceItem; // 回收服务(点评)
	
	/**
	 * Last successful reply; bindReviewList, onClick and onItemClick all read it, so they rely on
	 * a reply having arrived.
	 */
	private ReviewList reviewList; 
	
	private String orderNumber;
	
	//点评发布返回后是否需要重新显示点评列表，true:需要，false：不需要
	private boolean reloadOnResult;
	/**
	 * Set only by onRefresh and cleared by either callback branch, so a refresh shows a progress
	 * dialog and a failed refresh shows a toast instead of the base failure handling.
	 */
	private boolean retrying = false;
	

	/**
	 * Looks up the views inside contentView, so createContentView must inflate contentView and
	 * create refreshLayout before calling this.
	 */
	private void initViews() {
		
		zaishengxiaContainer = (RelativeLayout) contentView.findViewById(R.id.rlZaishengxiaContainer);
		reviewProductTitleView = (TextView) contentView.findViewById(R.id.tvReviewProductTitle);
		serverFamilyLayout = (RelativeLayout) contentView.findViewById(R.id.rlServerFamily);
		nextArrowView = (ImageView) contentView.findViewById(R.id.ivNext);
		dividerView = contentView.findViewById(R.id.line);
		// 订单专属再生侠信息显示
		zaiReviewTitleView = (TextView) contentView.findViewById(R.id.tvZaiReviewProductTitle);
		reviewNameDetailView = (TextView) contentView.findViewById(R.id.tvReviewNameDetail);
		reviewNameView = (TextView) contentView.findViewById(R.id.tvReviewName);		
		productListView = (CustomListView4ScrollView) contentView.findViewById(R.id.clvReviewProduct);
		zaishengxiaHeadView = (ImageView)contentView.findViewById(R.id.ivZaishengxiaHead);
		// 商品点评(判断是否发布或者查看详情)
		newReviewButton = (Button) contentView.findViewById(R.id.btnReviewNew);
		zaishengxiaContainer.setOnClickListener(this);
		// 服务评论相关
		serviceTitleView = (TextView) contentView.findViewById(R.id.tvReviewServiceTitle);
		recoveryWasteItem = (CustomSettingItemView) contentView .findViewById(R.id.csiRecoveryWaste);
		recoveryServiceItem = (CustomSettingItemView) contentView .findViewById(R.id.csiRecoveryService);
		

		newReviewButton.setOnClickListener(this);
		// Puts the scroll container back in its idle state before the refresh listener is
		// attached.
		refreshLayout.reset();
		refreshLayout.setonRefreshListener(this);
		productListView.setOnItemClickListener(this);

	}

	/**
	 * Safe to call more than once: each call refills productItems from reviewList.items and sets a
	 * new adapter, so a refresh or a return from publishing shows the new data.
	 */
	private void bindReviewList() {
		// 是否有订单专属再生侠
		if (reviewList.recycle_man_info != null && !TextUtils.isEmpty(reviewList.recycle_man_info.rlogin_name)) {
			
			zaiReviewTitleView.setText(getString(R.string.review_zaishengxia));
			ImageLoader.getInstance().displayImage(
					ApiConfig.resolveImageUrl(reviewList.recycle_man_info.rphoto, true),
					zaishengxiaHeadView,ImageOptions.getInstance().zaishengxiaHeadOptions);
			
			reviewNameDetailView.setText(reviewList.recycle_man_info.rname);
			
			//有订单专属的再生侠就隐藏掉服务关注
			serverFamilyLayout.setVisibility(View.GONE);
			nextArrowView.setVisibility(View.GONE);
			
			newReviewButton.setVisibility(View.VISIBLE);
			// The title text set above is hidden here, as is the container that opens the
			// recycler's home page, so in this branch only the name row and the button stay on
			// screen.
			zaiReviewTitleView.setVisibility(View.GONE);
			dividerView.setVisibility(View.VISIBLE);
			zaishengxiaContainer.setVisibility(View.GONE);
			
			reviewNameView.setText(getString(R.string.review_service_zaishengxia_name));
			// review_degree picks the button label: 0 shows the review-order label, 1 the
			// supplement label, and 2 the view-services label; any other value keeps the label
			// from the layout. The same degree is passed to the review screen on click.
			if (reviewList.recycle_man_info.review_degree == 0) {

				newReviewButton.setText(getString(R.string.review_order));

			} else if (reviewList.recycle_man_info.review_degree == 1) {

				newReviewButton
						.setText(getString(R.string.review_supplement));

			} else if (reviewList.recycle_man_info.review_degree == 2) {

				newReviewButton.setText(getString(R.string.view_services));

			}
		} else {
			
			zaiReviewTitleView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			zaishengxiaContainer.setVisibility(View.GONE);
		}

		// productItems is created once and then reused, so the adapter always gets a list with the
		// current items.
		if (productItems == null) {
			productItems = new ArrayList<ReviewProductItems>();
		}
		productItems.clear();
		productItems.addAll(reviewList.items);//订单中的商品
		//将集合给适配器
		productAdapter = new ReviewProductAdapter(this, productItems);
		productListView.setAdapter(productAdapter);
		
	}

	@Override
	protected void loadData() {
		// On a refresh the intent and title bar are already set up, so only the progress dialog is
		// shown. On the first load or a reload after a review, the order number is read again and
		// the activity finishes when it is empty.
		if (retrying) {
			progressDialog.show(this);
		} else {
			// 订单号
			orderNumber = getIntent().getStringExtra("order_number");
			if (TextUtils.isEmpty(orderNumber)) {
				finish();
			}
			initTitleBar();
			titleBar.setCenterTitle(getString(R.string.review_order));
		}
		requestQueue.add(ApiRequestFactory.newReviewInfoRequest(reviewListCallback,
				ZaishenghuoApplication.instance.getToken(), this.orderNumber,
				"ReviewListActivity"));
	}

	@Override
	protected View createContentView() {
		// The inflated layout sits inside a RefreshScrollView, which is what the base class shows
		// as the content.
		refreshLayout = new RefreshScrollView(this);
		refreshLayout.setBackgroundResource(R.color.app_bg_color);
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_review_list, null);
		refreshLayout.addInnerView(contentView);
		initViews();
		// Binding here needs reviewList to be set already, which happens in onSuccess.
		bindReviewList();
		return refreshLayout;
	}


	@Override
	public void onRefresh() {
		retrying = true;
		loadData();
	}


	ApiResponseHandler<ReviewList> reviewListCallback = new ApiResponseHandler<ReviewList>(
			this) {

		@Override
		public void onFailure(int errorCode, String errorMessage, String errorBody,	Throwable throwable) {
			if (retrying) {
				retrying = false;
				progressDialog.dismiss();
				refreshLayout.reset();
				ToastUtils.showToast(ReviewListActivity.this, ReviewListActivity.this.getString(R.string.app_loading_failed));
			} else {
				super.onFailure(errorCode, errorMessage, errorBody, throwable);
			}
		}

		@Override
		public void onSuccess(ReviewList data) {
			// The dialog is dismissed on every success, whether or not it was shown.
			progressDialog.dismiss();
			if (data != null) {
				reviewList = data;
				if (retrying) {
					retrying = false;
					refreshLayout.reset();
					bindReviewList();
				}
				
				// After a review is published (result 2000) the page is rebuilt from the new reply
				// so the button label matches the new review_degree.
				if(reloadOnResult){
					reloadOnResult = false;
					bindReviewList();
				}
				loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
			} else {
				// A null body shows the empty state and keeps the previous reviewList.
				loadingPager.setState(LoadingPager.LoadingState.EMPTY,0);
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2000 matches the request code used when the review screen is started from the button.
		if(resultCode == 2000){
			reloadOnResult = true;
			loadData();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlZaishengxiaContainer: // 进入在生侠主页
			
			Intent intent3 = new Intent(ReviewListActivity.this, ZaiShengXiaMainActivity.class);
			intent3.putExtra("loginName", reviewList.recycle_man_info.rlogin_name);
			startActivity(intent3);
			
			break;
		case R.id.btnReviewNew: // 点评按钮
			Intent intent = new Intent(this, ServicePublicationReviewActivity.class);
			// The review screen gets the current degree, the order's sn, and the fixed review type
			// "2"; request code 2000 triggers the reload in onActivityResult.
			intent.putExtra("review_degree", reviewList.recycle_man_info.review_degree);
			intent.putExtra("orderSn", reviewList.order_sn);//订单sn
			intent.putExtra("reviewType", "2");//点评类型
			startActivityForResult(intent, 2000);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any request still pending for this screen, so the callback does not run after it
		// is gone.
		requestQueue.cancelAll("ReviewListActivity");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes reviewList.items directly, since productItems was copied from it in
		// the same order.
		ReviewProductItems product = reviewList.items.get(position);
		// Products without a path open the native detail screen by sn; products with a path open a
		// web view at that path.
		if (TextUtils.isEmpty(product.path)) {
			Intent intent = new Intent(this, ProductDetailActivityNew.class);
			intent.putExtra("code", product.sn);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("code", product.path);
			startActivity(intent);
		}
	}
	
}
