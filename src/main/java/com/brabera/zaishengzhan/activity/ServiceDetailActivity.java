/*
 * Shows one service product, fetched by the code passed in the launching intent, inside a
 * pull-to-refresh scroll view. onCreate builds the views, then loadData queues a product-by-code
 * request. DetailResponseListener parses the reply into the shared product field and calls
 * bindProduct, which fills in the title, price, quantity, reviews and an embedded detail page.
 * Pull-to-refresh and every cart change repeat the same loadData call, so the quantity shown comes
 * from the server reply rather than from local counting. DetailClickListener reads the same
 * product field and does nothing until a reply has set it.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.adapter.ReviewItemAdapter;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.data.json.ServiceProduct;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Implements the refresh callback so that dragging the scroll view reloads the product.
 */
public class ServiceDetailActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {
	private String productCode;
	private ImageView productImage;
	private TextView titleView;
	private TextView priceView;
	private TextView reviewCountView;
	private WebView detailWebView;
	private Button moreReviewButton;
	private Button minusButton;
	private Button plusButton;
	private Button payButton;
	TextView quantityView;
	
	/**
	 * Lists the product's reviews through reviewAdapter.
	 */
	CustomListView4ScrollView servicesListView;
	
	/*
	 * Sets the list view's height to the measured height of all its items plus dividers.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each item is built fresh and measured with no size limit, so the sum is the items'
		// natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();				
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between items: three items of 40 px with 2 px dividers give 120 + 2 ×
		// 2 = 124.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));		
		listView.setLayoutParams(params);
	}
	
	ReviewItemAdapter reviewAdapter;
	ArrayList<Review> reviews;
	
	/**
	 * Both listeners are built once per activity and hold it, so replies and clicks reach this
	 * instance's fields.
	 */
	private Listener<String> detailListener = new DetailResponseListener(this);
	private View.OnClickListener clickListener = new DetailClickListener(this);
	

	
	private void initViews() {
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		// The content is inflated without a parent and handed to the scroll view; the findViewById
		// calls below find its views only once addInnerView has attached it.
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_service_detail, null);
		refreshScrollView.addInnerView(contentView);
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		initTitleAndLoading();
		productImage = (ImageView) findViewById(R.id.ivServiceImg);
		titleView = (TextView) findViewById(R.id.tvServiceTitle);
		priceView = (TextView) findViewById(R.id.tvServicePrice);
		quantityView = (TextView) findViewById(R.id.tvNum);
		reviewCountView = (TextView) findViewById(R.id.tvReviewServiceCount);
		detailWebView = (WebView) findViewById(R.id.wbDetail);
		// The detail page is display-only: it takes no clicks, no focus and no touch listener.
		detailWebView.setClickable(false);
		detailWebView.setOnTouchListener(null);
		detailWebView.setFocusable(false);
		minusButton = (Button) findViewById(R.id.btnMinus);
		plusButton = (Button) findViewById(R.id.btnPlus);
		payButton = (Button) findViewById(R.id.btnPay);
		moreReviewButton = (Button) findViewById(R.id.btnMoreReview);
		
		minusButton.setOnClickListener(clickListener);
		plusButton.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		moreReviewButton.setOnClickListener(clickListener);
		
		servicesListView = (CustomListView4ScrollView) findViewById(R.id.slvServices);
		
		// The adapter keeps this same list, so bindProduct refills it in place and then notifies
		// the adapter.
		reviews = new ArrayList<Review>();
		reviewAdapter = new ReviewItemAdapter(ServiceDetailActivity.this, reviews);
		servicesListView.setAdapter(reviewAdapter);
		
		productCode = getIntent().getStringExtra("code");
		// A missing code shows the empty view here, yet onCreate still calls loadData with the
		// null code.
		if (productCode == null) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	ServiceProduct product;
	/**
	 * Needs initViews to have run, since it writes to the views found there; a null product, as
	 * after a failed reply, only shows the empty view and returns.
	 */
	final void bindProduct() {
		if (product == null) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		titleBar.setCenterTitle(product.title);
		/**
		 * 加载webview
		 * **/
		detailWebView.loadUrl(new StringBuilder(String.valueOf(ApiConfig.resolveShopUrl("product/detail.do"))).append("?code=").append(product.code).toString());
		// With nothing bought, the count and minus button are hidden so only plus shows; a
		// quantity of 2 shows both, with the text 2.
		if (product.hasBuyQuantity <= 0) {
			quantityView.setVisibility(View.GONE);
			minusButton.setVisibility(View.GONE);
		}else {
			quantityView.setVisibility(View.VISIBLE);
			minusButton.setVisibility(View.VISIBLE);
		}
		quantityView.setText(String.valueOf(product.hasBuyQuantity));
		emptyView.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(product.image, productImage, ImageOptions.getInstance().detailOptions);
		titleView.setText(product.title);
		priceView.setText(product.price);
		// The "more reviews" button and the counted text only appear for at least one comment; no
		// comment gets the empty text.
		if (product.comments > 0) {
			moreReviewButton.setVisibility(View.VISIBLE);
			reviewCountView.setText(getString(R.string.review_service, product.comments));
		}else {
			reviewCountView.setText(getString(R.string.review_service_empty));
			moreReviewButton.setVisibility(View.GONE);
		}
		
		// An empty or missing review list leaves the earlier reviews in place instead of clearing
		// them.
		if (product.reviews != null && !product.reviews.isEmpty()) {
			reviews.clear();
			reviews.addAll(product.reviews);
			reviewAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// The dialog opened here is closed by DetailResponseListener when the reply arrives.
		progressDialog.show(this);
		requestQueue.add(ApiRequestFactory.newProductByCodeRequest(detailListener, getToken(), productCode, errorListener).setTag(getRequestTag()));
	}
	
	/**
	 * Adds nothing to DetailResponseListener, so a reply through it would bind the product the
	 * same way.
	 */
	Listener<String> refreshListener = new RefreshResponseListener(this);
	@Override
	public void onRefresh() {
		// A drag refresh repeats the first load, sending the same product-by-code request.
		loadData();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_service_detail_super, true);
		// initViews must run first, because loadData sends the productCode that it reads.
		initViews();
		loadData();
	}

	/** Binds the product.do reply: obj is the service product, or null on failure. */
	static class DetailResponseListener implements Listener<String> {
		final ServiceDetailActivity activity;

		DetailResponseListener(ServiceDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			// The loading dialog and the drag-refresh state both end before parsing, whatever the
			// reply holds.
			activity.progressDialog.dismissDialog();
			activity.refreshScrollView.finishRefresh();
			BaseResultJson result = JsonParser.parseBaseResult(response);
			// Only a reply marked success has its obj mapped by Gson to a ServiceProduct; a null
			// or unsuccessful result sets product to null, which bindProduct shows as the empty
			// view.
			activity.product = result != null && result.success
					? JsonParser.getGson().fromJson(result.obj, ServiceProduct.class) : null;
			activity.bindProduct();
		}
	}

	static class RefreshResponseListener extends DetailResponseListener {
		RefreshResponseListener(ServiceDetailActivity activity) {
			super(activity);
		}
	}

	/**
	 * Plus adds one to the service cart and minus takes one off, then the detail reloads; pay opens
	 * the one-item service order; more reviews opens the review list. Cart and pay need login.
	 */
	static class DetailClickListener implements View.OnClickListener {
		final ServiceDetailActivity activity;

		DetailClickListener(ServiceDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ServiceProduct product = activity.product;
			// Clicks that come before the first successful reply are ignored.
			if (product == null)
				return;
			// More reviews is checked before login, so it opens without signing in.
			if (v.getId() == R.id.btnMoreReview) {
				activity.startActivity(new Intent(activity, MoreReviewListActivity.class).putExtra("code", product.code));
			} else if (!activity.isLoggedIn()) {
				activity.startActivity(new Intent(activity, LoginAcitivty.class));
			} else if (v.getId() == R.id.btnPay) {
				activity.startActivity(new Intent(activity, ServiceOrderConfirmActivity.class)
						.putExtra("code", product.code).putExtra("is_one_buy", true));
			} else {
				// Only plus and minus reach this branch, as they are the other two buttons given
				// this listener; the reply body is ignored and the reload brings back the new
				// quantity.
				Listener<String> reload = new Listener<String>() {
					@Override
					public void onResponse(String response) {
						activity.loadData();
					}
				};
				String lifeId = String.valueOf(product.life_id);
				// Plus adds a quantity of "1" of this product's code and type; minus sends the
				// cart line's lifeItemId; both send life_id as text.
				activity.requestQueue.add(v.getId() == R.id.btnPlus
						? LifeOrderRequests.addToCart(reload, activity.getToken(), product.code, "1", product.type, lifeId, false, activity.errorListener)
						: LifeOrderRequests.changeCartQuantity(reload, activity.getToken(), String.valueOf(product.lifeItemId), lifeId, false, activity.errorListener));
			}
		}
	}
}
