/*
 * Shows the products that match a search keyword, optionally limited to the lifeId passed in the
 * launching intent, and lets the user add items to the cart from the list. onCreate first calls
 * initViews, which reads the keyWord and lifeId extras and wires the listeners, and then calls
 * loadData. loadData depends on those extras, so it must run after initViews. loadData's response
 * is handled by productListListener, which refills the products list shared with the adapter and
 * sets the cart badge through updateCartCount. Tapping a product image adds the product to the
 * cart through one of two request paths, chosen by whether lifeId is empty. A broadcast receiver
 * reloads the results when it reports code 10001, and onDestroy unregisters it.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.BaseListAdapter;
import com.brabera.zaishengzhan.adapter.MainRecommendAdapter;
import com.brabera.zaishengzhan.data.json.CommonNewJson;
import com.brabera.zaishengzhan.data.json.MainRecommendProduct;
import com.brabera.zaishengzhan.data.json.SearchListJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.EmptyView;
import com.brabera.zaishengzhan.views.SuperListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pull-to-refresh on the list calls onRefresh, which reruns the same search request.
 */
public class SearchResultsNewActivity extends BaseActivity implements SuperListView.OnRefreshListener{

    private RelativeLayout titleBarLeft;//标题栏左面按钮
    private RelativeLayout shoppingCarLayout;//购物车
    private RelativeLayout superLayout;//总布局
    private ImageView productImageView;

    private TextView hotWordView;//热词
    private TextView shoppingCarCountView;//购物车商品数量
    private LinearLayout searchLayout;//搜索框
    private SuperListView productList;

    /**
     * The same list instance is given to the adapter, then cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<MainRecommendProduct> products;
    private MainRecommendAdapter productAdapter;
    private AddShoppingReceiver addShoppingReceiver;
    /**
     * Null or empty means the plain store path (CartApi, ShoppingCartActivity, empty type 1); any
     * other value switches to the lifeId-based requests and screens.
     */
    private String lifeId;
    private String keyWord;

    @Override
    protected void loadData() {
        // The dialog is dismissed in productListListener once a response arrives.
        progressDialog.show(this);
        requestQueue.add(
                ApiRequestFactory.newLifeSearchRequest(productListListener, getToken(), keyWord,lifeId,errorListener)
        );
    }

    /**
     * Shows the badge only for a positive count. For example, 5 shows "5", 120 shows the
     * ninety_nine_up string, and 0 or a negative value hides the badge.
     */
    private void updateCartCount(int quantity) {
        if (quantity > 0) {
            shoppingCarCountView.setVisibility(View.VISIBLE);
            if (quantity <= 99) {
                shoppingCarCountView.setText(String.valueOf(quantity));
            } else {
                shoppingCarCountView.setText(String.valueOf(getString(R.string.ninety_nine_up)));
            }
        } else {
            shoppingCarCountView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // These extras must be read before loadData, which sends both in the search request.
        lifeId = getIntent().getStringExtra("lifeId");
        keyWord = getIntent().getStringExtra("key_word");
        titleBarLeft = (RelativeLayout) findViewById(R.id.rl_title_bar_left);
        superLayout = (RelativeLayout) findViewById(R.id.superLayout);
        hotWordView = (TextView) findViewById(R.id.tvHotWord);
        shoppingCarCountView = (TextView) findViewById(R.id.tvShoppingCarCount);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        emptyView = (EmptyView) findViewById(R.id.emptyView);

        shoppingCarLayout = (RelativeLayout) findViewById(R.id.rlShoppingCar);
        productList = (SuperListView) findViewById(R.id.slvProduscts);
        productList.setOnRefreshListener(this);
        // All results arrive in one response, so loading more pages stays off.
        productList.disableLoadMore();
        hotWordView.setText(keyWord);

        products = new ArrayList<MainRecommendProduct>();
        productAdapter = new MainRecommendAdapter(this, products);
        // The adapter renders in service mode only when a lifeId was supplied.
        if (!TextUtils.isEmpty(lifeId)) {
            productAdapter.setServiceMode(true);
        } else {
            productAdapter.setServiceMode(false);
        }
        productList.setAdapter(productAdapter);

        titleBarLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SearchResultsNewActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        productAdapter.setOnProductClickListener(new BaseListAdapter.OnProductClickListener() {
            @Override
            public void onProductImageClick(int position, ImageView imageView) {
                // Kept so that addCartListener can animate this image into the cart after a
                // successful add.
                productImageView = imageView;//保存图片
                MainRecommendProduct productTemp = products.get(position);
                // Sold-out products never reach a cart request; only a toast is shown.
                if (productTemp.sold_out) {
                    ToastUtils.showToastById(SearchResultsNewActivity.this, R.string.no_in_stock);
                } else {
                    if (isLoggedIn()) {
                        progressDialog.show(SearchResultsNewActivity.this);
                        // Without a lifeId, the simple cart API is used with quantity 1, and its
                        // reply goes to addCartListener.
                        if (TextUtils.isEmpty(lifeId)) {
                            requestQueue.add(
                                    CartApi.addToCartSimple(addCartListener, 1, getToken(), productTemp.code, 0, errorListener)
                            );
                        } else {
                            // With a lifeId, the reply is handled inline. The quantity is read
                            // from the JSON; if parsing fails it stays 0, which hides the badge.
                            // An empty reply leaves the badge unchanged.
                            requestQueue.add(
                                    ApiRequestFactory.newCartAddRequest(true, getToken(), productTemp.code, "1", String.valueOf(lifeId), "BaseActivity", new ApiResponseHandler<String>(SearchResultsNewActivity.this) {
                                        @Override
                                        public void onSuccess(String data) {
                                            progressDialog.dismissDialog();
                                            if (!TextUtils.isEmpty(data)) {
                                                int quantity = 0;
                                                try {
                                                    JSONObject object = new JSONObject(data);
                                                    quantity = object.getInt("quantity");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                updateCartCount(quantity);
                                            }
                                        }
                                    })
                            );
                        }
                    } else {
                        Intent intent = new Intent(SearchResultsNewActivity.this, LoginAcitivty.class);
                        startActivity(intent);
                    }
                }
            }

            // Tapping the row body does nothing here; only the image tap is handled.
            @Override
            public void onProductClick(int position) {

            }
        });

        shoppingCarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Logged-out users are sent to login instead of a cart. Logged-in users reach the
                // cart screen matching lifeId, which is passed along for the service cart.
                if (isLoggedIn()) {
                    if (TextUtils.isEmpty(lifeId)) {
                        intent = new Intent(SearchResultsNewActivity.this, ShoppingCartActivity.class);
                    } else {
                        intent = new Intent(SearchResultsNewActivity.this, ServiceCarActivityNew.class);
                        intent.putExtra("lifeId", lifeId);
                    }
                } else {
                    intent = new Intent(SearchResultsNewActivity.this, LoginAcitivty.class);
                }
                startActivity(intent);
            }
        });

        initReceiver();
    }

    private void initReceiver() {
        addShoppingReceiver = new AddShoppingReceiver();
        addShoppingReceiver.setOnAddShoppingListener(new AddShoppingReceiver.OnAddShoppingListener() {
            @Override
            public void onAddShopping(int resultCode) {
                // Only result code 10001 reloads the list; other codes are ignored.
                if (resultCode == 10001) {
                    onRefresh();
                }
            }
        });
        // Registered during initViews and unregistered in onDestroy.
        IntentFilter intendFilter = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
        registerReceiver(addShoppingReceiver, intendFilter);
    }

    private Response.Listener<String> productListListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            progressDialog.dismissDialog();
            // Ends the pull-to-refresh indicator whether or not the response is usable.
            productList.refreshComplete();
            // A blank body shows a network error and keeps the current list.
            if (FormatUtils.isBlank(data)) {
                ToastUtils.showToastById(SearchResultsNewActivity.this, R.string.net_error);
                return;
            }
            SearchListJson searchListJson = JsonParser.parseAs(data, SearchListJson.class);
            if (searchListJson != null && searchListJson.obj != null) {
                // The badge is updated from the search response, so each refresh also resyncs the
                // cart count.
                updateCartCount(searchListJson.obj.cart_quantity);
                if (searchListJson.obj.products.isEmpty()) {
                    // Empty results pick empty type 1 without a lifeId or 11 with one.
                    if(TextUtils.isEmpty(lifeId)){
                        emptyView.showEmptyType(1);
                    }else{
                        emptyView.showEmptyType(11);
                    }
                    emptyView.setOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicking the empty view sets TabMainActivity's currentTab to 1 or 2
                            // by the same lifeId test, returns RESULT_OK and closes this screen.
                            if(TextUtils.isEmpty(lifeId)){
                                TabMainActivity.getInstance().currentTab=1;
                            }else{
                                TabMainActivity.getInstance().currentTab=2;
                            }
                            SearchResultsNewActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    emptyView.hide();
                }
                // Contents are replaced wholesale before notifying, so a refresh never appends
                // duplicates.
                products.clear();
                products.addAll(searchListJson.obj.products);
                productList.disableLoadMore();
                productAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastById(SearchResultsNewActivity.this, R.string.error_operating);
            }
        }
    };
    private Response.Listener<String> addCartListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            productList.refreshComplete();
            // Both indicators are stopped before the body is checked, so they close even on a
            // failed add.
            progressDialog.dismissDialog();
            if (TextUtils.isEmpty(data)) {
                ToastUtils.showToastById(SearchResultsNewActivity.this, R.string.error_operating);
            }
            CommonNewJson commonNewJson = JsonParser.parseAs(data, CommonNewJson.class);
            if (commonNewJson != null) {
                // On success, the add is broadcast, the badge takes the quantity from obj, and the
                // saved image flies to the cart while the count pulses. On failure, the server's
                // msg is shown as a toast.
                if (commonNewJson.success) {
                    AppNavigator.broadcastAddToCar(SearchResultsNewActivity.this);
                    updateCartCount(commonNewJson.obj.quantity);
                    AppNavigator.flyImageToCart(SearchResultsNewActivity.this, superLayout, productImageView);
                    AppNavigator.pulseText(SearchResultsNewActivity.this, shoppingCarCountView);

                } else {
                    ToastUtils.showToast(SearchResultsNewActivity.this, commonNewJson.msg);
                }
            } else {
                ToastUtils.showToastById(SearchResultsNewActivity.this, R.string.error_operating);
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppNavigator.requestByCode("", requestQueue);
            AppNavigator.requestByPair("", products.get(position).code, requestQueue);
            // Products without a path open the native detail screen by code. Otherwise the path is
            // passed to WebViewActivity under the "code" extra.
            if (TextUtils.isEmpty(products.get(position).path)) {
                Intent intent = new Intent(SearchResultsNewActivity.this, ProductDetailActivityNew.class);
                intent.putExtra("code", products.get(position).code);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SearchResultsNewActivity.this, WebViewActivity.class);
                intent.putExtra("code", products.get(position).path);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Reloads the whole result set; the productListListener response replaces the list
        // contents.
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initViews looks up its views, and initViews must run before
        // loadData.
        setContentLayout(R.layout.activity_search_result_new, true);
        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so that destruction always completes.
        if (addShoppingReceiver != null) {
            try {
                unregisterReceiver(addShoppingReceiver);
            } catch (Exception e) {
            }
        }
    }

    public void onPause() {
        super.onPause();
        // Both the memory and disk image caches are cleared on every pause, so images load again
        // when the screen returns.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }

}
