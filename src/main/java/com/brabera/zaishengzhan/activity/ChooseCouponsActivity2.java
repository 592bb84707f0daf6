/*
 * Lists the user's coupons, lets them pick several, checks the picks with the server and returns
 * them to the caller. The "is_service" extra chooses both the list request in loadData and the
 * check request in submitSelection, and the same flag is passed to the adapter. responseListener
 * marks coupons already chosen in the incoming "coupon_list" extra, adds them to the adapter's
 * chosen set and refills the coupons list that the adapter shares. On a successful check, the
 * adapter's own coupons and codes become the RESULT_OK result.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.CouponAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.CheckConpousJson;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.data.json.Coupons;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SuperListView;
import com.brabera.zaishengzhan.views.TitleBar;

import java.util.ArrayList;

/**
 * 选择代金券界面
 */
public class ChooseCouponsActivity2 extends BaseActivity implements
        SuperListView.OnLoadMoreListener,
        SuperListView.OnRefreshListener {

    private SuperListView couponListView;

    private CouponAdapter couponAdapter;
    /**
     * Coupons chosen before entering, from the "coupon_list" extra; may be null, and onRefresh
     * empties it.
     */
    private ArrayList<Coupon> selectedCoupons;
    /**
     * Backing list shared with couponAdapter; responseListener refills it in place.
     */
    private ArrayList<Coupon> coupons;

    /**
     * Taken from the "promotion_infos" extra and given to the adapter as its channel code.
     */
    private String promotionInfos;
    private String code;
    private boolean isService = false;
    private String extra;
    private String envPackCode;
    /**
     * Set back to true by onRefresh and never cleared in the shown code, so every reply replaces
     * the list.
     */
    private boolean firstLoad = true;

    private void initViews() {
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.choose_coupons));
        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        code = getIntent().getStringExtra("code");
        envPackCode = getIntent().getStringExtra("env_pack_code");
        isService = getIntent().getBooleanExtra("is_service", false);
        couponListView = (SuperListView) findViewById(R.id.slvListView);
        coupons = new ArrayList<>();
        couponAdapter = new CouponAdapter(this, coupons);
        // 将环保包编码传入适配器
        couponAdapter.setServiceCode(envPackCode);
        extra = getIntent().getStringExtra("extra");
        promotionInfos = getIntent().getStringExtra("promotion_infos");
        selectedCoupons = (ArrayList<Coupon>) getIntent().
                getSerializableExtra("coupon_list");
        couponAdapter.setStoreId(extra);
        couponAdapter.setChannelCode(promotionInfos);
        couponAdapter.setRequestQueue(requestQueue);
        couponAdapter.setSelectable(true);
        // This is the same flag that picks the endpoints in loadData and submitSelection.
        couponAdapter.setAltRequest(isService);
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnRefreshListener(this);
        couponListView.setOnLoadMoreListener(this);
        // Load-more starts disabled; responseListener re-enables it and then turns it off again
        // when a reply is short.
        couponListView.disableLoadMore();
        Button confirmButton = (Button) findViewById(R.id.btnUse);
        // Made visible here; submitSelection runs from this button and from the back key.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
    }

    /**
     * Both branches return the adapter's chosen coupons and codes, not the server's list; only the
     * non-service branch also adds the red-pack values.
     */
    private void submitSelection() {
        progressDialog.show(this);
        // Service orders are checked by store id and coupon codes alone.
        if (isService) {
            Response.Listener listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String resultJson) {
                    progressDialog.dismiss();
                    if (FormatUtils.isBlank(resultJson)) {
                        ToastUtils.showToastById(ChooseCouponsActivity2.this, R.string.error_operating);
                        return;
                    } else {
                        CheckConpousJson checkResult = JsonParser.parseCheckCoupons(resultJson);
                        // A null parse result leaves the screen open with no message.
                        if (checkResult != null) {
                            if (checkResult.success) {
                                float amount = checkResult.coupon_total_amount;
                                ArrayList<Coupon> coupons = couponAdapter.getCoupons();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("coupon_total_amount", amount);
                                bundle.putSerializable("coupon_list", coupons);
                                bundle.putSerializable("coupon_code_list", couponAdapter.getCouponCodes());
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.showToast(ChooseCouponsActivity2.this, checkResult.msg);
                            }
                        }
                    }
                }
            };

            requestQueue.add(LifeOrderRequests.validateCoupon(listener, ZaishenghuoApplication.instance.getToken(),
                    extra, couponAdapter.getCouponCodes(), errorListener));
        } else {
            Response.Listener listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String resultJson) {
                    progressDialog.dismiss();
                    if (FormatUtils.isBlank(resultJson)) {
                        ToastUtils.showToastById(ChooseCouponsActivity2.this, R.string.error_operating);
                        return;
                    } else {
                        CheckConpousJson checkResult = JsonParser.parseCheckCoupons(resultJson);
                        if (checkResult != null) {
                            if (checkResult.success) {
                                float amount = checkResult.coupon_total_amount;
                                ArrayList<Coupon> coupons = couponAdapter.getCoupons();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("coupon_total_amount", amount);
                                bundle.putSerializable("coupon_list", coupons);
                                bundle.putSerializable("coupon_code_list", couponAdapter.getCouponCodes());
                                intent.putExtras(bundle);
                                intent.putExtra("env_red_pack_amount", checkResult.env_red_pack_amount);
                                intent.putExtra("env_red_pack_use_amount", checkResult.env_red_pack_use_amount);
                                intent.putExtra("env_red_pack_code", checkResult.env_red_pack_code);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.showToast(ChooseCouponsActivity2.this, checkResult.msg);
                            }
                        }
                    }
                }
            };

            // Non-service checks send an empty product code along with the env pack code.
            requestQueue.add(OrderApi.validatePartialCoupons(listener, ZaishenghuoApplication.instance.getToken(),
                    extra, couponAdapter.getCouponCodes(),
                    "", envPackCode, errorListener));
        }
    }

    /**
     * The non-service request passes a fixed status string; both replies go to responseListener.
     */
    @Override
    protected void loadData() {
        progressDialog.show(this);
        isService = getIntent().getBooleanExtra("is_service", false);
        if (isService) {
            requestQueue.add(LifeOrderRequests.getCoupons(responseListener, getToken(), code,
                    errorListener));
        } else {
            requestQueue.add(ApiRequests.getCouponsByStatus(responseListener, getToken(),
                    "1001", errorListener));
        }
    }

    /**
     * Emptying selectedCoupons means reloaded coupons are no longer re-marked from the caller's
     * list; only selected values already set by parsing remain.
     */
    @Override
    public void onRefresh() {
        couponAdapter.clearCoupons();
        if (selectedCoupons != null) {
            selectedCoupons.clear();
        }
        firstLoad = true;
        loadData();
    }

    /**
     * No further page is requested; this only ends the load-more state, so the list holds just the
     * latest reply.
     */
    @Override
    public void onLoadMore() {
        couponListView.loadMoreComplete();
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonStr) {
            progressDialog.dismiss();
            couponListView.refreshComplete();
            couponListView.loadMoreComplete();

            if (FormatUtils.isBlank(jsonStr)) {
                ToastUtils.showToastById(ChooseCouponsActivity2.this, R.string.error_operating);
            } else {
                Coupons result = JsonParser.parseCoupons(jsonStr);
                // Missing coupon data counts as a failed reply and leaves the current list as it
                // is.
                if (result.mCoupons == null) {
                    ToastUtils.showToastById(ChooseCouponsActivity2.this, R.string.error_operating);
                    return;
                }
                // Matches compare the loaded couponCode with the selected coupon_code. A match
                // sets selected to true, and a non-match never sets it false, so any coupon parsed
                // as selected stays selected.
                if (selectedCoupons != null) {
                    for (Coupon coupon : result.mCoupons) {
                        for (Coupon item : selectedCoupons) {
                            if (coupon.couponCode.equals(item.coupon_code)) {
                                coupon.selected = true;
                            }
                        }
                    }
                }
                // Because firstLoad stays true, each reply replaces the list and re-enables
                // load-more before the size check below.
                if (firstLoad) {
                    coupons.clear();
                    couponListView.enableLoadMore();
                }
                // A reply under 10 coupons is taken as the last page. Example: 7 coupons disable
                // load-more, while exactly 10 leave it enabled.
                if (result.mCoupons != null && (result.mCoupons.size() < 10 || result.mCoupons.isEmpty())) {
                    couponListView.disableLoadMore();
                }
                coupons.addAll(result.mCoupons);
                // Every selected coupon in this reply, whether marked from the earlier list or by
                // parsing, joins the adapter's chosen set, whose codes submitSelection sends.
                for (Coupon coupon : result.mCoupons) {
                    if (coupon.selected) {
                        couponAdapter.addCoupon(coupon);
                    }
                }
                couponAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initViews();
        loadData();
    }

    /**
     * Back submits the selection instead of leaving; other keys return true without calling super,
     * so they are consumed here.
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
