/*
 * Shows a finished recycling service. loadData reads the task type and id from the intent, sets
 * the title and requests the period data. loadCallback keeps the result only when it carries
 * finish info. createContentView then inflates the layout, onRefresh looks up the views and adds a
 * RecoveryItem and an OrderListItem, and bindData fills them. When the period has a shop order
 * with a serial number, its thumbnails are laid out in rows and the order item opens
 * OrderDetailActivity. The review button opens ServiceReviewListActivity with the task id and
 * orderSn.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.item.OrderListItem;
import com.brabera.zaishengzhan.adapter.item.RecoveryItem;
import com.brabera.zaishengzhan.data.json.RecoveryPeriod;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecoveryPeriodDoneActivity extends BaseActivityNew implements View.OnClickListener  {
	private String taskId;
	private String taskType;
	/**
	 * Order serial for the review list: the shop order's sn, or an empty string when there is no
	 * shop order; bindData sets it and onClick forwards it.
	 */
	private String orderSn;
	private View rootView;
	private TextView serviceTimeView;
	private TextView serviceStatusView;
	private TextView serviceTipView;
	private LinearLayout serviceStatusLayout;
	private FrameLayout recoverySumContainer;
	private RecoveryItem recycleItem;
	private FrameLayout orderInfoContainer;
	private OrderListItem shopOrderItem;
	private Button reviewButton;
	/**
	 * Set only by loadCallback, with a result whose recycleInfo and finishInfo are non-null;
	 * bindData dereferences both without checks, so it must run after this is stored.
	 */
	private RecoveryPeriod recoveryPeriod;
	
	ApiResponseHandler<RecoveryPeriod> loadCallback = new ApiResponseHandler<RecoveryPeriod>(this) {

		@Override
		public void onSuccess(RecoveryPeriod result) {
			// A missing link anywhere in result.recycleInfo.finishInfo puts the pager in the EMPTY
			// state and leaves recoveryPeriod unset, because bindData reads finishInfo fields
			// directly.
			if (result == null || result.recycleInfo == null || result.recycleInfo.finishInfo == null) {
				loadingPager.setState(LoadingPager.LoadingState.EMPTY,
						0);
			} else {
				recoveryPeriod = result;
				loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
			}
		}
	};
	
	/**
	 * Each thumbnail is a square one eighth of the screen width with 10dp margins on all sides;
	 * for example, a 1080px wide screen gives 135px squares. The one-pixel padding lets the grey
	 * frame background show as a border.
	 */
	private void addThumbnail(RecoveryPeriod.ShopFinishInfo info,  LinearLayout mLinearLayout, int j) {
		ImageView thumbnailView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 8, DeviceUtils.getScreenWidth() / 8);
		params.setMargins(UiUtils.dpToPx(10.0F),UiUtils.dpToPx(10.0F),
				UiUtils.dpToPx(10.0F),UiUtils.dpToPx(10.0F));
		thumbnailView.setLayoutParams(params);
		thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbnailView.setBackgroundResource(R.drawable.frame_grey);
		thumbnailView.setPadding(1, 1, 1, 1);
		ImageLoader.getInstance()
				.displayImage(
						ApiConfig
								.resolveImageUrl(info.thumbnail.get(j),
										true), thumbnailView,
						ImageOptions.getInstance().detailOptions);
		mLinearLayout.addView(thumbnailView);
	}
	
	/**
	 * Looks up the views bindData writes to and inserts newly created item views into their
	 * containers; it must run before bindData, which uses every field set here without null
	 * checks.
	 */
	private void onRefresh() {
		serviceTimeView = (TextView)rootView.findViewById(R.id.tvServiceTime);
		serviceStatusView = (TextView)rootView.findViewById(R.id.tvServiceStatus);
		serviceTipView = (TextView)rootView.findViewById(R.id.tvServiceTip);
		serviceStatusLayout = (LinearLayout)rootView.findViewById(R.id.llServiceStatus);
		recoverySumContainer = (FrameLayout)rootView.findViewById(R.id.flRecovrySum);
		orderInfoContainer = (FrameLayout)rootView.findViewById(R.id.flOrderInfo);
		reviewButton = (Button)rootView.findViewById(R.id.btnReviewService);
		
		recycleItem = new RecoveryItem(this);
		shopOrderItem = new OrderListItem(this);
		recoverySumContainer.addView(recycleItem);
		orderInfoContainer.addView(shopOrderItem);
		
		reviewButton.setOnClickListener(this);
	}
	
	private void bindData() {
		serviceTimeView.setText(recoveryPeriod.recycleInfo.text);
		
		// The status row is shown only when there is status text, and its color is changed only
		// when a color string is given; otherwise the layout's color stays.
		if (!TextUtils.isEmpty(recoveryPeriod.recycleInfo.serviceStatusText)) {
			serviceStatusView.setText(recoveryPeriod.recycleInfo.serviceStatusText);
			serviceStatusLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(recoveryPeriod.recycleInfo.serviceStatusColor)) {
				serviceStatusView.setTextColor(FormatUtils.parseColorOrDefault(recoveryPeriod.recycleInfo.serviceStatusColor));
			}
		} else {
			serviceStatusLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(recoveryPeriod.recycleInfo.displayMsg)) {
			serviceTipView.setText(recoveryPeriod.recycleInfo.displayMsg);
		} else {
			serviceTipView.setVisibility(View.GONE);
		}
		
		// A status value of 3 replaces the review button label; any other value keeps the label
		// from the layout.
		if (recoveryPeriod.recycleInfo.serviceStatus == 3) {
			reviewButton.setText(getString(R.string.view_services));
		}
		 
		// Each figure is the raw server value with a resource string joined on, so a clothes value
		// of 2.5 shows as 2.5 followed by the kg string.
		recycleItem.dateText.setText(getString(R.string.time_home) + recoveryPeriod.recycleInfo.finishInfo.date);
		recycleItem.statusImage.setImageResource(R.drawable.img_is_done);
		recycleItem.electronicText.setText(recoveryPeriod.recycleInfo.finishInfo.electronic + getString(R.string.number));
		recycleItem.clothesText.setText(recoveryPeriod.recycleInfo.finishInfo.clothes + getString(R.string.kg));
		recycleItem.bottleText.setText(recoveryPeriod.recycleInfo.finishInfo.bottle + getString(R.string.number));
		recycleItem.paperText.setText(recoveryPeriod.recycleInfo.finishInfo.paper + getString(R.string.kg));
		recycleItem.bagText.setText(recoveryPeriod.recycleInfo.finishInfo.bag + getString(R.string.number));
		recycleItem.priceText.setText(getString(R.string.price) + recoveryPeriod.recycleInfo.finishInfo.delta);
		// The divider, evaluation button and failure text are hidden, so the item shows only the
		// finished summary with the done image.
		recycleItem.lineView.setVisibility(View.GONE);
		recycleItem.evaluationButton.setVisibility(View.GONE);
		recycleItem.failureText.setVisibility(View.GONE);
		
		// A shop order is shown only when ShopFinishInfo exists and has a non-empty sn; otherwise
		// orderSn becomes empty and the order item is hidden.
		if (recoveryPeriod.recycleInfo.ShopFinishInfo != null && !TextUtils.isEmpty(recoveryPeriod.recycleInfo.ShopFinishInfo.sn)) {
			orderSn = recoveryPeriod.recycleInfo.ShopFinishInfo.sn;
			shopOrderItem.setVisibility(View.VISIBLE);
			shopOrderItem.orderNumText.setText(recoveryPeriod.recycleInfo.ShopFinishInfo.sn);
			shopOrderItem.statusImage.setVisibility(View.VISIBLE);
			shopOrderItem.statusContainer.setBackgroundResource(R.color.white);
			shopOrderItem.statusImage.setImageResource(R.drawable.img_is_done);
			shopOrderItem.orderStatusText.setVisibility(View.GONE);
			shopOrderItem.distributionText.setText(getString(R.string.delivery_time) + recoveryPeriod.recycleInfo.ShopFinishInfo.estimated_delivery_date + getString(R.string.free));
			shopOrderItem.actuallyPaidText.setText(getString(R.string.price) + recoveryPeriod.recycleInfo.ShopFinishInfo.amount);
			shopOrderItem.payOrderButton.setVisibility(View.GONE);
			shopOrderItem.cancelOrderButton.setVisibility(View.GONE);
			addThumbnailRows();
			shopOrderItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The serial is read from recoveryPeriod again at click time and passed under
					// the key order_number.
					Intent intent = new Intent(RecoveryPeriodDoneActivity.this, OrderDetailActivity.class);
					intent.putExtra("order_number", recoveryPeriod.recycleInfo.ShopFinishInfo.sn);
					startActivity(intent);
				}
			});
		} else {
			orderSn = "";
			shopOrderItem.setVisibility(View.GONE);
		}
	}
	
	// 商品缩略图每行最多 5 个，余下的放到最后一行
	private void addThumbnailRows() {
		// For example, 12 thumbnails give totalRow 2 and beyondNum 2, so the rows hold indices 0-4
		// and 5-9 and an extra row holds 10-11. With 3 thumbnails, totalRow 0 is forced to 1 and
		// beyondNum to 0, so one row holds all three.
		int initNum = 5;
		int beyondNum = 0;
		int totalRow = 0;

		final RecoveryPeriod.ShopFinishInfo info = recoveryPeriod.recycleInfo.ShopFinishInfo;
		// Rows are cleared first so a repeated call does not stack duplicates; with no thumbnails
		// the method returns after clearing and leaves the box visibility unchanged.
		shopOrderItem.productsBoxLayout.removeAllViews();
		if (info.thumbnail != null && info.thumbnail.size() > 0) {
			shopOrderItem.productsBoxLayout.setVisibility(View.VISIBLE);
			shopOrderItem.oneProductLayout.setVisibility(View.GONE);
			totalRow = info.thumbnail.size() / initNum;
			beyondNum = info.thumbnail.size() % initNum;
			if (totalRow == 0) {
				totalRow = 1;
				beyondNum = 0;
			}
		} else {
			return;
		}

		for (int i = 0; i < totalRow; i++) {
			LinearLayout mLinearLayout = new LinearLayout(this);
			mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

			// j is bounded by both the list size and 5, so a full row takes five items and a short
			// list stops at its size; null entries are skipped.
			for (int j = 0; j < info.thumbnail.size() && j < initNum; j++) {
				if (info.thumbnail.get(i * initNum + j) != null) {
					addThumbnail(info, mLinearLayout, i * initNum + j);
				}
			}
			shopOrderItem.productsBoxLayout.addView(mLinearLayout);
		}
		
		// Leftover items past the last full row go into one extra row, starting at index totalRow
		// * 5.
		if (beyondNum > 0) {
			LinearLayout mLinearLayout = new LinearLayout(this);
			mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < beyondNum; i++) {
				addThumbnail(info, mLinearLayout, totalRow * initNum + i);
			}
			shopOrderItem.productsBoxLayout.addView(mLinearLayout);
		}
	}
	
	@Override
	protected void loadData() {
		initTitleBar();
		// An empty or missing taskType ends the activity without a request; "0" and "2" pick a
		// title, and any other value keeps the default title.
		taskType = getIntent().getStringExtra("taskType");
		taskId = getIntent().getStringExtra("task_id");
		if (TextUtils.isEmpty(taskType)) {
			finish();
		} else {
			if ("0".equals(taskType)) {
				titleBar
				.setCenterTitle(getString(R.string.life_cycle_services));
			} else if ("2".equals(taskType)) {
				titleBar.setCenterTitle(getString(R.string.main_recycling));
			}
			requestQueue.add(ApiRequestFactory.newRecycleTwoPageRequest(
					loadCallback, ZaishenghuoApplication.instance.getToken(),
					taskId, taskType,
					"1", "BaseActivity"));
		}
	}

	@Override
	protected View createContentView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_recovery_period_done, null);
		onRefresh();
		bindData();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnReviewService:
			Intent reviewIntent = new Intent(this, ServiceReviewListActivity.class);
			// An empty or missing task id from the intent falls back to the id in the loaded
			// period.
			if(TextUtils.isEmpty(taskId)){
				reviewIntent.putExtra("task_id",recoveryPeriod.recycleInfo.taskId);
			}else{
				reviewIntent.putExtra("task_id",taskId);
			}
			reviewIntent.putExtra("orderSn", orderSn);
			startActivity(reviewIntent);
			break;
		}
	}
}
