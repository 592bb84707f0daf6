/*
 * Bottom-anchored dialog for choosing how many units of a product to put in the cart. Every field
 * is static, so create replaces the shared instance, context and views, and only the most recently
 * created dialog is wired. Calls must run create and then loadProduct. loadProduct stores the
 * queue, product and loading dialog, sets the starting quantity and price, and sends one
 * add-to-cart request at once; the OK button sends another with the current quantity. The plus and
 * minus buttons step the quantity by one or by purchase_quantity.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

/**
 * 加入购物车对话框
 */
public class AddCartDialog extends Dialog {
    private static Context context;
    /**
     * Quantity that is shown and sent to the server; loadProduct sets it to purchase_quantity and
     * dismiss resets it to 1.
     */
    private static int quantity = 1;
    private static float unitPrice;

    private static RequestQueue requestQueue;
    private static Product product;
    private static Response.ErrorListener errorCallback;
    private static WaitingDialog loadingHelper;
    /**
     * 可购买多份
     */
    private static boolean isMultiBuy = false;

    private static Button cancelButton;
    private static Button okButton;
    private static Button minusButton;
    private static Button plusButton;
    private static TextView numberText;
    private static TextView totalPriceText;
    private static TextView quotaText;

    private static AddCartDialog instance;

    /**
     * Handles both add-to-cart requests. A blank body shows a network error toast, and an
     * unparsable body shows a generic error toast. A result whose success flag is false shows an
     * alert: a quota message for error code 2001, otherwise the server's message. A successful
     * result shows nothing.
     */
    private static Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            loadingHelper.dismissDialog();

            // 解析
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(context, R.string.net_error);
                return;
            }
            BaseResultJson result = JsonParser.parseBaseResult(response);
            if (result == null) {
                ToastUtils.showToastById(context, R.string.error_operating);
                return;
            }

            if (result.success != true) {
                CommonDialog alertDialog = CommonDialog.create(context);
                if (result.errorCode == 2001) {
                    alertDialog.setDescriptionOnly(context.getString(R.string.only_one3, product.quotaAmount));
                } else {
                    alertDialog.setDescriptionOnly(result.msg);
                }
                alertDialog.showOkOnly();
                alertDialog.show();
            }
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingHelper.dismissDialog();
            ToastUtils.showToast(context, context.getResources().getString(R.string.error_operating));
            minusButton.setEnabled(true);
            plusButton.setEnabled(true);
        }
    };

    public AddCartDialog(Context context, int theme) {
        super(context, theme);
    }

    public static AddCartDialog create(Context context1) {
        context = context1;
        // Builds a new dialog on every call and overwrites the static instance, so the listeners
        // set up below always act on this latest one.
        instance = new AddCartDialog(context1, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.dialog_add2car);
        // 底部显示
        instance.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        setupViews();
        return instance;
    }

    private static void setupViews() {
        // 调整大小
        Window window = instance.getWindow();
        WindowManager.LayoutParams windowAttr = window.getAttributes();
        // The height is the screen width divided by 1.7, so a 1080 px wide screen gives (int)
        // 635.29 = 635 px; the dialog spans the full width.
        windowAttr.height = (int) (DeviceUtils.getScreenWidth() / 1.7);
        windowAttr.width = DeviceUtils.getScreenWidth();
        window.setAttributes(windowAttr);


        // 获取视图
        numberText = ((TextView) instance.findViewById(R.id.tvNum));
        totalPriceText = ((TextView) instance.findViewById(R.id.tvTotlePrice));
        quotaText = ((TextView) instance.findViewById(R.id.tvQuotaAmount));
        minusButton = ((Button) instance.findViewById(R.id.btnMinus));
        plusButton = ((Button) instance.findViewById(R.id.btnPlus));
        okButton = ((Button) instance.findViewById(R.id.btnOk));
        cancelButton = ((Button) instance.findViewById(R.id.btnCancel));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingHelper.show(context);
                // Sends the quantity currently shown, with the error callback stored by
                // loadProduct, so loadProduct must have run first.
                requestQueue.add(CartApi.addToCart(responseListener, quantity, ZaishenghuoApplication.instance.getToken(), product.code, errorCallback));
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sold-out product ignores minus without feedback. The quantity drops only while
                // it is above purchase_quantity, and the minus text turns grey once it reaches
                // that minimum.
                if (product.sold_out) {
                    return;
                }
                if (quantity > product.purchase_quantity) {
                    numberText.setText(String.valueOf(decreaseQuantity()));
                    totalPriceText.setText(context.getString(R.string.price) + FormatUtils.formatTwoDecimals(unitPrice * quantity));
                }

                if (quantity > product.purchase_quantity) {
                    minusButton.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    minusButton.setTextColor(context.getResources().getColor(R.color.text_grey));
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: sold out, then a quota of exactly 1, then the quota limit
                // for flash products. For a flash product with quota 5, step 2 and multi-buy on, 2
                // becomes 4; at 4 the check 4 + 2 > 5 shows the quota toast. Non-flash products
                // increase with no upper limit.
                if (product.sold_out) {
                    ToastUtils.showToastById(context, R.string.no_count);
                    return;
                }

                if (product.quotaAmount == 1) {
                    ToastUtils.showToast(context, context.getString(R.string.only_one));
                    return;
                }

                if (product.isFlash) {
                    if (quantity > product.quotaAmount) {
                        return;
                    }

                    if (isMultiBuy) {
                        if (quantity + product.purchase_quantity > product.quotaAmount) {
                            ToastUtils.showToast(context, context.getString(R.string.only_one3, product.quotaAmount));
                            return;
                        }
                    } else {
                        if (quantity + 1 > product.quotaAmount) {
                            ToastUtils.showToast(context, context.getString(R.string.only_one3, product.quotaAmount));
                            return;
                        }
                    }

                    if (quantity < product.quotaAmount) {
                        numberText.setText(String.valueOf(increaseQuantity()));
                        totalPriceText.setText(context.getString(R.string.price) + FormatUtils.formatTwoDecimals(unitPrice * quantity));
                    }
                } else {
                    numberText.setText(String.valueOf(increaseQuantity()));
                    totalPriceText.setText(context.getString(R.string.price) + FormatUtils.formatTwoDecimals(unitPrice * quantity));
                    if (quantity > product.purchase_quantity) {
                        minusButton.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        minusButton.setTextColor(context.getResources().getColor(R.color.text_grey));
                    }
                }
            }
        });
    }

    /**
     * Multi-buy steps by purchase_quantity, otherwise by 1; the new value is stored and returned.
     */
    private static int increaseQuantity() {
        if (isMultiBuy) {
            quantity = quantity + product.purchase_quantity;
        } else {
            quantity = quantity + 1;
        }
        return quantity;
    }

    /**
     * Multi-buy subtracts a full step and relies on the caller's check that quantity is above
     * purchase_quantity. Single steps stop at the minimum, so with a minimum of 3 a quantity of 3
     * stays 3.
     */
    private static int decreaseQuantity() {
        if (isMultiBuy) {
            quantity = quantity - product.purchase_quantity;
        } else {
            if (quantity - 1 >= product.purchase_quantity) {
                quantity = quantity - 1;
            }
        }
        return quantity;
    }

    public void loadProduct(RequestQueue requestQueue1, Product data, Response.ErrorListener volleyErrorListener1, WaitingDialog loadingHelper1) {
        requestQueue = requestQueue1;
        product = data;
        errorCallback = volleyErrorListener1;
        loadingHelper = loadingHelper1;

        // Only flash products show the quota line; the line is hidden for all others.
        if (product.isFlash) {
            quotaText.setText(context.getString(R.string.act_purchase, String.valueOf(product.quotaAmount)));
        } else {
            quotaText.setVisibility(View.GONE);
        }

        unitPrice = FormatUtils.parsePrice(product.price);
        quantity = product.purchase_quantity;
        numberText.setText(String.valueOf(quantity));
        totalPriceText.setText(context.getString(R.string.price) + FormatUtils.formatTwoDecimals(unitPrice * quantity));

        // The flag is reset before scanning because it is static and outlives earlier products;
        // any tag of type 2 turns multi-buy on.
        isMultiBuy = false;
        if(data.tags != null) {
            for(Product.ProductTag tag : data.tags) {
                if (tag.type == 2) {
                    isMultiBuy = true;
                }
            }
        }

        // Sends the starting quantity right away, so opening the dialog for a product already
        // issues one add-to-cart request for purchase_quantity units.
        loadingHelper.show(context);
        requestQueue.add(CartApi.addToCart(responseListener, quantity, ZaishenghuoApplication.instance.getToken(), product.code, errorCallback));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Quantity is static, so it is reset here; loadProduct overwrites it again for the next
        // product.
        quantity = 1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }
    }
}
