/*
 * Searches products for the keyword passed in the "key_word" extra and shows them in a two-column
 * grid inside a pull-to-refresh scroll view. onCreate builds the views, then loadData sends the
 * search. Each pull-to-refresh reruns the same request, and productResponseListener replaces the
 * product list and ends the refresh. Tapping a product opens either a web page or the product
 * detail screen. Image caches are cleared whenever the screen pauses.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ProductListAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.ProductsListJson;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.EmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 搜索结果页
 */
public class SearchResultsActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {

    /**
     * Read once in initViews, so every refresh repeats the same search.
     */
    private String keyWord; // 关键字
    private EditText searchInput;
    private RelativeLayout titleBarLeft; // 标题栏——返回按钮
    private ProductListAdapter productAdapter;
    private ArrayList<Product> products;
    private CustomGridView4ScrollView productGrid;

    @Override
    protected void loadData() {
        // The progress dialog is dismissed in productResponseListener.
        progressDialog.show(this);
        requestQueue.add(ApiRequestFactory.newSearchRequest(productResponseListener, getToken(), keyWord, errorListener));
    }

    private Response.Listener<String> productResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            // A blank body shows a network error, then falls through to finishRefresh below.
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(SearchResultsActivity.this, R.string.net_error);
            } else {
                ProductsListJson productsListJson = JsonParser.parseProductsList(s);
                // An unparsable response or a null product list shows an error toast and ends the
                // refresh here, leaving the current products unchanged.
                if (productsListJson != null && productsListJson.obj != null) {
                    if (productsListJson.obj.isEmpty()) {
                        // When nothing matches, tapping the empty view sets TabMainActivity's
                        // currentTab to 1 and closes with RESULT_OK.
                        emptyView.showEmptyType(1);
                        emptyView.setOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TabMainActivity.getInstance().currentTab = 1;
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        emptyView.hide();
                    }
                    // The list is replaced even when empty, so a refresh that finds nothing clears
                    // the old results.
                    products.clear();
                    products.addAll(productsListJson.obj);
                    productAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastById(SearchResultsActivity.this, R.string.error_operating);
                    refreshScrollView.finishRefresh();
                    return;
                }
            }
            refreshScrollView.finishRefresh();
        }
    };

    private AdapterView.OnItemClickListener productItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AppNavigator.requestByCode("", requestQueue);
            AppNavigator.requestByPair("", products.get(i).code, requestQueue);
            // A product with a non-empty path opens WebViewActivity, passing the path under the
            // "code" extra. Otherwise ProductDetailActivityNew gets the product code.
            if (!TextUtils.isEmpty(products.get(i).path)) {
                Intent intent = new Intent(SearchResultsActivity.this, WebViewActivity.class);
                intent.putExtra("code", products.get(i).path);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SearchResultsActivity.this, ProductDetailActivityNew.class);
                intent.putExtra("code", products.get(i).code);
                startActivity(intent);
            }
        }
    };

    private void initViews() {
        keyWord = getIntent().getStringExtra("key_word");
        titleBarLeft = (RelativeLayout) findViewById(R.id.rl_title_bar_left);
        searchInput = (EditText) findViewById(R.id.etSearch);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // The keyword is shown only as a hint. Tapping the field closes this screen instead of
        // editing here.
        searchInput.setHint(keyWord);

        // The grid is built in code and placed inside the drag-refresh scroll view, with two
        // columns and spacing from the pixels_18 dimension.
        productGrid = new CustomGridView4ScrollView(SearchResultsActivity.this);
        productGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        productGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.pixels_18));
        productGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.pixels_18));
        productGrid.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
        productGrid.setNumColumns(2);
        productGrid.setPadding(0, 1, 0, 0);

        refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
        // Any refresh state is ended before this activity registers as the refresh listener.
        refreshScrollView.finishRefresh();
        refreshScrollView.setonRefreshListener(this);
        refreshScrollView.addInnerView(productGrid);

        /**
         * 商品列表
         */
        products = new ArrayList<>();
        productAdapter = new ProductListAdapter(this, products);
        productGrid.setAdapter(productAdapter);
        productGrid.setOnItemClickListener(productItemClickListener);

        titleBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_search_result, true);
        initViews();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the memory and the disc cache of the shared ImageLoader are cleared on every pause,
        // so images are loaded again when the user comes back.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }
}
