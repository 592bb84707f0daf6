/*
 * Shows the market home screen: a city picker, a search bar with a hint word, a cart badge, a row
 * of category icons and a product list split into sections under header rows. Each load or refresh
 * sends one home-index request, and a successful reply is kept in marketData and then bound to the
 * list, the category icons, the full-screen ad dialog, the hint word and the cart badge. The city
 * popup, a reload tap on the failure view, pull-to-refresh and a cart broadcast with tag 10001 all
 * lead back to loadData. Tapping a product image adds it to the cart, and the reply moves the
 * picked image toward the cart badge and updates its count. The root view is inflated once and
 * reused each time the fragment's view is created again.
 */
package com.brabera.zaishengzhan.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.SearchActivity;
import com.brabera.zaishengzhan.activity.ShoppingCartActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.adapter.BaseListAdapter.OnProductClickListener;
import com.brabera.zaishengzhan.adapter.MarketAdapter;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.CommonNewJson;
import com.brabera.zaishengzhan.data.json.MainMarketJson;
import com.brabera.zaishengzhan.data.json.MainRecommend;
import com.brabera.zaishengzhan.data.json.MainRecommendProduct;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver.OnAddShoppingListener;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.LoadingFailView.ReloadListener;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.SuperListView.OnRefreshListener;
import com.brabera.zaishengzhan.views.dialog.AdDialog;
import com.brabera.zaishengzhan.views.dialog.AreaPopup;
import com.brabera.zaishengzhan.views.dialog.AreaPopup.OnPopupDismissListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商场界面
 */
public class MarketFragment extends BaseFragment implements OnRefreshListener {
    private TextView hotWord;
    private TextView cartCount;
    private TextView cityText;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private RelativeLayout closeAdLayout;
    private LinearLayout categoryLayout;
    private boolean loaded = false;
    private RelativeLayout superLayout;
    private View rootView;
    private SuperListView productList;
    private RelativeLayout cartLayout;
    private LinearLayout searchLayout;
    /**
     * Same list instance the adapter was built with, so filling it in place and notifying the
     * adapter is how new rows reach the screen.
     */
    private ArrayList<MainRecommendProduct> products;
    private MarketAdapter adapter;
    /**
     * Image from the last product-image tap; the add-to-cart reply moves this view toward the cart
     * badge.
     */
    private ImageView productImage;
    /**
     * Latest parsed home-index reply. It is null before the first reply and after a reply that
     * fails to parse, and isCustomerRestricted reads it.
     */
    private MainMarketJson marketData;
    private AreaPopup cityPicker;
    private AddShoppingReceiver addShoppingReceiver;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCityText:
                    // The picker stays null when no address list was available, and restricted
                    // customers get no popup, so a tap then does nothing.
                    if (cityPicker != null && !isCustomerRestricted()) {
                        cityPicker.showBelowTextView((TextView) cityText, new OnPopupDismissListener() {

                            @Override
                            public void onDismiss() {
                                AppNavigator.requestByCode("SC_CITY", requestQueue);
                                // The new city is read back from cityText after the popup closes,
                                // so the popup is expected to write the chosen city into that
                                // view; the area code is then looked up from the same text.
                                ZaishenghuoApplication.instance.setLocalCity(cityText.getText()
                                        .toString());
                                ZaishenghuoApplication.instance.setSelectedAreaCode(ZaishenghuoApplication.instance
                                        .getAreaCodeForCity(cityText.getText().toString()));
                                // Marks the load as a refresh before reloading the market data for
                                // the new area.
                                isRefreshing = true;
                                loadData();
                            }
                        });
                    }
                    break;
                case R.id.llSearch:
                    AppNavigator.requestByCode("SC_SEARCH", requestQueue);
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    // The current hint word is passed on only when one is showing, so an empty
                    // hint adds no extra to the intent.
                    if (!TextUtils.isEmpty(hotWord.getText().toString())) {
                        intent.putExtra("search_hint", hotWord.getText().toString());
                    }
                    startActivity(intent);
                    break;
                case R.id.rlShoppingCar:
                    AppNavigator.requestByCode("SC_CART", requestQueue);
                    if (isLoggedIn()) {
                        // The cart screen opens only for a logged-in user; anyone else goes to
                        // login instead.
                        intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LoginAcitivty.class);

                    }
                    startActivity(intent);
                    break;
                case R.id.btnBackTop:
                    // Jumps the product list back to its first row.
                    productList.setSelection(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Badge rule: a count of zero or less hides the badge, 1 to 99 shows the number, and anything
     * larger shows the ninety_nine_up string. For example, 150 shows that string rather than
     * "150".
     */
    private void updateCartCount(int c) {
        if (c > 0) {
            cartCount.setVisibility(View.VISIBLE);
            if (c <= 99)
                cartCount.setText(String.valueOf(c));
            else
                cartCount.setText(String.valueOf(context.getString(R.string.ninety_nine_up)));

        } else {
            cartCount.setVisibility(View.GONE);
        }

    }

    private void initViews2(View v) {
        cityText = (TextView) v.findViewById(R.id.tvCityText);
        // The city label is hidden when the application has no display city to show.
        if (!FormatUtils.isBlank(ZaishenghuoApplication.instance.getDisplayCity())) {
            cityText.setText(ZaishenghuoApplication.instance.getDisplayCity());
            cityText.setVisibility(View.VISIBLE);
        } else {
            cityText.setVisibility(View.GONE);
        }
        // Must run after cityText is found, because the picker is sized from that view's parent.
        setupCityPicker();
        loadingFailView = (LoadingFailView) v.findViewById(R.id.loadingFailView);
        loadingFailView.setReloadOperate(new ReloadListener() {

            @Override
            public void onReload() {
                onRefresh();
            }
        });
        superLayout = (RelativeLayout) v.findViewById(R.id.superLayout);
        adLayout = (RelativeLayout) v.findViewById(R.id.rlADLayout);
        closeAdLayout = (RelativeLayout) v.findViewById(R.id.rlCloseAd);
        adImage = (ImageView) v.findViewById(R.id.ivADImage);
        hotWord = (TextView) v.findViewById(R.id.tvHotWord);
        categoryLayout = (LinearLayout) v.findViewById(R.id.llCategoryBtns);
        cartCount = (TextView) v.findViewById(R.id.tvShoppingCarCount);
        cartLayout = (RelativeLayout) v.findViewById(R.id.rlShoppingCar);
        searchLayout = (LinearLayout) v.findViewById(R.id.llSearch);
        cartLayout.setOnClickListener(clickListener);
        cityText.setOnClickListener(clickListener);
        searchLayout.setOnClickListener(clickListener);
        productList = (SuperListView) v.findViewById(R.id.slvMarketProducts);
        products = new ArrayList<MainRecommendProduct>();
        adapter = new MarketAdapter(getActivity(), products);
        adapter.setRequestQueue(requestQueue);
        adapter.setRefreshing(true);
        productList.setAdapter(adapter);
        // Hands the category row and a width-scaled offset of 286 to the list for its
        // scroll-to-top handling.
        productList.setScrollTopView(categoryLayout, DeviceUtils.scaleWidth(286));
        productList.setOnRefreshListener(this);
        // Load-more stays off; the whole page comes from one request, and onRefresh and
        // bindMarketData turn it off again.
        productList.disableLoadMore();
        adapter.setOnProductClickListener(new OnProductClickListener() {

            @Override
            public void onProductClick(int position) {

            }

            @Override
            public void onProductImageClick(int position, ImageView image) {
                productImage = image;
                // position indexes the flat products list, which holds section header rows as well
                // as products.
                MainRecommendProduct product = products.get(position);
                // Sold-out items stop here with a toast and send no request.
                if (product.sold_out) {
                    ToastUtils.showToastById(getActivity(), R.string.no_in_stock);
                    return;
                }

                if (isLoggedIn()) {
                    loadingDialog.show(getActivity());
                    // Sends the product code with the user's token, and the reply goes to
                    // addCartListener.
                    requestQueue.add(CartApi.addToCartSimple(addCartListener, 1, getToken(),
                            product.code, 0, errorListener));
                } else {
                    Intent intent = new Intent(getActivity(), LoginAcitivty.class);
                    startActivity(intent);
                }
            }
        });
    }

    private Listener<String> addCartListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            if (TextUtils.isEmpty(response)) {
                ToastUtils.showToastById(getActivity(), R.string.error_operating);
            }
            // The reply is parsed even when it is empty; a null result falls through to the error
            // toast below.
            CommonNewJson result = JsonParser.parseAs(response, CommonNewJson.class);
            if (result != null) {
                if (result.success) {
                    // The badge takes the total quantity returned by the server rather than adding
                    // one to the shown count.
                    updateCartCount(result.obj.quantity);
                    // Uses the image stored by the last image tap as the source of the fly
                    // animation.
                    AppNavigator.flyImageToCart(getActivity(), superLayout, productImage);
                    AppNavigator.pulseText(getActivity(), cartCount);
                } else {
                    ToastUtils.showToast(getActivity(), result.msg);
                }
            } else {
                ToastUtils.showToastById(getActivity(), R.string.error_operating);
            }
        }
    };


    /**
     * 用户是否受限（-1或1）
     */
    private boolean isCustomerRestricted() {
        // A status of "1" or "-1" counts as restricted, for example "-1" gives true. Any other
        // value, or no data loaded yet, gives false, and that leaves the city picker usable.
        return marketData != null && marketData.obj != null
                && ("1".equals(marketData.obj.customer_status)
                || "-1".equals(marketData.obj.customer_status));
    }

    private void registerCartReceiver() {
        // Called from onResume only while the receiver field is null, so at most one receiver is
        // registered per fragment instance.
        addShoppingReceiver = new AddShoppingReceiver();
        addShoppingReceiver.setOnAddShoppingListener(new OnAddShoppingListener() {

            @Override
            public void onAddShopping(int tag) {
                // Only tag 10001 triggers a full reload; any other tag is ignored.
                if (tag == 10001) {
                    onRefresh();
                }
            }
        });
        IntentFilter filter = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
        getActivity().registerReceiver(addShoppingReceiver, filter);
    }

    private void buildCategoryButtons() {
        // Clears the previous buttons first so that each reload rebuilds the row instead of adding
        // to it.
        categoryLayout.removeAllViews();
        if (marketData != null && marketData.obj != null && marketData.obj.entry_icons != null) {
            int index = 0;
            for (final Banner banner : marketData.obj.entry_icons) {
                // 主页 ==》市场目录icons
                View categoryButton = LayoutInflater.from(context).inflate(
                        R.layout.item_market_main_suspension, null);
                // Each button takes a quarter of the screen width. For example, on a
                // 1080-pixel-wide screen each button is 270 pixels wide and four fit across.
                categoryButton.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 4,
                        DeviceUtils.scaleWidth(102)));
                ImageView img = (ImageView) categoryButton.findViewById(R.id.tvCategoryIcon);
                LayoutParams lp = new LayoutParams(DeviceUtils.scaleWidth(60),
                        DeviceUtils.scaleWidth(60));
                lp.setMargins(DeviceUtils.scaleWidth(14), 0, 0, 0);
                img.setLayoutParams(lp);
                TextView txt = (TextView) categoryButton.findViewById(R.id.tvCategoryTitle);
                ImageLoader.getInstance().displayImage(banner.getImage(), img,
                        ImageOptions.getInstance().marketSuspensionOptions);
                txt.setText(banner.getTitle());

                // A final copy of the index for the click handler, so the first icon reports
                // "SC_ICON0", the second "SC_ICON1", and so on.
                final int t = index;
                categoryButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppNavigator.requestByCode("SC_ICON" + t, requestQueue);
                        AppNavigator.openBanner(getActivity(), banner);
                    }
                });
                categoryLayout.addView(categoryButton);
                index++;
            }
        }
    }

    private void setupCityPicker() {
        ArrayList<AddressItem> addresses = ZaishenghuoApplication.instance.getAddressList();
        // No address list means no picker, and the city click handler checks for that null.
        if (addresses != null) {
            cityText.getParent();
            // UNSPECIFIED specs let the parent measure to its natural size before layout, so the
            // popup gets a real width and height even while the view is not yet on screen.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ((RelativeLayout) cityText.getParent()).measure(widthSpec, heightSpec);
            cityPicker = new AreaPopup(getActivity(), addresses,
                    ((RelativeLayout) cityText.getParent()).getMeasuredWidth(),
                    ((RelativeLayout) cityText.getParent()).getMeasuredHeight());
        }
    }

    private void bindMarketData() {
        adapter.setMarketData(marketData);
        // With no recommends the old rows stay in the list, but the adapter is still notified and
        // the rest of the page is still rebound below.
        if (marketData.obj.recommends != null) {
            products.clear();

            ArrayList<MainRecommendProduct> rows = new ArrayList<MainRecommendProduct>();
            MainRecommendProduct headerRow;
            int i = 0;
            int j;
            for (MainRecommend recommend : marketData.obj.recommends) {
                // Each section adds one header row that carries only linkMore, built from the
                // section's image, link and title fields, followed by that section's products.
                headerRow = new MainRecommendProduct();
                headerRow.linkMore = new MainRecommend();
                // Sections are numbered 0, 1, 2 in reply order.
                headerRow.linkMore.tagID = i++;
                headerRow.linkMore.image = recommend.image;
                headerRow.linkMore.item_param = recommend.item_param;
                headerRow.linkMore.item_type = recommend.item_type;
                headerRow.linkMore.link_name = recommend.link_name;
                headerRow.linkMore.link_color = recommend.link_color;
                headerRow.linkMore.title = recommend.title;
                headerRow.linkMore.title_color = recommend.title_color;
                rows.add(headerRow);
                for (j = 0; j < recommend.recommend_products.size(); j++) {
                    // Adding a number to a String concatenates, so the tag is the section number
                    // followed by the product index. For example, section 2, product 3 gives "23".
                    recommend.recommend_products.get(j).tagID = headerRow.linkMore.tagID + String.valueOf(j);
                }
                rows.addAll(recommend.recommend_products);
            }
            // The rows are built in a local list and then added to products, which the adapter
            // holds by reference. Clearing and refilling that same list lets notifyDataSetChanged
            // pick up the new rows without handing the adapter a new list.
            products.addAll(rows);
        }
        adapter.notifyDataSetChanged();
        productList.disableLoadMore();
        buildCategoryButtons();
        // Runs after the list and icons are bound, so the ad dialog opens over a filled page.
        showGiantScreenAds();
        // This word becomes the search hint that the search click passes to SearchActivity.
        hotWord.setText(marketData.obj.seo_keyword);
        updateCartCount(marketData.obj.cart_quantity);
    }

    private void showGiantScreenAds() {
        // The dialog is skipped when there are no ads, when an ad is already showing, or when no
        // context is available to build it.
        if (FormatUtils.isListEmpty(marketData.obj.giant_screen_ads)) {
            return;
        }
        if (ZaishenghuoApplication.isAdShowing()) {
            return;
        }
        if (context == null) {
            return;
        }

        // The second argument is passed as 0.
        AdDialog adDialog = new AdDialog(context, 0);
        adDialog.setBanners(marketData.obj.giant_screen_ads, requestQueue);
        adDialog.show();
    }

    @Override
    protected void loadData() {
        loadingDialog.show(context);
        // The token goes with the request, and success is handled by marketListener.
        requestQueue.add(ApiRequestFactory.newHomeIndexRequest(marketListener, getToken(),
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Ends the pull-to-refresh state and the loading dialog, then shows the
                        // failure view, whose reload button calls onRefresh, and hides the cart
                        // badge.
                        productList.refreshComplete();
                        loadingDialog.dismiss();
                        if (loadingFailView != null) {
                            loadingFailView.show();
                            cartCount.setVisibility(View.GONE);
                        }
                        // Fragment.getString needs the fragment to be attached to an activity, and
                        // the empty catch keeps a late error callback from crashing once it is
                        // detached.
                        try {
                            ToastUtils.showToast(context,
                                    MarketFragment.this.getString(R.string.error_operating));
                        } catch (Exception ex) {
                        }
                    }
                }));
    }

    private Listener<String> marketListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Hides the failure view left by an earlier error and ends both list loading states
            // before the reply is checked.
            loadingFailView.hide();
            loadingDialog.dismiss();
            productList.refreshComplete();
            productList.loadMoreComplete();
            if (TextUtils.isEmpty(response)) {
                ToastUtils.showToastById(getActivity(), R.string.error_operating);
                loadingFailView.show();
            } else {
                // Overwrites the earlier data even when parsing fails, so a bad reply leaves
                // marketData null.
                marketData = JsonParser.parseAs(response, MainMarketJson.class);
                if (marketData != null) {
                    if (marketData.success && marketData.obj != null) {
                        bindMarketData();
                    } else {
                        // A reply with success set false, or with no obj, shows the server's
                        // message and leaves the page as it was.
                        ToastUtils.showToast(getActivity(), marketData.msg);
                    }
                }
            }
        }
    };

    @Override
    protected void showCache(boolean isFirstLoad) {
    }

    @Override
    public void onRefresh() {
        // Sets the refreshing flags on the fragment and the adapter before the request goes out.
        isRefreshing = true;
        adapter.setRefreshing(true);
        loadData();
        productList.disableLoadMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built and the first load runs only on the first call; later calls reuse the
        // existing root view and its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_market_new, null);
            initViews2(rootView);
            onRefresh();
        }

        // A reused root may still be attached to its previous container, and returning it without
        // removing it first would fail because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the image loader's shared memory cache, which affects every screen using that
        // loader, so images load again on return.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            // Refreshes the hosting tab activity each time the screen resumes for a logged-in
            // user.
            TabMainActivity.getInstance().refreshTelShopping();
        }
        if (addShoppingReceiver == null) {
            registerCartReceiver();
        }
    }
}
