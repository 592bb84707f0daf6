/*
 * Shows one recycling task: service time and status, the distributed-product order, the assigned
 * collector's card, a review fragment, and a postpone button whose label and state depend on the
 * task. loadData requests the task for the task_id extra, and periodListener stores the reply in
 * period. createContentView binds the views through onRefresh and renders them with
 * showPeriodInfo. The button leads through handlePostponeClick to away-mode or cancel-service
 * requests. On success, their listeners set needRefresh and reload the loading pager, so the next
 * reply is drawn straight into the existing views.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.RecoveryPeriod;
import com.brabera.zaishengzhan.fragment.ServiceReviewFragment;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomSettingItemView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecoveryPeriodActivity extends BaseActivityNew implements View.OnClickListener {
    private View rootView;
    /**
     * Set by the postpone and cancel listeners just before a reload; periodListener clears it and
     * re-renders, which tells a reload apart from the first load.
     */
    private boolean needRefresh;

    private TextView serviceTimeText;
    private TextView serviceStatusText;
    private TextView serviceTipText;
    private CustomSettingItemView distributionProductItem;
    private CustomSettingItemView recoveryWasteItem;
    private TextView reviewProductTitle;
    private ImageView zaishengxiaHeadImage;
    private Button postponeButton;
    private RelativeLayout zaishengxiaContainer;
    private TextView reviewNameText;
    private TextView serverFamilyText;
    private Button reviewButton;
    private ImageView nextImage;
    private View divider;
    private LinearLayout serviceStatusLayout;

    /**
     * Read from the task_id intent extra in loadData; sent with the period, cancel-check and
     * cancel requests.
     */
    private String taskId;

    /**
     * Latest period reply. showPeriodInfo, the button-state methods and the click handlers read it
     * without null checks, so a non-null reply must already be stored.
     */
    private RecoveryPeriod period;

    /**
     * On the first load it only stores the reply and leaves drawing to createContentView, which
     * reads period. After a postpone action (needRefresh) the views already exist, so it draws at
     * once. A null reply sets the pager to ERROR instead.
     */
    ApiResponseHandler<RecoveryPeriod> periodListener = new ApiResponseHandler<RecoveryPeriod>(this) {
        @Override
        public void onSuccess(RecoveryPeriod response) {
            if (response != null) {
                if (needRefresh) {
                    needRefresh = false;
                    period = response;
                    showPeriodInfo();
                } else {
                    period = response;
                }
                loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
            } else {
                loadingPager.setState(LoadingPager.LoadingState.ERROR);
            }
        }
    };

    /**
     * Callback for the cancelTask request sent after a successful cancel check. Success flags
     * needRefresh and reloads the pager so the new task state is shown; failure shows the server
     * message.
     */
    private Response.Listener<String> postponeListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryPeriodActivity.this, R.string.net_error);
            } else {
                CommonJson json = JsonParser.parseCommon(response);
                if (json != null) {
                    if (json.success) {
                        needRefresh = true;
                        loadingPager.reload();
                    } else {
                        ToastUtils.showToast(RecoveryPeriodActivity.this, json.msg);
                    }
                }
            }
        }
    };
    
    /**
     * Callback for setAfk in both directions, handled the same way as postponeListener.
     */
    private Response.Listener<String> cancelPostponeListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryPeriodActivity.this, R.string.net_error);
            } else {
                CommonJson json = JsonParser.parseCommon(response);
                if (json != null) {
                    if (json.success) {
                        needRefresh = true;
                        loadingPager.reload();
                    } else {
                        ToastUtils.showToast(RecoveryPeriodActivity.this, json.msg);
                    }
                }
            }
        }
    };
    
    /**
     * Second step of cancelling the service: checkCancelTask answers here, and only on success is
     * cancelTask sent, whose reply goes to postponeListener. A rejection waits 2500 ms, then
     * dismisses the progress dialog and shows the server message in an OK-only dialog.
     */
    private Response.Listener<String> cancelServiceListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryPeriodActivity.this, R.string.net_error);
                progressDialog.dismiss();
                
            } else {
               // final because the delayed Runnable reads json.msg.
               final CommonJson json = JsonParser.parseCommon(response);
                if (json != null) {
                    if (json.success) {
                        requestQueue.add(RecycleRequests.cancelTask(postponeListener, getToken(),taskId, errorListener));
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                CommonDialog dialog = CommonDialog.create(RecoveryPeriodActivity.this);
                                dialog.setTitleText(json.msg);
                                dialog.showOkOnly();
                                dialog.show();
                            }
                        }, 2500);
                    }
                }
            }
        }
    };

    /**
     * Binds every view field from rootView and makes this activity the click listener for the
     * collector container and the postpone button. It needs rootView inflated and must precede
     * showPeriodInfo, which writes into these fields.
     */
    private void onRefresh() {
        serviceTimeText = (TextView) rootView.findViewById(R.id.tvServiceTime);
        serviceStatusText = (TextView) rootView.findViewById(R.id.tvServiceStatus);
        serviceStatusLayout = (LinearLayout) rootView.findViewById(R.id.llServiceStatus);
        serviceTipText = (TextView) rootView.findViewById(R.id.tvServiceTip);
        recoveryWasteItem = (CustomSettingItemView) rootView.findViewById(R.id.csiRecoveryWaste);
        distributionProductItem = (CustomSettingItemView) rootView.findViewById(R.id.csiDistributionProduct);
        reviewProductTitle = (TextView) rootView.findViewById(R.id.tvZaiReviewProductTitle);
        postponeButton = (Button) rootView.findViewById(R.id.btnAfterSeven);
        zaishengxiaContainer = (RelativeLayout) rootView.findViewById(R.id.rlZaishengxiaContainer);
        divider = rootView.findViewById(R.id.line);
        zaishengxiaHeadImage = (ImageView) rootView.findViewById(R.id.ivZaishengxiaHead);
        reviewNameText = (TextView) rootView.findViewById(R.id.tvReviewNameDetail);
        serverFamilyText = (TextView) rootView.findViewById(R.id.tvServerFamilyDetail);
        reviewButton = (Button) rootView.findViewById(R.id.btnReview);
        nextImage = (ImageView) rootView.findViewById(R.id.ivNext);

        zaishengxiaContainer.setOnClickListener(this);
        postponeButton.setOnClickListener(this);
    }

    /**
     * Puts a ServiceReviewFragment with taskType "0" into flReviewContent; replace means a second
     * call swaps the fragment rather than stacking another one.
     */
    private void showReviewFragment() {
        final ServiceReviewFragment fragment = new ServiceReviewFragment();
        Bundle args = new Bundle();
        args.putString("taskType", "0");
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.flReviewContent, fragment, "review_fagment").commit();
    }

    /**
     * Draws period into the bound views; needs onRefresh to have run and period, its recycleInfo
     * and its tagInfo to be non-null.
     */
    private void showPeriodInfo() {
        serviceTimeText.setText(period.recycleInfo.text);
        // An empty status text hides the whole status row. A colour is applied only when one is
        // given; otherwise the text keeps its current colour.
        if (!TextUtils.isEmpty(period.recycleInfo.serviceStatusText)) {
            serviceStatusText.setText(period.recycleInfo.serviceStatusText);
            serviceStatusLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(period.recycleInfo.serviceStatusColor)) {
                serviceStatusText.setTextColor(FormatUtils.parseColorOrDefault(period.recycleInfo.serviceStatusColor));
            } 
        } else {
            serviceStatusLayout.setVisibility(View.GONE);
        }

        serviceTipText.setText(period.recycleInfo.displayMsg);
        if (!TextUtils.isEmpty(period.recycleInfo.orderSN)) {
            distributionProductItem.setDescription(period.recycleInfo.orderSN);
        }

        // Without an order number the item is greyed, says no product was distributed and jumps to
        // the main tabs with currentTab 1. With one, it shows the order prefix plus the number and
        // opens OrderDetailActivity for it.
        if (TextUtils.isEmpty(period.recycleInfo.orderSN)) {
            distributionProductItem.setLeftImage(R.drawable.icon_cycle_distribution_product_grey);
            distributionProductItem.setDescription(getString(R.string.recovery_no_product_distribution));
            distributionProductItem.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabMainActivity.getInstance().currentTab = 1;
                    TabMainActivity.getInstance().currentTitle = "";
                    Intent intent = new Intent(RecoveryPeriodActivity.this, TabMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            distributionProductItem.setLeftImage(R.drawable.icon_cycle_distribution_product);
            distributionProductItem.setDescription(getString(R.string.order_id_is) + period.recycleInfo.orderSN);
            distributionProductItem.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecoveryPeriodActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_number", period.recycleInfo.orderSN);
                    startActivity(intent);
                }
            });
        }

        updatePostponeButton();

        // The collector card appears only for a hero with a non-empty userId, which onClick relies
        // on when it reads that userId. Otherwise the title, divider and container are hidden.
        if (period.tagInfo.heroInfo != null && !TextUtils.isEmpty(period.tagInfo.heroInfo.userId)) {
            ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(period.tagInfo.heroInfo.photo, true),
                    zaishengxiaHeadImage,
                    ImageOptions.getInstance().zaishengxiaHeadOptions);
            reviewProductTitle.setText(getString(R.string.zaishengxia_head_title));
            reviewNameText.setText(period.tagInfo.heroInfo.name);
            // Concatenating an empty string hands setText a String whatever type serviceNum has.
            serverFamilyText.setText(period.tagInfo.heroInfo.serviceNum + "");
        } else {
            reviewProductTitle.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            zaishengxiaContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets the button's label and enabled state. Logged out gives disabled with the postpone-seven
     * text. Logged in with status "1" and serviceStatus 1 gives enabled with the cancel-service
     * text. Status "-1" with isAfk true and cancelPostpone false gives disabled with the
     * cancel-postpone text. Any status other than "1" or "-1" gives disabled with the
     * postpone-seven text.
     */
    private void updatePostponeButton() {
        if("-1".equals(period.status)){
            if(!period.recycleInfo.cancelPostpone){
                postponeButton.setEnabled(false);
                postponeButton.setText(getString(R.string.recovery_peroid_cacel_postpone));
            }
        }else{
            postponeButton.setEnabled(true);
        }
        
        if (isLoggedIn()) {
            updatePostponeState();
        } else {
            postponeButton.setEnabled(false);
            postponeButton.setText(getString(R.string.recovery_peroid_postpone_seven));
        }
    }
    
    /**
     * Every branch sets the enabled state, so this decides it for logged-in users. For status "1",
     * or "-1" without away mode, the button is enabled and labelled by serviceStatus: 0 offers the
     * seven-day postpone and 1 offers cancelling the service. Other serviceStatus values keep the
     * current label.
     */
    private void updatePostponeState(){
        
        if(("1".equals(period.status)||"-1".equals(period.status))){
            // status "-1" while away: the button only offers cancelling the postponement
            if("-1".equals(period.status)&&period.isAfk ){
                if(period.recycleInfo.cancelPostpone){
                    postponeButton.setEnabled(true);
                    postponeButton.setText(R.string.recovery_peroid_cacel_postpone);
                }else{
                    postponeButton.setEnabled(false);
                    postponeButton.setText(R.string.recovery_peroid_cacel_postpone);
                }
            }else{
                postponeButton.setEnabled(true);
                if(period.recycleInfo != null){
                    if(period.recycleInfo.serviceStatus == 0){
                        postponeButton.setText(getString(R.string.recovery_peroid_postpone_seven));
                    }else if(period.recycleInfo.serviceStatus == 1){
                        postponeButton.setText(getString(R.string.cancel_service));
                    }
                }
            }
        }else{
            postponeButton.setEnabled(false);
            postponeButton.setText(getString(R.string.recovery_peroid_postpone_seven));
        }
    }

    /**
     * Runs the postpone button's action. The application-wide canPostpone check comes first and
     * stops with a toast. The button is then disabled for 1000 ms so a fast second tap cannot open
     * a second dialog or send a second request.
     */
    private void handlePostponeClick() {
        if (!ZaishenghuoApplication.instance.canPostpone()) {
            ToastUtils.showToast(RecoveryPeriodActivity.this, getString(R.string.cant_postpone));
            return;
        }
        postponeButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                postponeButton.setEnabled(true);
            }
        }, 1000);

        // Logged-out users go to the login screen and no request is sent.
        if (!isLoggedIn()) {
            startActivity(new Intent(RecoveryPeriodActivity.this, LoginAcitivty.class));
        } else {
            // Uses the same status pairs as updatePostponeState, so the action matches the label.
            // serviceStatus 0 toggles away mode through a confirm dialog and 1 starts the two-step
            // cancel; other statuses do nothing.
            if("1".equals(period.status)||"-1".equals(period.status)){
                if(period.recycleInfo.serviceStatus == 0){
                    // Already in away mode on a postponed task: confirming sends setAfk false.
                    if("-1".equals(period.status)&&period.isAfk){
                        final CommonDialog dialog = CommonDialog.create(RecoveryPeriodActivity.this);
                        dialog.setTitleText(getString(R.string.travel_un_text2));
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_ok);
                        dialog.setButtonListeners(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                progressDialog.show(RecoveryPeriodActivity.this);
                                requestQueue.add(RecycleRequests.setAfk(cancelPostponeListener, getToken(), false, errorListener));
                            }
                        });
                        dialog.show();
                        
                    }else{
                        // Otherwise confirming sends setAfk true. Both dialogs use
                        // cancelPostponeListener, which reloads on success.
                        final CommonDialog dialog = CommonDialog.create(RecoveryPeriodActivity.this);
                        dialog.setTitleText(getString(R.string.travel_mode_text2));
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_ok);
                        dialog.setButtonListeners(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                progressDialog.show(RecoveryPeriodActivity.this);
                                requestQueue.add(RecycleRequests.setAfk(cancelPostponeListener, getToken(), true, errorListener));
                            }
                        });
                        dialog.show();
                    }
                }else if(period.recycleInfo.serviceStatus == 1){
                    // Only the check is sent here; cancelServiceListener sends the actual cancel
                    // if the check succeeds.
                    ToastUtils.showToast(RecoveryPeriodActivity.this, getString(R.string.is_cancel_service));
                    requestQueue.add(RecycleRequests.checkCancelTask(cancelServiceListener, getToken(), taskId, errorListener));
                }

            }
        }
    }

    /**
     * Reads task_id on every call and requests the task with the application's token;
     * periodListener receives the reply.
     */
    @Override
    protected void loadData() {
        initTitleBar();
        taskId = getIntent().getStringExtra("task_id");
        titleBar.setCenterTitle(getString(R.string.life_cycle_services));
        
        requestQueue.add(ApiRequestFactory.newRecycleSubPageRequest(periodListener,
                ZaishenghuoApplication.instance.getToken(), taskId, "1", "RecoveryPeriodActivity"));
    }

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_recovery_period, null);
        onRefresh();
        showReviewFragment();
        showPeriodInfo();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The container is visible only when heroInfo has a userId, so a click here finds
            // heroInfo set.
            case R.id.rlZaishengxiaContainer:
                Intent iAgent = new Intent(this, ZaiShengXiaMainActivity.class);
                iAgent.putExtra("zai_sheng_xia_id", period.tagInfo.heroInfo.userId);
                iAgent.putExtra("taskType", "0");
                startActivity(iAgent);
                break;

            case R.id.btnAfterSeven:
                handlePostponeClick();
                break;
        }

    }

}
