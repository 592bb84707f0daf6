/*
 * Lets the user write a review for the item given by the "code" extra and submit it. textWatcher
 * keeps a count label of the trimmed length and shows a prompt when that length is 0. Submit
 * rejects blank text, and otherwise sends the comment with the user token. responseListener shows
 * the server message, and on success it returns RESULT_OK and closes.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

/**
 * 商品评论页面
 *
 */
public class EditReviewActivity extends BaseActivity {
	private EditText reviewInput;
	private TextView maxCountView, promptView;
	private Button submitButton;
	/**
	 * Length of the trimmed text, starting at 0 to match the empty input.
	 */
	private int currentLength = 0;
	private String reviewCode;

	private void initViews() {
		initTitleBar();
		reviewCode = getIntent().getStringExtra("code");
		reviewInput = (EditText) findViewById(R.id.etReviewText);
		maxCountView = (TextView) findViewById(R.id.tvMaxCount);
		promptView = (TextView) findViewById(R.id.tvPrompt);
		submitButton = (Button) findViewById(R.id.btnSubmit);

		reviewInput.addTextChangedListener(textWatcher);
		// The label is the count followed by the max_edit string.
		maxCountView.setText(currentLength + getString(R.string.max_edit));
		submitButton.setOnClickListener(clickListener);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts the trimmed text, so input that is only spaces shows 0 and brings back the
			// prompt.
			currentLength = reviewInput.getText().toString().trim().length();
			maxCountView.setText(currentLength + getString(R.string.max_edit));
			if (currentLength == 0) {
				promptView.setVisibility(View.VISIBLE);
			} else {
				promptView.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSubmit:
				// Blank text is rejected with a toast. Otherwise the text is sent as typed,
				// untrimmed.
				if (FormatUtils.isBlank(reviewInput.getText().toString())) {
					ToastUtils.showToast(EditReviewActivity.this,
							getString(R.string.empty_review));
				} else {
					progressDialog.show(EditReviewActivity.this);
					requestQueue.add(ApiRequestFactory.newProductCommentRequest(
							responseListener, ZaishenghuoApplication.instance.getToken(), reviewCode,
							reviewInput.getText().toString(), errorListener));
				}
				break;
			}
		}
	};

	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			// A blank response shows a network error. A failed result shows the server message and
			// keeps the page open so the user can submit again.
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(EditReviewActivity.this, R.string.net_error);
			} else {
				BaseResultJson resultJson = JsonParser.parseBaseResult(response);
				if (resultJson != null) {
					ToastUtils.showToast(EditReviewActivity.this, resultJson.msg);
					if (resultJson.success) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_edit_review, false);
		initViews();
	}
}
