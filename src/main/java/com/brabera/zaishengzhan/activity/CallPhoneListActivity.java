/*
 * Lists the phones of the category whose code comes in the "code" extra, loaded into a
 * pull-to-refresh SuperListView, and opens the price screen for the tapped phone. The pattern
 * matches the category screen: responseListener refills the list shared with the adapter, and
 * loadData runs on create and on each refresh. Phones are carried as PhoneCategory objects. When
 * the price screen returns RESULT_OK, that result is passed up and this screen closes.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.CallPhoneListAdapter;
import com.brabera.zaishengzhan.data.json.PhoneCategorys;
import com.brabera.zaishengzhan.data.json.PhoneCategorys.PhoneCategory;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

/**
 * Choose a phone of the selected category
 */
public class CallPhoneListActivity extends BaseActivity implements SuperListView.OnRefreshListener {

    /**
     * Holds the last parsed reply; only its success flag and list are read.
     */
    PhoneCategorys phoneCategorys;
    /**
     * This list instance backs the adapter, and responseListener refills it in place.
     */
    ArrayList<PhoneCategory> categories;
    SuperListView listView;
    CallPhoneListAdapter adapter;
    /**
     * category code passed in by the caller
     */
    private String phoneCode;

    private Listener<String> responseListener = new Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                phoneCategorys = PhoneCategorys.parseJson(response);
                // The refresh indicator stops once a JSON reply is parsed, before the success
                // check.
                listView.refreshComplete();
                if (phoneCategorys.success) {
                    // A successful reply with a null list keeps the rows already shown.
                    if (phoneCategorys.list == null)
                        return;
                    categories.clear();
                    categories.addAll(phoneCategorys.list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * handle item click
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            PhoneCategory phoneCategory = (PhoneCategory) parent
                    .getItemAtPosition(position);
            Intent intent = new Intent(CallPhoneListActivity.this,
                    CallPhonePriceActivity.class);
            // The whole phone object travels as an extra; CallPhonePriceActivity reads it back
            // with getSerializableExtra and casts it to PhoneCategory.
            intent.putExtra("phone", phoneCategory);
            startActivityForResult(intent, 0);
        }
    };

    private void initViews() {
        initTitleBar();
        listView = (SuperListView) findViewById(R.id.slvListView);
        titleBar.setCenterTitle(getString(R.string.call_service_phone));
        titleBar.setBackgroundColor(getResources().getColor(
                R.color.app_green_titlebar_color));
        // An 18dp gap between rows, converted to pixels for the current screen.
        listView.setDividerHeight(UiUtils.dpToPx(18.0F));
        categories = new ArrayList<PhoneCategory>();
        adapter = new CallPhoneListAdapter(this, categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(this);
        listView.refreshComplete();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The code is read from the intent again on every load, including refreshes; if the extra
        // is missing, null is passed to getPhones.
        phoneCode = getIntent().getStringExtra("code");
        progressDialog.show(this);
        requestQueue.add(RecycleRequests.getPhones(responseListener, getToken(), phoneCode, errorListener));
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the price screen is forwarded, so CallPhoneCategoryActivity closes in
        // turn.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_listview, true);
        initViews();
        loadData();
    }
}
