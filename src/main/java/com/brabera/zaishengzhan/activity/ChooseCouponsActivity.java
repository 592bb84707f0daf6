/*
 * Lets the user pick coupons for an order and returns the server-checked choice to the calling
 * activity. onCreate builds the views from intent extras, then loadData requests the coupon list.
 * responseListener stores the reply in couponJson, marks coupons already chosen in the incoming
 * "coupon_list" extra, and hands off to refreshCoupons, which fills the shared coupons list for
 * whichever tab is checked, usable or unusable. Switching tabs reruns refreshCoupons on the stored
 * reply without a new request. The confirm button and the back key both go through
 * submitSelection, and its successful reply becomes the RESULT_OK intent.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ProductListAdapter;
import com.brabera.zaishengzhan.adapter.CouponSelectAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.data.json.CheckConpousJson;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.data.json.CouponJson;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.EmptyView;
import com.brabera.zaishengzhan.views.HorizontalListView;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.TitleBar;

import java.util.ArrayList;

public class ChooseCouponsActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener, SuperListView.OnRefreshListener {

    private SuperListView couponListView;

    private CouponSelectAdapter couponAdapter;
    /**
     * Coupons chosen before entering, read from the "coupon_list" extra; may be null, and
     * onRefresh empties it.
     */
    private ArrayList<Coupon> selectedCoupons;
    /**
     * Backing list shared with couponAdapter; refreshCoupons refills it in place, so the adapter
     * keeps the same reference.
     */
    private ArrayList<Coupon> coupons;

    /**
     * Remembers the checked tab so that a reloaded reply is shown in the same tab.
     */
    private boolean useUsableCoupons = true;
    private RadioGroup radioGroup;
    private RadioButton canUseRadio;
    private RadioButton cannotUseRadio;
    private Button confirmButton;

    /**
     * Last parsed coupon reply; null until the first valid response, and refreshCoupons returns
     * early while it is null.
     */
    private CouponJson couponJson;
    /**
     * Products listed under the unusable tab, shared with productAdapter and replaced on each
     * valid response.
     */
    private ArrayList<Product> refuseProducts;
    private ProductListAdapter productAdapter;
    private HorizontalListView refuseProductList;

    private String code;
    private boolean isService = false;
    private String productCode;
    private String extra;
    private String envPackCode;
    /**
     * Stays true in the shown code, so refreshCoupons clears coupons on every call and a tab
     * switch replaces the list instead of appending to it.
     */
    private boolean firstLoad = true;

    /**
     * Rebuilds the visible list from couponJson for one tab. True shows obj.coupons with the
     * confirm button, false shows obj.unmet_coupons without it, and both radio labels take their
     * counts from the reply.
     */
    private void refreshCoupons(boolean useable) {
        if (firstLoad) {
            coupons.clear();
        }
        if (couponJson == null) {
            return;
        }
        canUseRadio.setText(getString(R.string.can_use_coupons_is, couponJson.obj.usable_quantity));
        cannotUseRadio.setText(getString(R.string.cannt_use_coupons_is, couponJson.obj.unusable_quantity));

        if (useable) {
            coupons.addAll(couponJson.obj.coupons);
            findViewById(R.id.ivCanntUseDes).setVisibility(View.GONE);
            refuseProductList.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            // An empty list for the tab shows the empty view and makes the list INVISIBLE, which
            // keeps its layout space.
            if (couponJson.obj.coupons.isEmpty()) {
                emptyView.showEmptyType(7);
                couponListView.setVisibility(View.INVISIBLE);
            } else {
                couponListView.setVisibility(View.VISIBLE);
                emptyView.hide();
            }
        } else {
            coupons.addAll(couponJson.obj.unmet_coupons);
            // The description image and product strip appear only when there are refused products;
            // hiding them is left to the usable branch and the response listener.
            if (!refuseProducts.isEmpty()) {
                findViewById(R.id.ivCanntUseDes).setVisibility(View.VISIBLE);
                refuseProductList.setVisibility(View.VISIBLE);
            }
            // Only usable coupons can be confirmed from this tab, since the button is hidden; the
            // back key still calls submitSelection.
            confirmButton.setVisibility(View.GONE);
            if (couponJson.obj.unmet_coupons.isEmpty()) {
                emptyView.showEmptyType(7);
                couponListView.setVisibility(View.INVISIBLE);
            } else {
                couponListView.setVisibility(View.VISIBLE);
                emptyView.hide();
            }
        }

        // The adapter reads the shared coupons list, so notifying it after the mode change redraws
        // it with the new tab's items.
        couponAdapter.setDetailMode(useable);
        couponAdapter.setSelectable(true);
        couponAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after setContentView, since every view is looked up here, and before loadData,
     * which relies on the lists and adapters created here.
     */
    private void initViews() {
        initTitleBar();
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        titleBar.setCenterTitle(getString(R.string.choose_coupons));
        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
                // The title-bar back action cancels without checking the selection, unlike the
                // hardware back key.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        code = getIntent().getStringExtra("code");
        productCode = getIntent().getStringExtra("product_code");
        isService = getIntent().getBooleanExtra("is_service", false);
        // extra is given to the adapter as the store id and is sent again in submitSelection.
        extra = getIntent().getStringExtra("extra");
        envPackCode = getIntent().getStringExtra("env_pack_code");
        couponListView = (SuperListView) findViewById(R.id.lvCoupons);
        radioGroup = (RadioGroup) findViewById(R.id.rgRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        canUseRadio = (RadioButton) findViewById(R.id.rbtnCanUse);
        cannotUseRadio = (RadioButton) findViewById(R.id.rbtnCannttUse);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        refuseProductList = (HorizontalListView) findViewById(R.id.hlvProductList);
        coupons = new ArrayList<>();
        couponAdapter = new CouponSelectAdapter(this, coupons);
        // 将环保包编码传入适配器
        couponAdapter.setServiceCode(envPackCode);
        // If this changes the checked button, the group listener set above calls refreshCoupons,
        // so coupons must already exist; couponJson is still null then, so that call only clears
        // the list.
        canUseRadio.setChecked(true);
        useUsableCoupons = true;
        // Null when the caller sent no selection; the response listener then marks every usable
        // coupon unselected.
        selectedCoupons = (ArrayList<Coupon>) getIntent().
                getSerializableExtra("coupon_list");
        couponAdapter.setStoreId(extra);
        couponAdapter.setRequestQueue(requestQueue);
        couponAdapter.setDetailMode(true);
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnRefreshListener(this);
        // The coupon list has no paging; only pull-to-refresh reloads it.
        couponListView.disableLoadMore();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
        refuseProducts = new ArrayList<>();
        productAdapter = new ProductListAdapter(this, refuseProducts);
        refuseProductList.setAdapter(productAdapter);
        refuseProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ChooseCouponsActivity.this, WebViewActivity.class);
                // The tapped position indexes refuseProducts directly, and that product's path is
                // passed to WebViewActivity as "code".
                intent.putExtra("code", refuseProducts.get(i).path);
                startActivity(intent);
            }
        });
    }

    /**
     * 验证选中的优惠券是否可用，并返回给进入该页面的Activity
     */
    private void submitSelection() {
        // The success listener dismisses this dialog as its first step.
        progressDialog.show(this);

        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String resultJson) {
                progressDialog.dismiss();

                if (FormatUtils.isBlank(resultJson)) {
                    ToastUtils.showToastById(ChooseCouponsActivity.this, R.string.error_operating);
                    return;
                } else {
                    // A null parse result leaves the screen open with no message.
                    CheckConpousJson checkResult = JsonParser.parseCheckCoupons(resultJson);
                    if (checkResult != null) {
                        if (checkResult.success) {
                            float amount = checkResult.coupon_total_amount;
                            couponAdapter.getCoupons();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("coupon_total_amount", amount);
                            // The returned list and the code list come from the server's checked
                            // coupons, not from the adapter. For example, if the reply lists
                            // coupons A and C, "coupon_code_list" holds A's code then C's code.
                            bundle.putSerializable("coupon_list", checkResult.coupons);
                            ArrayList<String> list = new ArrayList<>();
                            for (Coupon coupon : checkResult.coupons) {
                                list.add(coupon.coupon_code);
                            }
                            bundle.putSerializable("coupon_code_list", list);
                            intent.putExtras(bundle);
                            // The red-pack values go on the intent directly, outside the bundle,
                            // under their own keys.
                            intent.putExtra("env_red_pack_amount", checkResult.env_red_pack_amount);
                            intent.putExtra("env_red_pack_use_amount", checkResult.env_red_pack_use_amount);
                            intent.putExtra("env_red_pack_code", checkResult.env_red_pack_code);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.showToast(ChooseCouponsActivity.this, checkResult.msg);
                        }
                    }
                }
            }
        };

        // Sends the adapter's chosen codes with the store id, product code and env pack code; the
        // reply decides whether the screen closes.
        requestQueue.add(OrderApi.validatePartialCoupons(listener, ZaishenghuoApplication.instance.getToken(),
                extra, couponAdapter.getCouponCodes(),
                productCode, envPackCode, errorListener));
    }

    /**
     * isService is read again from the intent on each load. The service path fetches by the order
     * code, the other path by token alone, and both replies go to responseListener.
     */
    @Override
    protected void loadData() {
        progressDialog.show(this);
        isService = getIntent().getBooleanExtra("is_service", false);
        if (isService) {
            requestQueue.add(LifeOrderRequests.getCoupons(responseListener, getToken(), code,
                    errorListener));
        } else {
            requestQueue.add(OrderApi.fetchCoupons(responseListener, getToken(), errorListener));
        }
    }

    /**
     * Clears the adapter's chosen coupons and empties selectedCoupons before reloading. After that
     * the inner matching loop in the response listener has nothing to compare, so each coupon
     * keeps the selected value it was parsed with.
     */
    @Override
    public void onRefresh() {
        couponAdapter.clearCoupons();
        if (selectedCoupons != null) {
            selectedCoupons.clear();
        }
        couponListView.disableLoadMore();
        loadData();
    }

    /**
     * Both list views end their refresh and load-more states before the reply is checked, so a
     * failed reply still ends them.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonStr) {
            progressDialog.dismiss();
            couponListView.refreshComplete();
            couponListView.loadMoreComplete();

            if (FormatUtils.isBlank(jsonStr)) {
                ToastUtils.showToastById(ChooseCouponsActivity.this, R.string.error_operating);
            } else {
                // A reply without the object part is rejected. Past that, the coupons list is
                // assumed present and only refuse_products is checked for null.
                CouponJson parsed = JsonParser.parseAs(jsonStr, CouponJson.class);
                if (parsed == null || parsed.obj == null) {
                    ToastUtils.showToastById(ChooseCouponsActivity.this, R.string.error_operating);
                    return;
                }
                couponJson = parsed;
                // Cleared even when the new reply has none, so products from an earlier load do
                // not stay on screen.
                refuseProducts.clear();
                if (couponJson.obj.refuse_products == null || couponJson.obj.refuse_products.isEmpty()) {
                    findViewById(R.id.ivCanntUseDes).setVisibility(View.GONE);
                    refuseProductList.setVisibility(View.GONE);
                } else {
                    refuseProducts.addAll(couponJson.obj.refuse_products);
                }
                productAdapter.notifyDataSetChanged();
                // Only usable coupons are matched against the earlier selection, and each match is
                // also added to the adapter's chosen set. Example: with selected codes [A, B],
                // coupon B is first compared with A and set false, then matches B, becomes true
                // and breaks; coupon C ends false.
                if (selectedCoupons != null) {
                    for (Coupon coupon : couponJson.obj.coupons) {
                        for (Coupon item : selectedCoupons) {
                            if (coupon.coupon_code.equals(item.coupon_code)) {
                                coupon.selected = true;
                                couponAdapter.addCoupon(coupon);
                                break;
                            } else {
                                coupon.selected = false;
                            }
                        }
                    }
                } else {
                    for (Coupon coupon : couponJson.obj.coupons) {
                        coupon.selected = false;
                    }
                }

                // Redraws the tab the user last checked, not always the usable one.
                refreshCoupons(useUsableCoupons);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_coupons);
        initViews();
        loadData();
    }


    /**
     * Tab switches reuse the stored couponJson; no request is made.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rbtnCanUse:
                useUsableCoupons = true;
                refreshCoupons(useUsableCoupons);
                break;
            case R.id.rbtnCannttUse:
                useUsableCoupons = false;
                refreshCoupons(useUsableCoupons);
                break;
            default:
                break;
        }
    }

    /**
     * Back checks and returns the selection instead of cancelling, and the activity finishes only
     * if the server accepts it. Every other key returns true without calling super.onKeyDown, so
     * it is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitSelection();
            return false;
        }
        return true;
    }

}
