/*
 * Offers two independent feedback forms, each with its own text box, live character counter and
 * empty-text prompt, kept updated by firstWatcher and secondWatcher. Either submit button sends
 * its text through ApiRequests.addComplaint. The two calls differ only in the text and the fourth
 * argument: "" for the first form and "1" for the second. Both share submitListener, which closes
 * the screen on success, or on a 401 error after logging out.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity {

	private EditText firstEdit, secondEdit;
	private TextView maxCount1Text, maxCount2Text, prompt1Text, prompt2Text;
	/**
	 * Trimmed length of each box, updated by its watcher and shown in the matching counter label.
	 */
	private int firstLength = 0;
	private int secondLength = 0;

	private void initViews() {
		firstEdit = (EditText) findViewById(R.id.etFeedback1);
		secondEdit = (EditText) findViewById(R.id.etFeedback2);
		maxCount1Text = (TextView) findViewById(R.id.tvMaxCount1);
		maxCount2Text = (TextView) findViewById(R.id.tvMaxCount2);

		// Both counters start at 0 before any typing.
		maxCount1Text.setText(firstLength + getString(R.string.max_edit));
		maxCount2Text.setText(secondLength + getString(R.string.max_edit));

		prompt1Text = (TextView) findViewById(R.id.tvPrompt1);
		prompt2Text = (TextView) findViewById(R.id.tvPrompt2);
		
		firstEdit.addTextChangedListener(firstWatcher);
		secondEdit.addTextChangedListener(secondWatcher);
	}

	public void onClickListener(View view) {
		// The analytics event fires on every click that reaches here, before the button is
		// identified, even when the input turns out to be blank.
		MobclickAgent.onEvent(this, "complain_time");
		switch (view.getId()) {
		case R.id.btnSubmit1:
			if (FormatUtils.isBlank(firstEdit.getText().toString())) {
				ToastUtils.showToast(this, getString(R.string.feedback_empyt));
			} else {
				// The progress dialog shown here is dismissed in submitListener when the reply
				// arrives.
				progressDialog.show(this);
				requestQueue.add(ApiRequests.addComplaint(submitListener,
						getToken(), firstEdit.getText().toString(), "",
						errorListener));
			}
			break;
		case R.id.btnSubmit2:
			if (FormatUtils.isBlank(secondEdit.getText().toString())) {
				ToastUtils.showToast(this, getString(R.string.feedback_empyt));
			} else {
				progressDialog.show(this);
				requestQueue.add(ApiRequests.addComplaint(submitListener,
						getToken(), secondEdit.getText().toString(), "1",
						errorListener));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_feedback, true);
		initViews();
	}

	/**
	 * Dismisses the progress dialog for every reply. Any parsed reply has its message shown once.
	 * A 401 error logs out, shows the message a second time and closes the screen. Other failures
	 * keep the form open so the user can retry.
	 */
	private Response.Listener<String> submitListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(FeedbackActivity.this,
						R.string.net_error);
			} else {
				BaseResultJson result = JsonParser.parseBaseResult(response);
				if (result != null) {
					ToastUtils.showToast(FeedbackActivity.this, result.msg);
					if (result.success) {
						finish();
					} else {
						if(result.errorCode == 401){
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(FeedbackActivity.this, result.msg);
							finish();
						}
					}
				}
			}
		}
	};

	private TextWatcher firstWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length is trimmed, so "  hi " counts as 2, and whitespace-only text counts as 0,
			// which brings the prompt back.
			firstLength = firstEdit.getText().toString().trim().length();
			maxCount1Text.setText(firstLength + getString(R.string.max_edit));
			if (firstLength == 0) {
				prompt1Text.setVisibility(View.VISIBLE);
			} else {
				prompt1Text.setVisibility(View.GONE);
			}
		}
	};
	private TextWatcher secondWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Works the same as firstWatcher, for the second box and its own counter and prompt.
			secondLength = secondEdit.getText().toString().trim().length();
			maxCount2Text.setText(secondLength + getString(R.string.max_edit));
			if (secondLength == 0) {
				prompt2Text.setVisibility(View.VISIBLE);
			} else {
				prompt2Text.setVisibility(View.GONE);
			}
		}
	};
	
}
