/*
 * Lets the user pick a community, either by typing a name that runs a fuzzy server search or by
 * browsing the district list for the current city, and hands the choice back to the caller. The
 * result is a RESULT_OK intent carrying cityName, districtName, districtCode, name, code and
 * isStop extras. onCreate calls initViews before loadData because the response listeners fill the
 * lists and adapters that initViews creates. A search-result tap returns at once, while a district
 * tap goes through CommunityListActivity and is forwarded in onActivityResult. The city button
 * shows a popup built from the city response, or reruns loadData if that data is missing.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.AddressAdapter;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.AddressItemJson;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.AreaPopup;
import com.brabera.zaishengzhan.views.dialog.CommunityDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 搜索小区
 */
public class SearchCommunityActivity extends BaseActivity {

    private Button cityButton;
    private LinearLayout cityServiceLayout;
    private LinearLayout notLiveHereLayout;
    private LinearLayout cityLayout;
    private ImageButton cleanButton;
    private EditText searchInput;
    /**
     * Set by the district-list tap and read back in onActivityResult to fill the district extras,
     * since the community screen returns only community fields.
     */
    private String selectedDistrictName;
    private String selectedDistrictCode;
    private ListView cityServiceList;
    private ListView searchResultList;
    /**
     * Kept after parsing so a btnCity click can check that the city request succeeded before
     * showing the popup.
     */
    private AddressItemJson cityResult;
    private AddressItemJson districtResult;
    private ArrayList<AddressItem> cityServiceItems;
    private ArrayList<AddressItem> searchItems;
    private AddressAdapter cityServiceAdapter;
    private AddressAdapter searchAdapter;
    /**
     * Stays null until a successful city response, so the btnCity click must check it before use.
     */
    private AreaPopup cityPopup;
    private CommunityDialog signUpDialog;

    private void initViews() {
        cityServiceList = (ListView) findViewById(R.id.lvCityService);
        searchResultList = (ListView) findViewById(R.id.lvSearchResults);
        cityServiceLayout = (LinearLayout) findViewById(R.id.llCityService);
        cityLayout = (LinearLayout) findViewById(R.id.llCity);
        notLiveHereLayout = (LinearLayout) findViewById(R.id.llNotLiveHere);

        // Each adapter holds a reference to these lists, so responses clear and refill them in
        // place and then call notifyDataSetChanged instead of replacing them.
        searchItems = new ArrayList<AddressItem>();
        cityServiceItems = new ArrayList<AddressItem>();
        cityServiceAdapter = new AddressAdapter(this, cityServiceItems);
        searchAdapter = new AddressAdapter(this, searchItems);
        searchAdapter.setShowDistrictName(false);
        searchResultList.setAdapter(searchAdapter);
        cityServiceList.setAdapter(cityServiceAdapter);

        cityServiceList.setOnItemClickListener(cityServiceItemClickListener);
        searchResultList.setOnItemClickListener(searchItemClickListener);

        searchInput = (EditText) findViewById(R.id.etInputKey);
        cleanButton = (ImageButton) findViewById(R.id.iBtnClean);
        cityButton = (Button) findViewById(R.id.btnCity);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only input hides the search results and brings back the
                // district list.
                if (FormatUtils.isBlank(editable.toString())) {
                    cleanButton.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                    cityServiceLayout.setVisibility(View.VISIBLE);
                } else {
                    // Each non-blank edit sends a new search request, so typing a five-letter name
                    // sends five requests.
                    searchCommunity();
                    cleanButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 小区模糊搜索
     */
    private void searchCommunity() {
        String searchInputText = searchInput.getText().toString();
        // This repeats the blank check because this method reads the field directly rather than
        // the Editable.
        if (!FormatUtils.isBlank(searchInputText)) {
            requestQueue.add(ApiRequests.getServeAreaByName(searchResponseListener,
                    getToken(),
                    searchInputText,
                    errorListener));
        }
    }

    private Response.Listener<String> searchResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {// 地址选择数据
            // An empty response body is treated as a network failure.
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(SearchCommunityActivity.this, R.string.net_error);
            } else {
                AddressItemJson json = JsonParser.parseAddressItems(s);
                if (json != null) {
                    // On success the results replace the current list. If the server returns no
                    // matches, the not-live-here panel is shown and both lists are hidden,
                    // offering sign-up instead.
                    if (json.success) {
                        searchResultList.setVisibility(View.VISIBLE);
                        cityServiceLayout.setVisibility(View.GONE);
                        searchItems.clear();
                        searchItems.addAll(json.mDistrict);
                        searchAdapter.notifyDataSetChanged();
                        if (searchItems.isEmpty()) {
                            notLiveHereLayout.setVisibility(View.VISIBLE);
                            cityServiceLayout.setVisibility(View.GONE);
                            searchResultList.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showToast(SearchCommunityActivity.this, json.msg);
                    }
                }
            }
        }
    };

    /**
     * 服务城市小区列表
     */
    private AdapterView.OnItemClickListener cityServiceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The item's own name and code are used by default. If the name is blank, the district
            // name and code are used instead. For example, an item with a blank name and
            // districtName "A" opens the community list for "A", and "A" is remembered for the
            // result.
            selectedDistrictName = cityServiceItems.get(i).name;
            selectedDistrictCode = cityServiceItems.get(i).code;
            String name = cityServiceItems.get(i).name;
            String code = cityServiceItems.get(i).code;
            if(FormatUtils.isBlank(name)) {
                name = cityServiceItems.get(i).districtName;
                selectedDistrictName = name;
                code = cityServiceItems.get(i).districtCode;
                selectedDistrictCode = code;
            }
            Intent intent = new Intent(SearchCommunityActivity.this, CommunityListActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("code", code);
            // Request code 0 is not checked later; onActivityResult reacts to any RESULT_OK.
            startActivityForResult(intent, 0);
        }
    };

    /**
     * 搜索结果列表
     */
    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A search hit already carries both district and community fields, so it is returned
            // straight away without going through the community list. The city name is taken from
            // the button label.
            Intent intent = new Intent();
            intent.putExtra("cityName", cityButton.getText().toString());
            intent.putExtra("districtName", searchItems.get(i).districtName);
            intent.putExtra("districtCode", searchItems.get(i).districtCode);
            intent.putExtra("name", searchItems.get(i).communityName);
            intent.putExtra("code", searchItems.get(i).communityCode);
            intent.putExtra("isStop", searchItems.get(i).isStop);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void loadData() {
        // Two requests go out together and both listeners dismiss the progress dialog, so it
        // closes on whichever response comes first.
        progressDialog.show(SearchCommunityActivity.this);
        requestQueue.add(ApiRequests.getMobileAreas(cityResponseListener, ZaishenghuoApplication.instance.getToken(), errorListener));
        // City name and code come from the application first, then fall back to the stored
        // "area_name" and "area_code" preferences when the name is blank.
        String area = ZaishenghuoApplication.instance.getDisplayCity();
        String areaCode = ZaishenghuoApplication.instance.getAreaCode();
        if (FormatUtils.isBlank(area)) {
            area = AppPreferences.getInstance(this).getString("area_name");
            areaCode = AppPreferences.getInstance(this).getString("area_code");
        }
        // With no known city, districts are requested with the fixed code "00". Otherwise the
        // button shows the city and keeps its code in the tag, which the popup dismiss handler
        // reads later.
        if (FormatUtils.isBlank(area)) {
            requestQueue.add(ApiRequests.getDistrictList(districtResponseListener, ZaishenghuoApplication.instance.getToken(), "00", errorListener));
        } else {
            cityButton.setText(area);
            cityButton.setTag(areaCode);
            requestQueue.add(ApiRequests.getDistrictByArea(districtResponseListener, ZaishenghuoApplication.instance.getToken(), areaCode, errorListener));
        }
    }

    private Response.Listener<String> cityResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {// 地址选择数据
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(SearchCommunityActivity.this, R.string.net_error);
            } else {
                cityResult = JsonParser.parseAddressItems(s);
                if (cityResult != null) {
                    if (!cityResult.success) {
                        ToastUtils.showToast(SearchCommunityActivity.this, cityResult.msg);
                    }else {
                        // The popup is sized from cityLayout's current width and height.
                        cityPopup = new AreaPopup(SearchCommunityActivity.this,
                                cityResult.mDistrict, cityLayout.getWidth(), cityLayout.getHeight(), true);
                    }
                }
            }
        }
    };

    /**
     * 城市默认小区列表
     */
    private Response.Listener<String> districtResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(SearchCommunityActivity.this, R.string.net_error);
            } else {
                districtResult = JsonParser.parseAddressItems(s);
                if (districtResult != null) {
                    if (districtResult.success) {
                        // The list contents are replaced, so switching cities drops the previous
                        // districts.
                        cityServiceItems.clear();
                        cityServiceItems.addAll(districtResult.mDistrict);
                        cityServiceAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(SearchCommunityActivity.this, districtResult.msg);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is forwarded. A cancel leaves this screen open so the user can pick
        // again. isStop defaults to false when the child omits it.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("cityName", cityButton.getText().toString());
            intent.putExtra("districtName", selectedDistrictName);
            intent.putExtra("districtCode", selectedDistrictCode);
            intent.putExtra("name", data.getStringExtra("name"));
            intent.putExtra("code", data.getStringExtra("code"));
            intent.putExtra("isStop", data.getBooleanExtra("isStop", false));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up views by id.
        setContentLayout(R.layout.activity_search_community, true);

        initViews();
        loadData();
    }

    /**
     * A single handler switches on the clicked view's id; ids it does not list are ignored.
     */
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.btnCity:
                // If the city data has not loaded or failed, the click retries the full loadData
                // instead of showing the popup.
                if (cityResult != null && cityResult.success && cityPopup != null) {
                    cityPopup.showBelowButton(cityButton, new AreaPopup.OnPopupDismissListener() {
                        @Override
                        public void onDismiss() {
                            // When the popup closes, the button's text and tag at that moment are
                            // used to save the city and its area code in the application and to
                            // reload the district list.
                            ZaishenghuoApplication.instance.setLocalCity(cityButton.getText().toString());
                            ZaishenghuoApplication.instance.setSelectedAreaCode(ZaishenghuoApplication.instance.getAreaCodeForCity(cityButton.getText().toString()));
                            requestQueue.add(ApiRequests.getDistrictByArea(districtResponseListener,
                                    ZaishenghuoApplication.instance.getToken(),
                                    (String) cityButton.getTag(),
                                    errorListener));
                        }
                    });
                } else {
                    loadData();
                }
                break;
            case R.id.iBtnClean:
                // Clearing the text fires afterTextChanged with a blank value, which restores the
                // district list and hides the clear button.
                searchInput.setText("");
                break;
            case R.id.llNotLiveHere:
                signUpDialog = CommunityDialog.create(this);
                signUpDialog.setRequestQueue(requestQueue);
                // A successful sign-up logs an analytics event and closes this screen without
                // setting a result.
                signUpDialog.setListener(new CommunityDialog.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        MobclickAgent.onEvent(SearchCommunityActivity.this, "sign_up_close");
                        finish();
                    }
                });
                signUpDialog.show();
                break;
        }
    }
}
