/*
 * Shows one after-sale order, identified by the int "code" extra. onCreate requests it, and
 * detailListener parses the reply into detail. bindDetail then fills the status, type, refund
 * text, product header, problem text and images, calling bindLogs to draw the progress timeline
 * into progressLayout. Pull-to-refresh repeats the same request and rebinds every view from the
 * new detail.
 */
package com.brabera.zaishengzhan.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.OrderLogItemView;
import com.brabera.zaishengzhan.request.AfterSaleRequests;
import com.brabera.zaishengzhan.data.json.AfterSaleOrderDetail;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.EntryIconsBoxView;

public class AfterSaleOrderDetailActivity extends BaseActivity implements
		DragRefreshScrollView.RefreshListener {

	private ImageView productIcon;
	private TextView productTitleView;
	private TextView priceView;
	private TextView productCountView;
	private TextView statusView;
	private TextView startTimeView;
	private TextView orderSnView;
	private TextView typeView;
	private TextView refundMethodView;
	private TextView refundAmountView;
	private TextView refundDateView;
	private TextView problemView;
	private EntryIconsBoxView entryIconsBox;
	private TextView orderNumView;
	private LinearLayout progressLayout;
	/**
	 * Replaced on every reply; the bind methods read it only after a parse has succeeded.
	 */
	private AfterSaleOrderDetail detail;
	/**
	 * Stays -1 when the launcher did not supply "code".
	 */
	private int orderId;

	private void initViews() {
		initTitleBar();
		titleBar.setCenterTitle(getString(R.string.after_sales_order_info));
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(
				R.layout.activity_after_sale_order_detail, null));
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		initTitleAndLoading();
		productIcon = (ImageView) findViewById(R.id.ivProductIcon);
		productTitleView = (TextView) findViewById(R.id.tvProductTitle);
		priceView = (TextView) findViewById(R.id.tvOrderPrice);
		productCountView = (TextView) findViewById(R.id.tvProductsCount);

		orderNumView = (TextView) findViewById(R.id.tvOrderNum);
		statusView = (TextView) findViewById(R.id.tvOrderStatus);
		startTimeView = (TextView) findViewById(R.id.tvStartingTime);
		orderSnView = (TextView) findViewById(R.id.tvOrderSn);
		typeView = (TextView) findViewById(R.id.tvAfterSalesType);
		refundMethodView = (TextView) findViewById(R.id.tvRefundMethod);
		refundAmountView = (TextView) findViewById(R.id.tvRefundAmount);
		refundDateView = (TextView) findViewById(R.id.tvRefundDate);
		problemView = (TextView) findViewById(R.id.tvProblemDescription);
		progressLayout = (LinearLayout) findViewById(R.id.llProgress);
		entryIconsBox = (EntryIconsBoxView) findViewById(R.id.entryIconsBoxView);
	}

	private void bindDetail() {
		orderNumView.setText(detail.obj.sn);
		Drawable drawable = null;
		// Statuses 0, 1 and 2 each get their own icon and colour. Any other value falls through to
		// the red checkbox style.
		if (detail.obj.status == 0) {
			drawable = getResources().getDrawable(
					R.drawable.icon_green_exclamatory_mark);
			statusView.setTextColor(getResources().getColor(
					R.color.app_green_titlebar_color));
		} else if (detail.obj.status == 1) {
			drawable = getResources().getDrawable(R.drawable.icon_blue_fork);
			statusView.setTextColor(getResources().getColor(R.color.blue));
		} else if (detail.obj.status == 2) {
			drawable = getResources().getDrawable(
					R.drawable.icon_orange_ellipsis);
			statusView.setTextColor(getResources().getColor(R.color.bg_orange2));
		} else {
			drawable = getResources().getDrawable(
					R.drawable.icon_arrow_red_full_checkbox);
			statusView.setTextColor(getResources().getColor(
					R.color.app_red_titlebar_color));
		}
		// setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
		// dimensions first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		statusView.setCompoundDrawables(drawable, null, null, null);
		// The status is also used as an index into after_sale_progress, so every status value the
		// server sends needs an entry there.
		statusView.setText(getResources().getStringArray(R.array.after_sale_progress)[detail.obj.status]);

		bindLogs();
		startTimeView.setText(detail.obj.create_date);
		orderSnView.setText(detail.obj.order_sn);
		// Type 0 reads as a return; every other value reads as an exchange.
		if (detail.obj.type == 0) {
			typeView.setText(getString(R.string.return_of_goods));
		} else {
			typeView.setText(getString(R.string.change_of_goods));
		}
		// Each non-empty amount adds its description followed by its amount, with the space string
		// between parts. For example, an account amount of 10 and a cash amount of 5 give
		// account_desc, 10, space, cash_desc, 5.
		StringBuffer sBuffer = new StringBuffer();

		if (!TextUtils.isEmpty(detail.obj.account_amount)) {
			sBuffer.append(detail.obj.account_desc);
			sBuffer.append(detail.obj.account_amount);
		}
		if (!TextUtils.isEmpty(detail.obj.cash_amount)) {
			if (sBuffer.length() != 0) {
				sBuffer.append(getString(R.string.space));
			}
			sBuffer.append(detail.obj.cash_desc);
			sBuffer.append(detail.obj.cash_amount);
		}
		if (!TextUtils.isEmpty(detail.obj.wxap_amount)) {
			if (sBuffer.length() != 0) {
				sBuffer.append(getString(R.string.space));
			}
			sBuffer.append(detail.obj.wxap_desc);
			sBuffer.append(detail.obj.wxap_amount);
		}
		if (!TextUtils.isEmpty(detail.obj.alipay_amount)) {
			if (sBuffer.length() != 0) {
				sBuffer.append(getString(R.string.space));
			}
			sBuffer.append(detail.obj.alipay_desc);
			sBuffer.append(detail.obj.alipay_amount);
		}
		// The refund-method row is made visible only when some refund amount exists. Otherwise it
		// keeps the visibility set in the layout.
		if (!TextUtils.isEmpty(sBuffer.toString())) {
			((View) refundMethodView.getParent()).setVisibility(View.VISIBLE);
			refundMethodView.setText(sBuffer.toString());
		}
		
		// The refund date is shown under the same condition, using receive_date.
		if (!TextUtils.isEmpty(sBuffer.toString())) {
			((View) refundDateView.getParent()).setVisibility(View.VISIBLE);
			refundDateView.setText(detail.obj.receive_date);
		}

		Glide.with(this).load(detail.obj.product_image).into(productIcon);
		productTitleView.setText(detail.obj.product_name);
		priceView.setText(detail.obj.price);
		productCountView.setText(getString(R.string.return_of_goods_count)
				+ detail.obj.quantity);

		problemView.setText(detail.obj.comment);
		entryIconsBox.setImageEntries(3.0F, 1,
				detail.obj.images);
	}

	private void bindLogs() {
		// Clearing first stops a refresh from stacking a second copy of the timeline.
		progressLayout.removeAllViews();
		for (int i = 0; i < detail.obj.logs.size(); i++) {
			OrderLogItemView view = new OrderLogItemView(this);
			// The last log, which ends up on top, gets the big green dot and green text.
			if (i == detail.obj.logs.size() - 1) {
				view.dotIcon
						.setImageResource(R.drawable.icon_big_green_dot);
				view.contentView.setTextColor(getResources().getColor(
						R.color.green_text_title));
			}
			// Entry 0 ends up at the bottom, so its bottom line and spacer are hidden. The top
			// line is hidden on entry 0, 1 or 2 when it is the last one, and always on entry 3.
			// For example, with three logs, entry 2 sits on top without a top line.
			switch (i) {
			case 0:
				view.bottomLine.setVisibility(View.INVISIBLE);
				if (detail.obj.logs.size() == 1) {
					view.topLine.setVisibility(View.INVISIBLE);
				}
				view.bottomSpace.setVisibility(View.INVISIBLE);
				break;
			case 1:
				if (detail.obj.logs.size() == 2) {
					view.topLine.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				if (detail.obj.logs.size() == 3) {
					view.topLine.setVisibility(View.INVISIBLE);
				}
				break;
			case 3:
				view.topLine.setVisibility(View.INVISIBLE);
				break;
			}
			view.contentView.setText(detail.obj.logs.get(i).content);
			view.dateView.setText(detail.obj.logs.get(i).create_date);
			// each entry goes on top, so the latest log is shown first
			progressLayout.addView(view, 0);
		}
	}

	@Override
	protected void loadData() {
		progressDialog.show(this);
		requestQueue.add(AfterSaleRequests.getAfterSaleDetail(detailListener,
				getToken(), orderId, errorListener));
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	private Response.Listener<String> detailListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismiss();
			// The refresh indicator stops on every reply, whatever its outcome.
			refreshScrollView.finishRefresh();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(AfterSaleOrderDetailActivity.this, R.string.net_error);
				loadingFailView.show();
			} else {
				detail = JsonParser
						.parseAs(response, AfterSaleOrderDetail.class);
				// A null parse result is treated like a blank response.
				if (detail != null && detail.success) {
					bindDetail();
				} else if (detail == null) {
					ToastUtils.showToastById(AfterSaleOrderDetailActivity.this, R.string.net_error);
					loadingFailView.show();
				} else if (detail.errorCode == 401) {
					finish();
					ToastUtils.showToast(AfterSaleOrderDetailActivity.this, detail.msg);
				} else {
					ToastUtils.showToast(AfterSaleOrderDetailActivity.this, detail.msg);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_white_back);
		// -1 is the fallback when "code" is absent. The screen then closes before any views are
		// bound or data is requested.
		orderId = getIntent().getIntExtra("code", -1);
		if (orderId == -1) {
			finish();
			return;
		} else {
			initViews();
			loadData();
		}
	}
}
