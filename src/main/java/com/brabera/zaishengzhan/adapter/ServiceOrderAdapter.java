/*
 * Binds each ServiceOrder in the list to a ServiceOrderItemView row, filling its text, colored
 * title tag, price, four-step progress display and two buttons whose labels and actions depend on
 * the order's serviceStatus and flags. The pay button either starts a payment or, for finished
 * orders with items, refills the cart through a clear-then-batch-add request chain and then opens
 * a cart screen. The action button either cancels the order after a confirmation dialog or opens
 * the review list. Every request goes through the RequestQueue given to the constructor, and the
 * reply and error listeners dismiss the loadingDialog inherited from BaseListAdapter. The pending
 * fields carry values from a click to its later callbacks, so they hold whatever the most recent
 * click on any row stored.
 */
package com.brabera.zaishengzhan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.OrderListActivity;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.activity.ServiceCarActivityNew;
import com.brabera.zaishengzhan.activity.ServiceOrderListActivity;
import com.brabera.zaishengzhan.activity.ServiceReviewListActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ServiceOrderItemView;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.json.CancelJson;
import com.brabera.zaishengzhan.data.json.CommonItem;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Parameters;
import com.brabera.zaishengzhan.data.json.ServiceOrder;
import com.brabera.zaishengzhan.data.json.ServiceProduct;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The context, list, loadingDialog, getString and getColor used throughout are not declared in
 * this class, so they come from BaseListAdapter.
 */
public class ServiceOrderAdapter extends BaseListAdapter {

    /**
     * The pay click sets this for either payment type. cancelOrder() sends whatever value was
     * stored last, or null if no payment was started from this adapter.
     */
    private String pendingOrderNumber;
    /**
     * Every cart, cancel, payment-query and check-order request made by this adapter is added to
     * this queue.
     */
    private RequestQueue requestQueue;
    /**
     * Set by a buy-again click and read later in the batch-add reply to fill the cart intent's
     * title extra, so a click on another row before that reply arrives replaces it.
     */
    private String pendingTitle;
    /**
     * The life_id of the order's first item as a string; it is sent as the clear-cart argument and
     * becomes the cart intent's lifeId extra.
     */
    private String pendingLifeId;

    /**
     * The list is expected to hold ServiceOrder elements, because getView casts each entry to that
     * type.
     */
    public ServiceOrderAdapter(Context context, ArrayList<?> list, RequestQueue queue) {
        super(context, list);
        this.requestQueue = queue;
    }

    /**
     * Shared reply handler for both cancel requests. A blank reply gives a network-error toast, a
     * reply that parses to null only dismisses the dialog, success refreshes the list, and failure
     * shows the server's msg text.
     */
    private final Response.Listener<String> cancelResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String responseString) {
            loadingDialog.dismiss();
            if (FormatUtils.isBlank(responseString)) {
                ToastUtils.showToastById(context, R.string.net_error);
                return;
            }
            CancelJson cancelJson = JsonParser.parseCancel(responseString);
            if (cancelJson != null) {
                if (cancelJson.success) {
                    // The refresh runs 2000 ms later and casts context to
                    // ServiceOrderListActivity, so this path needs the adapter to be hosted by
                    // that activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ServiceOrderListActivity) context).onRefresh();
                        }
                    }, 2000);
                } else {
                    ToastUtils.showToast(context, cancelJson.msg);
                }
            }
        }
    };

    /**
     * Shared error handler for every request in this adapter, including the payment query and
     * check-order calls; it hides the loading dialog and shows a generic operation-failed toast,
     * without the Volley error details.
     */
    protected final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ToastUtils.showToast(context, context.getResources().getString(R.string.error_operating));
        }
    };

    /**
     * Reuses convertView when one is given, which assumes every row view is a
     * ServiceOrderItemView. Because views are recycled, any visibility, text, enabled state or
     * color that a branch changes must be set again on each bind, which is why the reset before
     * the status switch exists.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceOrderItemView viewHolder;
        if (convertView == null) {
            viewHolder = new ServiceOrderItemView(context);
        } else {
            viewHolder = (ServiceOrderItemView) convertView;
        }
        // Held final so the click listeners created below capture this row's order rather than a
        // later position.
        final ServiceOrder order = (ServiceOrder) list.get(position);
        viewHolder.orderNumberText.setText(order.orderNumber);
        viewHolder.deliveryTimeText.setText(order.formatted_delivery_text);
        viewHolder.questionText.setText(order.questionDesp);

        viewHolder.titleTagText.setText(order.shortTitle);
        viewHolder.titleTagText.setTextColor(FormatUtils.parseColorOrDefault(order.titleColor));
        viewHolder.titleTagText.setBackgroundColor(FormatUtils.parseColorOrDefault(order.backColor));

        viewHolder.priceText.setText(order.effective_price);
        // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
        // when the price is blank.
        if (FormatUtils.isBlank(order.effective_price)) {
            viewHolder.priceLabelText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.priceLabelText.setVisibility(View.VISIBLE);
        }
        // Only orders marked can_continue_pay get a pay button; the label names WeChat or Alipay
        // according to payment_is_wx.
        if (order.can_continue_pay) {
            viewHolder.payButton.setVisibility(View.VISIBLE);
            if (order.payment_is_wx) {
                viewHolder.payButton.setText(getString(R.string.weixin_paid));
            } else {
                viewHolder.payButton.setText(getString(R.string.alipay_paid));
            }
            viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches store the order number first, so a later cancelOrder from the
                    // failure dialog checks this order. The WeChat path goes through payOrder,
                    // which queries the payment state first, while the Alipay path pays straight
                    // away with parameters.order.
                    if (order.payment_is_wx) {
                        pendingOrderNumber = order.orderNumber;
                        payOrder(order.orderNumber, order.parameters);
                    } else {
                        pendingOrderNumber = order.orderNumber;
                        OrderApi.payWithAlipay(context, order.parameters.order, aliPayListener);
                    }
                }
            });
        } else {
            // Hidden here, but the buy-again block below can make the same button visible again.
            viewHolder.payButton.setVisibility(View.GONE);
        }
        // Runs after the pay setup and overrides it: when the order has items and is done or has
        // status 5, 6 or 8, the same payButton becomes a buy-again button and its click listener
        // replaces the pay listener. For example, an order with can_continue_pay true and
        // serviceStatus 5 ends up showing buy-again text and action.
        if (order.orderItems != null && !order.orderItems.isEmpty()) {
            if (order.is_done || order.serviceStatus == 5 || order.serviceStatus == 6 || order.serviceStatus == 8) {
                viewHolder.payButton.setVisibility(View.VISIBLE);
                viewHolder.payButton.setText(getString(R.string.buy_again2));
                // Built once per bind, with one CommonItem per product that copies its code and
                // uses amount as the quantity; the list is turned into JSON with Gson for the
                // batch-add request.
                final ArrayList<CommonItem> items = new ArrayList<CommonItem>();
                for (ServiceProduct product : order.orderItems) {
                    CommonItem commonItem = new CommonItem();
                    commonItem.code = product.code;
                    commonItem.quantity = product.amount;
                    items.add(commonItem);
                }
                viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first item's life_id is used, for both the clear-cart call and
                        // the cart screen.
                        pendingTitle = order.shortTitle;
                        pendingLifeId = String.valueOf(order.orderItems.get(0).life_id);
                        // Clears the cart first and adds the items only in the reply, so the cart
                        // should end up holding just this order's products; the clear-cart error
                        // listener below also goes on to the batch add.
                        requestQueue.add(LifeOrderRequests.clearCart(new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responseString) {
                                requestQueue.add(LifeOrderRequests.batchAddToCart(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String responseString) {
                                        // Both the success and the failure outcomes of the batch
                                        // add pass through here, so the loading dialog is
                                        // dismissed before any branch.
                                        loadingDialog.dismiss();
                                        if (FormatUtils.isBlank(responseString)) {
                                            ToastUtils.showToastById(context, R.string.net_error);
                                            return;
                                        }
                                        CommonJson json = JsonParser.parseCommon(responseString);
                                        if (json != null) {
                                            // This path needs both success and errorCode 0, while
                                            // the path after a failed clear-cart checks success
                                            // alone.
                                            if (json.success && json.errorCode == 0) {
                                                Intent intent;
                                                // A version_type of 0 opens ServiceCarActivity, and
                                                // any other value opens ServiceCarActivityNew.
                                                if (order.version_type == 0) {
                                                    intent = new Intent(context, ServiceCarActivity.class);
                                                } else {
                                                    intent = new Intent(context, ServiceCarActivityNew.class);
                                                }
                                                // The title and lifeId extras are read from the
                                                // pending fields when the reply arrives, not from
                                                // the captured order, so they match this order only
                                                // if no other buy-again click came in between.
                                                intent.putExtra("title", pendingTitle);
                                                intent.putExtra("lifeId", pendingLifeId);
                                                intent.putExtra("is_edit", true);
                                                ToastUtils.showToast(context, getString(R.string.has_add_to_cart));
                                                final Intent cartIntent = intent;
                                                // The screen opens 500 ms after the toast, with
                                                // request code 99 on the hosting
                                                // ServiceOrderListActivity, so the result comes back
                                                // to that activity.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((ServiceOrderListActivity) context).startActivityForResult(cartIntent, 99);
                                                    }
                                                }, 500);


                                            } else {
                                                // Reached when success is false or errorCode is
                                                // nonzero; a reply that parses to null shows nothing
                                                // beyond the dismissed dialog.
                                                ToastUtils.showToastById(context, R.string.error_operating);
                                            }
                                        }
                                    }
                                }, ZaishenghuoApplication.instance.getToken(), JsonParser.getGson().toJson(items), String.valueOf(order.orderItems.get(0).life_id), errorListener));
                            }
                        }, ZaishenghuoApplication.instance.getToken(), pendingLifeId, new Response.ErrorListener() {
                            // the items are still added to the cart when clearing it fails
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Same batch add as the success path, except that no added-to-cart
                                // toast is shown, only json.success is checked, and a failure
                                // shows the server's msg text.
                                requestQueue.add(LifeOrderRequests.batchAddToCart(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String responseString) {
                                        loadingDialog.dismiss();
                                        if (FormatUtils.isBlank(responseString)) {
                                            ToastUtils.showToastById(context, R.string.net_error);
                                            return;
                                        }
                                        CommonJson json = JsonParser.parseCommon(responseString);
                                        if (json != null) {
                                            if (json.success) {
                                                Intent intent;
                                                if (order.version_type == 0) {
                                                    intent = new Intent(context, ServiceCarActivity.class);
                                                } else {
                                                    intent = new Intent(context, ServiceCarActivityNew.class);
                                                }
                                                intent.putExtra("title", pendingTitle);
                                                intent.putExtra("lifeId", pendingLifeId);
                                                intent.putExtra("is_edit", true);
                                                final Intent cartIntent = intent;
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((ServiceOrderListActivity) context).startActivityForResult(cartIntent, 99);
                                                    }
                                                }, 500);


                                            } else {
                                                ToastUtils.showToast(context, json.msg);
                                            }
                                        }
                                    }
                                }, ZaishenghuoApplication.instance.getToken(), JsonParser.getGson().toJson(items), String.valueOf(order.orderItems.get(0).life_id), errorListener));
                            }
                        }));
                    }
                });

            }
        }
        // Resets the recycled row to its defaults before the switch: steps 2 to 4 disabled,
        // progress 1, the action button enabled, black and gone, and the default step-4 and
        // price-label text. Step 1 is not reset here; statuses 1 to 6 enable it, 7 and 8 disable
        // it, and any other status keeps whatever the recycled view last had.
        setServiceStep(2, viewHolder.stepText2, viewHolder.stepIcon2, false);
        setServiceStep(3, viewHolder.stepText3, viewHolder.stepIcon3, false);
        setServiceStep(4, viewHolder.stepText4, viewHolder.stepIcon4, false);
        viewHolder.progressBar.setProgress(1);
        viewHolder.actionButton.setEnabled(true);
        viewHolder.actionButton.setTextColor(getColor(R.color.black));
        viewHolder.actionButton.setVisibility(View.GONE);
        viewHolder.stepText4.setText(getString(R.string.step_service_done));
        viewHolder.priceLabelText.setText(getString(R.string.amount_actually_paid));
        // Maps status to progress as follows: 1 gives 1, 2 gives 2, 3 and 4 give 3, 5 and 6 give
        // 4, and 7 and 8 give 0. Statuses 1 to 4, 7 and 8 switch the price label to the must-pay
        // text, and any value not listed keeps the defaults set above.
        switch (order.serviceStatus) {
            case 1:
                viewHolder.priceLabelText.setText(getString(R.string.must_actually_paid));
                viewHolder.progressBar.setProgress(order.serviceStatus);
                // For status 1 the cancel button is shown only when either cancel flag is set;
                // otherwise it stays GONE from the reset.
                if (order.cancelable || order.can_cancel) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.actionButton.setText(getString(R.string.dlg_cancel));
                }
                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, true);
                setServiceStep(2, viewHolder.stepText2, viewHolder.stepIcon2, false);
                setServiceStep(3, viewHolder.stepText3, viewHolder.stepIcon3, false);
                setServiceStep(4, viewHolder.stepText4, viewHolder.stepIcon4, false);
                break;
            case 2:
                viewHolder.priceLabelText.setText(getString(R.string.must_actually_paid));
                viewHolder.progressBar.setProgress(order.serviceStatus);
                // The text is set, but visibility is not changed here, so the button keeps the
                // GONE state from the reset for this status.
                viewHolder.actionButton.setText(getString(R.string.dlg_cancel));
                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, true);
                setServiceStep(2, viewHolder.stepText2, viewHolder.stepIcon2, true);
                setServiceStep(3, viewHolder.stepText3, viewHolder.stepIcon3, false);
                setServiceStep(4, viewHolder.stepText4, viewHolder.stepIcon4, false);
                break;
            // Statuses 3 and 4 look the same, with three steps lit and progress fixed at 3 instead
            // of using the status value.
            case 3:
            case 4:
                viewHolder.priceLabelText.setText(getString(R.string.must_actually_paid));
                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, true);
                setServiceStep(2, viewHolder.stepText2, viewHolder.stepIcon2, true);
                setServiceStep(3, viewHolder.stepText3, viewHolder.stepIcon3, true);
                setServiceStep(4, viewHolder.stepText4, viewHolder.stepIcon4, false);
                viewHolder.progressBar.setProgress(3);
                break;
            // A completed service lights all four steps and shows an evaluate button, which opens
            // the review list when clicked.
            case 5:
                viewHolder.progressBar.setProgress(4);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setText(getString(R.string.evaluation_services));

                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, true);
                setServiceStep(2, viewHolder.stepText2, viewHolder.stepIcon2, true);
                setServiceStep(3, viewHolder.stepText3, viewHolder.stepIcon3, true);
                setServiceStep(4, viewHolder.stepText4, viewHolder.stepIcon4, true);
                break;
            // Same layout as status 5, but the button is labeled for viewing the service.
            case 6:
                viewHolder.progressBar.setProgress(4);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setText(getString(R.string.view_services));
                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, true);
                setServiceStep(2, viewHolder.stepText2, viewHolder.stepIcon2, true);
                setServiceStep(3, viewHolder.stepText3, viewHolder.stepIcon3, true);
                setServiceStep(4, viewHolder.stepText4, viewHolder.stepIcon4, true);
                break;
            // The failure status shows the button but disables it, with white text, and relabels
            // step 4 with the failure text.
            case 7:
                viewHolder.priceLabelText.setText(getString(R.string.must_actually_paid));
                viewHolder.progressBar.setProgress(0);
                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, false);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setText(getString(R.string.service_failure));
                viewHolder.actionButton.setEnabled(false);
                viewHolder.actionButton.setTextColor(getColor(R.color.white));
                viewHolder.stepText4.setText(getString(R.string.service_failure));
                break;
            // Canceled orders show the disabled canceled label only when orderItems is null;
            // canceled orders with items get the buy-again button from the block above instead.
            case 8:
                viewHolder.priceLabelText.setText(getString(R.string.must_actually_paid));
                viewHolder.progressBar.setProgress(0);
                setServiceStep(1, viewHolder.stepText1, viewHolder.stepIcon1, false);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.actionButton.setText(getString(R.string.has_cancle));
                viewHolder.actionButton.setEnabled(false);
                viewHolder.actionButton.setTextColor(getColor(R.color.white));
                if (order.orderItems == null) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                }
                viewHolder.stepText4.setText(getString(R.string.service_failure));
                break;
        }
        // Set for every row whatever the button's visibility, and the status is checked again at
        // click time; statuses 7, 8 and any other value do nothing.
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (order.serviceStatus) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // The cancel flags are checked again at click time, so a status 2 to 4
                        // order without them only gets a toast.
                        if (order.cancelable || order.can_cancel) {
                            final CommonDialog dialog = CommonDialog.create(context);
                            dialog.setTitleRes(R.string.success_operating);
                            // The message joins the expected-time label with the delivery text, a
                            // newline, and a formatted string whose argument is the order's short
                            // title followed by the service string.
                            String msg = getString(R.string.expected_time_home) + order.formatted_delivery_text + "\n"
                                    + getString(R.string.be_un_call2, order.shortTitle + getString(R.string.service));
                            dialog.setDescriptionOnly(msg);
                            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                            // Only the confirm button gets a listener here; the cancel request is
                            // sent from that button alone.
                            dialog.setButtonListeners(null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Shown before the request is sent; cancelResponseListener or
                                    // errorListener dismisses it.
                                    loadingDialog.show(context);
                                    // Orders without an item list are cancelled with
                                    // cancelMaintainOrder; all others use cancelOrder with an
                                    // empty string as the extra argument, and both pass the
                                    // taskId.
                                    if (order.orderItems == null) {
                                        requestQueue.add(LifeOrderRequests.cancelMaintainOrder(cancelResponseListener, order.taskId, ZaishenghuoApplication.instance.getToken(), errorListener));
                                    } else {
                                        requestQueue.add(LifeOrderRequests.cancelOrder(cancelResponseListener, order.taskId, ZaishenghuoApplication.instance.getToken(), "", errorListener));
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtils.showToastById(context, R.string.will_be_cant_call);
                        }

                        break;
                    // Statuses 5 and 6 both open ServiceReviewListActivity with the order's taskId
                    // under task_id, which needs context to be an Activity.
                    case 5:
                        Intent intent = new Intent(context, ServiceReviewListActivity.class);
                        intent.putExtra("task_id", order.taskId);
                        ((Activity) context).startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(context, ServiceReviewListActivity.class);
                        intent.putExtra("task_id", order.taskId);
                        ((Activity) context).startActivity(intent);
                        break;
                }
            }
        });
        return viewHolder;
    }

    /**
     * An enabled step gets green title text and its normal icon, and a disabled step gets grey
     * text and the disabled icon. A step number outside 1 to 4 changes only the text color.
     */
    private void setServiceStep(int step, TextView textView, ImageView imageView, boolean enable) {
        if (enable) {
            textView.setTextColor(getColor(R.color.green_text_title));
            switch (step) {
                case 1:
                    imageView.setImageResource(R.drawable.img_service_1);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.img_service_2);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.img_service_3);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.img_service_4);
                    break;
            }
        } else {
            textView.setTextColor(getColor(R.color.text_grey5));
            switch (step) {
                case 1:
                    imageView.setImageResource(R.drawable.img_service_1_disabled);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.img_service_2_disabled);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.img_service_3_disabled);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.img_service_4_disabled);
                    break;
            }

        }
    }

    /**
     * Passed to payWithWeixin. On failure it shows a toast, logs a wx_pay_failed event through
     * MobclickAgent, and opens the dialog that lets the user ask for a check of the order. On
     * success it refreshes through a cast to OrderListActivity, so this path needs context to be
     * that type.
     */
    private PayResultListener wxPayListener = new PayResultListener() {
        @Override
        public void payFail() {
            ToastUtils.showToastById(context, R.string.pay_fail);
            MobclickAgent.onEvent(context, "wx_pay_failed");
            showPaySuccessDialog();
        }

        @Override
        public void paySuccess() {
            ToastUtils.showToast(context, context.getResources().getString(R.string.pay_success));
            ((OrderListActivity) context).onRefresh();
        }
    };

    /**
     * Handles the check-order reply sent by cancelOrder. It dismisses the loading dialog and shows
     * a network-error toast on a blank reply; otherwise it only parses the reply with
     * parseBaseResult.
     */
    private final Response.Listener<String> confirmResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else if (JsonParser.parseBaseResult(response) != null) {
            }
        }
    };

    /**
     * Asks the server for the order's payment state before paying. A reply with success and status
     * "1" counts as already paid and goes to aliPayListener.paySuccess for the shared toast and
     * refresh; any other parsed reply starts WeChat pay with the given parameters. A blank reply
     * shows an error toast, and a reply that parses to null does nothing.
     */
    public void payOrder(String orderNumber, final Parameters parameters) {
        requestQueue.add(OrderApi.queryPayment(new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                if (FormatUtils.isBlank(responseString)) {
                    ToastUtils.showToastById(context, R.string.error_operating);
                } else {
                    CommonJson json = JsonParser.parseCommon(responseString);
                    if (json != null) {
                        if (json.success && "1".equals(json.status)) {
                            aliPayListener.paySuccess();
                        } else {
                            OrderApi.payWithWeixin(context, parameters, wxPayListener);
                        }
                    }
                }
            }
        }, ZaishenghuoApplication.instance.getToken(), orderNumber, errorListener));
    }

    /**
     * Works like wxPayListener but logs ali_pay_failed; payOrder also calls its paySuccess when
     * the query shows the order is already paid.
     */
    private PayResultListener aliPayListener = new PayResultListener() {
        @Override
        public void payFail() {
            ToastUtils.showToastById(context, R.string.pay_fail);
            MobclickAgent.onEvent(context, "ali_pay_failed");
            showPaySuccessDialog();
        }

        @Override
        public void paySuccess() {
            ToastUtils.showToast(context, context.getResources().getString(R.string.pay_success));
            ((OrderListActivity) context).onRefresh();
        }
    };

    /**
     * Opened after a failed payment of either type. The left, have-paid button calls cancelOrder
     * to check the last paid order and closes the dialog. The right button opens a WebViewActivity
     * on the payment help page, passing the URL from ApiConfig under the code extra, and leaves
     * the dialog open.
     */
    private void showPaySuccessDialog() {
        final CommonDialog dialog = CommonDialog.create(context);
        dialog.setTitleText(context.getString(R.string.success_operating));
        String description = context.getString(R.string.order_msg);
        dialog.setDescriptionOnly(description);
        String leftString = context.getString(R.string.have_pay);
        String rightString = context.getString(R.string.have_question);
        dialog.setButtonTexts(leftString, rightString);
        dialog.setButtonListeners(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                        dialog.dismiss();
                    }

                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("code", ApiConfig.resolveShopUrl("payment_help.html"));
                        intent.putExtra("title", context.getString(R.string.have_question));
                        context.startActivity(intent);
                    }
                });
        dialog.show();
    }

    /**
     * This does not cancel anything locally. It sends a check-order request for the order number
     * of the last pay click, and the reply is handled by confirmResponseListener.
     */
    private void cancelOrder() {
        // Sent without showing the loading dialog, although confirmResponseListener and
        // errorListener still call dismiss on it.
        requestQueue.add(OrderApi.checkOrder(confirmResponseListener, ZaishenghuoApplication.instance.getToken(), pendingOrderNumber, errorListener));
    }


}
