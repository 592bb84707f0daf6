/*
 * Lists what can be reviewed for one task: an assigned worker section, the purchased products and
 * the service itself. createContentView builds the content once, binds the header widgets and
 * fills them from reviewList. loadData sends the task review request, and reviewListCallback
 * stores the result; it redraws only when the request came from pull-to-refresh or from a
 * returning review screen, and the isRefreshing and needReload flags carry that origin across the
 * asynchronous call. Both review entry points open ServicePublicationReviewActivity with request
 * code 3000, and a result code of 2000 triggers a reload.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.adapter.ReviewProductAdapter;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.data.json.ReviewProductItems;
import com.brabera.zaishengzhan.data.json.ServiceReviewList;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomSettingItemView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.RefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceReviewListActivity extends BaseActivityNew implements View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshScrollView.OnRefreshListener {

    /**
     * Pull-to-refresh container that wraps headerView; it is created in createContentView and
     * returned as the screen's content.
     */
    private RefreshScrollView refreshView;

    /**
     * Inflated activity_review_list layout; every widget below is looked up from it, not from the
     * activity window.
     */
    private View headerView;
    //再生侠container
    private ImageView zaishengxiaHeadIcon;
    private TextView zaishengxiaTitleText;
    private TextView reviewNameText;
    private TextView reviewNameDetailText;
    private RelativeLayout zaishengxiaContainer;

    //服务信息container
    private TextView serviceTitleText;
    private CustomSettingItemView recoveryWasteItem;
    private CustomSettingItemView recoveryServiceItem;
    private RelativeLayout serverFamilyLayout;
    private ImageView nextIcon;
    private Button newReviewButton;
    private ReviewProductAdapter productAdapter;

    private CustomListView4ScrollView productListView;
    private TextView productTitleText;
    /**
     * Optional "orderSn" extra. It is sent with the request, and when it is empty the product
     * adapter is built with true instead of false.
     */
    private String orderSn;

    private View dividerView;

    /**
     * Backing list handed to each new adapter; it is created once and then cleared and refilled in
     * place on every redraw.
     */
    private ArrayList<ReviewProductItems> productItems;
    private ServiceReviewList reviewList;
    private String taskId;
    /**
     * isRefreshing marks a pull-to-refresh request and needReload a request started by a returning
     * review screen; the callback clears whichever flag is set and redraws.
     */
    private boolean isRefreshing = false,needReload;

    /**
     * Needs headerView and refreshView to exist, so it runs inside createContentView right after
     * inflation. It wires the worker container, the worker button, the product list and the pull
     * listener to this activity.
     */
    private void bindViews() {
        zaishengxiaContainer = (RelativeLayout) headerView.findViewById(R.id.rlZaishengxiaContainer);
        productTitleText = (TextView) headerView.findViewById(R.id.tvReviewProductTitle);
        serverFamilyLayout = (RelativeLayout) headerView.findViewById(R.id.rlServerFamily);
        nextIcon = (ImageView) headerView.findViewById(R.id.ivNext);
        dividerView = headerView.findViewById(R.id.line);
        zaishengxiaTitleText = (TextView) headerView.findViewById(R.id.tvZaiReviewProductTitle);
        reviewNameText = (TextView) headerView.findViewById(R.id.tvReviewName);
        reviewNameDetailText = (TextView) headerView.findViewById(R.id.tvReviewNameDetail);
        productListView = (CustomListView4ScrollView) headerView.findViewById(R.id.clvReviewProduct);
        zaishengxiaHeadIcon = (ImageView) headerView.findViewById(R.id.ivZaishengxiaHead);
        newReviewButton = (Button) headerView.findViewById(R.id.btnReviewNew);
        serviceTitleText = (TextView) headerView.findViewById(R.id.tvReviewServiceTitle);
        recoveryWasteItem = (CustomSettingItemView) headerView.findViewById(R.id.csiRecoveryWaste);
        recoveryServiceItem = (CustomSettingItemView) headerView.findViewById(R.id.csiRecoveryService);
        newReviewButton.setOnClickListener(this);
        refreshView.reset();
        refreshView.setonRefreshListener(this);
        productListView.setOnItemClickListener(this);
        zaishengxiaContainer.setOnClickListener(this);
    }

    private void refreshReviewUi() {

        // The worker section is shown only when heroInfo has a non-empty heroId. Otherwise the
        // container, its title and the divider are hidden, so the worker button can only be
        // reached in this branch.
        if (reviewList.heroInfo != null
                && !TextUtils.isEmpty(reviewList.heroInfo.heroId)) {
            zaishengxiaTitleText.setText(getString(R.string.review_zaishengxia));
            ImageLoader.getInstance().displayImage(
                    ApiConfig.resolveImageUrl(reviewList.heroInfo.imageUrl, true),
                    zaishengxiaHeadIcon, ImageOptions.getInstance().zaishengxiaHeadOptions);
            reviewNameDetailText.setText(reviewList.heroInfo.name);

            // Statuses 0, 1 and 2 select review_order, review_supplement and view_services; any
            // other value leaves the button's previous text.
            if (reviewList.heroInfo.status == 0) {
                newReviewButton.setText(getString(R.string.review_order));
            } else if (reviewList.heroInfo.status == 1) {
                newReviewButton.setText(getString(R.string.review_supplement));
            } else if (reviewList.heroInfo.status == 2) {
                newReviewButton.setText(getString(R.string.view_services));
            }
            reviewNameText.setText(getString(R.string.review_service_zaishengxia_name));
            serverFamilyLayout.setVisibility(View.GONE);
            nextIcon.setVisibility(View.GONE);
            newReviewButton.setVisibility(View.VISIBLE);
            zaishengxiaTitleText.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            zaishengxiaContainer.setVisibility(View.VISIBLE);

        } else {
            zaishengxiaTitleText.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            zaishengxiaContainer.setVisibility(View.GONE);
        }

        if (productItems == null) {
            productItems = new ArrayList<ReviewProductItems>();
        }

        if (reviewList.shopItemInfo != null && reviewList.shopItemInfo.size() != 0) {
            // taskType is a string here, and Integer.valueOf throws NumberFormatException if it is
            // not numeric. Types 6 and up get the review_service_empty title, so "8" uses it and
            // "5" gets review_product.
            if (reviewList.taskInfo != null && Integer.valueOf(reviewList.taskInfo.taskType) >= 6) {
                productTitleText.setText(getString(R.string.review_service_empty));
            } else {
                productTitleText.setText(getString(R.string.review_product));
            }
            productTitleText.setVisibility(View.VISIBLE);
            productListView.setVisibility(View.VISIBLE);
            productItems.clear();
            productItems.addAll(reviewList.shopItemInfo);

            // A new adapter is built on every redraw; its third argument is true only when orderSn
            // is empty.
            if (TextUtils.isEmpty(orderSn)) {
                productAdapter = new ReviewProductAdapter(this, productItems,
                        true);

            } else {
                productAdapter = new ReviewProductAdapter(this, productItems,
                        false);

            }

            productListView.setAdapter(productAdapter);
        } else {
            productTitleText.setVisibility(View.GONE);
            productListView.setVisibility(View.GONE);
        }

        // If taskInfo or its taskId is missing, nothing in this block runs, so the service title
        // and row keep whatever visibility they already had.
        if (reviewList.taskInfo != null
                && !TextUtils.isEmpty(reviewList.taskInfo.taskId)) {
            if (reviewList.taskInfo.status == 0) {
                recoveryWasteItem.setRigthButtonText(getString(R.string.review_order));
            } else if (reviewList.taskInfo.status == 1) {
                recoveryWasteItem
                        .setRigthButtonText(getString(R.string.review_supplement));
            } else if (reviewList.taskInfo.status == 2) {
                recoveryWasteItem.setRigthButtonText(getString(R.string.view_services));
            }

            serviceTitleText.setVisibility(View.VISIBLE);
            recoveryWasteItem.setVisibility(View.VISIBLE);
            // Types "0" and "1" share one icon and label, "2" and "5" each have their own, "8" and
            // "9" hide the service row, and any other type takes its icon URL and text from the
            // server.
            if ("0".equals(reviewList.taskInfo.taskType)
                    || "1".equals(reviewList.taskInfo.taskType)) {
                recoveryWasteItem.setLeftImage(R.drawable.icon_cycle_waste_recycling);
                recoveryWasteItem.setItemName(getString(R.string.review_cycle_waste_recycling));
            } else if ("2".equals(reviewList.taskInfo.taskType)) {
                recoveryWasteItem.setLeftImage(R.drawable.icon_recovery_waste);
                recoveryWasteItem.setItemName(getString(R.string.review_call_waste_recycling));
            } else if ("5".equals(reviewList.taskInfo.taskType)) {
                recoveryWasteItem.setItemName(reviewList.taskInfo.text);
                recoveryWasteItem.setLeftImage(R.drawable.img_service_old_appliance_list);
            } else if ("8".equals(reviewList.taskInfo.taskType)
                    || "9".equals(reviewList.taskInfo.taskType)) {
                serviceTitleText.setVisibility(View.GONE);
                recoveryWasteItem.setVisibility(View.GONE);
            } else {
                recoveryWasteItem
                        .setLeftImage(reviewList.taskInfo.iconUrl);
                recoveryWasteItem.setItemName(reviewList.taskInfo.text);
            }
            // Applied after the type branch, so a false showServiceEvaluate hides the row even for
            // a type that showed it above.
            if (!reviewList.taskInfo.showServiceEvaluate) {
                serviceTitleText.setVisibility(View.GONE);
                recoveryWasteItem.setVisibility(View.GONE);
            }


            recoveryWasteItem
                    .setRigthButtonListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(
                                    ServiceReviewListActivity.this,
                                    ServicePublicationReviewActivity.class);
                            // The service row sends reviewType "3" and the worker button sends
                            // "2"; review_degree carries the matching status.
                            intent.putExtra("review_degree", reviewList.taskInfo.status);
                            intent.putExtra("task_id", reviewList.taskInfo.taskId);
                            intent.putExtra("reviewType", "3");
                            intent.putExtra("taskType", reviewList.taskInfo.taskType);
                            //完成后需要重新加载
                            startActivityForResult(intent, 3000);
                        }
                    });

        }

    }

    @Override
    protected void loadData() {

        // A refresh only shows the progress dialog. Otherwise the extras are read, a missing
        // task_id finishes the activity, and the title bar is set up. A reload after a review
        // result also takes this second branch, so it reads the extras and initialises the title
        // bar again.
        if (isRefreshing) {
            progressDialog.show(this);

        } else {
            Intent intent = getIntent();
            taskId = intent.getStringExtra("task_id");
            orderSn = intent.getStringExtra("orderSn");
            if (TextUtils.isEmpty(taskId)) {
                finish();
                return;
            }

            initTitleBar();
            titleBar.setCenterTitle(getString(R.string.review_order));
        }

        // The request is tagged with the class name so onDestroy can cancel it.
        requestQueue.add(ApiRequestFactory.newTaskReviewRequest(reviewListCallback, ZaishenghuoApplication.instance.getToken(), taskId, orderSn, "ServiceReviewListActivity"));
    }

    ApiResponseHandler<ServiceReviewList> reviewListCallback = new ApiResponseHandler<ServiceReviewList>(this) {

        @Override
        public void onFailure(int statusCode, String errorCode,
                              String errorDescription, Throwable th) {

            // A failed refresh clears the flag, dismisses the dialog, resets the pull view and
            // shows a toast. Any other failure goes to the base handler.
            if (isRefreshing) {
                isRefreshing = false;
                progressDialog.dismissDialog();
                refreshView.reset();
                ToastUtils.showToast(ServiceReviewListActivity.this,
                        getString(R.string.app_loading_failed));
            } else {
                super.onFailure(statusCode, errorCode, errorDescription, th);
            }
        }

        @Override
        public void onSuccess(ServiceReviewList result) {
            // On the first load neither flag is set, so this callback only stores the result and
            // sets the pager state without calling refreshReviewUi itself.
            progressDialog.dismissDialog();
            if (result != null) {
                reviewList = result;
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshView.reset();
                    refreshReviewUi();
                }
                // Checked separately from isRefreshing, so if both flags are set the views are
                // redrawn twice.
                if(needReload){
                    needReload = false;
                    refreshReviewUi();
                }
                loadingPager.setState(LoadingPager.LoadingState.SUCCEED);

            } else {
                // A null result shows the empty pager state and keeps any earlier reviewList.
                loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
            }
        }

    };

    @Override
    protected View createContentView() {
        // Builds the scroll container, adds the inflated header, binds the widgets and listeners,
        // then fills them from reviewList.
        refreshView = new RefreshScrollView(this);
        refreshView.setBackgroundResource(R.color.app_bg_color);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.activity_review_list, null);
        refreshView.addInnerView(headerView);
        bindViews();

        refreshReviewUi();

        return refreshView;
    }

    @Override
    public void onRefresh() {
        // The flag must be set before loadData so the call takes the refresh branch and the
        // callback redraws.
        isRefreshing = true;
        loadData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child screen returning 2000 triggers a reload,
        // whatever the request code.
        if (resultCode == 2000) {
            needReload = true;
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlZaishengxiaContainer:
                Intent intent = new Intent(ServiceReviewListActivity.this,
                        ZaiShengXiaMainActivity.class);
                // The container is clicked only when the hero section is shown, so heroInfo is
                // present; taskInfo may be missing.
                intent.putExtra("zai_sheng_xia_id", reviewList.heroInfo.heroId);
                if (reviewList.taskInfo != null) {
                    intent.putExtra("taskType", reviewList.taskInfo.taskType);
                }
                startActivity(intent);
                break;
            case R.id.btnReviewNew:
                intent = new Intent(ServiceReviewListActivity.this,
                        ServicePublicationReviewActivity.class);
                // heroInfo is read without a null check, and the button is only made visible in
                // the hero branch of refreshReviewUi. task_id is added only when taskInfo is
                // present.
                intent.putExtra("review_degree", reviewList.heroInfo.status);
                if (reviewList.taskInfo != null) {
                    intent.putExtra("task_id", reviewList.taskInfo.taskId);
                }
                intent.putExtra("reviewType", "2");
                //完成后需要重新加载
                startActivityForResult(intent, 3000);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this class name, so Volley does not deliver its
        // response after the screen is gone.
        requestQueue.cancelAll("ServiceReviewListActivity");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Position indexes shopItemInfo directly. The adapter's productItems holds the same
        // entries in the same order, because refreshReviewUi copies them from that list.
        ReviewProductItems pdItem = reviewList.shopItemInfo.get(position);
        Intent intent = new Intent(this, ProductDetailActivityNew.class);
        intent.putExtra("code", pdItem.sn);
        startActivity(intent);


    }

}
