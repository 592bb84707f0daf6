/*
 * Runs the order confirmation screen. It loads an order preview from the server, lets the user
 * choose shipping method, delivery time, payment method, balance use, coupons, an environmental
 * red packet and an invoice, shows the payable amount, and submits the order. onCreate calls
 * initViews and then loadOrderPrepare. When the preview arrives, orderPrepareListener stores it in
 * orderPrepare and binds shipping, delivery options and order details in that order. Every
 * selection change writes shared fields (shippingPrice, couponAmount, envRedPacketAmount,
 * balanceUsed) and calls recalculateTotal, which derives totalPrice and balanceAmount. Submitting
 * goes through confirmBeforeSubmit to an OrderApi request. orderSubmitListener then either offers
 * to keep adding items, hands off to Alipay or WeChat, or opens the result screen. Invoice, coupon
 * and red packet pickers report back through onActivityResult with request codes 5, 9 and 12.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.data.json.OrderPrepare;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.RadioSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Pull-to-refresh on the scroll view reaches onRefresh, which reloads the preview. Most methods
 * below read orderPrepare, so they assume a preview has already been parsed.
 */
public class OrderConfirmActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {

    private LinearLayout invoiceLayout;
    private LinearLayout couponsLayout;
    private LinearLayout redPacketLayout;
    private LinearLayout deliveryMethodLayout;

    private RadioGroup payMethodGroup;
    private RadioButton cashPayRadio;//货到付款

    private Button submitButton;
    private Button editConsigneeButton;
    private Button closeMaskedButton;

    private EditText consigneeNameEdit;

    private TextView consigneePhoneText;
    private TextView consigneeAddressText;

    private TextView invoiceInfoText;

    private TextView memberText;
    private TextView memberPriceText;

    private TextView distributionText;

    private TextView timelyDeliveryText;
    private LinearLayout timelyDeliveryLayout;

    private TextView activitiesDeratingText;
    private TextView amountOfTwoText;
    private TextView actuallyPaidText;

    private TextView couponDeratingText;
    private TextView couponsInfoText;
    private TextView availableCouponCountText;

    private TextView availableRedCountText;

    private TextView accountArrivedText;
    private TextView redDeratingText;
    private TextView redInfoText;

    private TextView timelyTitleText;
    /**
     * Holds one checkbox per shipping method, each tagged with its method code.
     * bindDeliveryMethods rebuilds the list, and uncheckOtherShipping walks it so that only one
     * method stays checked.
     */
    private ArrayList<CheckBox> shippingCheckBoxes;

    private TextView serviceTimeTypeText;
    private TextView serviceDayText;


    private LinearLayout makeTaskLayout;
    private LinearLayout needTaskLayout;
    private RadioGroup needTaskGroup;
    private CheckBox makeTaskCheck;

    //余额
    private TextView balanceText;
    private TextView balanceUseText;
    private CheckBox useBalanceCheck;

    private LinearLayout selectTimeLayout;

    private LinearLayout orderConfirmLayout;

    //订单实体
    private Order order;
    //服务器请求的订单实体
    private OrderPrepare orderPrepare;

    //优惠券codes
    private ArrayList<String> couponCodes;
    //选中的优惠券列表
    private ArrayList<Coupon> selectedCoupons;

    /**
     * When true, recalculateTotal subtracts envRedPacketAmount from the total.
     */
    private boolean hasEnvRedPacket;

    //订单确定参数
    private boolean balanceUsed = false;
    /**
     * Comes from the "code" intent extra. It is sent with the preview request and the order
     * creation requests, and passed to the coupon chooser.
     */
    private String productCode;
    /**
     * The applied red packet code. It is set from the preview default or from the coupon and red
     * packet pickers, and sent with the order.
     */
    private String envRedPacketCode;
    /**
     * Company name and detail joined with '#'. It is null when invoiceType is 0.
     */
    private String invoiceSummary;
    private String invoiceDetail;
    private String invoiceCompanyName;
    /**
     * Stays -1 until a payment radio is checked. payMethodChangeListener then sets 1, 2 or 3. On
     * submit, 2 goes to Alipay, 3 goes to WeChat, and any other value opens the result screen
     * directly.
     */
    private int payMethod = -1;//付款方式
    /**
     * A value of 0 means no invoice. onActivityResult then clears the other invoice fields.
     */
    private int invoiceType = 0;
    /**
     * Toggled by the edit-name button between editing and display state.
     */
    private boolean consigneeEditing = false;
    /**
     * Price of the currently checked shipping method. recalculateTotal adds it only when it is
     * greater than zero.
     */
    private int shippingPrice;
    /**
     * When true, opening the coupon chooser first adds couponAmount back into the effective_price
     * text, then clears this flag.
     */
    private boolean couponPricePending = false;
    //优惠券相关
    private boolean hasCouponApplied = false;
    /**
     * Total deduction of the selected coupons. It is reset to 0 by resetCoupons and replaced by
     * the chooser result.
     */
    private float couponAmount = 0f;
    /**
     * Effective price minus the coupon amount, floored at 0 by bindOrderInfo. The coupon click
     * adds the coupon amount back to it.
     */
    private float payablePrice;
    /**
     * Code of the checked shipping method, sent with the order.
     */
    private String shippingMethodCode;
    /**
     * Days value of the chosen delivery option, taken from either the free-time list or the future
     * dates list.
     */
    private int deliveryDays;
    /**
     * Display prefix of the checked shipping method. It is passed to the result screen as
     * "delivery_method".
     */
    private String shippingMethodPrefix;
    /**
     * Defaults to true. It changes only while the need/no-need group is visible and its listener
     * is attached.
     */
    private boolean needRecycleTask = true;

    /**
     * Set only from free-time options, either the default one or a picked one. It is sent with
     * every order request.
     */
    private int preSaleId;//预售id

    /**
     * The last total from recalculateTotal. It can be negative when the red packet exceeds the
     * rest of the total, and confirmBeforeSubmit checks for that.
     */
    private float totalPrice;//总的价格包含运费

    //环保包装红包相关
    private float envRedPacketAmount = 0f;
    /**
     * Recomputed by recalculateTotal as the portion of the balance to spend. Its string form is
     * parsed back into the balance argument of each order request.
     */
    private float balanceAmount;
    /**
     * Optional "condition_text" extra, shown once as a toast when the screen is created.
     */
    private String conditionText;

    @Override
    protected void onResume() {
        // While a WeChat payment is pending, the submit button stays disabled and payMethod is 3.
        // Coming back to the screen in that state counts as a failed payment. gotoPayResult
        // finishes this activity, so the check fires at most once per submission.
        super.onResume();
        //提交订单并且等待支付中时. Only a direct order goes on to WeChat; while the submit is still
        // in flight there is no order yet, and a non-direct one waits on its dialog.
        if (!submitButton.isEnabled() && payMethod == 3 && order != null && order.is_direct_create) {
            // Builds the result bundle from the order returned by the submit request.
            gotoPayResult(false);
            ToastUtils.showToastById(OrderConfirmActivity.this, R.string.pay_fail);
        }
    }

    /**
     * 订单页
     */
    private Response.Listener<String> orderPrepareListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // The dialog and the refresh indicator are both stopped before parsing, so they end on
            // every outcome.
            progressDialog.dismissDialog();
            refreshScrollView.finishRefresh();
            //网络异常
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(OrderConfirmActivity.this, R.string.net_error);
            } else {
                // A parse failure yields null and falls through without a message. The previous
                // bindings stay on screen.
                orderPrepare = JsonParser.parseOrderPrepare(s);
                //解析出错
                if (orderPrepare != null) {
                    // A response counts as success if errorCode is 0 or the success flag is set.
                    // On success the bind order matters: the shipping and delivery binders set
                    // shippingPrice, shippingMethodCode and deliveryDays, then bindOrderInfo
                    // finishes with recalculateTotal, which uses those values.
                    if (orderPrepare.errorCode == 0 || orderPrepare.success) {
                        //配送方式
                        bindShippingMethods();
                        //配送方式
                        bindDeliveryMethods();
                        //绑定订单信息
                        bindOrderInfo();
                    } else {
                        ToastUtils.showToast(OrderConfirmActivity.this, orderPrepare.msg);
                    }
                }
            }
        }
    };

    /**
     * 生成免费赠送列表
     */
    private void buildFreeTimeOptions(LinearLayout freeLayout, ArrayList<OrderPrepare.FreeTimely> freeTimelies) {
        // Clears earlier rows so that rebinding after a refresh does not duplicate options.
        freeLayout.removeAllViews();
        // This list is local to one call and captured by the listeners. Mutual exclusion therefore
        // applies only among the options of this one shipping method.
        final ArrayList<CheckBox> checkBoxs = new ArrayList<>();
        for (final OrderPrepare.FreeTimely dates : freeTimelies) {

            // Each option is a row layout whose checkbox is looked up by id. Taps are handled on
            // the row.
            final LinearLayout dayLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.timefree_layout, null);
            dayLayout.setClickable(true);
            final CheckBox dayCheck = (CheckBox) dayLayout.findViewById(R.id.cbDay);
            //添加到列表中,进行管理
            checkBoxs.add(dayCheck);
            // Disabled options stay visible, and tapping them shows their warning.
            dayCheck.setEnabled(dates.isEnable);
            dayCheck.setText(dates.time);
            //默认选择的.
            if (dates.isDefault) {
                // The default option seeds deliveryDays and preSaleId. The change listener is
                // attached later, so this setChecked does not fire it.
                dayCheck.setChecked(true);
                deliveryDays = dates.days;
                preSaleId = dates.preSale_id;
            }
            // The checkbox ignores direct taps, so every change goes through the row click
            // handler.
            dayCheck.setClickable(false);

            dayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dates.isEnable) {//选中当前的,取消其他的
                        // Tapping an already checked row does nothing. An option can only be
                        // unchecked by checking another one.
                        if (!dayCheck.isChecked()) {
                            dayCheck.setChecked(!dayCheck.isChecked());
                        }
                    } else {//提示原因
                        // Tapping a disabled option shows its warn_msg instead of selecting it.
                        ToastUtils.showToast(OrderConfirmActivity.this, dates.warn_msg);
                    }
                }
            });

            dayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: with options A (checked) and B, tapping B checks B, this loop
                    // unchecks A, and deliveryDays and preSaleId take B's values. A's callback
                    // with false changes nothing.
                    if (isChecked) {
                        for (CheckBox box : checkBoxs) {
                            //只有一个免费赠送可以选择
                            if (box != buttonView) {
                                box.setChecked(false);
                            }
                        }
                        deliveryDays = dates.days;
                        preSaleId = dates.preSale_id;
                    }
                }
            });

            // The row is added even when disabled, so every server option appears.
            freeLayout.addView(dayLayout);
        }

    }

    /**
     * 设置控件是否可用
     */
    private void setLayoutEnabled(LinearLayout freeLayout, boolean enable) {
        // Assumes each child is a LinearLayout whose first child is a CheckBox, as inflated by
        // buildFreeTimeOptions. Any other child layout would fail the cast.
        for (int j = 0; j < freeLayout.getChildCount(); j++) {
            freeLayout.getChildAt(j).setEnabled(enable);
            ((CheckBox) ((LinearLayout) freeLayout.getChildAt(j)).getChildAt(0)).setEnabled(enable);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // the intrinsic minimum size first. Without them the icon would not show.
            final Drawable checkDrawable = getResources().getDrawable(R.drawable.cb_check_frame_selector);
            final Drawable disabledDrawable = getResources().getDrawable(R.drawable.img_cb_square_disabled);
            checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
            disabledDrawable.setBounds(0, 0, disabledDrawable.getMinimumWidth(), disabledDrawable.getMinimumHeight());
            // Swaps in a square-frame icon for enabled options and a greyed one for disabled
            // options, alongside the enabled flag.
            if (enable) {
                ((CheckBox) ((LinearLayout) freeLayout.getChildAt(j)).getChildAt(0)).setCompoundDrawables(checkDrawable, null, null, null);
            } else {
                ((CheckBox) ((LinearLayout) freeLayout.getChildAt(j)).getChildAt(0)).setCompoundDrawables(disabledDrawable, null, null, null);
            }
        }
    }

    /**
     * 互斥,同时只能选择一种
     */
    private void uncheckOtherShipping(String lastCode) {
        // Compares each tag, which is the method code, with lastCode. Every other box is unchecked
        // and re-enabled so it can be picked again. The chosen box stays disabled, as set by its
        // own listener, so it cannot be toggled off.
        for (CheckBox box : shippingCheckBoxes) {
            //除最后选中的外全部取消
            if (!box.getTag().equals(lastCode)) {
                box.setChecked(false);
                box.setEnabled(true);
            }
        }
    }

    /**
     * 订单支付相应结果
     */
    private PayResultListener payResultListener = new PayResultListener() {
        @Override
        public void paySuccess() {
            // The payment callback routes to the same result screen as cash-on-delivery, with
            // success true.
            gotoPayResult(true);
        }

        @Override
        public void payFail() {
            // A failure still opens the result screen, with status false, and also shows a toast.
            gotoPayResult(false);
            ToastUtils.showToastById(OrderConfirmActivity.this, R.string.pay_fail);
        }
    };

    /**
     * 支付完成后的结果
     */
    private void gotoPayResult(boolean status) {
        // Requires order to be non-null, which holds once a submit response has parsed. The bundle
        // carries delivery text, order id, payable amount, local method and lottery flag to
        // OrderPayResultActivity.
        Intent intent = new Intent(this, OrderPayResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("delivery", getString(R.string.delivery_time) + order.formatted_delivery_text);
        bundle.putString("delivery_method", shippingMethodPrefix);
        bundle.putString("orderId", order.order_id);
        bundle.putString("pay_price", order.order_payable);
        bundle.putInt("method", payMethod);
        bundle.putBoolean("is_luckydraw", order.is_luckydraw);
        //未返回支付方式文案时,按本地选择的支付方式设置
        if (FormatUtils.isBlank(order.pay_method)) {
            // The local label depends on balanceUsed and payMethod. For payMethod 1 no
            // "method_type" is put, and the result screen gets none.
            if (balanceUsed) {
                if (payMethod == 2) {
                    bundle.putString("method_type", getString(R.string.pay_all_alipay));
                } else if (payMethod == 3) {
                    bundle.putString("method_type", getString(R.string.pay_all_weixin));
                }
            } else {
                if (payMethod == 2) {
                    bundle.putString("method_type", getString(R.string.alipay_paid));
                } else if (payMethod == 3) {
                    bundle.putString("method_type", getString(R.string.weixin_paid));
                }
            }
        } else {
            // Server-provided pay method text overrides the local choice.
            bundle.putString("method_type", order.pay_method);
        }
        bundle.putBoolean("pay_status", status);
        //第三方支付所需参数
        bundle.putSerializable("parameters", order.parameters);
        intent.putExtras(bundle);
        // Setting RESULT_OK and finishing here closes the confirmation screen once the result
        // screen is open.
        startActivityForResult(intent, 0);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 提交订单继续下单
     */
    private Response.Listener<String> orderSubmitListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // The submit button was disabled on submit. Each failure branch below re-enables it.
            progressDialog.dismissDialog();
            //网络异常
            if (FormatUtils.isBlank(s)) {
                // Re-enabled so the user can retry after a network failure.
                submitButton.setEnabled(true);
                ToastUtils.showToastById(OrderConfirmActivity.this, R.string.net_error);
            } else {
                // Overwrites any earlier order. onResume and gotoPayResult read this field.
                order = JsonParser.parseOrder(s);
                //解析出错
                if (order != null) {
                    // A response is accepted if errorCode is 0 or the success flag is set, the
                    // same rule as the preview.
                    if (order.errorCode == 0 || order.success) {
                        //非直接创建的订单,提示继续添加或去支付
                        if (!order.is_direct_create) {
                            // For an order the server did not create directly, a two-button dialog
                            // shows direct_warn_msg. The first button goes back to the main tabs
                            // at tab 1. The second re-submits with the direct-create flag true.
                            final CommonDialog dialog = CommonDialog.create(OrderConfirmActivity.this);
                            dialog.setTitleText(getString(R.string.get_gold_title));
                            dialog.setDescriptionOnly(order.direct_warn_msg);
                            dialog.setButtonRes(R.string.dlg_click_add, R.string.dlg_go_pay);
                            dialog.setButtonListeners(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Sets tab state on the TabMainActivity singleton before
                                    // finishing, so the main screen can show tab 1 with an empty
                                    // title.
                                    TabMainActivity.getInstance().currentTab = 1;
                                    TabMainActivity.getInstance().currentTitle = "";
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With coupons applied, the resubmit is queued at once with
                                    // the selected coupon codes. Without coupons it goes through
                                    // confirmBeforeSubmit with an empty code array, so a negative
                                    // total still prompts first.
                                    if (hasCouponApplied) {
                                        //收集已选优惠券编号
                                        String[] couponCodeArray = new String[selectedCoupons.size()];
                                        for (int i = 0; i < selectedCoupons.size(); i++) {
                                            couponCodeArray[i] = selectedCoupons.get(i).coupon_code;
                                        }
                                        // The response comes back to this same listener, so the
                                        // new Order replaces the current one and goes down the
                                        // payment branches.
                                        requestQueue.add(OrderApi.createDirectOrder(orderSubmitListener,
                                                ZaishenghuoApplication.instance.getToken(), payMethod, balanceUsed ? Float.parseFloat(getBalanceString()) : 0, invoiceType,
                                                invoiceSummary, consigneeNameEdit.getText().toString(), couponCodeArray, shippingMethodCode, deliveryDays, preSaleId, true, submitErrorListener));
                                    } else {
                                        confirmBeforeSubmit(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestQueue.add(OrderApi.createDirectOrder(orderSubmitListener,
                                                        ZaishenghuoApplication.instance.getToken(), payMethod, balanceUsed ? Float.parseFloat(getBalanceString()) : 0, invoiceType,
                                                        invoiceSummary, consigneeNameEdit.getText().toString(), new String[0], shippingMethodCode, deliveryDays, preSaleId, true, submitErrorListener));
                                            }
                                        });
                                    }
                                    // The go-pay dialog is dismissed right after the request is
                                    // queued or the confirmation is shown.
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        //需要支付宝或者微信查询更新状态,不调用下面语句.
                        else if (payMethod == 2 && order.parameters != null) {
                            // Alipay applies only when the order carries payment parameters. The
                            // submit button stays disabled, and the outcome arrives through
                            // payResultListener.
                            MobclickAgent.onEvent(OrderConfirmActivity.this, "pay_method_ali");
                            //支付宝
                            OrderApi.payWithAlipay(OrderConfirmActivity.this, order.parameters.order, payResultListener);
                        } else if (payMethod == 3 && order.parameters != null) {
                            MobclickAgent.onEvent(OrderConfirmActivity.this, "pay_method_wx");
                            // The WeChat hand-off passes the whole parameters object. If no
                            // callback arrives before the screen resumes, onResume treats it as a
                            // failure.
                            OrderApi.payWithWeixin(OrderConfirmActivity.this, order.parameters, payResultListener);
                        } else {
                            //货到则直接进行界面显示
                            MobclickAgent.onEvent(OrderConfirmActivity.this, "pay_method_df");
                            // Reached for payMethod 1, or when a 2 or 3 order came back without
                            // parameters. The result screen opens with success true.
                            gotoPayResult(true);
                        }
                    } else {
                        // A server-side rejection re-enables the button and shows the server
                        // message.
                        submitButton.setEnabled(true);
                        ToastUtils.showToast(OrderConfirmActivity.this, order.msg);
                    }
                } else {
                    // A parse failure re-enables the button without a message.
                    submitButton.setEnabled(true);
                }
            }
        }
    };


    /**
     * 解析结果并提示订单信息
     */
    private Response.Listener<String> payErrorListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // A blank body is treated as a network failure and re-enables submit.
            progressDialog.dismissDialog();
            //网络异常
            if (FormatUtils.isBlank(s)) {
                submitButton.setEnabled(true);
                ToastUtils.showToastById(OrderConfirmActivity.this, R.string.net_error);
            } else if (JsonParser.parseBaseResult(s) != null) {
                ToastUtils.showToast(OrderConfirmActivity.this, order.msg);
            }
        }
    };

    /**
     * 使用余额
     */
    private CompoundButton.OnCheckedChangeListener balanceCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        // Checking the box only sets balanceUsed. Unchecking also re-enables the first three
        // payment radios. Either way the total and balance figures are recomputed.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //选中余额
            if (isChecked) {
                balanceUsed = true;
            } else {
                balanceUsed = false;
                //不选中可用
                ((RadioButton) payMethodGroup.getChildAt(0)).setEnabled(true);
                ((RadioButton) payMethodGroup.getChildAt(1)).setEnabled(true);
                ((RadioButton) payMethodGroup.getChildAt(2)).setEnabled(true);
            }
            recalculateTotal();
        }
    };

    /**
     * 改变选择的支付方式
     */
    private RadioGroup.OnCheckedChangeListener payMethodChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked radio id to payMethod. An unknown id leaves the previous value
            // unchanged.
            switch (checkedId) {
                case R.id.rbCarshON:
                    payMethod = 1;
                    break;
                case R.id.rbAlipass:
                    payMethod = 2;
                    break;
                case R.id.rbWeixin:
                    payMethod = 3;
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the edit-name button, the invoice, coupon and red packet rows, the submit
            // button and the overlay close button.
            switch (v.getId()) {
                //点击编辑姓名
                case R.id.btnEditConsigneeName:
                    // The first tap switches the name field into edit mode: the label becomes
                    // finish, the field gets focus, a grey frame and the keyboard. The next tap
                    // reverses it.
                    if (!consigneeEditing) {
                        editConsigneeButton.setText(getString(R.string.finish_is));
                        consigneeEditing = true;
                        consigneeNameEdit.requestFocus();
                        consigneeNameEdit.setBackgroundResource(R.drawable.frame_grey);
                        consigneeNameEdit.setPadding(2, 0, 4, 0);
                        // Puts the caret after the existing name, so typing appends.
                        consigneeNameEdit.setSelection(consigneeNameEdit.getText().toString().length());
                        showKeyboard(consigneeNameEdit);
                    } else {
                        editConsigneeButton.setText(getString(R.string.modification));
                        //隐藏软键盘
                        hideKeyboard();
                        consigneeEditing = false;
                        //清除焦点,去背景色
                        consigneeNameEdit.clearFocus();
                        // The transparent background makes the field look like plain text again.
                        consigneeNameEdit.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    break;
                //发票信息
                case R.id.rlToInvoice:
                    // Passes the current invoice fields so the invoice screen can prefill them.
                    // The result returns with request code 5.
                    Intent intent = new Intent(OrderConfirmActivity.this, InvoiceActivity.class);
                    intent.putExtra("invoice_type", invoiceType);
                    intent.putExtra("company_name", invoiceCompanyName);
                    intent.putExtra("invoice_detail", invoiceDetail);
                    startActivityForResult(intent, 5);
                    break;
                //优惠券模块
                case R.id.rlToCoupons:
                    //有优惠券才进入
                    if (orderPrepare != null && orderPrepare.hasCoupon) {
                        // Adds the current coupon deduction back before choosing again. Example:
                        // payablePrice 80 with couponAmount 20 becomes 100.
                        payablePrice = payablePrice + couponAmount;
                        // When pending, the same amount is also added back into the
                        // effective_price text. Example: "¥80.00元" with 20 becomes "¥100.00元",
                        // using currency_sign and the yuan suffix.
                        if (couponPricePending) {
                            couponPricePending = false;
                            orderPrepare.effective_price = orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(
                                    FormatUtils.parsePrice(orderPrepare.effective_price) + couponAmount) + getString(R.string.yuan);
                        }
                        // Reached only when the preview reports coupons. Otherwise the tap is
                        // ignored.
                        Intent chooseCouponIntent = new Intent(OrderConfirmActivity.this, ChooseCouponsActivity.class);
                        //回显已选的优惠券
                        if (selectedCoupons != null && !selectedCoupons.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("coupon_list", selectedCoupons);
                            chooseCouponIntent.putExtras(bundle);
                        }
                        // The product and red packet codes go to the chooser. Its result returns
                        // with request code 9.
                        chooseCouponIntent.putExtra("product_code", productCode);
                        chooseCouponIntent.putExtra("env_pack_code", envRedPacketCode);
                        startActivityForResult(chooseCouponIntent, 9);
                    }
                    break;
                //红包模块
                case R.id.rlToRedPacket:
                    // Opens the red packet list in choose mode with the current code. The result
                    // returns with request code 12.
                    Intent intentRed = new Intent(OrderConfirmActivity.this, RedPacketsActivity.class);
                    intentRed.putExtra("can_choose", true);
                    intentRed.putExtra("code", envRedPacketCode);
                    startActivityForResult(intentRed, 12);
                    break;
                case R.id.btnSumbitOrder://结算
                    // Nothing happens before the preview has loaded.
                    if (orderPrepare != null) {
                        // A payment method must be chosen first. The scroll jumps to a
                        // width-scaled offset of 320 to bring the payment options into view.
                        if (payMethod == -1) {
                            ToastUtils.showToastById(OrderConfirmActivity.this, R.string.please_select_method);
                            refreshScrollView.scrollTo(0, DeviceUtils.scaleWidth(320));
                        } else if (!((RadioButton) findViewById(R.id.rBtnNeed)).isChecked() &&
                                !((RadioButton) findViewById(R.id.rBtnNoNeed)).isChecked()) {
                            // One of the need/no-need radios must be checked as well. These two
                            // radios are looked up directly instead of through needTaskGroup.
                            ToastUtils.showToastById(OrderConfirmActivity.this, R.string.please_select_method);
                            refreshScrollView.scrollTo(0, 20);
                        } else {
                            //地址未填写/不可达/姓名空
                            if (orderPrepare.nextRecycle != 0 && orderPrepare.userInfo.address.length() > 5) {
                                //提示尚未开通
                                if (orderPrepare.userInfo.address.equals(getString(R.string.unknow))) {
                                    // An address equal to the unknown-address string means the
                                    // area is not yet served, and submission stops here.
                                    ToastUtils.showToastById(OrderConfirmActivity.this, R.string.not_yet_opened);
                                } else if (FormatUtils.isBlank(consigneeNameEdit.getText().toString())) {
                                    //信息不全
                                    ToastUtils.showToastById(OrderConfirmActivity.this, R.string.input_consignee);
                                } else {
                                    // getBalanceString always returns a number string such as
                                    // "0.0", so this sends no balance whenever nothing would be
                                    // deducted.
                                    if (FormatUtils.isBlank(getBalanceString()) || Float.parseFloat(getBalanceString()) == 0) {
                                        balanceUsed = false;
                                    }
                                    // The button stays disabled while a submission is in flight.
                                    // It is re-enabled only on a network, parse or server error,
                                    // on the cancel button of confirmBeforeSubmit, or in
                                    // submitErrorListener. onResume reads this disabled state as
                                    // "waiting for payment".
                                    submitButton.setEnabled(false);
                                    //优惠券可以使用
                                    if (hasCouponApplied) {
                                        //收集已选优惠券编号
                                        final String[] couponCodeArray = new String[selectedCoupons.size()];
                                        // The coupon codes are copied out before the confirmation,
                                        // so the array reflects the selection at tap time.
                                        for (int i = 0; i < selectedCoupons.size(); i++) {
                                            couponCodeArray[i] = selectedCoupons.get(i).coupon_code;
                                        }
                                        // The request is queued only when the listener runs, which
                                        // is either immediately or after the user confirms a
                                        // negative total.
                                        confirmBeforeSubmit(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                progressDialog.show(OrderConfirmActivity.this);
                                                // With coupons, the request carries payment method,
                                                // balance, invoice, consignee name, coupon codes,
                                                // shipping code, delivery days, pre-sale id, product
                                                // code, recycle-task flag and red packet code.
                                                requestQueue.add(OrderApi.createOrderWithCoupons(orderSubmitListener,
                                                        ZaishenghuoApplication.instance.getToken(), payMethod, balanceUsed ? Float.parseFloat(getBalanceString()) : 0, invoiceType,
                                                        invoiceSummary, consigneeNameEdit.getText().toString(), couponCodeArray, shippingMethodCode, deliveryDays, preSaleId, productCode, needRecycleTask,
                                                        envRedPacketCode, submitErrorListener));
                                            }
                                        });
                                    } else {
                                        confirmBeforeSubmit(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                progressDialog.show(OrderConfirmActivity.this);
                                                // Without coupons, the request carries the same
                                                // fields except the coupon codes.
                                                requestQueue.add(OrderApi.createPartialOrder(orderSubmitListener,
                                                        ZaishenghuoApplication.instance.getToken(), payMethod, balanceUsed ? Float.parseFloat(getBalanceString()) : 0, invoiceType,
                                                        invoiceSummary, consigneeNameEdit.getText().toString(), shippingMethodCode, deliveryDays, preSaleId, productCode, needRecycleTask,
                                                        envRedPacketCode, submitErrorListener));
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Reached when nextRecycle is 0 or the address has five or fewer
                                // characters.
                                ToastUtils.showToastById(OrderConfirmActivity.this, R.string.empty_info);
                            }
                        }
                    }
                    break;
                case R.id.btnCloseMasked:
                    // Hides the first-use overlay and stores the "is_first_use_red" preference as
                    // false.
                    findViewById(R.id.rlMaskedLayout).setVisibility(View.GONE);
                    AppPreferences.getInstance(OrderConfirmActivity.this).putBoolean("is_first_use_red", false);
                    break;
            }
        }
    };


    protected Response.ErrorListener submitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A Volley failure on submit re-enables the button and shows an error. If a loading
            // view exists, it switches to the failure view, whose reload action calls
            // loadOrderPrepare.
            submitButton.setEnabled(true);
            progressDialog.dismissDialog();
            //网络错误,请稍后再试
            ToastUtils.showToastById(OrderConfirmActivity.this, R.string.error_operating);
            if (loadingView != null) {
                loadingView.hide();
                loadingFailView.show();
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 下单检查
     */
    private void confirmBeforeSubmit(View.OnClickListener listener) {
        // A negative total means the discounts exceed the order amount. Example: totalPrice -5.5
        // produces "5.50" in the warning. The first button re-enables submit and closes the
        // dialog. The second runs the given submit listener.
        if (totalPrice < 0) {
            //使用红包数额大于订单总值
            //提示取消还是确定下单
            final CommonDialog dialog = CommonDialog.create(this);
            dialog.setTitleText(getString(R.string.success_operating));
            dialog.setDescriptionOnly(getString(R.string.out_of_red_used, FormatUtils.formatTwoDecimals(Math.abs(totalPrice))));
            dialog.setButtonTexts(getString(R.string.think_again), getString(R.string.make_sure_order));
            dialog.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButton.setEnabled(true);
                    dialog.dismiss();
                }
            }, listener);
            dialog.show();
        } else {
            // With a non-negative total the listener runs at once. A throwaway View is passed
            // because the callers ignore the argument.
            listener.onClick(new View(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the content in the base layout, with the second argument true.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_confirm_super, true);
        // Views and listeners must exist before the preview response binds to them, so initViews
        // runs before loadOrderPrepare.
        initViews();
        loadOrderPrepare();
    }

    private void initViews() {
        initTitleAndLoading();
        findViewById(R.id.tabView).setVisibility(View.VISIBLE);
        // The "condition_text" and "code" extras are read only here, at creation time.
        conditionText = getIntent().getStringExtra("condition_text");
        productCode = getIntent().getStringExtra("code");
        if (!TextUtils.isEmpty(conditionText)) {
            ToastUtils.showToast(this, conditionText);
        }

        // The confirmation layout is inflated into the refresh scroll view. The findViewById calls
        // below locate views inside it once it is in the hierarchy.
        refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
        refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(R.layout.activity_order_confirm, null));
        refreshScrollView.finishRefresh();
        // Registers this activity for pull-to-refresh, which reaches onRefresh.
        refreshScrollView.setonRefreshListener(this);
        titleBar.setCenterTitle(getString(R.string.order_confirm));
        // The title bar back button goes through the same cancel confirmation as the system back
        // key.
        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        actuallyPaidText = (TextView) findViewById(R.id.tvActuallyPaidPrice);
        consigneeNameEdit = (EditText) findViewById(R.id.etConsigneeName);
        consigneePhoneText = (TextView) findViewById(R.id.tvConsigneePhone);
        consigneeAddressText = (TextView) findViewById(R.id.tvConsigneeAddress);
        distributionText = (TextView) findViewById(R.id.tvDistribution);
        amountOfTwoText = (TextView) findViewById(R.id.tvAmountOfTwo);
        couponsInfoText = (TextView) findViewById(R.id.tvCouponsInfo);
        redInfoText = (TextView) findViewById(R.id.tvRedInfo);
        timelyDeliveryText = (TextView) findViewById(R.id.tvTimelyDelivery);
        timelyTitleText = (TextView) findViewById(R.id.tvTimelyTitle);
        serviceTimeTypeText = (TextView) findViewById(R.id.tvServiceTimeType);
        serviceDayText = (TextView) findViewById(R.id.tvServiceDay);
        makeTaskLayout = (LinearLayout) findViewById(R.id.cbLayoutMakeTask);
        needTaskLayout = (LinearLayout) findViewById(R.id.isNeedTaskLayout);
        needTaskGroup = (RadioGroup) findViewById(R.id.radioGroupNeed);
        makeTaskCheck = (CheckBox) findViewById(R.id.cbMakeTask);
        selectTimeLayout = (LinearLayout) findViewById(R.id.llSelectTime);
        memberText = (TextView) findViewById(R.id.tvMember);
        memberPriceText = (TextView) findViewById(R.id.tvMemberPrice);
        invoiceInfoText = (TextView) findViewById(R.id.tvInvoiceInfo);
        accountArrivedText = (TextView) findViewById(R.id.tvAccountArrivedWithPrice);
        balanceText = (TextView) findViewById(R.id.tvSumBalance);
        balanceUseText = (TextView) findViewById(R.id.tvSumBalanceUse);
        couponDeratingText = (TextView) findViewById(R.id.tvCouponDeratingPrice);
        // The coupon and red packet deductions start with placeholder amounts until
        // recalculateTotal fills them in.
        couponDeratingText.setText(" - " + getString(R.string.def_money));
        redDeratingText = (TextView) findViewById(R.id.tvRedDeratingPrice);
        redDeratingText.setText(" - " + getString(R.string.def_money));
        deliveryMethodLayout = (LinearLayout) findViewById(R.id.llDeliveryMethod);
        timelyDeliveryLayout = (LinearLayout) findViewById(R.id.llTimelyDelivery);
        orderConfirmLayout = (LinearLayout) findViewById(R.id.llOrderConfirm);
        activitiesDeratingText = (TextView) findViewById(R.id.tvActivitiesDeratingPrice);
        payMethodGroup = (RadioGroup) findViewById(R.id.radioGroup);
        useBalanceCheck = (CheckBox) findViewById(R.id.cbUseBalance);
        submitButton = (Button) findViewById(R.id.btnSumbitOrder);
        editConsigneeButton = (Button) findViewById(R.id.btnEditConsigneeName);
        closeMaskedButton = (Button) findViewById(R.id.btnCloseMasked);
        cashPayRadio = (RadioButton) findViewById(R.id.rbCarshON);
        availableCouponCountText = (TextView) findViewById(R.id.tvCanUseCouponCount);
        availableRedCountText = (TextView) findViewById(R.id.tvCanUseRedCount);
        shippingCheckBoxes = new ArrayList<>();
        invoiceLayout = (LinearLayout) findViewById(R.id.rlToInvoice);
        couponsLayout = (LinearLayout) findViewById(R.id.rlToCoupons);
        redPacketLayout = (LinearLayout) findViewById(R.id.rlToRedPacket);

        //设置监听
        submitButton.setOnClickListener(clickListener);
        editConsigneeButton.setOnClickListener(clickListener);
        invoiceLayout.setOnClickListener(clickListener);
        couponsLayout.setOnClickListener(clickListener);
        redPacketLayout.setOnClickListener(clickListener);
        closeMaskedButton.setOnClickListener(clickListener);
        payMethodGroup.setOnCheckedChangeListener(payMethodChangeListener);
        // The failure view's retry repeats the preview request.
        loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {
            @Override
            public void onReload() {
                loadOrderPrepare();
            }
        });

        // Starts with an empty list, so later size and clear calls have a list to work on.
        selectedCoupons = new ArrayList<>();
        // Touching the container takes focus away from the name field. Returning false lets the
        // touch continue to its normal handling.
        orderConfirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //让布局获取焦点
                v.requestFocus();
                return false;
            }
        });
        useBalanceCheck.setOnCheckedChangeListener(balanceCheckedListener);
        // Balance use defaults to on. bindOrderInfo later turns it off and disables the box when
        // the balance is zero.
        useBalanceCheck.setChecked(true);
        balanceUsed = true;
    }

    /**
     * 加载订单信息
     */
    private void loadOrderPrepare() {
        // The response goes to orderPrepareListener. A Volley failure goes to the inherited
        // errorListener.
        progressDialog.show(this);
        requestQueue.add(OrderApi.prepareOrder(orderPrepareListener, ZaishenghuoApplication.instance.getToken(), productCode, errorListener));
    }

    /**
     * 绑定订单的信息
     */
    private void bindOrderInfo() {
        //上次选择的支付方式
        selectLastPayMethod();
        //预计送达时间
        distributionText.setText(FormatUtils.buildStyledText(this, getString(R.string.delivery_time),
                orderPrepare.formatted_delivery_text, orderPrepare.attach_message));
        // Member and promotion discounts are shown as negative amounts. price_before_rank is shown
        // as the subtotal.
        memberPriceText.setText(" - " + FormatUtils.formatCurrency(this, orderPrepare.discount_rank));
        activitiesDeratingText.setText(" - " + FormatUtils.formatCurrency(this, orderPrepare.discount_promotion));
        amountOfTwoText.setText(FormatUtils.formatCurrency(this, orderPrepare.price_before_rank));
        balanceText.setText(getString(R.string.sum3) + orderPrepare.balance_text);
        actuallyPaidText.setText(orderPrepare.effective_price);
        // The effective price is parsed from the formatted price text so the coupon deduction can
        // be taken off it.
        payablePrice = FormatUtils.parsePrice(orderPrepare.effective_price);
        //余额为0的情况:使用余额设置为0.
        //加载时,使用余额默认使用
        if (FormatUtils.parsePrice(orderPrepare.balance) <= 0) {
            // With no balance, the box is unchecked and disabled, its use text is hidden, and
            // balanceUsed is false.
            useBalanceCheck.setChecked(false);
            useBalanceCheck.setEnabled(false);
            balanceUseText.setVisibility(View.GONE);
            balanceText.setText(R.string.no_can_use);
            //余额为不可用
            balanceUsed = false;
        } else {
            // With a positive balance, the user's current checkbox state is kept.
            balanceUsed = useBalanceCheck.isChecked();
        }
        //有可用的优惠券，默认展示
        if (orderPrepare.hasCoupon && orderPrepare.availabe_coupon_count != 0) {
            // Coupons show as applied whenever the preview has any available. A server default
            // coupon_code replaces the selection with that one coupon and sets the amount to
            // coupon_max_amount. Without a default code, the earlier selection and amount stay.
            couponsInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
            couponsInfoText.setText(getString(R.string.choose_coupons));
            availableCouponCountText.setVisibility(View.VISIBLE);
            availableCouponCountText.setText(getString(R.string.can_use_coupons_count, orderPrepare.availabe_coupon_count));
            //判断是否有优惠券编号
            hasCouponApplied = true;
            if (!TextUtils.isEmpty(orderPrepare.coupon_code)) {
                Coupon coupon = new Coupon();
                coupon.coupon_code = orderPrepare.coupon_code;
                couponAmount = orderPrepare.coupon_max_amount;
                if (selectedCoupons == null) {
                    selectedCoupons = new ArrayList<>();
                }
                // the default coupon and its amount replace what a load before chose
                selectedCoupons.clear();
                selectedCoupons.add(coupon);
            }
            // The deduction text uses the currency sign, two decimals and the yuan suffix.
            couponDeratingText.setText(" - " + orderPrepare.currency_sign +
                    FormatUtils.formatTwoDecimals(couponAmount) + getString(R.string.yuan));
            //实付金额
            if (payablePrice < couponAmount) {
                // The payable amount is floored at zero. Example: 30 payable with a 50 coupon
                // shows 0. With 100 and 20 it shows 80.0 after the two-decimal round trip.
                payablePrice = 0;
            } else {
                payablePrice = Float.parseFloat(FormatUtils.formatTwoDecimals(payablePrice - couponAmount));
            }
            // This interim value is later overwritten by the recalculateTotal call at the end of
            // this method.
            actuallyPaidText.setText(orderPrepare.currency_sign + payablePrice);
            //优惠券减免信息
            couponsInfoText.setText(getString(R.string.choose_coupons_result, selectedCoupons.size(),
                    FormatUtils.roundToTwoDecimals(couponAmount)));
        } else {
            // Without usable coupons the count is hidden and resetCoupons zeroes the deduction.
            availableCouponCountText.setVisibility(View.GONE);
            hasCouponApplied = false;
            //重置优惠券
            resetCoupons();
            couponsInfoText.setTextColor(colorOf(R.color.black));
            couponsInfoText.setText(getString(R.string.no_can_use));
        }
        //可用红包总数
        if (orderPrepare.unopen_num > 0) {
            // The red packet count badge shows only when unopened packets exist.
            availableRedCountText.setVisibility(View.VISIBLE);
            availableRedCountText.setText(getString(R.string.can_use_red_count, orderPrepare.unopen_num));
        } else {
            availableRedCountText.setVisibility(View.GONE);
        }
        //判断有没有环保红包
        if (orderPrepare.has_env_red_pack) {
            // A red packet with a positive use amount is applied by default, with its code and
            // amount stored. Otherwise the row only prompts the user to choose one.
            if (orderPrepare.env_red_pack_use_amount > 0) {
                hasEnvRedPacket = true;
                envRedPacketCode = orderPrepare.env_red_pack_code;
                envRedPacketAmount = orderPrepare.env_red_pack_use_amount;
                redInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
                redInfoText.setText(envRedPacketAmount + getString(R.string.yuan_red_packet));
                redDeratingText.setText(" - " + orderPrepare.currency_sign +
                        FormatUtils.formatTwoDecimals(envRedPacketAmount) + getString(R.string.yuan));
            } else {
                hasEnvRedPacket = false;
                redInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
                redInfoText.setText(getString(R.string.please_choose_red_packet));
            }
            //无环保红包
        } else {
            // With no red packet available, the row is shown in black with the none-available
            // text.
            redInfoText.setTextColor(colorOf(R.color.black));
            redInfoText.setText(getString(R.string.no_can_use_red_packet));
        }
        //收货人信息
        consigneeNameEdit.setText(orderPrepare.userInfo.name);
        // Name, phone and address come from the preview. Only the name is editable.
        consigneePhoneText.setText(orderPrepare.userInfo.phone);
        consigneeAddressText.setText(orderPrepare.userInfo.address);
        //实付款
        payablePrice = FormatUtils.parsePrice(orderPrepare.effective_price);
        //会员价减免
        if (!FormatUtils.isBlank(orderPrepare.formatted_scale)) {
            // Makes sure the member label ends with a colon: one is appended if the text ends with
            // neither an ASCII nor a full-width colon. Example: "VIP" becomes "VIP：".
            if (orderPrepare.formatted_scale.endsWith(":") || orderPrepare.formatted_scale.endsWith("：")) {
                memberText.setText(orderPrepare.formatted_scale);
            } else {
                memberText.setText(orderPrepare.formatted_scale + "：");
            }
        }
        // Final totals are computed from the shipping, coupon, red packet and balance state set
        // above.
        recalculateTotal();
    }

    /**
     * 绑定配送方式
     */
    private void bindShippingMethods() {
        // With a freight description the title uses the postage2 format. Otherwise it shows the
        // plain postage text.
        if (!TextUtils.isEmpty(orderPrepare.freight_description)) {
            //运费说明
            timelyTitleText.setText(getString(R.string.postage2, orderPrepare.freight_description));
        } else {
            timelyTitleText.setText(getString(R.string.postage));
        }

        //是否需要任务
        if (orderPrepare.recycle_task) {
            // The need/no-need group is shown and wired only when the preview asks for a recycle
            // task. Otherwise needRecycleTask keeps its current value.
            needTaskLayout.setVisibility(View.VISIBLE);
            needTaskGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rBtnNeed:
                            needRecycleTask = true;
                            break;
                        case R.id.rBtnNoNeed:
                            needRecycleTask = false;
                            break;
                    }
                }
            });
        } else {
            needTaskLayout.setVisibility(View.GONE);
        }
        // Collects the delivery-time option texts of the selected method for the picker dialog.
        final StringBuilder stringBuilder = new StringBuilder();
        for (final OrderPrepare.ShippingMethods dates : orderPrepare.shipping_methods) {
            //解析默认的配送方式
            if (dates.shipping_method_selected) {
                // Only the method flagged as selected seeds the shipping price, the service type
                // text and the delivery-time choices.
                shippingPrice = dates.shipping_method_price;
                if (dates.shipping_method_price > 0) {
                    timelyDeliveryLayout.setVisibility(View.VISIBLE);
                }
                serviceTimeTypeText.setText(dates.shipping_method_prefix);
                // If the selected method has no future dates, or its code is "300004", options
                // come from freeTimely and also set preSaleId. Otherwise they come from
                // future_dates and set only deliveryDays.
                if (FormatUtils.isListEmpty(dates.future_dates) || "300004".equals(dates.shipping_method_code)) {
                    if (!FormatUtils.isListEmpty(dates.freeTimely)) {
                        for (OrderPrepare.FreeTimely time : dates.freeTimely) {
                            stringBuilder.append(time.time);
                            stringBuilder.append("#");
                            if (time.isDefault) {
                                // The default option is shown as the current service day.
                                serviceDayText.setText(time.time);
                                preSaleId = time.preSale_id;
                                deliveryDays = time.days;
                            }
                        }
                    }
                } else {
                    if (!FormatUtils.isListEmpty(dates.future_dates)) {
                        for (OrderPrepare.FreeTimely time : dates.future_dates) {
                            stringBuilder.append(time.time);
                            stringBuilder.append("#");
                            if (time.is_default) {
                                serviceDayText.setText(time.time);
                                deliveryDays = time.days;
                            }
                        }
                    }
                }
                // The options are joined with '#' and split again. A selected method with no
                // options gets none, so its time can't be picked. An option text containing '#'
                // would split into extra items.
                final String[] timeOptions = stringBuilder.length() == 0 ? new String[0]
                        : stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1).split("#");
                // Example: options "A" and "B" give "A#B#", which is trimmed to "A#B" and split
                // into two items. With two or more items the arrow shows and the picker opens.
                // With one or none it does not.
                if (timeOptions.length <= 1) {
                    findViewById(R.id.serviceTimeArrow).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.serviceTimeArrow).setVisibility(View.VISIBLE);
                }
                // The dialog rebuilds its selection state from the current service day text each
                // time it opens.
                selectTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //只有一种选择不能选择
                        if (timeOptions.length > 1) {
                            final RadioSelectDialog dialogSelect = new RadioSelectDialog(OrderConfirmActivity.this);
                            dialogSelect.setItems(getString(R.string.select_service_time), timeOptions);
                            // Repeats the branch test used when building the options, so dialog
                            // positions match indexes in the same source list.
                            if (!FormatUtils.isListEmpty(dates.future_dates) && !"300004".equals(dates.shipping_method_code)) {
                                for (int i = 0; i < dates.future_dates.size(); i++) {
                                    if (serviceDayText.getText().toString().equals(dates.future_dates.get(i).time)) {
                                        // The item whose text equals the shown day is pre-checked.
                                        dialogSelect.checkItem(i);
                                    }
                                }
                                dialogSelect.setSelectListener(new RadioSelectDialog.SelectListener() {
                                    @Override
                                    public void onItemSelected(int position) {
                                        serviceDayText.setText(timeOptions[position]);
                                        // A future date sets only deliveryDays, and the totals are
                                        // recomputed.
                                        deliveryDays = dates.future_dates.get(position).days;
                                        recalculateTotal();
                                    }
                                });
                            } else {
                                for (int i = 0; i < dates.freeTimely.size(); i++) {
                                    if (serviceDayText.getText().toString().equals(dates.freeTimely.get(i).time)) {
                                        dialogSelect.checkItem(i);
                                    }
                                }
                                dialogSelect.setSelectListener(new RadioSelectDialog.SelectListener() {
                                    @Override
                                    public void onItemSelected(int position) {
                                        serviceDayText.setText(timeOptions[position]);
                                        // A free-time option sets both deliveryDays and preSaleId,
                                        // and the totals are recomputed.
                                        deliveryDays = dates.freeTimely.get(position).days;
                                        preSaleId = dates.freeTimely.get(position).preSale_id;
                                        recalculateTotal();
                                    }
                                });
                            }
                            dialogSelect.show();
                        }
                    }
                });
            }
        }
        // Recomputed here with the shippingPrice taken from the selected method.
        recalculateTotal();
    }

    /**
     * 绑定配送方式
     */
    private void bindDeliveryMethods() {
        // Both the checkbox list and the container are cleared, so a refresh rebuilds them without
        // duplicates.
        shippingCheckBoxes.clear();
        deliveryMethodLayout.removeAllViews();
        if (orderPrepare != null && orderPrepare.shipping_methods != null) {
            for (final OrderPrepare.ShippingMethods dates : orderPrepare.shipping_methods) {
                // Each shipping method gets its own row, with a checkbox, prefix and suffix
                // labels, a time label and a free-time container.
                final LinearLayout shippingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_delivery_method, null);
                final CheckBox deliveryCB = (CheckBox) shippingLayout.findViewById(R.id.cbDelivery);
                final TextView deliveryTV = (TextView) shippingLayout.findViewById(R.id.tvDelivery);
                TextView deliveryTV2 = (TextView) shippingLayout.findViewById(R.id.tvDelivery2);
                TextView timeTV = (TextView) shippingLayout.findViewById(R.id.tvDeliveryTime);
                final LinearLayout freeLayout = (LinearLayout) shippingLayout.findViewById(R.id.llFreeTimeLayout);
                deliveryTV.setText(dates.shipping_method_prefix);
                deliveryTV2.setText(dates.shipping_method_suffix);
                //时间为空时隐藏时间
                timeTV.setText(dates.shipping_method_time);
                // A blank time hides the time label and shows the divider line instead.
                if (FormatUtils.isBlank(dates.shipping_method_time)) {
                    timeTV.setVisibility(View.GONE);
                    shippingLayout.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
                } else {
                    timeTV.setVisibility(View.VISIBLE);
                    shippingLayout.findViewById(R.id.viewLine).setVisibility(View.GONE);
                }
                deliveryCB.setEnabled(dates.shipping_method_can_use);
                //可用的方式
                if (dates.shipping_method_can_use) {
                    // On a usable method, tapping the row checks its box. Tapping an already
                    // checked row does nothing.
                    deliveryTV.setTextColor(getResources().getColor(R.color.black));
                    shippingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!deliveryCB.isChecked()) {
                                deliveryCB.setChecked(!deliveryCB.isChecked());
                            }
                        }
                    });
                } else {
                    //不可用的文字改变
                    deliveryTV.setTextColor(getResources().getColor(R.color.text_grey2));
                    // An unusable method shows its shipping_method_message in a dialog from both
                    // the row and the label. The label consumes ACTION_DOWN, so a tap on the label
                    // does not also trigger the row.
                    shippingLayout.setClickable(true);
                    //不可用的方式,设置两点监听,点击文字和点击方式
                    deliveryTV.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    final CommonDialog dialog = CommonDialog.create(OrderConfirmActivity.this);
                                    dialog.setTitleText(getString(R.string.success_operating));
                                    dialog.setDescriptionOnly(dates.shipping_method_message);
                                    dialog.setButtonTexts(getString(R.string.dlg_confirm_is), null);
                                    dialog.show();
                                    return true;
                            }
                            return false;
                        }
                    });
                    shippingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final CommonDialog dialog = CommonDialog.create(OrderConfirmActivity.this);
                            dialog.setTitleText(getString(R.string.success_operating));
                            dialog.setDescriptionOnly(dates.shipping_method_message);
                            dialog.setButtonTexts(getString(R.string.dlg_confirm_is), null);
                            dialog.show();
                        }
                    });
                }
                // The method code tag is what uncheckOtherShipping compares against.
                deliveryCB.setTag(dates.shipping_method_code);
                //放入当前控件进行管理,
                shippingCheckBoxes.add(deliveryCB);
                // The preselected method is checked before its listener is attached, so no
                // callback runs. It is also disabled and stores its price, code and prefix.
                if (dates.shipping_method_selected) {
                    //设置选中
                    deliveryCB.setChecked(true);
                    shippingPrice = dates.shipping_method_price;
                    deliveryCB.setEnabled(false);
                    shippingMethodCode = dates.shipping_method_code;
                    shippingMethodPrefix = dates.shipping_method_prefix;
                }
                // freeLayout is freshly inflated here, so this applies only if the item layout
                // already has children.
                if (freeLayout.getChildCount() > 0) {
                    freeLayout.setVisibility(View.VISIBLE);
                    setLayoutEnabled(freeLayout, true);
                }
                // Example: A is checked and B is tapped. B's callback stores B's price and code,
                // and uncheckOtherShipping unchecks A. A's callback with false disables A's
                // free-time options and recomputes. Then B enables its own options and recomputes.
                deliveryCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            shippingPrice = dates.shipping_method_price;
                            shippingMethodCode = dates.shipping_method_code;
                            uncheckOtherShipping(shippingMethodCode);
                            buttonView.setEnabled(false);
                            shippingMethodPrefix = dates.shipping_method_prefix;
                            setLayoutEnabled(freeLayout, true);
                        } else {
                            freeLayout.setVisibility(View.VISIBLE);
                            setLayoutEnabled(freeLayout, false);
                        }
                        recalculateTotal();
                    }
                });
                deliveryMethodLayout.addView(shippingLayout);
                // For every method except code "300001", the method's price is written into the
                // timely-delivery text and its free-time options are built. recalculateTotal
                // rewrites that text whenever shippingPrice is positive.
                if (!"300001".equals(dates.shipping_method_code)) {
                    timelyDeliveryText.setText("+ " + orderPrepare.currency_sign + " " + FormatUtils.formatTwoDecimals(dates.shipping_method_price) + getString(R.string.yuan));
                    //生成免费赠送列表
                    if (dates.freeTimely != null && !dates.freeTimely.isEmpty()) {
                        buildFreeTimeOptions(freeLayout, dates.freeTimely);
                        // Free-time options start enabled only under the checked method. Under any
                        // other method they stay disabled until that method is checked.
                        if (deliveryCB.isChecked()) {
                            setLayoutEnabled(freeLayout, true);
                            shippingPrice = dates.shipping_method_price;
                            freeLayout.setVisibility(View.VISIBLE);
                        } else {
                            setLayoutEnabled(freeLayout, false);
                            freeLayout.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 使用余额
     */
    private String getBalanceString() {
        // Example: 12.5f gives "12.5" and 0 gives "0.0", so the result is never blank.
        return String.valueOf(balanceAmount);
    }

    /**
     * 选中上次使用的支付方式
     */
    private void selectLastPayMethod() {
        //last_paymethod: 1：到付 2：支付宝 3：微信支付
        if (!TextUtils.isEmpty(orderPrepare.last_paymethod)) {
            // Maps the last used method to a child index of the radio group: "1" to child 2, "2"
            // to child 1 and "3" to child 0. Checking a child fires payMethodChangeListener, which
            // sets payMethod from that child's id.
            if ("1".equals(orderPrepare.last_paymethod)) {
                RadioButton rb = (RadioButton) payMethodGroup.getChildAt(2);
                rb.setChecked(true);
            } else if ("2".equals(orderPrepare.last_paymethod)) {
                RadioButton rb = (RadioButton) payMethodGroup.getChildAt(1);
                rb.setChecked(true);
            } else if ("3".equals(orderPrepare.last_paymethod)) {
                RadioButton rb = (RadioButton) payMethodGroup.getChildAt(0);
                rb.setChecked(true);
            }
        } else {
            //都不选中
            RadioButton rb2 = (RadioButton) payMethodGroup.getChildAt(0);
            // With no last method, all three are unchecked, and payMethod keeps its previous
            // value, -1 on first load.
            rb2.setChecked(false);
            RadioButton rb3 = (RadioButton) payMethodGroup.getChildAt(1);
            rb3.setChecked(false);

            RadioButton rb = (RadioButton) payMethodGroup.getChildAt(2);
            rb.setChecked(false);
        }
    }

    /**
     * 重新计算总的价格
     */
    private void recalculateTotal() {

        // Example: effective price 100, shipping 10, coupon 20 and red packet 100 give 100 + 10 -
        // 20 - 100 = -10.
        float totalOrder;

        //总结算价格
        totalOrder = FormatUtils.parsePrice(orderPrepare.effective_price);
        //有运费,算上运费
        if (shippingPrice > 0) {
            // The shipping line becomes visible once a positive shipping price applies.
            totalOrder += shippingPrice;
            timelyDeliveryText.setText("+ " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(shippingPrice));
            timelyDeliveryLayout.setVisibility(View.VISIBLE);
        }
        //有优惠券,进行优惠券优惠的减免
        if (hasCouponApplied) {
            totalOrder = totalOrder - couponAmount;
            couponDeratingText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(couponAmount));
            // Coupon text shows the selected count and the amount rounded to two decimals.
            couponsInfoText.setText(getString(R.string.choose_coupons_result, selectedCoupons.size(), FormatUtils.roundToTwoDecimals(couponAmount)));
        } else {
            couponDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00");
        }
        //有红包,进行减免
        if (hasEnvRedPacket) {
            totalOrder -= envRedPacketAmount;
            redDeratingText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(envRedPacketAmount) + getString(R.string.yuan));
            //红包使用的部分,低于减免的价格,全部使用,进行显示
            if (totalOrder < 0) {
                // When the red packet overshoots, only the part actually used is shown. In the
                // example above, 100 + (-10) = 90.00.
                redInfoText.setText(FormatUtils.formatTwoDecimals(envRedPacketAmount + totalOrder) + getString(R.string.yuan_red_packet));
                redDeratingText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(envRedPacketAmount + totalOrder) + getString(R.string.yuan));
            } else {
                redInfoText.setText(envRedPacketAmount + getString(R.string.yuan_red_packet));
            }
        } else {
            redDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00");
        }
        // The balance is re-read from the preview on every call, so earlier adjustments to
        // balanceAmount do not carry over.
        balanceAmount = FormatUtils.parsePrice(orderPrepare.balance);
        //使用余额.
        if (balanceUsed && totalOrder >= 0) {
            //用户的余额还有剩余
            if ((balanceAmount - totalOrder) <= 0) {
                // The balance covers part or exactly all of the total. Example: total 90 and
                // balance 30 shows 60 to pay and 30 used, and balanceAmount stays 30.
                actuallyPaidText.setText(orderPrepare.currency_sign + FormatUtils.roundToTwoDecimals(Math.abs(balanceAmount - totalOrder)));
                balanceUseText.setText(getString(R.string.use) + (orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(balanceAmount)));
                accountArrivedText.setText(" - " + (orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(balanceAmount)));
            } else {
                // The balance exceeds the total. Example: total 20 and balance 50 shows 0.00 to
                // pay and 20.00 used, and balanceAmount becomes 20.
                actuallyPaidText.setText(orderPrepare.currency_sign + "0.00");
                if (totalOrder < 0) {
                    balanceUseText.setText(getString(R.string.use) + orderPrepare.currency_sign + "0.00");
                    balanceAmount = 0;
                    accountArrivedText.setText(" - " + orderPrepare.currency_sign + "0.00");
                } else {
                    balanceUseText.setText(getString(R.string.use) + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(totalOrder));
                    balanceAmount = FormatUtils.roundToTwoDecimals(totalOrder);
                    accountArrivedText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(totalOrder));
                }
            }
        } else {
            if (balanceAmount > 0) {
                // Unchecking the box calls balanceCheckedListener, which sets balanceUsed to false
                // and runs this method again. This happens for example when the total has gone
                // negative.
                useBalanceCheck.setChecked(false);
                balanceUseText.setText(getString(R.string.un_use));
                balanceAmount = 0;
            }
            // No balance is deducted in this branch.
            accountArrivedText.setText(" - " + orderPrepare.currency_sign + "0.00");
            //不使用余额的情况
            if (totalOrder <= 0) {
                // A zero or negative total displays as 0.00 to pay.
                actuallyPaidText.setText(orderPrepare.currency_sign + "0.00");
            } else {
                actuallyPaidText.setText(orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(totalOrder));
            }
        }
        // totalPrice keeps the unclamped total, including negative values.
        totalPrice = totalOrder;
    }

    /**
     * 重置环保红包
     */
    private void resetRedPacket() {
        // Clears the red packet deduction. The prompt text depends on whether the preview reports
        // any red packet.
        hasEnvRedPacket = false;
        envRedPacketAmount = 0f;
        redDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00");
        //文案更改,之前有无.
        if (orderPrepare.has_env_red_pack) {
            redInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
            redInfoText.setText(getString(R.string.please_choose_red_packet));
        } else {
            redInfoText.setTextColor(colorOf(R.color.black));
            redInfoText.setText(getString(R.string.no_can_use_red_packet));
        }
    }

    /**
     * 重置优惠券
     */
    private void resetCoupons() {
        // Drops the coupon deduction and restores payablePrice to the preview's effective price.
        couponAmount = 0f;
        hasCouponApplied = false;
        couponDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00" + getString(R.string.yuan));
        //计算结算金额优惠前
        payablePrice = FormatUtils.parsePrice(orderPrepare.effective_price);
        // The prompt asks the user to choose a coupon when some are available. Otherwise it shows
        // none available.
        if (orderPrepare.hasCoupon && orderPrepare.availabe_coupon_count > 0) {
            couponsInfoText.setText(getString(R.string.choose_coupons));
        } else {
            couponsInfoText.setText(getString(R.string.no_can_use));
        }
    }


    @Override
    public void onRefresh() {
        // The indicator is stopped first, and the preview reload shows its own progress dialog.
        refreshScrollView.finishRefresh();
        loadOrderPrepare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, except a cancelled coupon chooser (code 9), which clears the
        // selection.
        if (resultCode == RESULT_OK) {
            //发票
            if (requestCode == 5) {
                // Invoice type 0 clears every invoice field and the summary text.
                invoiceType = data.getIntExtra("invoice_type", 0);
                if (invoiceType == 0) {
                    //清空发票信息
                    invoiceSummary = null;
                    invoiceCompanyName = null;
                    invoiceDetail = null;
                    invoiceInfoText.setText("");
                } else {
                    invoiceCompanyName = data.getStringExtra("company_name");
                    invoiceDetail = data.getStringExtra("invoice_detail");
                    findViewById(R.id.tvInvoiceType).setVisibility(View.VISIBLE);
                    // Example: company "Co" with detail "Goods" gives the summary "Co#Goods".
                    invoiceSummary = invoiceCompanyName + "#" + invoiceDetail;
                    invoiceInfoText.setText(invoiceCompanyName + "    " + getString(R.string.content) + invoiceDetail);
                }
                // Records an analytics event for the invoice choice.
                MobclickAgent.onEvent(this, "invoice");
            }
            //优惠券
            else if (requestCode == 9) {
                // Replaces the selection with the chooser's list. A missing or empty list resets
                // the coupons.
                selectedCoupons = (ArrayList<Coupon>) data.getSerializableExtra("coupon_list");
                couponCodes = (ArrayList<String>) data.getSerializableExtra("coupon_code_list");
                // A missing amount reads as 0.
                couponAmount = data.getFloatExtra("coupon_total_amount", 0);
                //检查优惠券是不是为空
                if (selectedCoupons == null || selectedCoupons.isEmpty()) {
                    resetCoupons();
                } else {
                    hasCouponApplied = true;
                }
                // The coupon chooser can also return a red packet. Only a non-empty code applies
                // it. An empty one keeps the current packet.
                String newRedPacketCode = data.getStringExtra("env_red_pack_code");
                if (!TextUtils.isEmpty(newRedPacketCode)) {
                    hasEnvRedPacket = true;
                    envRedPacketAmount = data.getFloatExtra("env_red_pack_use_amount", 0);
                    envRedPacketCode = newRedPacketCode;
                }
                recalculateTotal();
            }
            //红包
            else if (requestCode == 12) {
                // An empty returned code resets the red packet. Otherwise the returned "price"
                // becomes the deduction.
                envRedPacketCode = data.getStringExtra("code");
                int unPenedNum = data.getIntExtra("unopened_pack_num", 0);
                int availableNum = data.getIntExtra("available_num", 0);

                if (unPenedNum > 0) {
                    availableRedCountText.setVisibility(View.VISIBLE);
                    // Visibility follows the returned unopened count, while the text uses the
                    // preview's unopen_num.
                    availableRedCountText.setText(getString(R.string.can_use_red_count, orderPrepare.unopen_num));
                } else {
                    availableRedCountText.setVisibility(View.GONE);
                }

                // Any available packet marks the preview as having red packets, which changes the
                // reset prompt text.
                if (availableNum > 0) {
                    orderPrepare.has_env_red_pack = true;
                }

                if (TextUtils.isEmpty(envRedPacketCode)) {
                    resetRedPacket();
                } else {
                    hasEnvRedPacket = true;
                    envRedPacketAmount = data.getFloatExtra("price", 0f);
                }
                recalculateTotal();
            }
            //否则结束当前页面
            else {
                // Any other request code with RESULT_OK, such as 0 from the pay result screen,
                // finishes this screen with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 9) {
            // Cancelling the coupon chooser clears the selection and zeroes the deduction before
            // recomputing.
            selectedCoupons.clear();
            resetCoupons();
            recalculateTotal();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation. Only the second button dismisses the dialog and
        // finishes the screen, without setting a result.
        final CommonDialog dialog = CommonDialog.create(this);
        dialog.setTitleText(getString(R.string.success_operating));
        dialog.setDescriptionOnly(getString(R.string.want_to_cancel));
        dialog.setButtonTexts(getString(R.string.think_again), getString(R.string.heartless_canceled));
        dialog.setButtonListeners(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent. The extras are read only in initViews during onCreate, so
        // new extras are not reapplied here.
        setIntent(intent);
    }
}
