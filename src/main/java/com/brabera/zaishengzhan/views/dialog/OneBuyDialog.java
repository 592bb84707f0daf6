/*
 * Builds a one-click order confirmation dialog from a QuickPrepare. The constructor inflates the
 * views, then binds the product name, quantity, price lines, one row per shipping method and the
 * product tags. Checking a shipping box makes it the only checked method and locks it by disabling
 * it. It also reprices the lines with that method's shipping cost and enables the method's row of
 * free-timely options. The chosen code, prefix, days and pre-sale id sit in fields shared by all
 * these listeners, and OK passes their values at click time to the listener given to
 * setConfirmListener, the only place OK gets a handler.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.OrderPrepare;
import com.brabera.zaishengzhan.data.json.QuickPrepare;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 一键下单时的确认订单对话框.
 */
public class OneBuyDialog extends Dialog {
    private TextView productNameView;
    private TextView countView;
    private TextView priceView;
    private TextView accountArrivedView;
    private TextView toPayCashView;
    private TextView actualPaymentView;
    private LinearLayout deliveryLayout;
    private LinearLayout tagsLayout;
    private Button cancelButton;
    private Button okButton;

    private boolean hasSelection = false;
    private boolean hasPendingDelivery = false;
    /**
     * One shipping checkbox per row, in the order of quickPrepare.shipping_methods, each tagged
     * with its method code; buildShippingMethods clears and refills it.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * The current choice sent on OK. The code and prefix stay null, and the days and id stay 0,
     * until a preselected method, a default option or a user check sets them.
     */
    private String selectedShippingCode;
    private String selectedShippingPrefix;
    private int selectedDays;
    private int selectedPreSaleId;

    private QuickPrepare quickPrepare;

    public OneBuyDialog(Context context, QuickPrepare quickPrepare) {
        super(context, R.style.CustomProgressDialog);
        this.quickPrepare = quickPrepare;
        initViews();
        bindData();
    }

    private void initViews() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_buy_new, null));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width less 40, for example 1080 gives 1040; setAttributes writes the
        // edited params back so the window applies them.
        lp.width = DeviceUtils.getScreenWidth() - 40;// 宽高可设置具体大小
        dialogWindow.setAttributes(lp);

        checkBoxes = new ArrayList<CheckBox>();
        productNameView = (TextView) findViewById(R.id.tvProductName);
        countView = (TextView) findViewById(R.id.tvCount);
        priceView = (TextView) findViewById(R.id.tvPrice);
        accountArrivedView = (TextView) findViewById(R.id.tvAccountArrived);
        toPayCashView = (TextView) findViewById(R.id.tvToPayCash);
        actualPaymentView = (TextView) findViewById(R.id.tvActualPayment);
        deliveryLayout = (LinearLayout) findViewById(R.id.llDeliveryMethod);
        tagsLayout = (LinearLayout) findViewById(R.id.llTags);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOK);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneBuyDialog.this.dismiss();
            }
        });
    }

    /**
     * Each free-timely option gets one row. Checking a row's box unchecks its siblings, so at most
     * one option per shipping method stays selected. selectedDays and selectedPreSaleId follow
     * the option checked in the selected shipping method.
     */
    private void addFreeTimelyItems(LinearLayout linearLayout,
                                    final ArrayList<OrderPrepare.FreeTimely> freeTimelys) {
        // Clearing first makes a repeat call on the same layout replace the option rows instead of
        // appending to them.
        linearLayout.removeAllViews();
        final ArrayList<CheckBox> checkBoxes2 = new ArrayList<CheckBox>();
        for (final OrderPrepare.FreeTimely freeTimely : freeTimelys) {
            LinearLayout freeTimely1 = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.timefree_layout, null);
            freeTimely1.setClickable(true);
            freeTimely1.setGravity(Gravity.CENTER_VERTICAL);
            final CheckBox checkBox = (CheckBox) freeTimely1.findViewById(R.id.cbDay);
            checkBoxes2.add(checkBox);
            checkBox.setEnabled(freeTimely.isEnable);
            checkBox.setText(freeTimely.time);

            // The check-change listener is attached further down, so checking a default here does
            // not uncheck siblings. If several options are default, several boxes start checked
            // and the last one's days and id win. The shared fields are overwritten even when this
            // shipping method is not the selected one; buildShippingMethods puts the old values
            // back in that case.
            if (freeTimely.isDefault) {
                checkBox.setChecked(true);
                selectedDays = freeTimely.days;
                selectedPreSaleId = freeTimely.preSale_id;
            }

            freeTimely1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap can only check an enabled option's box, never uncheck it;
                    // unchecking happens only when a sibling becomes checked. A tap on an option
                    // with isEnable false shows its warn_msg as a toast instead.
                    if (freeTimely.isEnable) {
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    } else {
                        ToastUtils.showToast(getContext(), freeTimely.warn_msg);
                    }
                }
            });

            // The box itself ignores taps, so every change goes through the row's click handler
            // above.
            checkBox.setClickable(false);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Each sibling uncheck re-enters this listener with isChecked false, which
                        // does nothing, so the loop does not cascade.
                        for (CheckBox cb : checkBoxes2) {
                            if (cb != buttonView) {
                                cb.setChecked(false);
                            }
                        }
                        selectedDays = freeTimely.days;
                        selectedPreSaleId = freeTimely.preSale_id;
                    }
                }
            });

            linearLayout.addView(freeTimely1);
        }
    }

    /**
     * Recomputes selectedDays and selectedPreSaleId from whichever option box in the layout is
     * checked. Both are reset to 0 first, so a layout with no rows or no checked box sends zeros.
     * Child i is paired with freeTimelys.get(i), which holds because addFreeTimelyItems adds one
     * row per option in list order; if more than one box is checked, the last one wins.
     */
    private void selectCheckedFreeTimely(LinearLayout layout,
                                         ArrayList<OrderPrepare.FreeTimely> freeTimelys) {
        selectedDays = 0;
        selectedPreSaleId = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckBox cb = (CheckBox) layout.getChildAt(i).findViewById(R.id.cbDay);
            if (cb != null && cb.isChecked()) {
                selectedDays = freeTimelys.get(i).days;
                selectedPreSaleId = freeTimelys.get(i).preSale_id;
            }
        }
    }

    /**
     * Returns the can-use flag of the first method whose code equals the given one, and true when
     * no method matches. The Object parameter takes a view tag as it is, and it must be non-null
     * because equals is called on it.
     */
    private boolean isShippingUsable(Object code) {
        for (OrderPrepare.ShippingMethods shipping : quickPrepare.shipping_methods) {
            if (code.equals(shipping.shipping_method_code)) {
                return shipping.shipping_method_can_use;
            }
        }
        return true;
    }

    /**
     * Enables or disables each option row and its CheckBox, which the row layout must hold as its
     * first child. The box's left drawable is also swapped between the normal check selector and
     * the disabled square image.
     */
    private void setLayoutEnabled(LinearLayout linearLayout, boolean enabled) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setEnabled(enabled);
            ((CheckBox) ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(0))
                    .setEnabled(enabled);
            Drawable cbCheckFrameSelector = getContext().getResources().getDrawable(
                    R.drawable.cb_check_frame_selector);
            Drawable imgCbSquareDisabled = getContext().getResources().getDrawable(
                    R.drawable.img_cb_square_disabled);
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing for a
            // drawable without bounds, so each bound is set to the drawable's minimum size.
            cbCheckFrameSelector.setBounds(0, 0, cbCheckFrameSelector.getMinimumWidth(),
                    cbCheckFrameSelector.getMinimumHeight());
            imgCbSquareDisabled.setBounds(0, 0, imgCbSquareDisabled.getMinimumWidth(),
                    imgCbSquareDisabled.getMinimumHeight());
            if (enabled) {
                ((CheckBox) ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(0))
                        .setCompoundDrawables(cbCheckFrameSelector, null, null, null);
            } else {
                ((CheckBox) ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(0))
                        .setCompoundDrawables(imgCbSquareDisabled, null, null, null);
            }
        }
    }

    /**
     * This unchecks every shipping box except the one whose tag matches, and re-enables the usable
     * ones. Each box's tag must be non-null, because getTag().equals would throw on null.
     */
    private void selectCheckBoxByCode(String selectCode) {
        for (CheckBox cb : checkBoxes) {
            if (!cb.getTag().equals(selectCode)) {
                // Unchecking a method's box runs that box's listener else branch, which disables
                // that method's option row.
                cb.setChecked(false);
                cb.setEnabled(isShippingUsable(cb.getTag()));
            }
        }
    }

    /**
     * @param shippingSelected 是否已选择配送方式
     * @param shippingCost     运费
     */
    private void updatePriceTexts(boolean shippingSelected, int shippingCost) {

        //已选择需要花钱的方式
        if (shippingSelected && shippingCost != 0) {
            //余额为零
            if (quickPrepare.current_balance <= 0) {
                // With no balance, the whole shipping cost is added to the price, cash-due and
                // actual-payment lines. For example, price 100 and shipping 10 show 110 with two
                // decimals, and the account line keeps the server's text.
                priceView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.price + shippingCost))
                        + quickPrepare.suffix);//商品价格（含运费）：
                accountArrivedView.setText(quickPrepare.accountpaid_text);//账户到账:
                toPayCashView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.codpaid + shippingCost)));//需付现金:
                actualPaymentView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.realpaid + shippingCost)));//实际支付：
                return;
            }
            // balanceAfterShipping is how much balance is left after paying shipping. For example,
            // a balance of 5 and a shipping cost of 8 gives balanceAfterShipping = -3; the 3 not
            // covered is added to the cash amounts.
            float balanceAfterShipping = quickPrepare.current_balance - shippingCost;
            //余额不为零情况
            //余额足以抵扣运费
            if (balanceAfterShipping >= 0) {
                //商品价格（含运费）：
                priceView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.price + shippingCost))
                        + quickPrepare.suffix);
                //账户到账
                accountArrivedView.setText(getContext().getString(R.string.subtract)
                        + quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.accountpaid + shippingCost)));
                //需付现金
                toPayCashView.setText(quickPrepare.codpaid_text);
                //实际支付：
                actualPaymentView.setText(quickPrepare.realpaid_text);
                // In the covered case above, the shipping cost is added to the deducted account
                // amount. For example, accountpaid 20 and shipping 8 show the subtract sign with
                // 28.00, while the cash and actual-payment lines keep the server's texts.
                return;
            }
            //余额不足以抵扣全部运费
            else {
                // Whenever a paid method is selected, the price line includes the full shipping
                // cost, whatever the balance.
                priceView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.price + shippingCost))
                        + quickPrepare.suffix);
                // If the balance cannot cover shipping, only the whole balance is shown as
                // deducted. The shortfall |balanceAfterShipping| is shown under both cash due and
                // actual payment.
                accountArrivedView.setText(getContext().getString(R.string.subtract)
                        + quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals(
                        (quickPrepare.accountpaid + quickPrepare.current_balance)));
                // For example, codpaid 50, balance 5 and shipping 8 give balanceAfterShipping -3,
                // so cash due shows 53.00.
                toPayCashView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.codpaid + Math.abs(balanceAfterShipping))));
                actualPaymentView.setText(quickPrepare.currency_sign
                        + FormatUtils.formatTwoDecimals((quickPrepare.realpaid + Math.abs(balanceAfterShipping))));
            }
        } else {
            // Reached when no method is selected or the selected one costs 0. All four lines show
            // the server's preformatted texts, which is also the initial state bindData sets.
            priceView.setText(quickPrepare.price_text);
            accountArrivedView.setText(quickPrepare.accountpaid_text);
            toPayCashView.setText(quickPrepare.codpaid_text);
            actualPaymentView.setText(quickPrepare.realpaid_text);
        }
    }

    /**
     * Must run after initViews, because it writes into the views found there. The order matters:
     * base price texts are set first, then the shipping rows, then the tags.
     */
    private void bindData() {
        productNameView.setText(quickPrepare.product_name);
        countView.setText(quickPrepare.quantity_text);
        updatePriceTexts(false, 0);
        buildShippingMethods();
        addTags();
    }

    /**
     * Lays the tags out two per horizontal line, with count = ceil(size / 2). For example, 5 tags
     * give 3 lines holding tags 0–1, 2–3 and 4, and a line gets its second tag only if index i * 2
     * + 1 exists. A null or empty tag list leaves the layout untouched, not cleared.
     */
    private void addTags() {
        //先把标签加进标签layout里
        if (quickPrepare.tags != null && quickPrepare.tags.isEmpty() == false) {
            tagsLayout.removeAllViews();//先清空tag的layout
            int count = (int) Math.ceil(quickPrepare.tags.size() / 2.0f);//可能会有1.5行的情况出现,有最后一个单独存在的情况
            if (count == 0) {
                count = quickPrepare.tags.size();
            }
            for (int i = 0; i < count; i++) {//遍历每一组
                LinearLayout tagsLineLayout = new LinearLayout(getContext());
                tagsLineLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tagsLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                //先添加单行的部分
                tagsLineLayout.addView(AppNavigator.createProductTagView(getContext(), quickPrepare.tags.get(i * 2)));
                //再判断是否有个数不足2左右的部分
                if (i * 2 + 1 < quickPrepare.tags.size()) {
                    tagsLineLayout.addView(AppNavigator.createProductTagView(getContext(), quickPrepare.tags.get(i * 2+1)));
                }
                tagsLayout.addView(tagsLineLayout);//把每组数据添加进tag的layout里面
            }
        }
    }

    /**
     * Resets the flags, rows and checkbox list, then inflates one row per shipping method in list
     * order. With a null or empty method list, the whole delivery section is hidden and nothing
     * else happens.
     */
    private void buildShippingMethods() {
        hasPendingDelivery = false;
        hasSelection = false;
        deliveryLayout.removeAllViews();
        checkBoxes.clear();
        if (quickPrepare.shipping_methods == null
                || quickPrepare.shipping_methods.isEmpty()) {
            deliveryLayout.setVisibility(View.GONE);
            return;
        }
        deliveryLayout.setVisibility(View.VISIBLE);
        for (final OrderPrepare.ShippingMethods shipping : quickPrepare.shipping_methods) {
            final LinearLayout li = ((LinearLayout) LayoutInflater.from(this.getContext())
                    .inflate(R.layout.item_delivery_method, null));
            final CheckBox cbDelivery = (CheckBox) li.findViewById(R.id.cbDelivery);
            TextView tv1 = (TextView) li.findViewById(R.id.tvDelivery);
            TextView tv2 = (TextView) li.findViewById(R.id.tvDelivery2);
            final TextView tvTime = (TextView) li.findViewById(R.id.tvDeliveryTime);
            final LinearLayout llFreeTimeLayout = (LinearLayout) li.findViewById(R.id.llFreeTimeLayout);
            tv1.setText(shipping.shipping_method_prefix);
            tv2.setText(shipping.shipping_method_suffix);
            tvTime.setText(shipping.shipping_method_time);
            // A blank time text is hidden and a divider line is shown in its place; a non-blank
            // time hides the divider instead.
            if (FormatUtils.isBlank(shipping.shipping_method_time)) {
                tvTime.setVisibility(View.GONE);
                li.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.VISIBLE);
                li.findViewById(R.id.viewLine).setVisibility(View.GONE);
            }
            cbDelivery.setEnabled(shipping.shipping_method_can_use);

            // Tapping a usable row can only check its box. The box is unchecked only through
            // selectCheckBoxByCode when another method gets checked.
            if (shipping.shipping_method_can_use) {
                tv1.setTextColor(getContext().getResources().getColor(R.color.black));
                li.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cbDelivery.isChecked()) {
                            cbDelivery.setChecked(!cbDelivery.isChecked());
                        }
                    }
                });
            } else {
                // Unusable rows are greyed out and show the method's message in a CommonDialog,
                // either on a row click or on a touch-down on the prefix text. Returning true for
                // ACTION_DOWN makes the text take that touch, so the row's own click does not also
                // open a second dialog.
                tv1.setTextColor(getContext().getResources().getColor(R.color.text_grey2));
                li.setClickable(true);
                tv1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                CommonDialog dialog = CommonDialog.create(getContext());
                                dialog.setTitleText(getContext().getString(R.string.success_operating));
                                dialog.setDescriptionOnly(shipping.shipping_method_message);
                                dialog.setButtonTexts(getContext().getString(R.string.dlg_confirm_is), null);
                                dialog.show();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                li.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonDialog dialog = CommonDialog.create(getContext());
                        dialog.setTitleText(getContext().getString(R.string.success_operating));
                        dialog.setDescriptionOnly(shipping.shipping_method_message);
                        dialog.setButtonTexts(getContext().getString(R.string.dlg_confirm_is), null);
                        dialog.show();
                    }
                });
            }
            // The tag ties each box to its method code for selectCheckBoxByCode and
            // isShippingUsable.
            cbDelivery.setTag(shipping.shipping_method_code);
            checkBoxes.add(cbDelivery);
            // A preselected method is checked and disabled before its listener is attached below,
            // so no listener runs. The selection fields are set directly here, and the price lines
            // keep the base texts without this method's shipping cost. If several methods are
            // preselected, all stay checked and the last one sets the fields.
            if (shipping.shipping_method_selected) {
                cbDelivery.setChecked(true);
                cbDelivery.setEnabled(false);
                selectedShippingCode = shipping.shipping_method_code;
                selectedShippingPrefix = shipping.shipping_method_prefix;
                hasSelection = true;
            }
            cbDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On check, the option row is shown and enabled, the other methods are
                    // unchecked, this box is locked, prices are recomputed with this method's
                    // cost, and days and pre-sale id are re-read from the option already checked
                    // in this row.
                    if (isChecked) {
                        if (llFreeTimeLayout.getChildCount() > 0) {
                            llFreeTimeLayout.setVisibility(View.VISIBLE);
                            setLayoutEnabled(llFreeTimeLayout, true);
                        }
                        // The code is stored first and passed to selectCheckBoxByCode, which keeps
                        // the box with the matching tag checked.
                        selectedShippingCode = shipping.shipping_method_code;
                        selectCheckBoxByCode(selectedShippingCode);
                        buttonView.setEnabled(false);
                        selectedShippingPrefix = shipping.shipping_method_prefix;
                        updatePriceTexts(true, shipping.shipping_method_price);
                        selectCheckedFreeTimely(llFreeTimeLayout, shipping.freeTimely);
                        setLayoutEnabled(llFreeTimeLayout, true);
                    } else {
                        llFreeTimeLayout.setVisibility(View.VISIBLE);
                        setLayoutEnabled(llFreeTimeLayout, false);
                    }
                }
            });
            deliveryLayout.addView(li);
            // Methods with this exact code never get free-timely option rows.
            if (!"300001".equals(shipping.shipping_method_code)) {
                //此处添加时效性标签判断
                if (shipping.freeTimely != null && !shipping.freeTimely.isEmpty()) {
                    //此处不可用就不用点击下面的了
                    int savedDays = selectedDays;
                    int savedPreSaleId = selectedPreSaleId;
                    // addFreeTimelyItems writes a default option's days and id into the shared
                    // fields. The values saved just before are restored when this method's box is
                    // not checked, so only the checked method's default can remain in the fields.
                    addFreeTimelyItems(llFreeTimeLayout, shipping.freeTimely);
                    // Only an already checked method starts with an enabled option row; the rows
                    // of other methods are visible but disabled until their box is checked.
                    if (cbDelivery.isChecked()) {
                        setLayoutEnabled(llFreeTimeLayout, true);
                        llFreeTimeLayout.setVisibility(View.VISIBLE);

                    } else {
                        selectedDays = savedDays;
                        selectedPreSaleId = savedPreSaleId;
                        setLayoutEnabled(llFreeTimeLayout, false);
                        llFreeTimeLayout.setEnabled(false);
                        llFreeTimeLayout.setVisibility(View.VISIBLE);

                    }
                }
            }
        }
        return;
    }

    /**
     * Replaces any earlier OK handler. The selection fields are read when OK is tapped, not when
     * this is called, so later changes are included; the dialog is not dismissed here.
     */
    public void setConfirmListener(final OrderConfirmListener listener) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(selectedShippingCode, selectedDays, selectedPreSaleId, selectedShippingPrefix);
            }
        });
        return;
    }

    /**
     * Receives the checked method's code and prefix, both null if no method was ever selected, and
     * the checked option's days and pre-sale id, 0 when none.
     */
    public interface OrderConfirmListener {
        public void onConfirm(String shippingCode, int days, int preSaleId, String shippingPrefix);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
