/*
 * Shows a service shopping cart: loadData requests the cart for the intent's "lifeId",
 * onCartResponse parses the reply and sets the loading pager state, and fillCartData flattens
 * promotion groups, their items and normal items into one products list for the adapter. The
 * products list and adapter are shared with the inner listener classes, and the adapter is built
 * once and only notified on later loads. editMode, flipped from the title bar, turns the bottom
 * button from pay into delete and makes select-all follow isSelectEdit instead of selected.
 * Pull-to-refresh, an add-to-cart broadcast, a RESULT_OK from order confirmation and taps on the
 * fail or empty views all start another load.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ServiceCarAdapter;
import com.brabera.zaishengzhan.data.json.ServiceShoppingCartJson;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingPager.LoadingState;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.TitleBar;

import java.util.ArrayList;

public class ServiceCarActivityNew3 extends BaseActivityNew implements GestureDetector.OnGestureListener, View.OnClickListener, SuperListView.OnRefreshListener {

    /**
     * Stays null until the first successful response with an obj, so the edit toggle and the
     * select-all tap check it before use.
     */
    ServiceCarAdapter adapter;
    private View rootView;
    private SuperListView listView;
    private LinearLayout totalMoneyLayout;

    private TextView totalMoneyView;
    private TextView effectivePriceView;
    private TextView discountPriceView;

    private LinearLayout bottomBar;
    private LinearLayout settleLayout;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    private Button settleButton;

    /**
     * Last parsed reply; fillCartData reads its obj, so it must be assigned before that call.
     */
    private ServiceShoppingCartJson cartJson;
    /**
     * Flattened rows handed to the adapter; the same instance is cleared and refilled on each
     * response rather than replaced.
     */
    private ArrayList<ShoppingCarProduct> products;
    private AddShoppingReceiver addShoppingReceiver;
    /**
     * Taken from the intent on each load, then overwritten by obj.life_id from a successful reply;
     * it is also given to the adapter as its user code.
     */
    private String lifeId;

    private GestureDetector gestureDetector;
    ScrollView scrollView;

    boolean needLoad = false;
    /**
     * False means pay mode and true means delete mode; only ServiceCarEditClickListener changes
     * it.
     */
    boolean editMode = false;

    /**
     * Volley hands the response body here; failures go to the inherited errorListener instead.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            onCartResponse(response);
        }
    };

    /**
     * Changes only the labels and total visibility; callers must set editMode first, because
     * updateSelectAllState reads that field to choose which flag to check. INVISIBLE keeps the
     * total's space so the bar does not shift.
     */
    final void setEditMode(boolean editFlag) {
        if (editFlag) {
            titleBar.setRightText(getString(R.string.finish_is));
            settleButton.setText(getString(R.string.delete));
            totalMoneyLayout.setVisibility(View.INVISIBLE);
        } else {
            titleBar.setRightText(getString(R.string.edit));
            settleButton.setText(getString(R.string.pay));
            totalMoneyLayout.setVisibility(View.VISIBLE);
        }
        updateSelectAllState();
    }

    @Override
    protected View createContentView() {
        // initViews must run after inflation because every view lookup goes through rootView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_service_car_new, null);
        initViews();
        return rootView;
    }

    private void registerAddReceiver() {
        addShoppingReceiver = new AddShoppingReceiver();
        addShoppingReceiver.setOnAddShoppingListener(new ServiceCarAddListener(this));

        // Only broadcasts with this action reach the receiver, which onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
        registerReceiver(addShoppingReceiver, intentFilter);
    }

    private void initViews() {
        initTitleBar();
        needLoad = true;
        gestureDetector = new GestureDetector(this);
        titleBar.setCenterTitle(getString(R.string.service_shopping_cart));
        titleBar.setRightText(getString(R.string.edit));
        titleBar.setRightBackgroundResourceAndTextColor(R.drawable.btn_frame_green_new_selector,
                getResources().getColor(R.color.green_text));
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        listView = (SuperListView) rootView.findViewById(R.id.slvServiceCar);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.rlShopcartBottom);
        settleLayout = (LinearLayout) rootView.findViewById(R.id.llSettleAccounts);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cbSettleAccounts);
        selectAllText = (TextView) rootView.findViewById(R.id.tvAllSelect);
        settleButton = (Button) rootView.findViewById(R.id.btnSettlement);
        totalMoneyLayout = (LinearLayout) rootView.findViewById(R.id.llTotalMoney);
        totalMoneyView = (TextView) rootView.findViewById(R.id.tvTotalMoney);
        effectivePriceView = (TextView) rootView.findViewById(R.id.tvEffectivePrice);
        discountPriceView = (TextView) rootView.findViewById(R.id.tvDiscountPrice);
        // The cart arrives in one response, so the list starts idle and never pages.
        listView.refreshComplete();
        listView.disableLoadMore();
        listView.setOnRefreshListener(this);
        settleButton.setOnClickListener(this);
        settleLayout.setOnClickListener(this);
        titleBar.setOnRightClickListener(new ServiceCarEditClickListener(this));
        loadingPager.setOnClickListeners(new ServiceCarErrorClickListener(this), new ServiceCarEmptyClickListener(this));
        registerAddReceiver();

    }

    @Override
    protected void loadData() {
        loadingPager.showLoading();
        // Re-reading the extra here means a reload drops any life_id taken from an earlier reply.
        lifeId = getIntent().getStringExtra("lifeId");
        requestQueue.add(LifeOrderRequests.getCartListPartial(responseListener, getToken(), lifeId, errorListener).setTag(getRequestTag()));
    }

    public void onCartResponse(String response) {
        // A null or empty body counts as a failed load.
        if (TextUtils.isEmpty(response)) {
            loadingPager.setState(LoadingState.ERROR);
        } else {
            cartJson = JsonParser.parseAs(response, ServiceShoppingCartJson.class);
            if (cartJson != null) {
                if (cartJson.success) {
                    if (cartJson.obj != null) {
                        lifeId = cartJson.obj.life_id;
                    }
                    loadingPager.setState(LoadingState.SUCCEED);
                    fillCartData();
                } else {
                    // For this error code only the server message is shown and the pager keeps
                    // whatever state it had, which after loadData is the loading view.
                    if (cartJson.errorCode == 2001) {
                        ToastUtils.showToast(this, cartJson.msg);
                    }else {
                        loadingPager.setState(LoadingState.ERROR);
                        ToastUtils.showToast(this, cartJson.msg);
                    }
                }
            } else {
                // Unparseable JSON also shows the error view.
                loadingPager.setState(LoadingState.ERROR);
            }
        }
    }

    private void fillCartData() {
        // Lets the adapter submit typed quantities once the soft keyboard closes.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ServiceCarLayoutListener(this));
        listView.refreshComplete();
        listView.disableLoadMore();
        // With no obj nothing is refilled and the adapter is left as it was.
        if (cartJson.obj != null) {
            totalMoneyView.setText(cartJson.obj.effective_price);
            effectivePriceView.setText(getString(R.string.sum2) + cartJson.obj.total_price);
            discountPriceView.setText(getString(R.string.cut_back2) + cartJson.obj.discount_price);
            // Row order example: one unmet promotion with 2 items, one promotion with 1 item and a
            // gift, and 3 normal items give 9 rows: unmet header, 2 items, promotion header, 1
            // item, gift row, then 3 normal items.
            if (products == null) {
                products = new ArrayList<ShoppingCarProduct>();
            } else {
                products.clear();
            }
            // Each unmet promotion adds its header row even when it has no items.
            if (!FormatUtils.isListEmpty(cartJson.obj.unmet_promotions)) {
                for (ShoppingCarProduct product : cartJson.obj.unmet_promotions) {
                    products.add(product);
                    if (!FormatUtils.isListEmpty(product.cart_items)) {
                        products.addAll(product.cart_items);
                    }
                }
            }

            if (!FormatUtils.isListEmpty(cartJson.obj.promotions)) {
                // A promotion without cart_items is skipped whole, gifts and add-ons included.
                for (int index = 0; index < cartJson.obj.promotions.size(); index++) {
                    ShoppingCarProduct product = cartJson.obj.promotions.get(index);
                    if (!FormatUtils.isListEmpty(product.cart_items)) {
                        // Gift and add-on items are moved into a separate row shown after the promotion's items
                        ShoppingCarProduct promotionGroup = null;
                        if (!(FormatUtils.isListEmpty(product.gift_items) && FormatUtils.isListEmpty(product.increase_items))) {
                            promotionGroup = new ShoppingCarProduct();
                            if (!FormatUtils.isListEmpty(product.gift_items)) {
                                promotionGroup.gift_items = product.gift_items;
                                // Clearing the field on the header leaves the gifts only on the
                                // separate row object.
                                product.gift_items = null;
                            }
                            if (!FormatUtils.isListEmpty(product.increase_items)) {
                                promotionGroup.increase_items = product.increase_items;
                                product.increase_items = null;
                            }
                        }
                        products.add(product);
                        products.addAll(product.cart_items);
                        if (promotionGroup != null && !(FormatUtils.isListEmpty(promotionGroup.gift_items) && FormatUtils.isListEmpty(promotionGroup.increase_items))) {
                            products.add(promotionGroup);
                        }
                    }
                }
            }
            // Normal items are appended last with no header row.
            if (!FormatUtils.isListEmpty(cartJson.obj.normal_items)) {
                products.addAll(cartJson.obj.normal_items);
            }

            // The adapter is built once; later responses only refill products and notify.
            if (adapter == null) {
                setupAdapter();
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter() {
        adapter = new ServiceCarAdapter(this, products);
        adapter.setRequestQueue(requestQueue);
        adapter.setUserCode(lifeId);
        listView.setAdapter(adapter);
        // Header and gift rows are checked too, so select-all is set only when every row is
        // selected; an empty list sets it.
        for (ShoppingCarProduct product : products) {
            if (!product.selected) {
                setSelectAll(false);
                return;
            }
        }
        setSelectAll(true);
    }


    /**
     * Reads only the pay-mode selected flag, ignoring isSelectEdit; a null list counts as nothing
     * selected.
     */
    public boolean hasSelectedItem() {
        if (products == null) {
            return false;
        }
        for (ShoppingCarProduct product : products) {
            if (product.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSettleAccounts:
                // The whole settle area toggles the checkbox, then pushes its new state into the
                // adapter.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                if (adapter != null) {
                    adapter.selectAll(selectAllCheckBox.isChecked());
                }
                break;
            case R.id.btnSettlement:
                // The mode is read from the button label rather than editMode; in pay mode with
                // nothing selected the tap does nothing.
                if (getString(R.string.pay).equals(settleButton.getText().toString().trim())) {
                    if (hasSelectedItem()) {
                        Intent intent = new Intent(this, ServiceOrderConfirmActivity.class);
                        intent.putExtra("allow_partial", true);
                        // Request code 0; a RESULT_OK reply makes onActivityResult reload the
                        // cart.
                        startActivityForResult(intent, 0);
                    }
                } else {
                    // Deletion also requires editMode, so a non-pay label alone is not enough.
                    if (editMode) {
                        adapter.deleteSelected();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Example: in edit mode with isSelectEdit values true then false, the loop stops at the second
     * row and unchecks; all true or no rows leaves it checked.
     */
    public void updateSelectAllState() {
        for (ShoppingCarProduct product : products) {
            if (editMode) {
                if (!product.isSelectEdit) {
                    setSelectAll(false);
                    return;
                }
            } else {
                if (!product.selected) {
                    setSelectAll(false);
                    return;
                }
            }
        }
        setSelectAll(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    public void setSelectAll(boolean selected) {
        // Updates only the checkbox; unlike a tap on the settle area it does not change the
        // adapter's selection.
        selectAllCheckBox.setChecked(selected);
    }

    @Override
    public void onRefresh() {
        listView.disableLoadMore();
        needLoad = true;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addShoppingReceiver != null) {
            // Any exception is ignored so teardown continues, for example if the receiver is no
            // longer registered.
            try {
                unregisterReceiver(addShoppingReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every gesture callback from here down returns false or does nothing, so no gesture is
     * consumed.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /** An add-to-cart broadcast reloads the cart. */
    static class ServiceCarAddListener implements AddShoppingReceiver.OnAddShoppingListener {
        /**
         * Holds the activity so the static class can reach its loading pager.
         */
        private final ServiceCarActivityNew3 activity;

        ServiceCarAddListener(ServiceCarActivityNew3 activity) {
            this.activity = activity;
        }

        @Override
        public void onAddShopping(int resultCode) {
            // The result code is not used; every broadcast triggers a reload.
            activity.loadingPager.reload();
        }
    }

    /** The title bar's right button switches between edit and pay modes. */
    static class ServiceCarEditClickListener implements TitleBar.OnTitleBarClickListener {
        private final ServiceCarActivityNew3 activity;

        ServiceCarEditClickListener(ServiceCarActivityNew3 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            // Before the first successful load there are no rows, so the toggle is ignored.
            if (activity.adapter == null) {
                return;
            }
            activity.editMode = !activity.editMode;
            activity.setEditMode(activity.editMode);
            if (activity.editMode) {
                // Entering edit mode always starts with select-all cleared, overriding the state
                // setEditMode just computed.
                activity.setSelectAll(false);
            }
            activity.adapter.setEditMode(activity.editMode);
            activity.adapter.notifyDataSetChanged();
        }
    }

    /** Tapping the fail view loads the cart again. */
    static class ServiceCarErrorClickListener implements View.OnClickListener {
        private final ServiceCarActivityNew3 activity;

        ServiceCarErrorClickListener(ServiceCarActivityNew3 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadingPager.reload();
        }
    }

    /** Tapping the empty view loads the cart again, as the fail view does. */
    static class ServiceCarEmptyClickListener extends ServiceCarErrorClickListener {
        /**
         * Inherits the reload tap from the fail view listener.
         */
        ServiceCarEmptyClickListener(ServiceCarActivityNew3 activity) {
            super(activity);
        }
    }

    /**
     * Guesses the soft keyboard from the height the scroll view lost (over 400 px = open); when it
     * closes again the typed quantities are submitted once. The first pass submits nothing.
     */
    static class ServiceCarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ServiceCarActivityNew3 activity;
        /**
         * Starting true means layout passes while the keyboard is closed submit nothing until it
         * has opened once.
         */
        private boolean submitted = true;

        ServiceCarLayoutListener(ServiceCarActivityNew3 activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            // Example: root 1920 px and scroll view 1200 px give 720, marking the keyboard open;
            // when the scroll view returns to 1800 px the difference is 120, so input is submitted
            // once.
            int heightDiff = activity.scrollView.getRootView().getHeight() - activity.scrollView.getHeight();
            if (heightDiff > 400) {
                submitted = false;
            } else if (!submitted && activity.adapter != null) {
                activity.adapter.submitInput();
                submitted = true;
            }
        }
    }
}
