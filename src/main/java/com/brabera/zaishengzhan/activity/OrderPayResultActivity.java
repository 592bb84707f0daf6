/*
 * Shows the outcome of an order payment from values passed in the launching Intent and lets the
 * user retry an unfinished payment. initView reads the extras and lays out the service or goods
 * variant. updatePayButton then sets the payment row's text, background image and click action
 * from payMethod and paySuccess. A retry goes through Alipay, or through a payment-status query
 * that falls back to WeChat Pay. Both report to payResultListener, which updates paySuccess and
 * reruns updatePayButton.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Parameters;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.umeng.analytics.MobclickAgent;

/**
 *支付结果
 */
public class OrderPayResultActivity extends BaseActivity {
	private TextView distributionView;
	private TextView orderIdView;
	private TextView amountView;
	private TextView paymentView;
	private TextView serviceTimeView;
	private TextView serviceModelView;
	private TextView deliveryMethodView;
	private Button lotteryButton;
	/**
	 * Payment method code from the "method" extra: 1 shows cash wording, 2 retries through Alipay,
	 * 3 through verifyPayment and WeChat Pay; the default -1 matches no case in updatePayButton.
	 */
	private int payMethod;
	private Button leftButton;
	private ImageView backgroundImage;
	private String orderId;
	private String payPrice;
	private String delivery;
	private String deliveryMethod;
	private String methodType;
	/**
	 * Starts from the "pay_status" extra and is rewritten by payResultListener, so each later
	 * updatePayButton call reflects the latest known outcome.
	 */
	private boolean paySuccess;
	private String categoryName;
	private Parameters parameters;
	
	private LinearLayout deliveryMethodLayout;
	private boolean isLuckyDraw;

	/**
	 * Created on the first failure and reused afterwards, with its texts and listeners set again
	 * on each show.
	 */
	private CommonDialog confirmDialog;

	/**
	 * Selects the service variant: service texts and image, the service-time line, and the service
	 * order list on btnRight.
	 */
	private boolean isService = false;

	private void initView() {
		distributionView = (TextView) findViewById(R.id.tvDistribution);
		orderIdView = (TextView) findViewById(R.id.tvOrderId);
		amountView = (TextView) findViewById(R.id.tvAmountActuallyPaid);
        paymentView = (TextView) findViewById(R.id.tvPayment);
        serviceTimeView = (TextView) findViewById(R.id.tv24);
        serviceModelView = (TextView) findViewById(R.id.tvServiceModel);
        deliveryMethodView = (TextView) findViewById(R.id.tvDeliveryMethod);
        lotteryButton = (Button) findViewById(R.id.btnLottery);
        leftButton = (Button) findViewById(R.id.btnLeft);
        backgroundImage = (ImageView) findViewById(R.id.ivBG);
        deliveryMethodLayout = (LinearLayout) findViewById(R.id.llDeliveryMethod);

        Intent intent = getIntent();
        categoryName = intent.getStringExtra("category_name");
        parameters = (Parameters) intent.getSerializableExtra("parameters");
        payMethod = intent.getExtras().getInt("method", -1);
        paySuccess = intent.getExtras().getBoolean("pay_status");
        orderId = intent.getExtras().getString("orderId");
        delivery = intent.getExtras().getString("delivery");
        deliveryMethod = intent.getExtras().getString("delivery_method");
        payPrice = intent.getExtras().getString("pay_price");
        methodType = intent.getExtras().getString("method_type");
        isLuckyDraw = intent.getExtras().getBoolean("is_luckydraw", false);
        isService = intent.getExtras().getBoolean("is_service", false);

        if (isService) {
        	serviceModelView.setVisibility(View.VISIBLE);
        	serviceModelView.setText(getString(R.string.service_content_is) + categoryName);
        	findViewById(R.id.lineServiceModel).setVisibility(View.VISIBLE);
        	backgroundImage.setImageResource(R.drawable.img_pay_result_service);
        	leftButton.setText(getString(R.string.continue_servicing));
        	serviceTimeView.setVisibility(View.VISIBLE);
        } else {
        	serviceModelView.setVisibility(View.GONE);
        	findViewById(R.id.lineServiceModel).setVisibility(View.GONE);
        	backgroundImage.setImageResource(R.drawable.img_pay_result_has_done);
        	leftButton.setText(getString(R.string.continue_shopping));
        	serviceTimeView.setVisibility(View.GONE);
        }

        // Must run after the branch above, because for methods 2 and 3 with a successful payment
        // it replaces the background image chosen there with the success image.
        updatePayButton();

        if (isService) {
        	orderIdView.setText(getString(R.string.order_id_is)
        			+ orderId);
        } else {
        	orderIdView.setText(getString(R.string.order_id_is)
        			+ orderId);
        }

		distributionView.setText(delivery);
		deliveryMethodView.setText(deliveryMethod);
		if (FormatUtils.isBlank(deliveryMethod)) {
			deliveryMethodLayout.setVisibility(View.GONE);
		} else {
			deliveryMethodLayout.setVisibility(View.VISIBLE);
		}
		amountView.setText(payPrice);
		if (isLuckyDraw) {
			lotteryButton.setVisibility(View.VISIBLE);
		} else {
			lotteryButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the payment row from current state. The text starts as methodType, and method 1
	 * replaces it with cash wording chosen by isService. For methods 2 and 3, a successful payment
	 * shows the success image and clears the click listener, while an unpaid order makes the row
	 * tappable to retry. Any other method keeps methodType and leaves the listener unchanged.
	 */
	private void updatePayButton() {
		paymentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		paymentView.setText(methodType);
		
		switch (payMethod) {
		case 1:
			if (isService) {
				paymentView.setText(getString(R.string.service_to_pay_cash));
			} else {
				paymentView.setText(getString(R.string.to_pay_cash));
			}
			break;
		case 2:
			if (paySuccess) {
				backgroundImage.setImageResource(R.drawable.img_pay_result_pay_success);
				paymentView.setOnClickListener(null);
			} else {
				// The Alipay retry pays the order carried in the "parameters" extra and reports to
				// payResultListener.
				paymentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						OrderApi.payWithAlipay(OrderPayResultActivity.this,
								parameters.order, payResultListener);
					}
				});
			}
			break;
		case 3:
			if (paySuccess) {
				backgroundImage.setImageResource(R.drawable.img_pay_result_pay_success);
				paymentView.setOnClickListener(null);
			} else {
				// The WeChat retry first asks the server whether the order is already paid.
				paymentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						verifyPayment(orderId);
					}
				});
			}
			break;
		}
	}
	
	/**
	 * Receives results from both payment paths. A failure logs an analytics event for the method,
	 * opens the help dialog and marks the order unpaid. A success marks it paid, which removes the
	 * retry listener.
	 */
	private PayResultListener payResultListener = new PayResultListener() {
		@Override
		public void payFail() {
			if (payMethod == 2) {
				MobclickAgent.onEvent(OrderPayResultActivity.this, "ali_pay_failed");
			} else if (payMethod == 3) {
				MobclickAgent.onEvent(OrderPayResultActivity.this, "wx_pay_failed");
			}
			showResultDialog();
			paySuccess = false;
			updatePayButton();
		}
		
		@Override
		public void paySuccess() {
			paySuccess = true;
			updatePayButton();
		}
	};
	
	/**
	 * The first button asks the server for the order status and closes the dialog; the second
	 * opens the payment help page and closes this screen with RESULT_OK.
	 */
	private void showResultDialog() {
		if (confirmDialog == null) {
			confirmDialog = CommonDialog.create(this);
		}
		confirmDialog.setTitleText(getString(R.string.success_operating));
		confirmDialog.setDescriptionOnly(getString(R.string.order_msg));
		confirmDialog.setButtonTexts(getString(R.string.have_pay),
				getString(R.string.have_question));
		confirmDialog.setButtonListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryPayStatus();
				confirmDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderPayResultActivity.this, WebViewActivity.class);
				intent.putExtra("code", ApiConfig.resolveShopUrl("payment_help.html"));
				intent.putExtra("title", getString(R.string.have_question));
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
		confirmDialog.show();
	}
	
	/**
	 * Sends the order-check request with the app token; paymentListener handles the answer and
	 * errorListener handles failures.
	 */
	private void queryPayStatus() {
		requestQueue.add(OrderApi.checkOrder(paymentListener,
				ZaishenghuoApplication.instance.getToken(), orderId, errorListener));
	}

	/**
	 * Dismisses the progress dialog, then shows either a network-error toast for an empty body or
	 * the parsed result's obj as a toast; a body that fails to parse shows nothing.
	 */
	private Response.Listener<String> paymentListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String jsonResult) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(jsonResult)) {
				ToastUtils.showToastById(OrderPayResultActivity.this, R.string.net_error);
			} else {
				BaseResultJson baseResult = JsonParser.parseBaseResult(jsonResult);
				if (baseResult != null) {
					ToastUtils.showToast(OrderPayResultActivity.this,
							baseResult.obj.toString());
				}
			}
		}
	};
	
	/**
	 * Only success together with status "1" counts as paid and goes straight to paySuccess; any
	 * other parsed answer starts a WeChat payment with the stored parameters. An empty body only
	 * shows an error toast.
	 */
	public void verifyPayment(String orderSn) {
        requestQueue.add(OrderApi.queryPayment(new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonResult) {
				if (FormatUtils.isBlank(jsonResult)) {
					ToastUtils.showToastById(OrderPayResultActivity.this, R.string.error_operating);
				} else {
					CommonJson commonJson = JsonParser.parseCommon(jsonResult);
					if (commonJson != null) {
						if (commonJson.success && "1".equals(commonJson.status)) {
							payResultListener.paySuccess();
						} else {
							OrderApi.payWithWeixin(OrderPayResultActivity.this, parameters, payResultListener);
						}
					}
				}
			}
		}, getToken(), orderSn, errorListener));
	}

		public void onCLickListener(View view) {
			switch (view.getId()) {
			case R.id.btnLeft:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btnRight:
				Intent orderListIntent;
				if (isService) {
					orderListIntent = new Intent(this, ServiceOrderListActivity.class);
				} else {
					orderListIntent = new Intent(this, OrderListActivity.class);
				}
				startActivity(orderListIntent);
				setResult(RESULT_OK);
				finish();
				break;
			// The lottery URL carries the access token, the quanpicha token and the order number;
			// unlike the other buttons, this branch sets no result before finishing.
			case R.id.btnLottery:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("code",
						ApiConfig.shopRootUrl + "order/luckydraw/index.do" + "?access_token=" + getToken()
								+ "&quanpicha=" + ApiConfig.getQuanpichaToken() + "&order_sn=" + orderId);
				intent.putExtra("title", getString(R.string.lottery));
				startActivity(intent);
				finish();
				break;
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up every view by id.
		setContentLayout(R.layout.activity_order_pay_result, false);
		initView();
	}
}
