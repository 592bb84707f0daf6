/*
 * Shows an incoming push as a dialog and acts on it when OK is pressed. The "push_msg" extra is
 * split by parsePushMessage into text, type and data, and updateViews displays them. OK runs
 * handlePushAction. The listed types need a login first and resume in onActivityResult, while
 * other types are handed to AppNavigator and the dialog closes. onNewIntent parses again so a
 * newer push replaces what an open dialog shows.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;

public class DialogPushActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, messageView;
	private Button okButton, cancelButton, fullScreenOkButton;
	private LinearLayout container;
	private View buttonBar;
	/**
	 * The type stays -1 and the strings stay empty until a message is parsed.
	 */
	private int pushType = -1;
	private String pushData = "", pushText = "";
	private String pushMessage;

	private void initViews() {
		pushMessage = getIntent().getStringExtra("push_msg");

		getWindow().getAttributes().gravity = Gravity.CENTER;

		getWindow().getAttributes().width = DeviceUtils.getScreenWidth()
				- (DeviceUtils.getScreenWidth() / 7);

		container = (LinearLayout) findViewById(R.id.llContainer);

		titleView = (TextView) findViewById(R.id.tvDialogTitle);

		messageView = (TextView) findViewById(R.id.tvDescription1);

		buttonBar = findViewById(R.id.llBtnOkAndCancel);
		fullScreenOkButton = (Button) findViewById(R.id.btnOkFullScreen);

		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnOK);

		setDialogButtons(getString(R.string.dlg_cancel),
				getString(R.string.push_dilog_right_text));

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}

	/**
	 * 解析push消息
	 */
	private void parsePushMessage() {
		DebugLog.logError("DialogPushActivity", null == pushMessage ? "true" : pushMessage);

		if (TextUtils.isEmpty(pushMessage)) {
			finish();
		} else {

			// 按照 "push_text||type||push_data"格式拆分
			String[] messages = pushMessage.split("\\|\\|");

			for (String string : messages) {
				DebugLog.logError("DialogPushActivity", string);
			}

			// Three parts are text, type and data. For example, "Hi||5||abc" gives text Hi, type 5
			// and data abc. With two parts, the first part is both text and data. With one part,
			// the type is 31 and the whole message is both text and data. More than three parts
			// changes nothing. A type part that is not numeric makes parseInt throw
			// NumberFormatException.
			if (messages.length == 3) {
				pushType = Integer.parseInt(messages[1]);
				pushData = messages[2];
				pushText = messages[0];
			} else if (messages.length == 2) {
				pushType = Integer.parseInt(messages[1]);
				pushData = messages[0];
				pushText = messages[0];
			} else if (messages.length < 2) {
				pushType = 31;
				pushData = pushMessage;
				pushText = pushData;
			}
		}
	}

	private void updateViews() {
		titleView.setText(getString(R.string.push_dialog_title));

		messageView.setText(pushText);
	}

	private void handlePushAction() {
		switch (pushType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			// 这些类型需要先登录
			if (isLoggedIn()) {
				progressDialog.show(this);
				if (!AppNavigator.handleNativeAction(DialogPushActivity.this, pushType, pushData,
						requestQueue)) {
					finish();
				}
			} else {
				Intent intent = new Intent(DialogPushActivity.this, LoginAcitivty.class);
				startActivityForResult(intent, 1);
			}
			break;

		default:
			progressDialog.show(this);
			// The navigator's result is ignored, and the dialog always closes.
			AppNavigator.handleNativeAction(this, pushType, pushData, requestQueue);
			finish();
			break;
		}
	}

	public void setDialogButtons(String cancelText, String okText) {
		cancelButton.setText(cancelText);
		if (okText != null) {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText(okText);
		} else {
			okButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful login resumes the pending action, using the type and data parsed
		// earlier.
		if (resultCode == RESULT_OK && requestCode == 1) {
			progressDialog.show(this);
			if (!AppNavigator.handleNativeAction(DialogPushActivity.this, pushType, pushData,
					requestQueue)) {
				finish();
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOK:
			handlePushAction();
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		initViews();
		parsePushMessage();
		updateViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pushMessage = intent.getStringExtra("push_msg");
		parsePushMessage();
		updateViews();
	}
}
