/*
 * Shows one service order's review, or lets the user write one, for the order named by the "code"
 * intent extra. initViews binds the widgets and chooses a first layout from the "isAssess" extra,
 * then loadData fetches the review record. taskReviewListener passes that record to bindReview,
 * which redraws either the read-only review or the empty form. onClickListener sends the form text
 * and the star count through submitListener, and a successful submit reloads, so the same
 * bindReview path redraws the screen from fresh server data. Two TextWatchers keep each character
 * counter and empty-input prompt in step with its edit box.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.ServiceTaskReview;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ServiceReviewActivity extends BaseActivity {

    /**
     * Holds the last parsed fetch result and is replaced on every non-blank response. It is
     * assigned even when the parse returns null, but bindReview is only called for a non-null,
     * successful result.
     */
    private ServiceTaskReview taskReview;
    /**
     * Order code from the "code" extra, sent with both the fetch and the submit request. A blank
     * value makes initViews finish the activity before any view lookup.
     */
    private String serviceCode;

    private TextView userNameText, reviewContentText, reviewTimeText, totalVisitText, employeeNumText,
            employeeNameText, ratingHintText, contentText, reviewCountText, feedbackCountText;
    private EditText reviewEdit, feedbackEdit;

    private ImageView userIcon, vipIcon, serviceTextIcon, employeeIcon;
    private RatingBar bigRatingBar, smallRatingBar;
    private TextView reviewPromptText, feedbackPromptText;
    private LinearLayout hasReviewLayout, starText1Layout, starText2Layout;
    private RelativeLayout noReviewLayout;
    //是否评价过
    private boolean isAssess = false;

    //文本输入计数
    private int reviewLength = 0, feedbackLength = 0;

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. When the code
     * extra is blank it calls finish() and returns before any widget is bound.
     */
    private void initViews() {
        serviceCode = getIntent().getStringExtra("code");
        if (FormatUtils.isBlank(serviceCode)) {
            finish();
            return;
        }

        userIcon = (ImageView) findViewById(R.id.ivUserIcon);
        // Square avatar one twelfth of the screen width on each side; for example, a 1080 px wide
        // screen gives a 90 x 90 px icon.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth()/12, DeviceUtils.getScreenWidth()/12);
        userIcon.setLayoutParams(layoutParams);

        vipIcon = (ImageView) findViewById(R.id.ivVip);
        serviceTextIcon = (ImageView) findViewById(R.id.ivServiceText);

        userNameText = (TextView) findViewById(R.id.tvUserName);
        reviewContentText = (TextView) findViewById(R.id.tvReviewContext);
        reviewTimeText = (TextView) findViewById(R.id.tvReviewTime);

        employeeIcon = (ImageView) findViewById(R.id.ivEmployeesIcon);
        employeeNameText = (TextView) findViewById(R.id.tvEmployeesName);
        employeeNumText = (TextView) findViewById(R.id.tvEmployeesNum);

        totalVisitText = (TextView) findViewById(R.id.tvTotalVisit);

        smallRatingBar = (RatingBar) findViewById(R.id.rbarServiceSmall);
        bigRatingBar = (RatingBar) findViewById(R.id.rbarServiceBig);

        reviewEdit = (EditText) findViewById(R.id.etReviewText);
        reviewCountText = (TextView) findViewById(R.id.tvMaxCount);
        feedbackCountText = (TextView) findViewById(R.id.tvMaxCount2);
        feedbackEdit = (EditText) findViewById(R.id.etFeedback);

        reviewPromptText = (TextView) findViewById(R.id.tvPrompt);
        feedbackPromptText = (TextView) findViewById(R.id.tvPrompt2);

        contentText = (TextView) findViewById(R.id.tvContent);

        hasReviewLayout = (LinearLayout) findViewById(R.id.llHasReview);
        noReviewLayout = (RelativeLayout) findViewById(R.id.rlNoReview);

        reviewEdit.addTextChangedListener(reviewTextWatcher);
        feedbackEdit.addTextChangedListener(feedbackTextWatcher);
        ratingHintText = (TextView) findViewById(R.id.tvRatingBar);


        isAssess = getIntent().getBooleanExtra("isAssess", false);

        starText1Layout = (LinearLayout) findViewById(R.id.llStarText1);
        starText2Layout = (LinearLayout) findViewById(R.id.llStarText2);

        // Provisional layout shown until the fetch returns. A reviewed order gets the read-only
        // panel and an indicator-only rating bar, and an unreviewed one gets the input form with a
        // touchable bar. bindReview later applies the same two states from the server data.
        if(isAssess){
            starText1Layout.setVisibility(View.GONE);
            starText2Layout.setVisibility(View.VISIBLE);
            serviceTextIcon.setVisibility(View.GONE);
            hasReviewLayout.setVisibility(View.VISIBLE);
            noReviewLayout.setVisibility(View.GONE);
            ratingHintText.setText(getString(R.string.star_text2));
            bigRatingBar.setIsIndicator(true);
        }else{
            hasReviewLayout.setVisibility(View.GONE);
            noReviewLayout.setVisibility(View.VISIBLE);
            bigRatingBar.setIsIndicator(false);
            ratingHintText.setText(getString(R.string.star_text1));
            serviceTextIcon.setVisibility(View.VISIBLE);
            starText1Layout.setVisibility(View.VISIBLE);
            starText2Layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // Called from onCreate and again after a successful submit. Each call shows the progress
        // dialog, which taskReviewListener dismisses when the response arrives.
        super.loadData();
        progressDialog.show(this);
        requestQueue.add(LifeOrderRequests.getReviewInfo(taskReviewListener, getToken(), serviceCode, errorListener));
    }

    /**
     * Finishes the activity while no result is stored. Otherwise the server's is_review flag, not
     * the isAssess field, picks the panel, and the worker section after the if/else is filled in
     * both cases.
     */
    protected void bindReview() {
        if (taskReview == null) {
            finish();
            return;
        }

        if (taskReview.obj.is_review) {
            starText1Layout.setVisibility(View.GONE);
            starText2Layout.setVisibility(View.VISIBLE);
            serviceTextIcon.setVisibility(View.GONE);
            hasReviewLayout.setVisibility(View.VISIBLE);
            noReviewLayout.setVisibility(View.GONE);
            ratingHintText.setText(getString(R.string.star_text2));
            bigRatingBar.setIsIndicator(true);

            // A blank user_name shows only the phone number; otherwise name and phone are joined
            // by one space, so name A and phone P give "A P".
            userNameText.setText(FormatUtils.isBlank(taskReview.obj.user_name) ? taskReview.obj.user_phone : taskReview.obj.user_name + " " + taskReview.obj.user_phone);
            reviewContentText.setText(taskReview.obj.product_comment);
            contentText.setText(taskReview.obj.recycle_man_comment);
            reviewTimeText.setText(taskReview.obj.review_date);

            ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(taskReview.obj.user_photo, true), userIcon, ImageOptions.getInstance().userIconSmallOptions);
            bigRatingBar.setRating(taskReview.obj.star);
            ratingHintText.setText(getString(R.string.star_text2));
            // Level 0 gets icon_vip and every other level gets icon_vip2.
            if (taskReview.obj.user_level == 0) {
                vipIcon.setImageResource(R.drawable.icon_vip);
            } else {
                vipIcon.setImageResource(R.drawable.icon_vip2);
            }
        } else {
            hasReviewLayout.setVisibility(View.GONE);
            noReviewLayout.setVisibility(View.VISIBLE);

            bigRatingBar.setIsIndicator(false);
            ratingHintText.setText(getString(R.string.star_text1));
            serviceTextIcon.setVisibility(View.VISIBLE);
            starText1Layout.setVisibility(View.VISIBLE);
            starText2Layout.setVisibility(View.GONE);
            // The form starts at five stars, and the bar is touchable in this branch, so the user
            // can lower it.
            bigRatingBar.setRating(5);
        }

        employeeNameText.setText(taskReview.obj.recycle_man_name);
        employeeNumText.setText(taskReview.obj.job_num);

        smallRatingBar.setRating(taskReview.obj.recycle_man_star);
        // Visit count followed by the R.string.times suffix; for example, 12 is shown as 12 with
        // that text appended.
        totalVisitText.setText(taskReview.obj.recycle_times + getString(R.string.times));

        ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(taskReview.obj.recycle_man_photo, true), employeeIcon);
    }

    /**
     * Only the btnConfirm id is handled; any other view falls through to the empty default.
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // Both boxes must hold non-blank text. Otherwise a toast is shown and no request
                // is sent.
                if (FormatUtils.isBlank(feedbackEdit.getText().toString()) || FormatUtils.isBlank(reviewEdit.getText().toString())) {
                    ToastUtils.showToast(this, getString(R.string.review_empyt));
                    return;
                }

                progressDialog.show(this);
                // The float rating is passed through FormatUtils.roundToInt, so the request
                // carries a whole-number star count, together with the review text and the
                // feedback text.
                requestQueue.add(LifeOrderRequests.submitReview(submitListener, getToken(), serviceCode, reviewEdit.getText()
                        .toString(), FormatUtils.roundToInt(bigRatingBar.getRating()), feedbackEdit.getText().toString(),errorListener));
                break;

            default:

                break;
        }
    }

    /**
     * Fetch callback: a blank body shows the network error toast, and a parse that returns null is
     * ignored without a message. A successful result is bound to the views, and a failed one shows
     * the server message; error code 401 also logs the user out before the toast.
     */
    private Response.Listener<String> taskReviewListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String obj) {

            progressDialog.dismissDialog();

            if (FormatUtils.isBlank(obj)) {
                ToastUtils.showToastById(ServiceReviewActivity.this, R.string.net_error);
            } else {
                taskReview = JsonParser.parseAs(obj, ServiceTaskReview.class);
                if (taskReview != null) {
                    if (taskReview.success) {
                        bindReview();
                    } else {
                        if (taskReview.errorCode == 401) {
                            // 登录失效
                            ZaishenghuoApplication.instance.logout();
                            ToastUtils.showToast(ServiceReviewActivity.this, taskReview.msg);
                        } else {
                            ToastUtils.showToast(ServiceReviewActivity.this, taskReview.msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the submit result. The server message is shown whether or not the submit succeeded.
     * This listener dismisses the progress dialog first; after success, loadData shows it again
     * and the fetch listener dismisses it.
     */
    private Response.Listener<String> submitListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String obj) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(obj)) {
                ToastUtils.showToastById(ServiceReviewActivity.this, R.string.net_error);
            } else {
                BaseResultJson resultJson = JsonParser.parseBaseResult(obj);
                if (resultJson != null) {
                    ToastUtils.showToast(ServiceReviewActivity.this, resultJson.msg);
                    if (resultJson.success) {
                        // RESULT_OK tells the calling screen that a review was saved. The reload
                        // that follows redraws this screen through bindReview, which shows the
                        // read-only panel once the server reports is_review.
                        setResult(RESULT_OK);
                        isAssess = true;
                        loadData();
                    } else {
                        if (resultJson.errorCode == 401) {
                            // 登录失效
                            ZaishenghuoApplication.instance.logout();
                            ToastUtils.showToast(ServiceReviewActivity.this, resultJson.msg);
                        }
                    }
                }
            }
        }
    };


    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private TextWatcher reviewTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is measured after trim, so input made only of spaces counts as 0 and keeps
            // the prompt visible. For example, "  ab " gives 2, and the label shows 2 followed by
            // R.string.max_edit.
            reviewLength = reviewEdit.getText().toString().trim().length();
            reviewCountText.setText(reviewLength + getString(R.string.max_edit));
            if (reviewLength == 0) {
                reviewPromptText.setVisibility(View.VISIBLE);
            } else {
                reviewPromptText.setVisibility(View.GONE);
            }
        }
    };
    private TextWatcher feedbackTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same trimming and prompt rule as the review watcher, applied to the feedback box and
            // its own counter and prompt.
            feedbackLength = feedbackEdit.getText().toString().trim().length();
            feedbackCountText.setText(feedbackLength + getString(R.string.max_edit));
            if (feedbackLength == 0) {
                feedbackPromptText.setVisibility(View.VISIBLE);
            } else {
                feedbackPromptText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views, and initViews must set
        // serviceCode before loadData sends it.
        setContentView(R.layout.activity_service_review);
        initViews();
        loadData();
    }
}
