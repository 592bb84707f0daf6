/*
 * Edits either the user's nickname or password, chosen by the integer "is_edit" extra: 1 shows the
 * name form, -1 (no extra) closes the screen, and any other value shows the password form with a
 * forgotten-password button. A confirmed nickname goes back to the caller as a "name" result
 * extra, with no network call. A confirmed password change is queued on the shared request queue,
 * and updateListener handles the reply. Both paths set RESULT_OK before finishing so the caller
 * can react.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

public class EditUserInfoActivity extends BaseActivity {

	private EditText nameEdit, oldPasswordEdit, newPasswordEdit,
			newPasswordAgainEdit;
	private ImageButton cleanNameButton;
	private LinearLayout editNameLayout, editPasswordLayout;
	private Button forgetPasswordButton;
	/**
	 * Holds the "is_edit" extra read in initViews. onClickListener switches on it, and only the
	 * values 1 and 2 do anything on confirm.
	 */
	public int editType = -1;
	private String title;

	/**
	 * Must run after onCreate sets the content layout, because every findViewById here depends on
	 * it. The name prefill runs before the mode check, so the name field is filled even when its
	 * layout ends up hidden.
	 */
	private void initViews() {
		initTitleBar();
		editNameLayout = (LinearLayout) findViewById(R.id.llEditName);
		editPasswordLayout = (LinearLayout) findViewById(R.id.llEditPassword);
		title = getIntent().getStringExtra("title");
		titleBar.setCenterTitle(title);
		nameEdit = (EditText) findViewById(R.id.etName);
		cleanNameButton = (ImageButton) findViewById(R.id.iBtnCleanName);
		nameEdit.addTextChangedListener(new TextWatcher() {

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
				// The clear button is visible only while the field has text. For example, typing
				// "a" shows it, and deleting back to "" hides it again.
				if (s.toString().length() == 0) {
					cleanNameButton.setVisibility(View.GONE);
				} else {
					cleanNameButton.setVisibility(View.VISIBLE);
				}
			}
		});

		forgetPasswordButton = (Button) findViewById(R.id.btnForgetPwd);

		oldPasswordEdit = (EditText) findViewById(R.id.etOldPassword);
		newPasswordEdit = (EditText) findViewById(R.id.etNewPassword);
		newPasswordAgainEdit = (EditText) findViewById(R.id.etNewPasswordAgain);

		editType = getIntent().getIntExtra("is_edit", -1);
		String name = getIntent().getStringExtra("name");
		if (!FormatUtils.isBlank(name)) {
			nameEdit.setText(name);
		}

		// -1 is the default returned when the caller passed no "is_edit" extra.
		if (editType == -1) {
			finish();
		} else if (editType == 1) {
			editNameLayout.setVisibility(View.VISIBLE);
			editPasswordLayout.setVisibility(View.GONE);
			forgetPasswordButton.setVisibility(View.GONE);
		} else {
			editNameLayout.setVisibility(View.GONE);
			editPasswordLayout.setVisibility(View.VISIBLE);
			forgetPasswordButton.setVisibility(View.VISIBLE);
		}
	}

	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.btnConfirm:
			switch (editType) {
			case 1:
				// TODO 这里只是简单更改昵称 没有联网 请求到服务器
				if (FormatUtils.isBlank(nameEdit.getText().toString())) {
					ToastUtils.showToastById(this, R.string.input_name);
				} else {
					// The new nickname reaches the caller only through this result Intent's "name"
					// extra.
					Intent data = new Intent();
					data.putExtra("name", nameEdit.getText().toString());
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case 2:
				String oldPassword = oldPasswordEdit.getText().toString()
						.trim();
				String newPassword = newPasswordEdit.getText().toString()
						.trim();
				String newPasswordAgain = newPasswordAgainEdit.getText()
						.toString().trim();
				// Checks run in order and only the first failure is shown: blank fields, then any
				// trimmed field shorter than 6 characters, then a mismatch. For example, old
				// "abcdef" with new "123" and again "123" reports the length error, not the
				// mismatch.
				if (FormatUtils.isBlank(oldPassword)) {
					ToastUtils
							.showToastById(this, R.string.input_old_password);
				} else if (FormatUtils.isBlank(newPassword)) {
					ToastUtils
							.showToastById(this, R.string.input_new_password);
				} else if (FormatUtils.isBlank(newPasswordAgain)) {
					ToastUtils
							.showToastById(this, R.string.input_new_password_again);
				} else if (oldPassword.length() < 6 || newPassword.length() < 6
						|| newPasswordAgain.length() < 6) {
					ToastUtils.showToastById(this, R.string.password_length_error);
				} else if (!newPassword.equals(newPasswordAgain)) {
					ToastUtils.showToastById(this,
							R.string.passwords_not_match);
				} else {
					// The reply arrives in updateListener. errorListener is the failure handler
					// inherited from the base activity.
					requestQueue.add(ApiRequests.editPassword(updateListener, getToken(), oldPasswordEdit.getText().toString(),newPasswordEdit.getText().toString(), errorListener));
				}
				break;
			}
			break;
		case R.id.iBtnCleanName:
			nameEdit.setText("");
			break;
		case R.id.btnForgetPwd:
			// Opens registration with a boolean "is_edit" flag, leaving this screen open
			// underneath.
			Intent i = new Intent(this, RegistActivity.class);
			i.putExtra("is_edit", true);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_edit_user_info, false);
		initViews();
	}

	/**
	 * Dismisses the progress dialog for every reply, including a blank one, which shows a network
	 * error. On success the screen finishes with RESULT_OK. A 401 error code logs the user out,
	 * shows the message and closes the screen. Other failures only show the server message, and a
	 * null parse result does nothing.
	 */
	private Response.Listener<String> updateListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if(FormatUtils.isBlank(response)){
				ToastUtils.showToastById(EditUserInfoActivity.this, R.string.net_error);
				return;
			}
			BaseResultJson result = JsonParser.parseBaseResult(response);
			if (result != null) {
				if (result.success) {
					setResult(RESULT_OK);
					finish();
				} else {
					if(result.errorCode == 401){
						ZaishenghuoApplication.instance.logout();
						ToastUtils.showToast(EditUserInfoActivity.this, result.msg);
						finish();
					}else{
						ToastUtils.showToast(EditUserInfoActivity.this, result.msg);
					}
				}
			}
		}
	};
}
