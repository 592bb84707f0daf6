/*
 * Lists the products the caller passes under the "product_list" extra, and opens one when its row
 * is tapped. initViews reads that list into serviceItems and hands the same list to
 * ProductListAdapter, so the click listener indexes the same rows the adapter shows. A product
 * with an empty path opens ProductDetailActivityNew with its code. A product with a path opens
 * WebViewActivity, with the path sent under the "code" extra. onResume and onPause report the page
 * to Umeng analytics.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ProductListAdapter;
import com.brabera.zaishengzhan.data.json.Product;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 订单确认页面的商品列表
 */
public class OrderConfirmProductListActivity extends BaseActivity {

    private ListView listView;
    private ProductListAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions run one ahead of list indexes, so tapping position 1 reads
            // serviceItems index 0. TextUtils.isEmpty treats a null path the same as an empty one.
            if (TextUtils.isEmpty(serviceItems.get(position - 1).path)) {
                Intent intent = new Intent(OrderConfirmProductListActivity.this, ProductDetailActivityNew.class);
                intent.putExtra("code", serviceItems.get(position - 1).code);
                startActivity(intent);
            } else {
                Intent intent = new Intent(OrderConfirmProductListActivity.this, WebViewActivity.class);
                intent.putExtra("code", serviceItems.get(position - 1).path);
                startActivity(intent);
            }
        }
    };

    private ArrayList<Product> serviceItems;

    private void initViews() {
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.order_confirm2));
        listView = (ListView) findViewById(R.id.slvListView);

        Intent intent = getIntent();
        // This cast is unchecked. The caller must put an ArrayList of Product under "product_list"
        // for the adapter and the click handling to work.
        serviceItems = (ArrayList<Product>) intent.getSerializableExtra("product_list");

        adapter = new ProductListAdapter(this, serviceItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview_empty);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderConfirmProductListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OrderConfirmProductListActivity");
        MobclickAgent.onResume(this);
    }
}
