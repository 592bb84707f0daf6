/*
 * Shows the signed-in user's shopping cart inside a pull-to-refresh scroll view, built from a cart
 * JSON fetched with CartApi and parsed into ShoppingCartJson. onCreate calls initViews and then
 * loadData. loadData either requests the cart or starts login, and cartListener hands the reply to
 * handleCartResponse, which calls onCartDataReady to bind the promotion bar, cart rows,
 * recommendations and price summary, in that order. cartData keeps the latest parsed reply and is
 * read later by the click handlers. isEditMode switches the bottom button between paying and
 * deleting, and decides which per-row flag the select-all checkbox follows.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.CartProductAdapter;
import com.brabera.zaishengzhan.adapter.ShoppingCartRecommendAdapter;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.data.json.ShoppingCartJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Implements OnClickListener for the select-all area and the settlement button, and
 * RefreshListener so that a pull on the scroll view calls onRefresh.
 */
public class ShoppingCartActivity extends BaseActivity implements OnClickListener, DragRefreshScrollView.RefreshListener {


    /**
     * Works as a latch for the keyboard check in onCartDataReady: an open keyboard sets it false,
     * and the next layout with the keyboard closed submits pending input once and sets it back to
     * true. initViews and onRefresh set it true, so no submit happens until the keyboard has been
     * open.
     */
    private boolean isLoading = false;
    private LinearLayout emptyLayout;

    private Button jumpShoppingButton;

    /**
     * Replaced on every parsed response, including failed ones; the title-bar, condition and
     * settlement handlers read cartData.obj from it.
     */
    private ShoppingCartJson cartData;
    private CustomListView4ScrollView serviceCarList, recommendList;
    /**
     * cartItems is the flattened row list shared by reference with CartProductAdapter, so it is
     * cleared and refilled instead of replaced; recommendItems is shared the same way with the
     * recommend adapter.
     */
    private ArrayList<ShoppingCarProduct> cartItems, recommendItems;

    private TextView totalMoneyText, effectivePriceText, discountPriceText;
    private LinearLayout totalMoneyLayout;


    private LinearLayout settleAccountsLayout;
    private LinearLayout promotionLayout;

    private Button settlementButton;

    private CheckBox settleAccountsCheckBox;

    // 商品总数的子视图
    private LinearLayout sumLayout;
    private TextView sumLabel, sumPrice;

    private TextView recommendText, conditionText;
    private TextView conditionTitle, conditionPrice, promotionLabel, promotionTitle;
    private LinearLayout bottomBar;
    private LinearLayout recommendLayout, conditionLayout;
    private ImageView conditionImage, addIcon, rightArrow;
    private View conditionLine;

    private CartProductAdapter cartAdapter;

    private ShoppingCartRecommendAdapter recommendAdapter;

    private AddShoppingReceiver addShoppingReceiver;
    /**
     * While true, the settlement button deletes instead of paying, and select-all follows each
     * row's isSelectEdit flag instead of selected.
     */
    private boolean isEditMode = false;
    /**
     * Written by saveScrollPosition and read by restoreScrollPosition after each successful load,
     * so a reload returns to roughly the same place.
     */
    private int savedScrollY = 0;

    private Response.Listener<String> cartListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Empty bodies are dropped here, before handleCartResponse resets any view.
            if (!TextUtils.isEmpty(response)) {
                handleCartResponse(response);
            }
        }
    };

    /**
     * Swaps the title-bar and button texts for the given mode. The total is made INVISIBLE rather
     * than GONE, so the bottom bar keeps its layout in edit mode.
     */
    private void updateEditMode(boolean isEditMode) {

        if (isEditMode) {

            titleBar.setRightText(getString(R.string.finish_is));
            settlementButton.setText(getString(R.string.delete));
            totalMoneyLayout.setVisibility(View.INVISIBLE);


        } else {
            titleBar.setRightText(getString(R.string.edit));

            settlementButton.setText(getString(R.string.pay));

            totalMoneyLayout.setVisibility(View.VISIBLE);

        }
        // 更新"全选"框的选中状态
        updateSelectAllState();

    }

    /**
     * Only moves the checkbox; the rows' own flags are left as they are.
     */
    public void setAllSelected(boolean isSelected) {
        settleAccountsCheckBox.setChecked(isSelected);
    }

    public void onPositionChanged(int curPosition) {

    }

    public void restoreScrollPosition() {
        // Overshoots by one percent with truncation: 500 becomes 505, and 333 becomes 336 (from
        // 336.33).
        int restoreY = (int) (savedScrollY + savedScrollY * 0.01);
        refreshScrollView.smoothScrollTo(0, restoreY);
    }

    public void saveScrollPosition() {
        // Records the current vertical offset of the outer scroll view.
        savedScrollY = refreshScrollView.getScrollY();
    }

    /**
     * Must run before loadData, because handleCartResponse and the binding methods use every view
     * found here.
     */
    private void initViews() {
        initTitleBar();
        isLoading = true;
        refreshScrollView = (DragRefreshScrollView)

                findViewById(R.id.outScrollView);

        refreshScrollView.setVisibility(View.VISIBLE);
        // The inner content is inflated and added to the scroll view before the findViewById
        // lookups that follow.
        View child = LayoutInflater.from(this).inflate(R.layout.listview_double, null);
        refreshScrollView.addInnerView(child);
        // Clears any refresh state before the first load, which starts from onCreate rather than
        // from a pull.
        refreshScrollView.finishRefresh();
        refreshScrollView.setonRefreshListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.llEmptyLayout);
        jumpShoppingButton = (Button) findViewById(R.id.btnJumpShopping);

        // The right-button handler below compares the shown text with the literal "编辑", so this
        // string resource has to match that literal for edit mode to start.
        titleBar.setRightText(getString(R.string.edit));
        titleBar.setRightBackgroundResourceAndTextColor(R.drawable.btn_frame_green_new_selector,
                getResources().getColor(R.color.green_text));

        serviceCarList = (CustomListView4ScrollView) findViewById(R.id.slvServiceCar);
        recommendList = (CustomListView4ScrollView) findViewById(R.id.slvRecommendCar);
        // The footer is added once, here, before initCartAdapter sets the adapter on this list.
        serviceCarList.addFooterView(LayoutInflater.from(this).inflate(
                R.layout.view_shoppingcart_bottom, null));
        bottomBar = (LinearLayout) findViewById(R.id.rlShopcartBottom);
        conditionLayout = (LinearLayout) findViewById(R.id.llConditionLayout);
        recommendLayout = (LinearLayout) findViewById(R.id.llRecommendLayout);
        conditionImage = (ImageView) findViewById(R.id.ivCondition);
        addIcon = (ImageView) findViewById(R.id.ivAddIcon);
        conditionTitle = (TextView) findViewById(R.id.tvConditionTitle);
        conditionPrice = (TextView) findViewById(R.id.tvConditionPrice);
        recommendText = (TextView) findViewById(R.id.tvRemcommendText);
        settleAccountsLayout = (LinearLayout)
                findViewById(R.id.llSettleAccounts);
        settleAccountsCheckBox = (CheckBox) findViewById(R.id.cbSettleAccounts);
        settlementButton = (Button) findViewById(R.id.btnSettlement);
        totalMoneyLayout = (LinearLayout) findViewById(R.id.llTotalMoney);
        sumLayout = (LinearLayout) findViewById(R.id.llSumLayout);
        sumLabel = (TextView) findViewById(R.id.tvSum);
        sumPrice = (TextView) findViewById(R.id.tvSumPrice);
        conditionText = (TextView) findViewById(R.id.tvConditionText);
        conditionLine = findViewById(R.id.conditionLine);
        promotionLayout = (LinearLayout) findViewById(R.id.llPromotion);
        promotionLabel = (TextView) findViewById(R.id.tvPromotion);
        promotionTitle = (TextView) findViewById(R.id.tvPromotionTitile);
        rightArrow = (ImageView) findViewById(R.id.iv_right_next);
        totalMoneyText = (TextView) findViewById(R.id.tvTotalMoney);
        effectivePriceText = (TextView) findViewById(R.id.tvEffectivePrice);
        discountPriceText = (TextView) findViewById(R.id.tvDiscountPrice);

        settlementButton.setOnClickListener(this);
        settleAccountsLayout.setOnClickListener(this);
        titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
                // Ignores taps until a successful load has built the adapter; the adapter exists
                // only after buildCartItems, which runs only when cartData.obj is non-null.
                if (cartAdapter == null) {
                    return;
                }
                // Entering edit mode hides the promotion bar and clears the select-all box.
                // Leaving it brings the bar back only when the response carried a cart_bar.
                if ("编辑".equals(titleBar.getRightText())) {
                    isEditMode = true;
                    promotionLayout.setVisibility(View.GONE);
                    updateEditMode(isEditMode);
                    setAllSelected(false);

                } else {
                    isEditMode = false;
                    updateEditMode(isEditMode);
                    if (cartData.obj.cart_bar != null)
                        promotionLayout.setVisibility(View.VISIBLE);

                }

                // The adapter is given the new mode and then redrawn.
                cartAdapter.setEditMode(isEditMode);
                cartAdapter.notifyDataSetChanged();
            }
        });
        // 注册添加购物车Receiver
        registerCartReceiver();
    }

    /**
     * Listens for the "com.brabera.zaishengzhan.add_receiver" broadcast action; onDestroy
     * unregisters the receiver.
     */
    private void registerCartReceiver() {
        addShoppingReceiver = new AddShoppingReceiver();
        addShoppingReceiver.setOnAddShoppingListener(new AddShoppingReceiver.OnAddShoppingListener() {
            @Override
            public void onAddShopping(int count) {


            }
        });
        IntentFilter intentFilter = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
        registerReceiver(addShoppingReceiver, intentFilter);
    }

    /**
     * Dismisses the loading dialog, installs a layout listener that detects the soft keyboard,
     * then binds each section of the cart.
     */
    private void onCartDataReady() {
        progressDialog.dismiss();
        refreshScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // measure height, this is content view
                int mMeasuredChildHeight = refreshScrollView.getHeight();
                // get all root view height, like title bar etc.
                int mRootHeight = refreshScrollView.getRootView().getHeight();
                // height difference between root and content view is the amount of
                // space the keyboard takes from the screen
                if (mRootHeight - mMeasuredChildHeight > 400) {// this means keyboard
                    // is on
                    isLoading = false;
                } else {// this means keyboard is off
                    if (!isLoading && cartAdapter != null) {
                        cartAdapter.submitInputChange();
                        isLoading = true;
                    }
                }
            }
        });

        // updatePriceSummary must follow buildCartItems, because it shows the empty state when the
        // freshly built cartItems is empty. restoreScrollPosition comes last, once the content
        // heights are set.
        if (cartData.obj != null) {
            bindCartBar();
            buildCartItems();
            bindRecommend();
            updatePriceSummary();
            restoreScrollPosition();
        }
    }

    /**
     * The first call creates the list and the adapter; later calls clear the same list so the
     * adapter keeps its reference.
     */
    private void buildCartItems() {
        if (cartItems == null) {
            cartItems = new ArrayList<ShoppingCarProduct>();
            initCartAdapter();
        } else {
            cartItems.clear();
        }

        // Each promotion that has cart items adds a header row (the promotion itself), then its
        // items, then one extra row holding its gifts and add-on items. Example: two items plus
        // one gift give four rows. Promotions without cart items are skipped, gifts included.
        if (!FormatUtils.isListEmpty(cartData.obj.promotions))

        {
            for (int i = 0; i < cartData.obj.promotions.size(); i++) {
                ShoppingCarProduct promotion = cartData.obj.promotions.get(i);
                if (!FormatUtils.isListEmpty(promotion.cart_items)) {
                    ShoppingCarProduct install = null;
                    if (!FormatUtils.isListEmpty(promotion.gift_items)
                            || !FormatUtils.isListEmpty(promotion.increase_items)) {
                        install = new ShoppingCarProduct();
                        if (!FormatUtils.isListEmpty(promotion.gift_items)) {
                            install.gift_items = promotion.gift_items;
                            // Moving the gift and add-on lists off the header keeps them from
                            // showing twice; the header no longer holds them after this.
                            promotion.gift_items = null;
                        }
                        if (!FormatUtils.isListEmpty(promotion.increase_items)) {
                            install.increase_items = promotion.increase_items;
                            promotion.increase_items = null;
                        }
                    }
                    cartItems.add(promotion);
                    cartItems.addAll(promotion.cart_items);
                    if (install != null && (!FormatUtils.isListEmpty(install.gift_items)
                            || !FormatUtils.isListEmpty(install.increase_items))) {
                        cartItems.add(install);
                    }
                }
            }
        }

        if (!FormatUtils.isListEmpty(cartData.obj.unmet_promotions))

        {

            // Unlike the met promotions, an unmet promotion always adds its header row, even when
            // it has no items.
            for (ShoppingCarProduct unmetProduct : cartData.obj.unmet_promotions) {
                cartItems.add(unmetProduct);
                if (!FormatUtils.isListEmpty(unmetProduct.cart_items))
                    cartItems.addAll(unmetProduct.cart_items);
            }

        }
        // Normal items follow the promotion groups, and failed items come last.
        if (!FormatUtils.isListEmpty(cartData.obj.normal_items))

        {
            cartItems.addAll(cartData.obj.normal_items);
        }

        if (!FormatUtils.isListEmpty(cartData.obj.failure_items))

        {
            cartItems.addAll(cartData.obj.failure_items);
        }

        cartAdapter.notifyDataSetChanged();
        updateSelectAllState();
        // A list inside a scroll view gets no height of its own, so it is resized to fit all rows
        // after each rebuild.
        setListViewHeight(serviceCarList);
    }

    /**
     * If the response has no recommend block, nothing here changes and the recommendation views
     * keep their previous state.
     */
    private void bindRecommend() {
        if (cartData.obj.recommend != null) {
            if (!TextUtils.isEmpty(cartData.obj.recommend.text)) {
                recommendLayout.setVisibility(View.VISIBLE);
                recommendText.setVisibility(View.VISIBLE);
                // A recommendation text replaces the condition divider line.
                conditionLine.setVisibility(View.GONE);

                recommendText.setText(cartData.obj.recommend.text);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }

            if (!FormatUtils.isListEmpty(cartData.obj.recommend.items)) {

                // The first load creates the adapter around recommendItems; later loads refill the
                // same list and notify.
                if (recommendItems == null) {

                    recommendItems = new ArrayList<>();
                    recommendItems.addAll(cartData.obj.recommend.items);
                    recommendAdapter = new ShoppingCartRecommendAdapter(
                            this, recommendItems);
                    recommendAdapter.setRequestQueue(requestQueue);
                    recommendList.setAdapter(recommendAdapter);

                } else {
                    recommendItems.clear();
                    recommendItems.addAll(cartData.obj.recommend.items);
                    recommendAdapter.notifyDataSetChanged();
                }

                setListViewHeight(recommendList);
                recommendList.setVisibility(View.VISIBLE);

            } else {

                recommendList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from updatePriceSummary only when condition_type is non-zero. Type 1 hides the whole
     * condition layout and turns conditionText into an underlined link to CategoryActivity. Type 2
     * shows an image, a price and an add icon. Any other non-zero type shows only the title.
     */
    private void bindCondition() {
        conditionLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.conditionLine).setVisibility(View.VISIBLE);
        findViewById(R.id.conditionUpLine).setVisibility(View.VISIBLE);
        conditionTitle.setText(cartData.obj.condition_value.name);
        if (cartData.obj.condition_type == 1) {
            conditionLayout.setVisibility(View.GONE);
            conditionImage.setVisibility(View.GONE);
            conditionPrice.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            // setFlags replaces the paint's whole flag set, so type 2 below resets it to 0 to
            // remove the underline.
            conditionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            conditionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShoppingCartActivity.this, CategoryActivity.class);
                    intent.putExtra("is_service", false);
                    intent.putExtra("code", cartData.obj.condition_value.code);
                    startActivity(intent);
                }
            });
        } else if (cartData.obj.condition_type == 2) {
            conditionText.getPaint().setFlags(0);
            conditionText.setOnClickListener(null);
            conditionImage.setVisibility(View.VISIBLE);
            conditionPrice.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(cartData.obj.condition_value.image, conditionImage);
            conditionPrice.setText(cartData.obj.condition_value.price);
            addIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adds the condition item with the arguments "1" and "0". The reply goes
                    // through handleCartResponse, so the whole cart is rebound from the add
                    // response.
                    requestQueue.add(CartApi.addCartItem(new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            handleCartResponse(response);

                        }
                    }, ZaishenghuoApplication.instance.getToken(), cartData.obj.condition_value.code, "1",
                            "0", errorListener));
                }
            });
            conditionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product detail page by code when there is no path. Otherwise it
                    // opens a web view, passing the path under the extra key "code".
                    if (TextUtils.isEmpty(cartData.obj.condition_value.path)) {
                        Intent intent = new Intent(ShoppingCartActivity.this, ProductDetailActivityNew.class);
                        intent.putExtra("code", cartData.obj.condition_value.code);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ShoppingCartActivity.this, WebViewActivity.class);
                        intent.putExtra("code", cartData.obj.condition_value.path);
                        startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Fills the promotion bar from cart_bar, parsing each server colour with parseColorOrDefault.
     * The bar is hidden when cart_bar is absent.
     */
    private void bindCartBar() {
        if (cartData.obj.cart_bar != null) {
            promotionLayout.setVisibility(View.VISIBLE);
            promotionLabel.setText(cartData.obj.cart_bar.cart_bar_lable_text);
            promotionLabel.setBackgroundColor(FormatUtils
                    .parseColorOrDefault(cartData.obj.cart_bar.cart_bar_lable_color));
            promotionTitle.setText(cartData.obj.cart_bar.cart_bar_text);
            promotionTitle
                    .setTextColor(FormatUtils.parseColorOrDefault(cartData.obj.cart_bar.cart_bar_font_color));
            promotionLayout.setBackgroundColor(FormatUtils
                    .parseColorOrDefault(cartData.obj.cart_bar.cart_bar_color));

            // The white arrow icon is repainted in the bar's font colour so it matches the title
            // text.
            Bitmap rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_white_right);
            rightArrow.setImageBitmap(ImageUtils.replaceColor(rightArrowBitmap, Color.WHITE,
                    FormatUtils.parseColorOrDefault(cartData.obj.cart_bar.cart_bar_font_color)));
            promotionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openByType(ShoppingCartActivity.this, cartData.obj.cart_bar.cart_bar_item_type,
                            cartData.obj.cart_bar.cart_bar_url_key);

                }
            });
        } else {

            promotionLayout.setVisibility(View.GONE);

        }

    }

    /**
     * The adapter shares cartItems, the request queue and the loading dialog with this activity.
     */
    private void initCartAdapter() {
        cartAdapter = new CartProductAdapter(this,
                cartItems);
        cartAdapter.setRequestQueue(requestQueue);
        cartAdapter.setLoadingDialog(progressDialog);
        serviceCarList.setAdapter(cartAdapter);

        // buildCartItems calls this right after creating an empty list, so the loop has nothing to
        // check and ends with the box checked. updateSelectAllState at the end of buildCartItems
        // then sets the real state.
        for (ShoppingCarProduct product : cartItems) {

            if (!product.selected) {
                setAllSelected(false);
                return;
            }
        }
        setAllSelected(true);
    }

    @Override
    protected void loadData() {

        // Logged-in users get a cart fetch behind the loading dialog. Everyone else is sent to
        // login with request code 1, and onActivityResult handles the result.
        if (isLoggedIn()) {

            progressDialog.show(this);
            requestQueue.add(CartApi.fetchCart(cartListener,
                    ZaishenghuoApplication.instance.getToken(), errorListener));
        } else {
            startActivityForResult(new Intent(this, LoginAcitivty.class), 1);
        }

    }

    // 按内容计算列表高度，使其在ScrollView中完整显示
    public void setListViewHeight(CustomListView4ScrollView listView) {
        // Measures each row at most the list's width, with the height spec 0 (unspecified mode),
        // so each row takes its natural height. The total adds a divider between rows: three rows
        // of 120 px with a 2 px divider give 360 + 4 = 364 px.
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST), 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    public void handleCartResponse(String response) {
        // The non-empty layout is restored first, undoing any earlier empty state; showEmptyState
        // can hide it again during binding.
        bottomBar.setVisibility(View.VISIBLE);
        sumLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        conditionLine.setVisibility(View.VISIBLE);
        findViewById(R.id.conditionUpLine).setVisibility(View.VISIBLE);
        serviceCarList.setVisibility(View.VISIBLE);
        refreshScrollView.finishRefresh();
        if (!TextUtils.isEmpty(response)) {
            // cartData is replaced before success is checked, so a failed reply also overwrites
            // the previous data.
            cartData = JsonParser.parseAs(response, ShoppingCartJson.class);
            if (cartData != null) {
                if (cartData.success) {
                    onCartDataReady();

                } else {

                    // Error code 2001 shows the server message and starts a fresh load through
                    // onRefresh. Other failures only dismiss the dialog and show the message.
                    if (cartData.errorCode == 2001) {
                        ToastUtils.showToast(this, cartData.msg);
                        onRefresh();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        ToastUtils.showToast(this, cartData.msg);
                    }

                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Request 1 is the login started by loadData: success reloads the cart and cancel closes it.
     * Any other request, including 0 from the settlement button, closes the cart when it returns
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                onRefresh();
            } else {
                finish();
            }

        } else {
            if (resultCode == RESULT_OK) {
                finish();

            }

        }

    }

    /**
     * Checks the selected flag on every row, headers included, and stops at the first hit. It is
     * reached only from onClick once the adapter, and so cartItems, exists.
     */
    public boolean hasSelectedProduct() {
        boolean hasSelected = false;
        for (ShoppingCarProduct product : cartItems) {
            if (product.selected) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    public void updatePriceSummary() {
        // The quantity and prices are server strings placed into formatted resources, with no
        // arithmetic on this side.
        titleBar.setCenterTitle(getString(R.string.buy_car2, cartData.obj.quantity));
        sumLabel.setText(getString(R.string.product_sum_count3, cartData.obj.quantity));
        sumPrice.setText(cartData.obj.total_price);
        totalMoneyText.setText(cartData.obj.effective_price);
        effectivePriceText.setText(getString(R.string.vip_cut_back) + cartData.obj.vip_discount_price);
        discountPriceText.setText(getString(R.string.activities_derating2) + cartData.obj.discount_price);

        // A non-zero condition_type shows the condition row and binds it; zero hides the row and
        // both of its divider lines.
        if (cartData.obj.condition_type != 0) {
            conditionLayout.setVisibility(View.VISIBLE);
            bindCondition();
        } else {
            conditionLayout.setVisibility(View.GONE);
            findViewById(R.id.conditionLine).setVisibility(View.GONE);
            findViewById(R.id.conditionUpLine).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(cartData.obj.condition_text)) {

            conditionText.setVisibility(View.GONE);
        } else {
            conditionText.setVisibility(View.VISIBLE);
            conditionText.setText(cartData.obj.condition_text);
        }

        // The emptiness check comes last, so the empty state overrides every visibility set above.
        if (cartItems == null || cartItems.isEmpty()) {
            showEmptyState();
            return;
        }
    }

    /**
     * 显示空购物车状态。
     */
    public void showEmptyState() {

        titleBar.setRightText(getString(R.string.edit));
        titleBar.hideRightText();
        settlementButton.setText(getString(R.string.pay));

        totalMoneyLayout.setVisibility(View.VISIBLE);

        isEditMode = false;
        cartAdapter.setEditMode(isEditMode);

        emptyLayout.setVisibility(View.VISIBLE);
        conditionLine.setVisibility(View.GONE);
        sumLayout.setVisibility(View.GONE);
        serviceCarList.setVisibility(View.GONE);
        findViewById(R.id.conditionUpLine).setVisibility(View.GONE);
        conditionLayout.setVisibility(View.GONE);
        // 空态显示服务器返回的按钮
        if (cartData.obj.empty_button != null && !TextUtils.isEmpty(cartData.obj.empty_button.getTitle())) {
            jumpShoppingButton.setVisibility(View.VISIBLE);
            jumpShoppingButton.setText(cartData.obj.empty_button.getTitle());
            jumpShoppingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppNavigator.openBanner(ShoppingCartActivity.this, cartData.obj.empty_button);
                }
            });
        } else {

            jumpShoppingButton.setVisibility(View.GONE);
        }

        bottomBar.setVisibility(View.GONE);
        promotionLayout.setVisibility(View.GONE);

    }

    /**
     * 更新全选控件状态
     */

    public void updateSelectAllState() {
        if (!FormatUtils.isListEmpty(cartItems)) {
            for (ShoppingCarProduct product : cartItems) {
                // Group rows (promotion headers, gift rows) have no code and no selection of
                // their own.
                if (TextUtils.isEmpty(product.code)) {
                    continue;
                }
                if (isEditMode) {
                    if (!product.isSelectEdit) {
                        setAllSelected(false);
                        return;
                    }

                } else {

                    if (!product.selected) {
                        setAllSelected(false);
                        return;
                    }
                }
            }
            setAllSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Before a cart has loaded there is no adapter or list to act on.
        if (cartAdapter == null) {
            return;
        }
        switch (view.getId()) {
            // 全选
            case R.id.llSettleAccounts:
                // Flips the box, then applies its new state to every row through the adapter.
                settleAccountsCheckBox.setChecked(!settleAccountsCheckBox.isChecked() ? true : false);
                cartAdapter.selectAll(settleAccountsCheckBox.isChecked());
                break;

            // 结算按钮
            case R.id.btnSettlement:
                // The button's text tells pay from delete. Paying needs at least one selected
                // product, and a non-empty condition_text is shown as a toast and blocks checkout.
                if (getString(R.string.pay).equals(settlementButton.getText().toString().trim())) {
                    if (hasSelectedProduct()) {

                        if (!TextUtils.isEmpty(cartData.obj.condition_text)) {
                            ToastUtils.showToast(this, cartData.obj.condition_text);
                            return;
                        }

                        // Request code 0 brings onActivityResult to close the cart when the order
                        // screen returns RESULT_OK.
                        startActivityForResult(new Intent(this,
                                OrderConfirmActivity.class), 0);
                    }
                } else {
                    if (isEditMode) {
                        cartAdapter.deleteSelected();

                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views, and initViews must finish
        // before loadData binds the response.
        setContentView(R.layout.service_cart_supper);
        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Exceptions from unregistering are swallowed, such as the one thrown for a receiver that
        // is not registered.
        if (addShoppingReceiver != null) {
            try {
                unregisterReceiver(addShoppingReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on a pull, after a successful login and on error code 2001. It re-arms the keyboard
     * latch before fetching again.
     */
    @Override
    public void onRefresh() {
        isLoading = true;
        loadData();

    }
}
