/*
 * Shows the review of one recycling task, identified by the "code" extra, and lets the user rate
 * it and leave feedback when it has not been reviewed yet. onCreate builds the views and then
 * calls loadData. The load reply is stored in reviewData, and fillReviewInfo draws the employee
 * details and scores. The "isAssess" extra chooses between a read-only view, where the big rating
 * bar is an indicator and the saved text is shown, and an editable one. Submitting sends the big
 * bar's rating, rounded by FormatUtils.roundToInt, with the feedback text. On success,
 * submitListener switches the labels to the reviewed state.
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
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.ServiceReview;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EvaluationServicesActivity extends BaseActivity {

	private TextView employeeNameText, employeeNumText, totalVisitText, ratingText, maxCountText, promptText, contentText;
	private EditText feedbackEdit;
	private ImageView employeeIcon, serviceTextIcon;
	private RatingBar smallRatingBar, bigRatingBar;

	private LinearLayout starTextLayout1, starTextLayout2;

	/**
	 * Key of the review, read from the "code" extra and sent with both the load request and the
	 * submit request.
	 */
	private String reviewCode;
	/**
	 * Starts from the "isAssess" extra and becomes true after a successful submit. fillReviewInfo
	 * shows the saved content only when it is true.
	 */
	private boolean isAssessed = false;
	/**
	 * Trimmed length of the feedback text, shown in the counter label.
	 */
	private int feedbackLength = 0;

	/**
	 * Last parsed load reply. fillReviewInfo reads its reviewInfo, so it is called only after a
	 * successful parse.
	 */
	private ServiceReview reviewData;

	private void initViews() {
		initTitleBar();
		employeeIcon = (ImageView) findViewById(R.id.ivEmployeesIcon);
		// The photo is a quarter of the screen wide and screen width / 2.8 tall, truncated to an
		// int. For example, a 1080-pixel-wide screen gives 270 by 385.
		employeeIcon.setLayoutParams(new RelativeLayout.LayoutParams((DeviceUtils.getScreenWidth() / 4), (int) (DeviceUtils.getScreenWidth() / 2.8)));
		employeeIcon.setPadding(1, 1, 1, 1);
		serviceTextIcon = (ImageView) findViewById(R.id.ivServiceText);
		smallRatingBar = (RatingBar) findViewById(R.id.rbarServiceSmall);
		bigRatingBar = (RatingBar) findViewById(R.id.rbarServiceBig);
		bigRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			}
		});
		employeeNameText = (TextView) findViewById(R.id.tvEmployeesName);
		employeeNumText = (TextView) findViewById(R.id.tvEmployeesNum);
		totalVisitText = (TextView) findViewById(R.id.tvTotalVisit);
		ratingText = (TextView) findViewById(R.id.tvRatingBar);
		maxCountText = (TextView) findViewById(R.id.tvMaxCount);
		promptText = (TextView) findViewById(R.id.tvPrompt);
		contentText = (TextView) findViewById(R.id.tvContent);
		starTextLayout1 = (LinearLayout) findViewById(R.id.llStarText1);
		starTextLayout2 = (LinearLayout) findViewById(R.id.llStarText2);
		feedbackEdit = (EditText) findViewById(R.id.etFeedback);
		feedbackEdit.addTextChangedListener(feedbackWatcher);
		reviewCode = getIntent().getStringExtra("code");
		isAssessed = getIntent().getBooleanExtra("isAssess", false);
		// Before any typing the counter reads 0 followed by the max_edit text.
		maxCountText.setText(feedbackLength + getString(R.string.max_edit));
		// Read-only mode: the big bar only displays the score, and the second set of star labels
		// replaces the first.
		if (isAssessed) {
			starTextLayout1.setVisibility(View.GONE);
			starTextLayout2.setVisibility(View.VISIBLE);
			serviceTextIcon.setVisibility(View.GONE);
			ratingText.setText(getString(R.string.star_text2));
			bigRatingBar.setIsIndicator(true);
		} else {
			bigRatingBar.setIsIndicator(false);
			ratingText.setText(getString(R.string.star_text1));
			serviceTextIcon.setVisibility(View.VISIBLE);
			starTextLayout1.setVisibility(View.VISIBLE);
			starTextLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the employee name, login name, visit count and photo, then both rating bars. The small
	 * bar gets recycleManScore and the big bar the review's own score.
	 */
	private void fillReviewInfo() {
		// 显示员工信息、头像与星评
		employeeNameText.setText(reviewData.reviewInfo.name);
		employeeNumText.setText(reviewData.reviewInfo.loginname);
		smallRatingBar.setRating(reviewData.reviewInfo.recycleManScore);
		totalVisitText.setText(reviewData.reviewInfo.recycleTimes + getString(R.string.times));
		ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(reviewData.reviewInfo.photo, true), employeeIcon,
				ImageOptions.getInstance().photoOptions);
		bigRatingBar.setRating(reviewData.reviewInfo.score);
		if (isAssessed) {
			contentText.setText(reviewData.reviewInfo.content);
		}
	}

	private TextWatcher feedbackWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts trimmed text, so whitespace-only input reads 0 and keeps the prompt visible.
			// For example, "  ok " gives 2.
			feedbackLength = feedbackEdit.getText().toString().trim().length();
			maxCountText.setText(feedbackLength + getString(R.string.max_edit));
			if (feedbackLength == 0) {
				promptText.setVisibility(View.VISIBLE);
			} else {
				promptText.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Dismisses the progress dialog opened in loadData. A blank reply shows a network error. A
	 * failed reply with error code 401 logs the user out before its message is shown, and a null
	 * parse result is ignored.
	 */
	private Response.Listener<String> reviewListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(EvaluationServicesActivity.this, R.string.net_error);
			} else {
				reviewData = JsonParser.parseServiceReview(response);
				if (reviewData != null) {
					if (reviewData.success) {
						fillReviewInfo();
					} else {
						if(reviewData.errorCode == 401){
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(EvaluationServicesActivity.this,
									reviewData.msg);
						}else{
							ToastUtils.showToast(EvaluationServicesActivity.this,
									reviewData.msg);
						}
					}
				}
			}
		}
	};

	private Response.Listener<String> submitListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(EvaluationServicesActivity.this, R.string.net_error);
			} else {
				BaseResultJson result = JsonParser.parseBaseResult(response);
				if (result != null) {
					// The server message is shown whether or not the submit succeeded.
					ToastUtils.showToast(EvaluationServicesActivity.this, result.msg);
					if (result.success) {
						setResult(RESULT_OK);
						// Switches the labels to the reviewed state and shows the text just
						// submitted as the saved content.
						isAssessed = true;
						starTextLayout1.setVisibility(View.GONE);
						starTextLayout2.setVisibility(View.VISIBLE);
						serviceTextIcon.setVisibility(View.GONE);
						ratingText.setText(getString(R.string.star_text2));
						contentText.setText(feedbackEdit.getText().toString());
					} else {
						if(result.errorCode == 401){
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(EvaluationServicesActivity.this, result.msg);
						}
					}
				}
			}
		}
	};

	@Override
	protected void loadData() {
		super.loadData();
		// The progress dialog is dismissed by reviewListener once a reply arrives.
		progressDialog.show(this);
		requestQueue.add(RecycleRequests.getTaskReview(reviewListener, getToken(), reviewCode, errorListener));
	}
	
	public void onClickListener(View view) {
		switch (view.getId()) {
			case R.id.btnConfirm:
				if (FormatUtils.isBlank(feedbackEdit.getText().toString())) {
					ToastUtils.showToast(this, getString(R.string.feedback_empyt));
				} else {
					progressDialog.show(this);
					// The blank check is done on the raw text, and the same untrimmed text is what
					// gets sent.
					requestQueue.add(RecycleRequests.editTaskReview(submitListener, getToken(), reviewCode,FormatUtils.roundToInt(bigRatingBar.getRating()), feedbackEdit.getText().toString(), errorListener));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_evaluation_services, false);
		// initViews must run before loadData, so that reviewCode is set for the request and the
		// views exist when the reply arrives.
		initViews();
		loadData();
	}
}
