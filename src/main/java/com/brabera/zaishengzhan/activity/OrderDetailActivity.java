/*
 * Shows one order, fetched by the order number passed in the intent, and lets the user cancel it,
 * pay for it, reorder its items or open its review and invoice pages. onCreate builds the views,
 * then loadData sends the fetch request. orderDetailListener stores the result in orderInfo and
 * calls bindOrder, which fills the views and then calls bindActions, bindProducts and
 * bindZaishengxia. Cancelling is a chain of requests: a confirm dialog, then the list of reasons,
 * then a reason picker, then the cancel call, whose listener reloads the order. The click handlers
 * share orderInfo, orderNumber and payMethod.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CancelJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.ReviewList;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.RadioSelectDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {

	private TextView consigneeNameView;
	private TextView consigneePhoneView;
	private TextView consigneeAddressView;
	private TextView distributionView;
	private TextView orderNumberView;
	private TextView amountView;
	private TextView memberView;
	private TextView timelyDeliveryView;
	private TextView memberPriceView;
	private TextView promotionView;
	private TextView couponDiscountView;
	private TextView accountPaidView;
	private TextView couponView;
	private TextView paymentView;
	private TextView actuallyPaidView;
	private TextView actuallyPaidTitleView;
	private TextView statusView;
	private TextView orderTimeView;
	private LinearLayout productBox;
	private LinearLayout timelyDeliveryBox;
	private Button payButton;
	private Button cancelButton;
	private String title;
	private boolean isService;

	/**
	 * Read from the intent on every loadData. The cancel, review and invoice actions use it.
	 */
	private String orderNumber;
	/**
	 * Null until the first successful fetch. Every bind method and most click handlers read it, so
	 * they depend on a completed load.
	 */
	private Order orderInfo;
	/**
	 * Created on the first payment failure and reused for later ones. showPayFailDialog resets its
	 * texts and listeners each time.
	 */
	private CommonDialog dialog;
	/**
	 * Stays 0 until a payment button is tapped. The Alipay path sets it to 2 and the WeChat path
	 * sets it to 3. openPayResult passes it on as the "method" extra.
	 */
	private int payMethod = 0;
	private LinearLayout recoveryBox;
	private TextView recoveryView;
	private LinearLayout invoiceTitleBox;
	private LinearLayout invoiceDetailBox;
	private TextView invoiceTitleView;
	private TextView invoiceDetailView;
	private TextView invoiceTypeView;
	private TextView redPackDiscountView;
	private Button showInvoiceButton;

	/**
	 * Handles the reply to the cancelOrder request sent from the reason picker. A reply that
	 * cannot be parsed shows nothing, apart from closing the progress dialog.
	 */
	private Response.Listener<String> cancelListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// 取消 dialog
			progressDialog.dismissDialog();
			refreshScrollView.finishRefresh();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(OrderDetailActivity.this, R.string.net_error);
				loadingFailView.show();
			} else {
				BaseResultJson jsonObject = JsonParser.parseBaseResult(response);
				if (jsonObject != null) {
					if (jsonObject.success) {
						ToastUtils.showToastById(OrderDetailActivity.this, R.string.cancel_success);
						// Reloading rebinds the buttons for the order's new state. RESULT_OK tells
						// the calling screen that the order changed.
						onRefresh();
						setResult(RESULT_OK);
					} else {
						// An error code of 401 logs the user out and closes this screen. Any other
						// failure only shows the server's message.
						if (jsonObject.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(OrderDetailActivity.this, jsonObject.msg);
							finish();
						} else {
							ToastUtils.showToast(OrderDetailActivity.this, jsonObject.msg);
						}
					}
				}
			}

		}
	};

	private Response.Listener<String> orderDetailListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			refreshScrollView.finishRefresh();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(OrderDetailActivity.this, R.string.net_error);
				loadingFailView.show();
			} else {
				// Each successful response replaces orderInfo, so the click handlers set up by bindOrder
				// always read the latest loaded order. bindOrder runs only when the parse
				// succeeded and success is true.
				Order order = JsonParser.parseOrder(response);
				if (order != null && order.success) {
					orderInfo = order;
					loadingFailView.hide();
					bindOrder();
				} else if (order != null) {
					if (order.errorCode == 401) {
						finish();
						ToastUtils.showToast(OrderDetailActivity.this, order.msg);
					} else {
						ToastUtils.showToast(OrderDetailActivity.this, order.msg);
					}
				}
			}
		}
	};

	/**
	 * Handles the reply to the batch add-to-cart call made by the reorder button. Only a parsed
	 * success opens the cart. A failure flag is dropped without a message.
	 */
	private Response.Listener<String> buyAgainListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(OrderDetailActivity.this, R.string.net_error);
			} else {
				BaseResultJson jsonObject = JsonParser.parseBaseResult(response);
				if (jsonObject != null && jsonObject.success) {
					Intent intent = new Intent(OrderDetailActivity.this, ShoppingCartActivity.class);
					startActivity(intent);
				}
			}

		}
	};

	/**
	 * Handles the reply to fetchCancelReasons. It turns the returned reasons into a single-choice
	 * dialog whose selection triggers the real cancel request.
	 */
	private Response.Listener<String> cancelOrderListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(OrderDetailActivity.this, R.string.net_error);
			} else {
				final CancelJson jsonObject = JsonParser.parseCancel(response);
				if (jsonObject != null) {
					if (jsonObject.success) {
						// The labels are built in the same order as mCancelMsg, so the index the
						// dialog reports points back to the same entry. For example, choosing item
						// 1 sends mCancelMsg.get(1).code.
						String items[] = new String[jsonObject.mCancelMsg.size()];
						for (int i = 0; i < jsonObject.mCancelMsg.size(); i++) {
							items[i] = jsonObject.mCancelMsg.get(i).reason;
						}
						RadioSelectDialog dialogues = new RadioSelectDialog(OrderDetailActivity.this);
						dialogues.setItems(getString(R.string.submit_the_reason), items);
						dialogues.setSelectListener(new RadioSelectDialog.SelectListener() {

							@Override
							public void onItemSelected(int item) {

								progressDialog.show(OrderDetailActivity.this);
								// orderNumber is the field loaded from the intent, not
								// orderInfo.orderNumber. cancelListener handles the reply.
								requestQueue.add(OrderApi.cancelOrder(cancelListener, orderNumber,
										jsonObject.mCancelMsg.get(item).code, ZaishenghuoApplication.instance.getToken(),
										errorListener));

							}
						});
						// 如果当前Activity不在堆栈中，直接跳过show()，否则会抛异常
						if (!isFinishing()) {
							dialogues.show();
						} 

					}
				}
			}

		}
	};

	/**
	 * Shared by the Alipay path and checkPayResult. A failure opens the help and status dialog,
	 * and a success opens the result screen.
	 */
	private PayResultListener payResultListener = new PayResultListener() {

		@Override
		public void payFail() {
			showPayFailDialog();
			ToastUtils.showToastById(OrderDetailActivity.this, R.string.pay_fail);
		}

		@Override
		public void paySuccess() {
			openPayResult();

		}
	};
	private RelativeLayout zaishengxiaContainer;
	private ImageView zaishengxiaHeadView;
	private TextView reviewNameView;
	private TextView serverFamilyView;
	private ImageView nextIconView;
	private Button reviewButton;
	private TextView zaiReviewTitleView;
	private View lineView;
	private View headLineView;

	/**
	 * Reply to queryPayment. It shows the result's obj as a toast. If obj is absent, or parsing
	 * fails, nothing is shown.
	 */
	private Response.Listener<String> payStatusListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(OrderDetailActivity.this, R.string.net_error);
			} else {
				BaseResultJson json = JsonParser.parseBaseResult(response);
				if (json != null && json.obj != null) {
					ToastUtils.showToast(OrderDetailActivity.this, json.obj.toString());
				}
			}

		}
	};

	/**
	 * Needs setContentLayout to have run first, because outScrollView must already exist when this
	 * method looks it up.
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		// The detail layout is inflated into the scroll view. Each findViewById below depends on
		// this step, since the detail children exist only after it.
		refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(R.layout.activity_order_detail, null));
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		// Runs before titleBar and loadingFailView are used below.
		initTitleAndLoading();
		// A blank or missing "title" extra falls back to the order management string.
		title = getIntent().getStringExtra("title");
		isService = getIntent().getBooleanExtra("is_service", false);
		if (FormatUtils.isBlank(title)) {
			titleBar.setCenterTitle(getString(R.string.order_management));
		} else {
			titleBar.setCenterTitle(title);
		}

		consigneeNameView = (TextView) findViewById(R.id.tvConsigneeName);
		consigneePhoneView = (TextView) findViewById(R.id.tvConsigneePhone);
		consigneeAddressView = (TextView) findViewById(R.id.tvConsigneeAddress);
		distributionView = (TextView) findViewById(R.id.tvDistribution);
		orderNumberView = (TextView) findViewById(R.id.tvOrderNum);
		amountView = (TextView) findViewById(R.id.tvAmountOfTwo);
		memberView = (TextView) findViewById(R.id.tvMember);
		couponView = (TextView) findViewById(R.id.tvCoupons);
		paymentView = (TextView) findViewById(R.id.tvPayment);
		memberPriceView = (TextView) findViewById(R.id.tvMemberPrice);
		invoiceTitleBox = (LinearLayout) findViewById(R.id.llInvoiceTitle);
		invoiceDetailBox = (LinearLayout) findViewById(R.id.llInvoiceDetail);
		invoiceTitleView = (TextView) findViewById(R.id.tvInvoiceTitle);
		invoiceDetailView = (TextView) findViewById(R.id.tvInvoiceDetail);
		invoiceTypeView = (TextView) findViewById(R.id.tvInvoiceType);
		showInvoiceButton = (Button) findViewById(R.id.btnShowInvoice);
		timelyDeliveryView = (TextView) findViewById(R.id.tvTimelyDelivery);
		promotionView = (TextView) findViewById(R.id.tvActivitiesDeratingPrice);
		couponDiscountView = (TextView) findViewById(R.id.tvCouponDeratingPrice);
		accountPaidView = (TextView) findViewById(R.id.tvAccountArrivedWithPrice);
		actuallyPaidView = (TextView) findViewById(R.id.tvAmountActuallyPaid);
		actuallyPaidTitleView = (TextView) findViewById(R.id.tvActuallyPaidtitle);
		orderTimeView = (TextView) findViewById(R.id.tvOrderTime);
		statusView = (TextView) findViewById(R.id.tvOrderStatus);
		productBox = (LinearLayout) findViewById(R.id.llProductBox);
		timelyDeliveryBox = (LinearLayout) findViewById(R.id.llTimelyDelivery);
		payButton = (Button) findViewById(R.id.btnPayOrder);
		cancelButton = (Button) findViewById(R.id.btnCancelOrder);
		recoveryBox = (LinearLayout) findViewById(R.id.llOrderByRecovery);
		recoveryView = (TextView) findViewById(R.id.tvOrderByRecovery);
		redPackDiscountView = (TextView) findViewById(R.id.tvRedDeratingPrice);
		// The retry button on the failure view re-runs loadData, which re-reads the order number
		// from the intent.
		loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {

			@Override
			public void onReload() {
				loadData();
			}
		});
		
		zaiReviewTitleView = (TextView) findViewById(R.id.tvZaiReviewProductTitle);
		lineView = findViewById(R.id.line);
		headLineView = findViewById(R.id.line_head_blow);
		zaishengxiaContainer = (RelativeLayout) findViewById(R.id.rlZaishengxiaContainer);
		zaishengxiaHeadView = (ImageView) findViewById(R.id.ivZaishengxiaHead);
		reviewNameView = (TextView) findViewById(R.id.tvReviewNameDetail);
		serverFamilyView = (TextView) findViewById(R.id.tvServerFamilyDetail);
		reviewButton = (Button) findViewById(R.id.btnReview);
		nextIconView = (ImageView) findViewById(R.id.ivNext);
		// The Zaishengxia section and its divider lines start hidden. bindZaishengxia shows them
		// only for certain order statuses.
		zaiReviewTitleView.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
		headLineView.setVisibility(View.GONE);
		
		zaishengxiaContainer.setVisibility(View.GONE);
	}

	/**
	 * Fills every section from orderInfo and runs again after each refresh. Several branches set
	 * visibility both ways so that a reload can reverse an earlier bind.
	 */
	private void bindOrder() {
		// 发货地址
		consigneeNameView.setText(orderInfo.customerName);
		consigneePhoneView.setText(orderInfo.phoneno);
		consigneeAddressView.setText(orderInfo.address);
		// A blank invoice title hides both invoice rows and their two divider lines.
		if (FormatUtils.isBlank(orderInfo.invoice_title)) {
			invoiceTitleBox.setVisibility(View.GONE);
			invoiceDetailBox.setVisibility(View.GONE);
			findViewById(R.id.invoiceLine).setVisibility(View.GONE);
			findViewById(R.id.invoiceLine1).setVisibility(View.GONE);
		} else {
			invoiceTitleBox.setVisibility(View.VISIBLE);
			invoiceDetailBox.setVisibility(View.VISIBLE);
			findViewById(R.id.invoiceLine).setVisibility(View.VISIBLE);
			findViewById(R.id.invoiceLine1).setVisibility(View.VISIBLE);
			// 发票信息
			if (orderInfo.invoice_type == 2) {
				invoiceTitleView.setText(orderInfo.invoice_co_title);
				invoiceDetailView.setText(orderInfo.invoice_detail);
				invoiceTypeView.setText(getString(R.string.electronic_invoices));
				if (TextUtils.isEmpty(orderInfo.invoice_image)) {
					showInvoiceButton.setBackgroundResource(R.drawable.frame_radius_grey2);
					showInvoiceButton.setTextColor(getResources().getColor(R.color.text_grey));
				} else {
					showInvoiceButton.setBackgroundResource(R.drawable.frame_radius_red);
					showInvoiceButton.setTextColor(getResources().getColor(R.color.app_red_titlebar_color));
				}
			} else {
				invoiceTypeView.setText(getString(R.string.ordinary_invoices));
				invoiceDetailView.setText(orderInfo.invoice_detail);
				invoiceTitleView.setText(orderInfo.invoice_title);
				showInvoiceButton.setVisibility(View.GONE);
			}
		}
		// The red-pack discount line is written only when an amount is present.
		if (!TextUtils.isEmpty(orderInfo.env_red_pack_amount)) {
			redPackDiscountView.setText(" - " + FormatUtils.formatCurrency(this, orderInfo.env_red_pack_amount));
		}
		// 如果订单获取服务
		if (FormatUtils.isBlank(orderInfo.cascade_recycle_task)) {
			recoveryBox.setVisibility(View.GONE);
		} else {
			recoveryBox.setVisibility(View.VISIBLE);
			recoveryView.setText(orderInfo.cascade_recycle_task);
		}

		// 即时配送费
		if (FormatUtils.isBlank(orderInfo.freight)) {
			timelyDeliveryBox.setVisibility(View.GONE);
		} else {
			timelyDeliveryBox.setVisibility(View.VISIBLE);
			timelyDeliveryView.setText("+ " + orderInfo.freight);
		}

		paymentView.setText(orderInfo.pay_method);
		// 加价文字
		if (!FormatUtils.isBlank(orderInfo.formatted_scale)) {
			// A full-width colon is appended unless the text already ends in an ASCII or
			// full-width colon. For example, "会员价" becomes "会员价：", while "会员价:" is left as it is.
			if (orderInfo.formatted_scale.endsWith(":") || orderInfo.formatted_scale.endsWith("：")) {
				memberView.setText(orderInfo.formatted_scale);
			} else {
				memberView.setText(orderInfo.formatted_scale + "：");
			}

		}

		// 配送时间
		distributionView.setText(getString(R.string.delivery_time) + orderInfo.formatted_delivery_text + orderInfo.attach_message);
		// 订单单号
		orderNumberView.setText(orderInfo.orderNumber);
		// 订单金额
		amountView.setText(getString(R.string.rmb) + " " + FormatUtils.formatTwoDecimals(FormatUtils.parsePrice(orderInfo.price_before_rank)));
		// 会员折扣
		memberPriceView.setText(" - " + FormatUtils.formatCurrency(this, orderInfo.discount_rank));
		// 优惠活动折扣
		promotionView.setText(" - " + FormatUtils.formatCurrency(this, orderInfo.promotion_amount_format));
		// 优惠券金额
		couponDiscountView.setText(" - " + FormatUtils.formatCurrency(this, orderInfo.coupon_amount_format));
		// 优惠券
		if (!FormatUtils.isBlank(orderInfo.coupon_amount) && FormatUtils.parsePrice(orderInfo.coupon_amount) > 0) {
			couponView.setText(getString(R.string.cash_relief) + FormatUtils.formatTwoDecimals(FormatUtils.parsePrice(orderInfo.coupon_amount)) + getString(R.string.yuan));
		} else {
			couponView.setText(getString(R.string.unused));
		}
		// 实际支付
		actuallyPaidView.setText(orderInfo.effective_price);
		// 已付到账户
		accountPaidView.setText(" - " + FormatUtils.formatCurrency(this, orderInfo.accountPaid));
		// 下单时间
		orderTimeView.setText(getString(R.string.order_time) + orderInfo.orderTime);
		// 订单状态
		if (!FormatUtils.isBlank(orderInfo.color) && orderInfo.color.length() == 6) {
			statusView.setBackgroundColor(Color.parseColor("#" + orderInfo.color));

			statusView.setText(orderInfo.text);
		} else {
			// Without a usable color, each listed status code picks a background drawable and
			// clears the text. A code not listed here leaves the status view as the previous bind
			// set it.
			if (orderInfo.status == 8) {
				statusView.setBackgroundResource(R.drawable.img_pending_payment);
				statusView.setText(null);
			} else if (orderInfo.status == 4) {
				statusView.setBackgroundResource(R.drawable.img_pending_delivery);
				statusView.setText(null);
			} else if (orderInfo.status == 3) {
				statusView.setBackgroundResource(R.drawable.img_is_cancel);
				statusView.setText(null);
			} else if (orderInfo.status == 6) {
				statusView.setBackgroundResource(R.drawable.img_is_done);
				statusView.setText(null);
			} else if (orderInfo.status == 7) {
				statusView.setBackgroundResource(R.drawable.img_partial_payment);
				statusView.setText(null);
			} else if (orderInfo.status == 9) {
				statusView.setBackgroundResource(R.drawable.img_overtime_pay);
				statusView.setText(null);
			} else if (orderInfo.status == 10) {
				statusView.setBackgroundResource(R.drawable.img_part_distribution);
				statusView.setText(null);
			} else if (orderInfo.status == 11) {
				statusView.setBackgroundResource(R.drawable.img_refunded);
				statusView.setText(null);
			} else if (orderInfo.status == 5) {
				statusView.setBackgroundResource(R.drawable.img_deliveries);
				statusView.setText(null);
			} else if (orderInfo.status == 100) {
				statusView.setBackgroundResource(R.drawable.img_unknow);
				statusView.setText(null);
			}
		}
		// 订单操作
		bindActions();
		// 订单产品
		bindProducts();
		// 再生侠
		bindZaishengxia();
	}

	@SuppressLint("InflateParams")
	private void bindProducts() {
		productBox.removeAllViews();
		for (final Product product : orderInfo.orderItems) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_order_detail, null);
			// ImageView 图标
			ImageView productIcon = (ImageView) v.findViewById(R.id.ivProductIcon);
			// TextView 标题
			TextView productTitle = (TextView) v.findViewById(R.id.tvProductTitle);
			// TextView 订单价格
			TextView productPrice = (TextView) v.findViewById(R.id.tvOrderPrice);
			// TextView 数量
			TextView productCount = (TextView) v.findViewById(R.id.tvProductsCount);
			// 图标
			productIcon.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth() / 8, DeviceUtils.getScreenWidth() / 8));
			productIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(product.image, productIcon, ImageOptions.getInstance().detailOptions);
			// 标题
			productTitle.setText(product.title);
			// 价格
			productPrice.setText(product.price);
			// 数量
			productCount.setText("x" + product.amount);
			// 事件添加
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An item without a path opens the native product page by its code. An item
					// with a path opens the web view, with the path sent under the "code" extra.
					if (TextUtils.isEmpty(product.path)) {
						Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivityNew.class);
						intent.putExtra("code", product.code);
						startActivity(intent);
					} else {
						Intent webIntent = new Intent(OrderDetailActivity.this, WebViewActivity.class);
						webIntent.putExtra("code", product.path);
						startActivity(webIntent);
					}

				}
			});
			productBox.addView(v);
		}
	}

	/* 订单操作 */
	private void bindActions() {
		// Orders with goods_type 3 never get the cancel action, even when can_cancel is set.
		if (orderInfo.can_cancel && orderInfo.goods_type != 3) {
			cancelButton.setVisibility(View.VISIBLE);
			// 取消订单
			cancelButton.setText(getString(R.string.cancel_order));
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 订单取消
					if (!TextUtils.isEmpty(orderInfo.env_red_pack_expired)) {
						final CommonDialog confirmDialog = CommonDialog.create(OrderDetailActivity.this);
						confirmDialog.setTitleText(getString(R.string.success_operating));
						confirmDialog.setDescriptionOnly(orderInfo.env_red_pack_expired);
						confirmDialog.setButtonTexts(getString(R.string.dlg_cancel), getString(R.string.dlg_confirm));
						confirmDialog.setButtonListeners(null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								progressDialog.show(OrderDetailActivity.this);
								requestQueue.add(OrderApi.fetchCancelReasons(cancelOrderListener, ZaishenghuoApplication.instance.getToken(), errorListener));
							}
						});
						confirmDialog.show();

					} else {
						final CommonDialog confirmDialog = CommonDialog.create(OrderDetailActivity.this);
						confirmDialog.setTitleText(getString(R.string.success_operating));
						confirmDialog.setDescriptionOnly(getString(R.string.order_to_cancel));
						confirmDialog.setButtonTexts(getString(R.string.dlg_cancel), getString(R.string.dlg_confirm));
						confirmDialog.setButtonListeners(null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								progressDialog.show(OrderDetailActivity.this);
								requestQueue.add(OrderApi.fetchCancelReasons(cancelOrderListener, ZaishenghuoApplication.instance.getToken(), errorListener));
							}
						});
						confirmDialog.show();
					}

				}
			});
		} else if (orderInfo.is_done || orderInfo.status == 3) {
			cancelButton.setVisibility(View.GONE);

			// Request code 3 lets onActivityResult reload the order when the review screen returns
			// RESULT_OK.
			if (orderInfo.is_done && orderInfo.isReview == false) {
				// 订单完成
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(getString(R.string.review_order));
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this, ReviewListActivity.class);
						intent.putExtra("order_number", orderNumber);
						startActivityForResult(intent, 3);
					}
				});
			} else if (orderInfo.is_done && orderInfo.isReview == true) {
				// 查看服务评价按钮
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(getString(R.string.view_services));
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this, ReviewListActivity.class);
						intent.putExtra("order_number", orderNumber);
						startActivityForResult(intent, 3);
					}
				});
			}
			// 实际支付，退款
			if (orderInfo.status == 3 || orderInfo.status == 11) {
				actuallyPaidTitleView.setVisibility(View.VISIBLE);
				actuallyPaidTitleView.setText(getString(R.string.refund));
				actuallyPaidView.setVisibility(View.GONE);
			} else {
				actuallyPaidTitleView.setVisibility(View.VISIBLE);
				actuallyPaidView.setVisibility(View.VISIBLE);
			}
			// 再买一单
			if (orderInfo.goods_type == 3) {
				payButton.setVisibility(View.GONE);
			} else {
				payButton.setVisibility(View.VISIBLE);
				payButton.setText(getString(R.string.buy_again3));
			}
			payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog.show(OrderDetailActivity.this);
					// Items flagged isIncrease are left out. Each remaining item becomes a map
					// with "code" and "quantity", so two items send a list of two maps.
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (Product product : orderInfo.orderItems) {
						if (!product.isIncrease) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("code", product.code);
							params.put("quantity", product.amount);
							list.add(params);
						}

					}
					requestQueue.add(CartApi.batchAddToCart(buyAgainListener, ZaishenghuoApplication.instance.getToken(), list, errorListener));
				}
			});

		}
		// This branch can run after the reorder branch above. Its listener then replaces the
		// reorder action on the same button.
		if (orderInfo.can_continue_pay) {
			// 继续付款
			payButton.setVisibility(View.VISIBLE);
			if (orderInfo.payment_is_wx) {
				payButton.setText(getString(R.string.weixin_paid));
			} else {
				payButton.setText(getString(R.string.alipay_paid));
			}
			payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Alipay path pays directly with parameters.order. The WeChat path first
					// asks the server whether the order is already paid, through checkPayResult.
					if (!orderInfo.payment_is_wx) {
						payMethod = 2;
						OrderApi.payWithAlipay(OrderDetailActivity.this, orderInfo.parameters.order, payResultListener);
					} else {
						payMethod = 3;
						checkPayResult(orderInfo.orderNumber);
					}
				}
			});
		}
	}

	/** 支付成功页面 */
	private void openPayResult() {
		Intent intent = new Intent(OrderDetailActivity.this, OrderPayResultActivity.class);
		intent.putExtra("delivery", orderInfo.formatted_delivery_text);
		intent.putExtra("orderId", orderInfo.order_id);
		intent.putExtra("pay_price", orderInfo.order_payable);
		intent.putExtra("method", payMethod);
		intent.putExtra("pay_status", true);
		setResult(RESULT_OK);
		startActivityForResult(intent, 0);
	}

	/** 显示支付失败对话框 **/
	private void showPayFailDialog() {
		if (dialog == null) {
			dialog = CommonDialog.create(this);
		}
		dialog.setTitleText(getString(R.string.success_operating));
		dialog.setDescriptionOnly(getString(R.string.order_msg));
		dialog.setButtonTexts(getString(R.string.have_pay), getString(R.string.have_question));
		// The first button queries the payment status and closes the dialog. The second opens the
		// payment help page and sets RESULT_OK without closing the dialog.
		dialog.setButtonListeners(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryPayStatus();
				dialog.dismiss();

			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent webView = new Intent(OrderDetailActivity.this, WebViewActivity.class);
				webView.putExtra("code", ApiConfig.resolveShopUrl("payment_help.html"));
				webView.putExtra("title", getString(R.string.have_question));
				startActivity(webView);
				setResult(RESULT_OK);
			}
		});
		dialog.show();
	}

	/** 查询支付状态 **/
	private void queryPayStatus() {
		progressDialog.show(OrderDetailActivity.this);
		requestQueue.add(OrderApi.queryPayment(payStatusListener, ZaishenghuoApplication.instance.getToken(), orderInfo.orderNumber, errorListener));
	}
	// 再生侠

	private void bindZaishengxia() {
		final ReviewList.RecycleManInfo recycleManInfo = orderInfo.recycle_man_info;
		if (recycleManInfo != null && !TextUtils.isEmpty(recycleManInfo.rlogin_name)) {
			if (orderInfo.status == 5 || orderInfo.status == 6 || orderInfo.status == 9 || orderInfo.status == 10) {
				zaiReviewTitleView.setText(getString(R.string.zaishengxia_head_title));
				ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(recycleManInfo.rphoto, true), zaishengxiaHeadView, ImageOptions.getInstance().zaishengxiaHeadOptions);
				reviewNameView.setText(recycleManInfo.rname);
				serverFamilyView.setText(recycleManInfo.rservices_num);
				zaiReviewTitleView.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				headLineView.setVisibility(View.VISIBLE);
				zaishengxiaContainer.setVisibility(View.VISIBLE);
			}
			zaishengxiaContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OrderDetailActivity.this, ZaiShengXiaMainActivity.class);
					intent.putExtra("loginName", recycleManInfo.rlogin_name);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		orderNumber = getIntent().getStringExtra("order_number");
		if (orderNumber == null) {
			finish();
		} else {
			progressDialog.show(this);
			requestQueue.add(OrderApi.fetchOrder(orderDetailListener, ZaishenghuoApplication.instance.getToken(), errorListener, orderNumber));
		}
	}

	/** 查单接口 **/
	public void checkPayResult(String orderNumber) {
		requestQueue.add(OrderApi.checkOrder(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (FormatUtils.isBlank(response)) {
					ToastUtils.showToastById(OrderDetailActivity.this, R.string.error_operating);
				} else {
					CommonJson json = JsonParser.parseCommon(response);
					if (json != null) {
						if (json.success && "1".equals(json.status)) {
							// 如果支付成功
							payResultListener.paySuccess();
						} else {
							// 再次拉起
							OrderApi.payWithWeixin(OrderDetailActivity.this, orderInfo.parameters, payResultListener);
						}
					}
				}
			}
		}, getToken(), orderNumber, errorListener));
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	/**
	 * Only request code 3, the review screen, with RESULT_OK triggers a reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 3){
			onRefresh();
		}
	}

	/**
	 * Dispatches clicks by view id, and only the invoice button is handled. Without an invoice
	 * image it shows a toast. Otherwise it opens the invoice page with the image URL and the order
	 * number.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnShowInvoice:
			if (TextUtils.isEmpty(orderInfo.invoice_image)) {
				ToastUtils.showToastById(this, R.string.un_have_invoice);
			} else {
				Intent intent = new Intent(this, ElectronicInvoiceActivity.class);
				intent.putExtra("url", orderInfo.invoice_image);
				intent.putExtra("order_number", orderNumber);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.refresh_white_back, true);
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

}
