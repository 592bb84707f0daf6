/*
 * Binds each Order in the list to a recycled OrderListItem row. A row shows the order number,
 * price, a colored status badge, and either product thumbnails or a single product. One action
 * button (cancel, review or view services) and one pay or buy-again button are chosen from the
 * order's flags. Clicks add Volley requests to the shared queue or start payment calls, and their
 * replies come back to the listener fields, which close the loading dialog, show toasts and
 * refresh the host. The host context is cast to both Activity and OrderListActivity, so it must be
 * an OrderListActivity. The orderNumber field carries the clicked order from the click to the
 * later cancel and status-check requests.
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.OrderListActivity;
import com.brabera.zaishengzhan.activity.ReviewListActivity;
import com.brabera.zaishengzhan.activity.ShoppingCartActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.OrderListItem;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CancelJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.data.json.Parameters;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.RadioSelectDialog;
import com.brabera.zaishengzhan.views.dialog.RadioSelectDialog.SelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseListAdapter, which provides the context, list, loadingDialog and getString used
 * below since none of them is declared here.
 */
public class OrderListAdapter extends BaseListAdapter {

    /**
     * Order targeted by the pending cancel or payment. It is set on click and read later by
     * the async callbacks, so only the most recently clicked order is tracked.
     */
    private String orderNumber;

    /** 是否发起了微信支付 */
    private boolean wxPayPending = false;
    /** 再次购买 */
    private Listener<String> reorderListener = new Listener<String>() {
        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            // A blank body is reported as a network error; otherwise only a parsed success opens
            // the cart, and a failed or unparseable reply just leaves the list as it is once the
            // dialog closes.
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else {
                BaseResultJson baseResult = JsonParser.parseBaseResult(response);
                if (baseResult != null) {
                    if (baseResult.success) {
                        Intent intent = new Intent(context, ShoppingCartActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
    };

    /** 取消原因 */
    private Listener<String> cancelReasonListener = new Listener<String>() {
        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else {
                final CancelJson cancelJson = JsonParser.parseCancel(response);
                if (cancelJson != null && cancelJson.success) {

                    // Copies each reason's text into a parallel array, so the index the dialog
                    // reports maps straight back to mCancelMsg.get(index).code; three reasons give
                    // indices 0 to 2.
                    String[] data = new String[cancelJson.mCancelMsg.size()];
                    for (int i = 0; i < cancelJson.mCancelMsg.size(); i++) {
                        data[i] = cancelJson.mCancelMsg.get(i).reason;
                    }
                    RadioSelectDialog reasonDialog = new RadioSelectDialog(context);
                    reasonDialog.setItems(getString(R.string.submit_the_reason), data);
                    reasonDialog.setSelectListener(new SelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // orderNumber is read only when a reason is picked, so it names the
                            // order whose cancel button was clicked last.
                            loadingDialog.show(context);
                            requestQueue.add(OrderApi.cancelOrder(cancelResultListener, orderNumber,
                                    cancelJson.mCancelMsg.get(index).code, ZaishenghuoApplication.instance.getToken(), errorListener));
                        }
                    });

                    // The reply can arrive after the screen has started closing, so the dialog is
                    // shown only while the Activity is not finishing.
                    if (!((Activity) context).isFinishing()) {
                        reasonDialog.show();
                    }
                }
            }
        }
    };

    /**
     * Handles the cancel reply: the server message is toasted whether or not it succeeded, and on
     * success the host list reloads after 2000 ms.
     */
    private Response.Listener<String> cancelResultListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else {
                BaseResultJson baseResultJson = JsonParser.parseBaseResult(response);
                if (baseResultJson != null) {
                    ToastUtils.showToast(context, baseResultJson.msg);
                    if (baseResultJson.success) {
                        // Handler() binds to the current thread's looper, and Volley delivers
                        // responses on the main thread, so the delayed refresh also runs on the
                        // main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((OrderListActivity) context).onRefresh();
                            }
                        }, 2000);
                    }
                }
            }

        }
    };

    /**
     * Used by all the Volley requests built in this adapter, so any transport failure closes the
     * loading dialog and shows the same generic toast.
     */
    protected ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ToastUtils.showToast(context, context.getResources().getString(R.string.error_operating));
            DebugLog.logInfo("OrderListAdapter", "error");
        }
    };
    /**
     * Queue supplied by the host; requests from clicks and from callbacks are all added to it.
     */
    private RequestQueue requestQueue;

    /**
     * list must hold Order objects, since getView casts each entry to Order.
     */
    public OrderListAdapter(Context context, ArrayList<?> list, RequestQueue requestQueue) {
        super(context, list);
        this.requestQueue = requestQueue;
    }

    /**
     * Result callback for Alipay payment. payOrder also calls paySuccess directly when the server
     * reports the order as already paid. A failure logs an analytics event and opens the dialog
     * that lets the user check the status or get help.
     */
    private PayResultListener alipayResultListener = new PayResultListener() {

        @Override
        public void payFail() {
            ToastUtils.showToastById(context, R.string.pay_fail);
            MobclickAgent.onEvent(context, "ali_pay_failed");
            showPayDialog();
        }

        @Override
        public void paySuccess() {
            ToastUtils.showToast(context, context.getResources().getString(R.string.pay_success));
            ((OrderListActivity) context).onRefresh();
        }
    };

    /**
     * Same handling as the Alipay listener but with its own analytics event name; it is passed to
     * the WeChat payment call.
     */
    private PayResultListener wxPayResultListener = new PayResultListener() {

        @Override
        public void payFail() {
            ToastUtils.showToastById(context, R.string.pay_fail);
            MobclickAgent.onEvent(context, "wx_pay_failed");
            showPayDialog();
        }

        @Override
        public void paySuccess() {
            ToastUtils.showToast(context, context.getResources().getString(R.string.pay_success));
            ((OrderListActivity) context).onRefresh();
        }
    };

    /**
     * Receives the status-check reply sent by confirmOrder; it closes the loading dialog and
     * reports a blank body as a network error.
     */
    private Listener<String> payStatusListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else {
                BaseResultJson baseResultJson = JsonParser.parseBaseResult(response);
                if (baseResultJson != null) {
                }
            }
        }
    };

    /**
     * Appends one square thumbnail for orderItems[item] to a row. The side is one eighth of the
     * screen width with 10 dp margins on every edge, so a 640 px wide screen gives 80 px images.
     */
    private void addItemImage(Order order, LinearLayout productsBoxLayout, int item) {
        ImageView itemImage = new ImageView(context);
        LayoutParams linearParams = new LayoutParams(DeviceUtils.getScreenWidth() / 8, DeviceUtils.getScreenWidth() / 8);// 需要用到LinearLayout.LayoutParams
        linearParams.setMargins(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
        itemImage.setLayoutParams(linearParams);// 使控件按照设定的参数显示
        itemImage.setScaleType(ScaleType.CENTER_CROP);// 使图片等比缩放
        itemImage.setBackgroundResource(R.drawable.frame_grey);
        // The 1 px padding leaves the grey frame background visible as a border around the image.
        itemImage.setPadding(1, 1, 1, 1);

        ImageLoader.getInstance().displayImage(order.orderItems.get(item).image, itemImage, ImageOptions.getInstance().detailOptions);
        productsBoxLayout.addView(itemImage);
    }

    /** 支付结果询问框 */
    private void showPayDialog() {
        // A new dialog is built each time. The first button asks the server for the order status
        // and closes the dialog; the second opens the payment help page and leaves the dialog
        // open.
        final com.brabera.zaishengzhan.views.dialog.CommonDialog dialog = com.brabera.zaishengzhan.views.dialog.CommonDialog.create(context);
        dialog.setTitleText(context.getString(R.string.success_operating));
        dialog.setDescriptionOnly(context.getString(R.string.order_msg));
        dialog.setButtonTexts(context.getString(R.string.have_pay), context.getString(R.string.have_question));
        dialog.setButtonListeners(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // confirmOrder sends orderNumber, which the pay button click stored.
                confirmOrder();
                dialog.dismiss();
            }

        }, new OnClickListener() {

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

    /*
     * 查询订单状态
     */
    private void confirmOrder() {
        // Sends the orderNumber from the latest pay click. This request does not open the loading
        // dialog.
        requestQueue.add(OrderApi.checkOrder(payStatusListener, ZaishenghuoApplication.instance.getToken(), orderNumber, errorListener));
    }

    /**
     * Asks the server whether the order is already paid before starting WeChat. A successful reply
     * with status "1" counts as paid and runs the success path (toast and refresh). Any other
     * parsed reply launches WeChat payment with the order's parameters. A blank body shows an
     * error toast, and an unparseable one does nothing.
     */
    public void payOrder(String orderNumber, final Parameters parameters) {
        requestQueue.add(OrderApi.queryPayment(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (FormatUtils.isBlank(response)) {
                    ToastUtils.showToastById(context, R.string.error_operating);
                } else {
                    CommonJson commonParseJson = JsonParser.parseCommon(response);
                    if (commonParseJson != null) {
                        if (commonParseJson.success && "1".equals(commonParseJson.status)) {
                            alipayResultListener.paySuccess();
                        } else {
                            OrderApi.payWithWeixin(context, parameters, wxPayResultListener);
                        }
                    }
                }
            }
        }, ZaishenghuoApplication.instance.getToken(), orderNumber, errorListener));
    }

    /**
     * Reused rows keep the previous order's view state, so each field and visibility below is set
     * again on every bind rather than only when it differs from a default.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderListItem item;
        if (null == convertView) {
            item = new OrderListItem(context);
        } else {
            item = (OrderListItem) convertView;
        }

        final Order order = (Order) list.get(position);
        item.orderNumText.setText(order.orderNumber);
        item.priceText.setText(order.totalPrice);
        int num = 0;
        for (Product product : order.orderItems) {
            num += product.amount;
        }

        // 有回收字段
        if (!FormatUtils.isBlank(order.cascade_recycle_task)) {
            item.orderRecoveryText.setVisibility(View.VISIBLE);
            item.orderRecoveryText.setText(order.cascade_recycle_task);

            // With a recycle label the delivery text max width shrinks from scaleWidth(692) to
            // scaleWidth(558) so the two fit side by side.
            item.distributionText.setMaxWidth(DeviceUtils.scaleWidth(558));
        } else {
            item.orderRecoveryText.setVisibility(View.GONE);

            item.distributionText.setMaxWidth(DeviceUtils.scaleWidth(692));
        }

        item.productsCountText.setText(order.formatted_subtotal_quantity);
        item.distributionText.setText(context.getString(R.string.delivery_time) + order.formatted_delivery_text); // 配送时间
        item.orderTimeText.setText(context.getString(R.string.order_time) + order.orderTime);// 下单时间
        item.lineImage.setVisibility(View.VISIBLE);
        // Hidden by default; the review, services, payable and buy-again branches below turn it
        // back on.
        item.actuallyPaidLayout.setVisibility(View.GONE);

        item.actuallyPaidText.setText(order.effective_price); // 实付额
        if (!TextUtils.isEmpty(order.formatted_payable_amount)) {
            item.payableAmountText.setVisibility(View.VISIBLE);
            item.payableAmountText.setText(order.formatted_payable_amount);
        } else {
            item.payableAmountText.setVisibility(View.GONE);
        }
        // Clears thumbnails from the previous binding before new rows are added.
        item.productsBoxLayout.removeAllViews();
        // Only a 6-character color is used. Prefixed with '#', it becomes an RRGGBB value, so
        // "FF8800" gives #FF8800. Any other value hides the badge and clears its text.
        if (order.color != null && order.color.length() == 6) {
            item.orderStatusText.setVisibility(View.VISIBLE);
            item.orderStatusText.setBackgroundColor(Color.parseColor("#" + order.color));
            item.orderStatusText.setText(order.text);

        } else {
            item.orderStatusText.setVisibility(View.GONE);
            item.orderStatusText.setText(null);
        }

        if (order.orderItems.size() > 1) {
            item.productsBoxLayout.setVisibility(View.VISIBLE);
            item.oneProductLayout.setVisibility(View.GONE);
            // Thumbnails wrap five per row. For 7 items, ceil(7 / 5.0) = 2 rows, and the second
            // row holds items 5 and 6.
            int count = (int) Math.ceil(order.orderItems.size() / 5.0f);
            if (count == 0)
                count = 1;

            for (int line = 0; line < count; line++) {

                LinearLayout productsBoxLayout = new LinearLayout(context);
                productsBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int k = 0; k < 5; k++) {
                    // The condition k < size - line * 5 stops the last row at the final item. Null
                    // entries are skipped, and the next image moves up into their place.
                    if (k < (order.orderItems.size() - line * 5)) {
                        if (order.orderItems.get(line * 5 + k) != null) {
                            addItemImage(order, productsBoxLayout, line * 5 + k);
                        }
                    }
                }
                item.productsBoxLayout.addView(productsBoxLayout);

            }
        } else if (order.orderItems.size() == 1) {
            // With exactly one item the title and large icon show instead of thumbnails. The
            // multi-item branch hides oneProductLayout again when the row is recycled.
            ImageLoader.getInstance().displayImage(order.orderItems.get(0).image, item.productIconImage, ImageOptions.getInstance().detailOptions);
            item.productTitleText.setText(order.orderItems.get(0).title);
            item.productsBoxLayout.setVisibility(View.GONE);
            item.oneProductLayout.setVisibility(View.VISIBLE);
        }
        // Only one of these four branches runs. can_cancel is checked first, but not for orders
        // whose goods_type is 3.
        if (order.can_cancel && order.goods_type != 3) {
            // 订单可取消
            item.cancelOrderButton.setVisibility(View.GONE);
            item.cancelOrderButton.setText(context.getString(R.string.cancel_order));
            // The click fetches the reason list first, and orderNumber is stored so the reason
            // chosen in the dialog cancels this order.
            item.cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.show(context);
                    requestQueue.add(OrderApi.fetchCancelReasons(cancelReasonListener, ZaishenghuoApplication.instance.getToken(), errorListener));
                    orderNumber = order.orderNumber;
                }
            });
        } else if (order.is_done && !order.isReview) {
            // 订单完成，无评价
            item.actuallyPaidLayout.setVisibility(View.VISIBLE);
            item.cancelOrderButton.setVisibility(View.VISIBLE);
            item.cancelOrderButton.setText(context.getString(R.string.review_order));
            // Started for result with request code 3, so the reply arrives in the host activity's
            // onActivityResult.
            item.cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reviewIntent = new Intent(context, ReviewListActivity.class);
                    reviewIntent.putExtra("order_number", order.orderNumber);
                    ((Activity) context).startActivityForResult(reviewIntent, 3);
                }
            });

        } else if (order.is_done && order.isReview) {
            // 订单完成，有评价
            item.actuallyPaidLayout.setVisibility(View.VISIBLE);
            // 已评论 查看服务
            item.cancelOrderButton.setVisibility(View.VISIBLE);
            item.cancelOrderButton.setText(context.getString(R.string.view_services));
            // Same target screen and request code as the review button; only the label differs.
            item.cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reviewIntent = new Intent(context, ReviewListActivity.class);
                    reviewIntent.putExtra("order_number", order.orderNumber);
                    ((Activity) context).startActivityForResult(reviewIntent, 3);
                }
            });

        } else {
            item.cancelOrderButton.setVisibility(View.GONE);
            // 不可取消
        }

        // Both texts are made visible again because the status 3 branch below hides them, and a
        // recycled row would keep that state.
        item.actuallyPaidTitleText.setVisibility(View.VISIBLE);
        item.actuallyPaidText.setVisibility(View.VISIBLE);
        if (order.is_done || order.status == 3) {
            item.actuallyPaidTitleText.setText(getString(R.string.amount_actually_paid));
        } else {
            item.actuallyPaidTitleText.setText(getString(R.string.amount_actually_paid));
        }

        // Payment takes precedence over buy-again, so an order that can still be paid never shows
        // the buy-again button.
        if (order.can_continue_pay) {
            // 是否可以支付
            item.actuallyPaidLayout.setVisibility(View.VISIBLE);
            item.payOrderButton.setVisibility(View.VISIBLE);
            if (order.payment_is_wx) {// 支付方式
                // 微信支付
                item.payOrderButton.setText(context.getString(R.string.weixin_paid));
            } else {
                // 支付宝支付
                item.payOrderButton.setText(context.getString(R.string.alipay_paid));
            }

            item.payOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat goes through payOrder, which checks with the server first. Alipay
                    // starts directly with the order string from parameters. orderNumber is stored
                    // for the status check offered after a failure.
                    if (order.payment_is_wx) {
                        orderNumber = order.orderNumber;
                        wxPayPending = true;
                        payOrder(order.orderNumber, order.parameters);
                    } else {
                        orderNumber = order.orderNumber;
                        OrderApi.payWithAlipay(context, order.parameters.order, alipayResultListener);
                    }
                }
            });

        } else if (order.is_done || order.status == 3) {
            item.actuallyPaidLayout.setVisibility(View.VISIBLE);
            item.payOrderButton.setVisibility(View.VISIBLE);

            // 再次购买
            if (order.goods_type == 3) {
                item.payOrderButton.setVisibility(View.GONE);
            } else {
                item.payOrderButton.setVisibility(View.VISIBLE);

                if (order.status == 3) {
                    item.payOrderButton.setText(context.getResources().getString(R.string.buy_again3));

                    item.payableAmountText.setVisibility(View.GONE);
                    // For status 3, the payable amount moves beside the quantity, separated by two
                    // spaces, and the paid title and value are hidden.
                    item.productsCountText.setText(order.formatted_subtotal_quantity + "  " + order.formatted_payable_amount);
                    item.actuallyPaidTitleText.setVisibility(View.GONE);
                    item.actuallyPaidText.setVisibility(View.GONE);

                } else {
                    item.payOrderButton.setText(context.getResources().getString(R.string.buy_again3)); // "再次购买"
                }
            }

            item.payOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.show(context);
                    // Builds one code/quantity map per product, skips items flagged isIncrease,
                    // and sends them all in one batch. An order with product A × 2 plus an
                    // isIncrease item sends only {code A, quantity 2}.
                    ArrayList<HashMap<String, Object>> cartItems = new ArrayList<HashMap<String, Object>>();
                    for (Product product : order.orderItems) {
                        if (!product.isIncrease) {
                            HashMap<String, Object> itemMap = new HashMap<String, Object>();
                            itemMap.put("code", product.code);
                            itemMap.put("quantity", product.amount);
                            cartItems.add(itemMap);
                        }
                    }
                    requestQueue.add(CartApi.batchAddToCart(reorderListener, ZaishenghuoApplication.instance.getToken(), cartItems, errorListener));

                }
            });
        } else if (order.status == 11) {
            item.payOrderButton.setVisibility(View.INVISIBLE);
            item.payableAmountText.setVisibility(View.GONE);
            // Status 11 joins the quantity and the payable amount with no separator.
            item.productsCountText.setText(order.formatted_subtotal_quantity + order.formatted_payable_amount);
        } else {

            // INVISIBLE rather than GONE keeps the button's space in the layout.
            item.payOrderButton.setVisibility(View.INVISIBLE);

        }

        return item;
    }
}
