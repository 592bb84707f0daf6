/*
 * Shows one service order's detail screen and lets the user act on it. onCreate builds the views,
 * then loadData fetches the order by the task id from the launching intent, picking the life or
 * maintenance endpoint by the isLife extra. orderDetailListener stores the parsed order in
 * serviceOrder, and showOrderDetail renders it, with updateProgress mapping serviceStatus onto
 * four progress steps and the action button. Pull-to-refresh, a successful cancellation and a
 * successful payment each call onRefresh, which reloads the order and redraws it. The order-button
 * handlers read serviceOrder, which is set only by a successful detail load.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.data.json.CancelJson;
import com.brabera.zaishengzhan.data.json.CommonItem;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Parameters;
import com.brabera.zaishengzhan.data.json.ServiceOrder;
import com.brabera.zaishengzhan.data.json.ServiceProduct;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RefreshListener so the drag-to-refresh scroll view can hand its refresh event to
 * onRefresh.
 */
public class ServiceOrderDetailActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener{


    /**
     * Task id taken from the 'taskId' extra; loadData closes the screen when it is blank and
     * otherwise sends it to the detail endpoint.
     */
    private String taskId;

    public TextView tvStep1, tvStep2, tvStep3, tvStep4;

    public TextView tvOrderNum, tvOrderStatus;

    public ImageView ivStep1, ivStep2, ivStep3, ivStep4;

    private ProgressBar progressBarStep;

    private LinearLayout llDevice, llRecyclingMan, llMaintenanceContentBox, llMaintenance, llServiceBox, llPriceBox, rlToCoupons;

    /**
     * Last order parsed with success set; null until the first load succeeds, and replaced as a
     * whole on each reload.
     */
    private ServiceOrder serviceOrder;

    public TextView tvReservationAddress, tvReservationPhone, tvEmployeesName, tvEmployeesNum, tvTotalVisit, tvCouponDeratingPrice;

    public ImageView ivEmployeesIcon;

    private Button btnContinuePay, btnSubmitOrder;

    private TextView tvAPrice, tvActuallyPaidPrice, tvServiceSum, tvActivitiesDeratingPrice, tvAccountArrivedWithPrice;

    public TextView tvDeviceName, tvReservationTime;

    public ImageView ivDeviceIcon;

    private TextView tvCouponsInfo, tvAmountActuallyPaid;

    /**
     * Title extra from the launching intent; it prefixes the title bar and is forwarded to the
     * cart screen after a buy-again.
     */
    private String orderTitle;

    private TextView tvPositiveRate;

    private TextView tvRedDeratingPrice;

    /**
     * Read from the 'isLife' extra, default false. True selects the life-order endpoints, the
     * product list and the price breakdown; false selects the maintenance endpoints, the question
     * list and the device panel.
     */
    private boolean isLife = false;// life or working

    /**
     * Handles the detail reply from both endpoints. The loading view and the refresh spinner are
     * stopped first so they end on every reply. A blank body shows the network toast and the fail
     * view; a 401 error code closes the screen and then shows the server message; any other server
     * failure only toasts the message and keeps the content already shown. When the parser returns
     * null nothing more happens.
     */
    private Response.Listener<String> orderDetailListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            loadingView.hide();
            refreshScrollView.finishRefresh();

            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                        R.string.net_error);
                loadingFailView.show();
            } else {
                ServiceOrder order = JsonParser.parseServiceOrder(response);

                if(order!=null) {

                    if (order.success) {
                        // Stored before rendering because showOrderDetail and every later click
                        // handler read this field rather than the local.
                        serviceOrder = order;
                        loadingFailView.hide();
                        showOrderDetail();
                    } else {
                        if (order.errorCode == 401) {
                            finish();
                            ToastUtils.showToast(ServiceOrderDetailActivity.this, order.msg);
                        } else {
                            ToastUtils.showToast(ServiceOrderDetailActivity.this, order.msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Last step of buy-again, after the cart was cleared and refilled. On success it opens the
     * cart: version_type 0 picks ServiceCarActivity, any other value ServiceCarActivityNew. The
     * life id comes from the first order item; this listener is only reached from the buy-again
     * button, which is shown only when orderItems is non-empty.
     */
    protected Response.Listener<String> addToCartListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                        R.string.net_error);
            } else {
                CommonJson data = JsonParser.parseCommon(response);
                if (data != null) {
                    if (data.success) {
                        Intent intent;
                        if (serviceOrder.version_type == 0) {
                            intent = new Intent(ServiceOrderDetailActivity.this, ServiceCarActivity.class);
                        } else {
                            intent = new Intent(ServiceOrderDetailActivity.this, ServiceCarActivityNew.class);
                        }
                        intent.putExtra("title", orderTitle);
                        intent.putExtra("lifeId", String.valueOf(serviceOrder.orderItems.get(0).life_id));
                        intent.putExtra("code", String.valueOf(serviceOrder.orderItems.get(0).life_id));
                        intent.putExtra("is_edit", true);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(ServiceOrderDetailActivity.this, data.msg);
                    }
                }
            }
        }
    };

    /**
     * Colours one step label green and shows its active icon when selected, or grey text and the
     * disabled icon otherwise. step picks the icon pair 1 to 4; any other value changes only the
     * text colour.
     */
    private void setStepState(int step,TextView textView, ImageView iv,boolean selected){
        if(selected){
            textView.setTextColor(colorOf(R.color.green_text_title));
            switch (step) {
                case 1:
                    iv.setImageResource(R.drawable.img_service_1);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.img_service_2);
                    break;
                case 3:
                    iv.setImageResource(R.drawable.img_service_3);
                    break;
                case 4:
                    iv.setImageResource(R.drawable.img_service_4);
                    break;
            }
        }else{
            textView.setTextColor(colorOf(R.color.text_grey5));
            switch (step) {
                case 1:
                    iv.setImageResource(R.drawable.img_service_1_disabled);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.img_service_2_disabled);
                    break;
                case 3:
                    iv.setImageResource(R.drawable.img_service_3_disabled);
                    break;
                case 4:
                    iv.setImageResource(R.drawable.img_service_4_disabled);
                    break;
            }
        }
    }

    /**
     * Must run before loadData, since it reads taskId and isLife from the intent. With a 'title'
     * extra of X the bar shows X followed by the order-details string; without it, only the
     * order-details string.
     */
    private void initViews() {
        initTitleAndLoading();
        Intent intent = getIntent();
        orderTitle = intent.getStringExtra("title");
        if (TextUtils.isEmpty(orderTitle)) {
            titleBar.setCenterTitle(getString(R.string.order_details));
        } else {
            titleBar.setCenterTitle(orderTitle + getString(R.string.order_details));
        }

        taskId = getIntent().getStringExtra("taskId");
        refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
        // content of the pull-to-refresh scroll view
        View templayout = LayoutInflater.from(this).inflate(R.layout.activity_service_order_detail, null);
        // The detail layout is attached inside the scroll view here, before the lookups below,
        // because the ids they search for live in that inflated layout.
        refreshScrollView.addInnerView(templayout);
        refreshScrollView.finishRefresh();
        // Registers this activity so the scroll view's refresh event reaches onRefresh.
        refreshScrollView.setonRefreshListener(this);

        tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
        tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);

        progressBarStep = (ProgressBar) findViewById(R.id.progressBarStep);
        ivDeviceIcon = (ImageView) findViewById(R.id.ivDeviceIcon);
        ivStep1 = (ImageView) findViewById(R.id.ivStep1);
        ivStep2 = (ImageView) findViewById(R.id.ivStep2);
        ivStep3 = (ImageView) findViewById(R.id.ivStep3);
        ivStep4 = (ImageView) findViewById(R.id.ivStep4);
        tvStep1 = (TextView) findViewById(R.id.tvStep1);
        tvStep2 = (TextView) findViewById(R.id.tvStep2);
        tvStep3 = (TextView) findViewById(R.id.tvStep3);
        tvStep4 = (TextView) findViewById(R.id.tvStep4);

        tvAPrice = (TextView) findViewById(R.id.tvAPrice);
        tvActuallyPaidPrice = (TextView) findViewById(R.id.tvActuallyPaidPrice);
        tvAmountActuallyPaid = (TextView) findViewById(R.id.amount_actually_paid);
        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvReservationTime = (TextView) findViewById(R.id.tvReservationTime);
        tvReservationAddress = (TextView) findViewById(R.id.tvReservationAddress);
        tvReservationPhone = (TextView) findViewById(R.id.tvReservationPhone);

        tvCouponsInfo = (TextView) findViewById(R.id.tvCouponsInfo);

        tvServiceSum = (TextView) findViewById(R.id.tvServiceSum);
        tvActivitiesDeratingPrice = (TextView) findViewById(R.id.tvActivitiesDeratingPrice);
        tvCouponDeratingPrice = (TextView) findViewById(R.id.tvCouponDeratingPrice);
        tvAccountArrivedWithPrice = (TextView) findViewById(R.id.tvAccountArrivedWithPrice);

        llDevice = (LinearLayout) findViewById(R.id.llDevice);
        llServiceBox = (LinearLayout) findViewById(R.id.llServiceBox);
        rlToCoupons = (LinearLayout) findViewById(R.id.rlToCoupons);

        llRecyclingMan = (LinearLayout) findViewById(R.id.llRecyclingMan);
        llMaintenance = (LinearLayout) findViewById(R.id.llMaintenance);
        llMaintenanceContentBox = (LinearLayout) findViewById(R.id.llMaintenanceContentBox);
        llPriceBox = (LinearLayout) findViewById(R.id.llPriceBox);

        tvPositiveRate = (TextView) findViewById(R.id.tvPositiveRate);
        tvRedDeratingPrice = (TextView) findViewById(R.id.tvRedDeratingPrice);

        btnSubmitOrder = (Button) findViewById(R.id.btnSumbitOrder);
        // Hidden until updateProgress decides from serviceStatus whether it is shown and with
        // which label.
        btnSubmitOrder.setVisibility(View.GONE);
        btnContinuePay = (Button) findViewById(R.id.btnContinuePay);
        tvEmployeesName = (TextView) findViewById(R.id.tvEmployeesName);
        tvEmployeesNum = (TextView) findViewById(R.id.tvEmployeesNum);
        ivEmployeesIcon = (ImageView) findViewById(R.id.ivEmployeesIcon);
        tvTotalVisit = (TextView) findViewById(R.id.tvTotalVisit);

        // One listener serves every label this button gets; it branches on serviceStatus at click
        // time, not at render time.
        btnSubmitOrder.setOnClickListener(submitClickListener);
        isLife = getIntent().getBooleanExtra("isLife", false);
    }

    /**
     * Renders serviceOrder into the views after each successful load; the product and question
     * sections are cleared and rebuilt each time so reloads do not append duplicates. A null order
     * closes the screen.
     */
    private void showOrderDetail() {

        if (serviceOrder == null) {
            finish();
            return;
        }

        updateProgress();

        if (isLife) {// life

            // Life orders show the purchased products and the price breakdown, taking number,
            // phone and time from orderNumber, phoneno and formatted_delivery_text.
            llServiceBox.setVisibility(View.VISIBLE);
            addProductViews();
            tvReservationPhone.setText(getString(R.string.reservation_phone) + serviceOrder.phoneno);

            tvReservationTime.setText(getString(R.string.reservation_time) + serviceOrder.formatted_delivery_text);
            tvOrderNum.setText(serviceOrder.orderNumber);
            llPriceBox.setVisibility(View.VISIBLE);
            tvServiceSum.setText(serviceOrder.totalPrice);
            tvActuallyPaidPrice.setText(serviceOrder.effective_price);
            // Deductions are shown as text prefixed with ' - ', so a discount of '5.00' reads ' -
            // 5.00'; the values are used as the server formats them.
            tvActivitiesDeratingPrice.setText(" - " + serviceOrder.discount);
            tvCouponDeratingPrice.setText(" - " + serviceOrder.coupon_amount_format);
            tvActivitiesDeratingPrice.setText(" - " + serviceOrder.discount);
            tvAccountArrivedWithPrice.setText(" - " + serviceOrder.accountPaid);
            rlToCoupons.setVisibility(View.GONE);

            // With no coupons the 'unused' string is shown; otherwise, for example, 2 coupons fill
            // the choose_coupons_result format with 2 and the parsed coupon_amount.
            if (serviceOrder.coupon_quantity == 0) {
                tvCouponsInfo.setText(getString(R.string.un_use_coupon));
            } else {
                tvCouponsInfo.setText(getString(R.string.choose_coupons_result, serviceOrder.coupon_quantity, FormatUtils.parsePrice(serviceOrder.coupon_amount)));
            }

            // The bottom button has three roles: resume payment when can_continue_pay is set, buy
            // again when there are items and the order is done or in status 5, 6 or 8, or hidden
            // otherwise.
            if (serviceOrder.can_continue_pay) {
                btnContinuePay.setVisibility(View.VISIBLE);
                if (serviceOrder.payment_is_wx) {
                    btnContinuePay.setText(getString(R.string.weixin_paid));
                } else {
                    btnContinuePay.setText(getString(R.string.alipay_paid));
                }
                // WeChat orders go through payOrder, which first asks the server whether the order
                // is already paid; Alipay orders start paying directly with the order string from
                // parameters.
                btnContinuePay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serviceOrder.payment_is_wx) {
                            payOrder(serviceOrder.orderNumber, serviceOrder.parameters);
                        } else {
                            OrderApi.payWithAlipay(ServiceOrderDetailActivity.this,
                                    serviceOrder.parameters.order, alipayPayListener);
                        }
                    }
                });
            } else if (serviceOrder.orderItems != null && !serviceOrder.orderItems.isEmpty()
                    && (serviceOrder.is_done || serviceOrder.serviceStatus == 5 || serviceOrder.serviceStatus == 6 || serviceOrder.serviceStatus == 8)) {

                btnContinuePay.setVisibility(View.VISIBLE);
                btnContinuePay.setText(getString(R.string.buy_again2));

                // Snapshot of each item's code and amount, built once at render time and
                // serialised to JSON on each click.
                final List<CommonItem> items = new ArrayList<>();
                for (ServiceProduct orderItem : serviceOrder.orderItems) {
                    CommonItem commonItem = new CommonItem();
                    commonItem.code = orderItem.code;
                    commonItem.quantity = orderItem.amount;
                    items.add(commonItem);
                }

                // Buy-again replaces the cart: it clears the cart for the first item's life id,
                // then batch-adds the items. The add is sent from both the clear's success and its
                // error callback, so a failed clear still proceeds to the add; the add's reply
                // goes to addToCartListener.
                btnContinuePay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Response.Listener<String> listener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                requestQueue.add(LifeOrderRequests.batchAddToCart(addToCartListener,
                                        ZaishenghuoApplication.instance.getToken(),
                                        JsonParser.getGson().toJson(items),
                                        String.valueOf(serviceOrder.orderItems.get(0).life_id),
                                        errorListener));
                            }
                        };

                        Response.ErrorListener clearErrorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                requestQueue.add(LifeOrderRequests.batchAddToCart(addToCartListener,
                                        ZaishenghuoApplication.instance.getToken(),
                                        JsonParser.getGson().toJson(items),
                                        String.valueOf(serviceOrder.orderItems.get(0).life_id),
                                        errorListener));
                            }
                        };
                        requestQueue.add(LifeOrderRequests.clearCart(listener, getToken(),
                                String.valueOf(serviceOrder.orderItems.get(0).life_id),clearErrorListener));

                    }
                });
            } else {
                btnContinuePay.setVisibility(View.GONE);
            }
        } else {// working

            // Maintenance orders hide the price panels and show the diagnosed questions instead,
            // taking number, phone and time from serviceOrderNumber, phone and serviceTimeText.
            rlToCoupons.setVisibility(View.GONE);
            llPriceBox.setVisibility(View.GONE);
            tvAPrice.setVisibility(View.GONE);
            tvAmountActuallyPaid.setVisibility(View.GONE);
            // INVISIBLE keeps this view's space in the layout, unlike the GONE views above.
            tvActuallyPaidPrice.setVisibility(View.INVISIBLE);
            addQuestionViews();
            tvOrderNum.setText(serviceOrder.serviceOrderNumber);
            tvReservationPhone.setText(getString(R.string.reservation_phone) + serviceOrder.phone);

            tvReservationTime.setText(getString(R.string.reservation_time) + serviceOrder.serviceTimeText);
        }

        tvReservationAddress.setText(serviceOrder.address);

        // The red-pack line is written only when an amount is present; otherwise the view keeps
        // the text it already has.
        if (!TextUtils.isEmpty(serviceOrder.env_red_pack_amount)) {

            tvRedDeratingPrice.setText(" - "
                    + FormatUtils.formatCurrency(this, serviceOrder.env_red_pack_amount));
        }

        // An assigned worker replaces the device panel with the worker's avatar, name, login name
        // and visit total; an empty positive_rate is shown as 100%.
        if (serviceOrder.hero != null) {
            llRecyclingMan.setVisibility(View.VISIBLE);
            llDevice.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(
                    ApiConfig.resolveImageUrl(serviceOrder.hero.url, true), ivEmployeesIcon,
                    ImageOptions.getInstance().zaishengxiaHeadOptions);

            tvEmployeesName.setText(serviceOrder.hero.name);

            tvEmployeesNum.setText(serviceOrder.hero.loginname);
            tvTotalVisit.setText(serviceOrder.hero.totalTime);

            if (TextUtils.isEmpty(serviceOrder.hero.positive_rate)) {
                tvPositiveRate.setText("100%");
            } else {
                tvPositiveRate.setText(serviceOrder.hero.positive_rate);
            }

        } else {
            // Without a worker, only maintenance orders show the device image and brand; for life
            // orders both panels keep their current visibility.
            if (!isLife) {

                ImageLoader.getInstance().displayImage(
                        ApiConfig.resolveImageUrl(serviceOrder.url, true), ivDeviceIcon);

                tvDeviceName.setText(serviceOrder.brand);
                llRecyclingMan.setVisibility(View.GONE);
                llDevice.setVisibility(View.VISIBLE);
            }
        }


        // Opens the worker's page keyed by hero.loginname.
        llRecyclingMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceOrderDetailActivity.this, ZaiShengXiaMainActivity.class);
                intent.putExtra("loginName",serviceOrder.hero.loginname);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the product rows in llServiceBox from orderItems, removing old rows first so a
     * reload does not duplicate them; null or empty items leave the box empty. Each row is
     * inflated without attaching and added at the end of its loop pass. The quantity stepper is
     * hidden and a read-only count, the multiplied sign followed by the amount such as 3, is shown
     * instead.
     */
    private void addProductViews() {
        llServiceBox.removeAllViews();

        if (serviceOrder.orderItems == null || serviceOrder.orderItems.isEmpty()) {
            return;
        }
        View v=null;
        for (int i = 0; i < serviceOrder.orderItems.size(); i++) {
            final ServiceProduct product = serviceOrder.orderItems.get(i);
            v = LayoutInflater.from(ServiceOrderDetailActivity.this).inflate(R.layout.item_service_car_detail, llServiceBox, false);
            ImageView ivServiceImg = (ImageView) v.findViewById(R.id.ivServiceImg);
            TextView tvServiceTitle = (TextView) v.findViewById(R.id.tvServiceTitle);
            TextView tvServicePrice = (TextView) v.findViewById(R.id.tvServicePrice);
            View line = v.findViewById(R.id.line);
            TextView tvCount = (TextView)v.findViewById(R.id.tvCount);
            View btnMinus = v.findViewById(R.id.btnMinus);btnMinus.setVisibility(View.GONE);
            View tvNum = v.findViewById(R.id.tvNum);tvNum.setVisibility(View.GONE);
            View btnPlus = v.findViewById(R.id.btnPlus);btnPlus.setVisibility(View.GONE);
            tvCount.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(product.image, true), ivServiceImg, ImageOptions.getInstance().shoppingOptions);
            tvServiceTitle.setText(product.title);
            tvServicePrice.setText(product.price);
            tvCount.setText(getString(R.string.multiplied)+product.amount);

            // Tapping a row opens the product page as a service, passing the product's canBuy flag
            // and its code.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ServiceOrderDetailActivity.this, ProductDetailActivityNew.class);
                    intent.putExtra("is_service", true);
                    intent.putExtra("cantBuy",product.canBuy);
                    intent.putExtra("code", product.code);
                    startActivity(intent);
                }
            });

            // Only the last row drops its divider: with 3 items, rows 0 and 1 keep the line and
            // row 2 hides it.
            if (i == serviceOrder.orderItems.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            llServiceBox.addView(v);
        }

    }

    /**
     * Fills llMaintenanceContentBox with one block per question, using component as the title and
     * one right-aligned 13sp line per item, then appends an actual-price block from realResult if
     * present. The box is emptied first so reloads rebuild it. llMaintenance is only made visible
     * here, never hidden.
     */
    private void addQuestionViews() {
        llMaintenanceContentBox.removeAllViews();
        if (serviceOrder.questionList != null && !serviceOrder.questionList.isEmpty()) {
            llMaintenance.setVisibility(View.VISIBLE);
            for (ServiceOrder.RealResult question : serviceOrder.questionList) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_maintenance_content, null);
                TextView tvContentTitle = (TextView) item.findViewById(R.id.tvContentTitle);
                View viewDottedLine = item.findViewById(R.id.viewDottedLine);
                viewDottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                LinearLayout tvContentBox = (LinearLayout) item.findViewById(R.id.tvContentBox);
                tvContentBox.removeAllViews();
                tvContentTitle.setText(question.component);
                for (ServiceOrder.ItemList itemList : question.itemList) {
                    TextView t = new TextView(this);
                    // The SP call on the next line replaces this size, so item lines render at
                    // 13sp.
                    t.setTextSize(getResources().getDimension(R.dimen.font_size_26));
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    t.setLineSpacing(5.0f, 1.0f);
                    t.setGravity(Gravity.RIGHT);
                    t.setTextColor(colorOf(R.color.app_red_titlebar_color));
                    t.setText(itemList.text);
                    tvContentBox.addView(t);
                }
                llMaintenanceContentBox.addView(item);
            }
            // The question list is non-empty in this branch, so a last child exists; its dotted
            // separator is hidden so the final question block ends without one.
            View child = llMaintenanceContentBox.getChildAt(llMaintenanceContentBox.getChildCount() - 1);
            View v = child.findViewById(R.id.viewDottedLine);
            v.setVisibility(View.GONE);
        }

        // The actual-price block always hides its separator, and when its itemList is null or
        // empty only the title is shown.
        if (serviceOrder.realResult != null) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_maintenance_content, null);
            TextView tvContentTitle = (TextView) item.findViewById(R.id.tvContentTitle);
            LinearLayout tvContentBox = (LinearLayout) item.findViewById(R.id.tvContentBox);
            View viewDottedLine = item.findViewById(R.id.viewDottedLine);
            viewDottedLine.setVisibility(View.GONE);

            tvContentBox.removeAllViews();
            tvContentTitle.setText(getString(R.string.actual_price));
            if (serviceOrder.realResult.itemList != null && !serviceOrder.realResult.itemList.isEmpty()) {
                for (ServiceOrder.ItemList itemList : serviceOrder.realResult.itemList) {
                    TextView t = new TextView(this);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    t.setLineSpacing(5.0f, 1.0f);
                    t.setGravity(Gravity.RIGHT);
                    t.setTextColor(colorOf(R.color.app_red_titlebar_color));
                    t.setText(itemList.text);
                    tvContentBox.addView(t);

                }
            }
            llMaintenanceContentBox.addView(item);
        }
    }


    /**
     * Maps serviceStatus onto the progress bar, the four steps and the submit button. Everything
     * is first reset to step 1 lit with a hidden, enabled, green button, so a status outside 1 to
     * 8 keeps that state. For example, 3 or 4 give progress 3 with steps 1 to 3 lit; 5 and 6 light
     * all four with progress 4; 7 and 8 set progress 0, grey step 1 and show a disabled white
     * button. Statuses 1 to 4, 7 and 8 relabel the paid amount as still payable.
     */
    private void updateProgress() {
        progressBarStep.setProgress(1);
        btnSubmitOrder.setEnabled(true);
        btnSubmitOrder.setTextColor(colorOf(R.color.green_text));
        btnSubmitOrder.setVisibility(View.GONE);

        setStepState(1,tvStep1,ivStep1,true);
        setStepState(2,tvStep2,ivStep2,false);
        setStepState(3,tvStep3,ivStep3,false);
        setStepState(4,tvStep4,ivStep4,false);
        tvAmountActuallyPaid.setText(getString(R.string.amount_actually_paid));

        switch (serviceOrder.serviceStatus) {
            case 1:
                tvAmountActuallyPaid.setText(getString(R.string.must_actually_paid));
                progressBarStep.setProgress(serviceOrder.serviceStatus);
                // In status 1 the cancel button appears only when either cancel flag is set.
                if (serviceOrder.cancelable||serviceOrder.can_cancel) {
                    btnSubmitOrder.setVisibility(View.VISIBLE);
                    btnSubmitOrder.setText(getString(R.string.dlg_cancel));
                }
                setStepState(1,tvStep1,ivStep1,true);
                setStepState(2,tvStep2,ivStep2,false);
                setStepState(3,tvStep3,ivStep3,false);
                setStepState(4,tvStep4,ivStep4,false);
                break;
            case 2:
                tvAmountActuallyPaid.setText(getString(R.string.must_actually_paid));
                progressBarStep.setProgress(serviceOrder.serviceStatus);
                btnSubmitOrder.setText(getString(R.string.dlg_cancel));
                setStepState(1,tvStep1,ivStep1,true);
                setStepState(2,tvStep2,ivStep2,true);
                setStepState(3,tvStep3,ivStep3,false);
                setStepState(4,tvStep4,ivStep4,false);
                break;
            case 3:
            case 4:
                tvAmountActuallyPaid.setText(getString(R.string.must_actually_paid));
                btnSubmitOrder.setText(getString(R.string.dlg_cancel));
                setStepState(1,tvStep1,ivStep1,true);
                setStepState(2,tvStep2,ivStep2,true);
                setStepState(3,tvStep3,ivStep3,true);
                setStepState(4,tvStep4,ivStep4,false);
                progressBarStep.setProgress(3);
                break;
            case 5:
                progressBarStep.setProgress(4);
                btnSubmitOrder.setVisibility(View.VISIBLE);
                btnSubmitOrder.setText(getString(R.string.evaluation_services));
                setStepState(1,tvStep1,ivStep1,true);
                setStepState(2,tvStep2,ivStep2,true);
                setStepState(3,tvStep3,ivStep3,true);
                setStepState(4,tvStep4,ivStep4,true);
                break;
            case 6:
                progressBarStep.setProgress(4);
                btnSubmitOrder.setVisibility(View.VISIBLE);
                btnSubmitOrder.setText(getString(R.string.view_services));
                setStepState(1,tvStep1,ivStep1,true);
                setStepState(2,tvStep2,ivStep2,true);
                setStepState(3,tvStep3,ivStep3,true);
                setStepState(4,tvStep4,ivStep4,true);
                break;
            case 7:
                tvAmountActuallyPaid.setText(getString(R.string.must_actually_paid));
                progressBarStep.setProgress(0);
                setStepState(1,tvStep1,ivStep1,false);
                btnSubmitOrder.setVisibility(View.VISIBLE);
                btnSubmitOrder.setText(getString(R.string.service_failure));
                btnSubmitOrder.setEnabled(false);
                btnSubmitOrder.setTextColor(colorOf(R.color.white));
                break;
            case 8:
                tvAmountActuallyPaid.setText(getString(R.string.must_actually_paid));
                progressBarStep.setProgress(0);
                setStepState(1,tvStep1,ivStep1,false);
                btnSubmitOrder.setVisibility(View.VISIBLE);
                btnSubmitOrder.setText(getString(R.string.has_cancle));
                btnSubmitOrder.setEnabled(false);
                btnSubmitOrder.setTextColor(colorOf(R.color.white));
                if (!isLife) {
                    btnSubmitOrder.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Acts on the submit button according to the current serviceStatus. Statuses 1 to 4, and 8
     * after the button is relabelled as cancelled, go to the cancel flow below. Status 5 opens the
     * review list by task id, status 6 opens it with isAssess set, and any other status does
     * nothing.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent i;
            switch (serviceOrder.serviceStatus) {
                case 8:
                    btnSubmitOrder.setVisibility(View.VISIBLE);
                    btnSubmitOrder.setText(getString(R.string.has_cancle));
                    btnSubmitOrder.setEnabled(false);
                    btnSubmitOrder.setTextColor(colorOf(R.color.white));
                    // falls through to the cancel handling
                case 1:
                case 2:
                case 3:
                case 4:
                    // With either cancel flag set, a dialog shows the service time and asks for
                    // confirmation; without one a toast says the order can't be cancelled.
                    if (serviceOrder.cancelable||serviceOrder.can_cancel) {
                        final CommonDialog dialog = CommonDialog.create(ServiceOrderDetailActivity.this);
                        dialog.setTitleRes(R.string.success_operating);
                        dialog.setDescriptions(serviceOrder.serviceTimeText, getString(R.string.will_be_un_call));
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                        // Only the confirm button gets a listener; the other is passed null.
                        // Confirming shows the progress dialog and sends the life or maintenance
                        // cancel request for taskId, whose reply goes to cancelListener.
                        dialog.setButtonListeners(null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                progressDialog.show(ServiceOrderDetailActivity.this);
                                if (isLife) {
                                    requestQueue.add(LifeOrderRequests.cancelOrder(cancelListener,
                                            serviceOrder.taskId, ZaishenghuoApplication.instance.getToken(), "", errorListener));
                                } else {
                                    requestQueue.add(LifeOrderRequests.cancelMaintainOrder(cancelListener,
                                            serviceOrder.taskId, ZaishenghuoApplication.instance.getToken(), errorListener));
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                                R.string.will_be_cant_call);
                    }
                    break;
                case 5:// write a review
                    i = new Intent(ServiceOrderDetailActivity.this,
                            ServiceReviewListActivity.class);
                    i.putExtra("task_id", serviceOrder.taskId);
                    startActivity(i);
                    break;
                case 6:// view reviews
                    i = new Intent(ServiceOrderDetailActivity.this,
                            ServiceReviewListActivity.class);
                    i.putExtra("task_id", serviceOrder.taskId);
                    i.putExtra("isAssess", true);
                    startActivity(i);
                    break;
            }
        }
    };

    /**
     * On success marks the result OK for the launching screen and reloads the order through
     * onRefresh after 2000 ms; a server failure toasts its message. Volley delivers responses on
     * the main thread, so the Handler posts the reload there.
     */
    private Response.Listener<String> cancelListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                        R.string.net_error);
            } else {

                CancelJson data = JsonParser.parseCancel(response);
                if (data != null) {
                    if (data.success) {
                        setResult(Activity.RESULT_OK);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                onRefresh();
                            }
                        }, 2 * 1000);
                    } else {
                        ToastUtils.showToast(ServiceOrderDetailActivity.this,
                                data.msg);
                    }
                }

            }
        }
    };

    /**
     * Result of a WeChat payment. Failure toasts, logs the 'wx_pay_failed' analytics event and
     * offers the pay-fail dialog; success toasts and reloads the order so the new status shows.
     */
    private PayResultListener weixinPayListener = new PayResultListener() {

        @Override
        public void payFail() {
            ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                    R.string.pay_fail);
            MobclickAgent.onEvent(ServiceOrderDetailActivity.this,
                    "wx_pay_failed");
            showPayFailDialog();
        }

        @Override
        public void paySuccess() {
            ToastUtils.showToast(ServiceOrderDetailActivity.this,
                    getString(R.string.pay_success));
            onRefresh();

        }
    };

    /**
     * Reply to the payment check started from the pay-fail dialog; it clears the progress dialog
     * and toasts a network error on a blank body.
     */
    private Response.Listener<String> checkOrderListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                        R.string.net_error);
            } else {

                JsonParser.parseBaseResult(response);

            }
        }
    };

    /**
     * Same flow as the WeChat listener but logs 'ali_pay_failed'; payOrder also calls its
     * paySuccess when the server reports the order already paid.
     */
    private PayResultListener alipayPayListener = new PayResultListener() {

        @Override
        public void payFail() {
            ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                    R.string.pay_fail);
            MobclickAgent.onEvent(ServiceOrderDetailActivity.this,
                    "ali_pay_failed");
            showPayFailDialog();
        }

        @Override
        public void paySuccess() {
            ToastUtils.showToast(ServiceOrderDetailActivity.this, getResources()
                    .getString(R.string.pay_success));
            onRefresh();
        }
    };

    /**
     * Offered after a failed payment: the first button re-checks the payment with the server and
     * closes the dialog, and the second opens the payment help page in a web view titled with the
     * 'have question' string.
     */
    private void showPayFailDialog() {
        CommonDialog dialog = CommonDialog.create(this);
        dialog.setTitleText(getString(R.string.success_operating));
        dialog.setDescriptionOnly(getString(R.string.order_msg));
        dialog.setButtonTexts(getString(R.string.have_pay),
                getString(R.string.have_question));

        dialog.setButtonListeners(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                queryPaymentStatus();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ServiceOrderDetailActivity.this,
                        WebViewActivity.class);
                i.putExtra("code", ApiConfig.resolveShopUrl("payment_help.html"));
                i.putExtra("title",
                        ServiceOrderDetailActivity.this
                                .getString(R.string.have_question));
                startActivity(i);
            }
        });

        dialog.show();
    }

    /**
     * Checks the payment state of serviceOrder.orderNumber; the reply goes to checkOrderListener.
     */
    private void queryPaymentStatus() {
        requestQueue.add(OrderApi.checkOrder(checkOrderListener,
                ZaishenghuoApplication.instance.getToken(), serviceOrder.orderNumber,
                errorListener));
    }

    /**
     * Fetches the order for taskId; called from onCreate and from onRefresh. Both endpoints answer
     * into orderDetailListener, which renders the result, so taskId and isLife must already be set
     * by initViews.
     */
    @Override
    protected void loadData() {
        super.loadData();

        if (FormatUtils.isBlank(taskId)) {
            finish();
        } else {
            loadingView.show();
            if (isLife) {
                requestQueue.add(LifeOrderRequests.getOrderDetail(
                        orderDetailListener, ZaishenghuoApplication.instance.getToken(), errorListener, taskId));
            } else {
                requestQueue.add(OrderApi.fetchMobileOrderDetail(
                        orderDetailListener, ZaishenghuoApplication.instance.getToken(), errorListener, taskId));
            }
        }
    }

    /**
     * Continue-pay path for WeChat orders. It first asks the server for the order's payment state:
     * a successful reply with status '1' counts as already paid and runs the Alipay listener's
     * success step (toast and reload); any other parsed reply launches WeChat pay with parameters.
     * A blank reply shows an operation error, and a null parse does nothing.
     */
    public void payOrder(final String orderNumber,
                         final Parameters parameters) {

        requestQueue.add(OrderApi.queryPayment(new Response.Listener<String>() {

                                                   @Override
                                                   public void onResponse(String response) {
                                                       if (FormatUtils.isBlank(response)) {
                                                           ToastUtils.showToastById(ServiceOrderDetailActivity.this,
                                                                   R.string.error_operating);
                                                       } else {
                                                           CommonJson data = JsonParser.parseCommon(response);
                                                           if (data != null) {
                                                               if (data.success && "1".equals(data.status)) {
                                                                   ServiceOrderDetailActivity.this.alipayPayListener.paySuccess();
                                                               } else {
                                                                   OrderApi.payWithWeixin(ServiceOrderDetailActivity.this,
                                                                           parameters, weixinPayListener);
                                                               }
                                                           }
                                                       }
                                                   }
                                               }, ZaishenghuoApplication.instance.getToken(),
                        orderNumber, errorListener)
        );
    }

    /**
     * Called by the scroll view's pull gesture and after a successful cancel or payment; reloads
     * the order and redraws all of it.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Order matters: the container layout is set before initViews looks up views, and initViews
     * reads the intent before loadData uses taskId and isLife.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_confirm_super,false);
        initViews();
        loadData();
    }
}
