/*
 * Runs one action encoded in the "data" extra and then gets out of the way. parseIntentData splits
 * the extra into an action type and its data, stores both in fields, and dispatchAction hands them
 * to AppNavigator.handleNativeAction. For the listed types, when no user is logged in, it first
 * starts the login screen, and onActivityResult replays the stored action once login returns
 * RESULT_OK. A full-screen transparent button closes the activity on any tap.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;

/**
 * Transparent activity that dispatches the action passed in the "data" extra,
 * asking the user to log in first where the action needs it.
 */
public class ProxySkipActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept in fields rather than passed as arguments, so the action can be replayed in
	 * onActivityResult after login.
	 */
	private int actionType = -1;
	private String actionData = "";

	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		parseIntentData();
	}

	private void initLayout() {
		contentLayout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
		contentLayout.setBackgroundColor(Color.TRANSPARENT);
		Button mainLayer = new Button(this);// 主容器
		mainLayer.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Sized to the full screen so a tap anywhere reaches onClick and closes the activity.
		layerParams.width = DeviceUtils.getScreenWidth();
		layerParams.height = DeviceUtils.getScreenHeight();
		mainLayer.setLayoutParams(layerParams);
		contentLayout.addView(mainLayer);
		setContentView(contentLayout);
		mainLayer.setOnClickListener(this);
	}

	private void parseIntentData() {
		// {"data":"500005||1||tongzhi"}
		String params = getIntent().getStringExtra("data");
		DebugLog.logError("ProxySkipActivity", params == null ? "true" : params);
		if (TextUtils.isEmpty(params)) {
			finish();
		} else {
			// Splits on the literal "||"; the example above gives type 1 and data "tongzhi". A
			// non-numeric type makes parseInt throw NumberFormatException.
			String[] contents = params.split("\\|\\|");
			for (String string : contents) {
				DebugLog.logError("ProxySkipActivity", string);
			}

			if (contents.length == 3) {
				actionType = Integer.parseInt(contents[1]);
				actionData = contents[2];
				dispatchAction();
			} else if (contents.length == 2) {
				actionType = Integer.parseInt(contents[1]);
				actionData = contents[0];
				dispatchAction();
			} else if (contents.length < 2) {
				actionType = 31;
				actionData = params;
				dispatchAction();
			} else {
				finish();
			}
		}

	}

	private void dispatchAction() {
		switch (actionType) {
		// these actions need a logged-in user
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

			// Request code 1 ties the login result back to onActivityResult, which resumes this
			// same action.
			if (!isLoggedIn()) {
				Intent intent = new Intent(this, LoginAcitivty.class);
				startActivityForResult(intent, 1);
				return;
			}

			progressDialog.show(this);

			// If the navigator reports it could not handle the action, the activity closes;
			// otherwise it stays open.
			if (!AppNavigator.handleNativeAction(this, actionType, actionData, requestQueue)) {
				finish();
			}
			break;
		// Other types, including 31, need no login and close right after dispatch, whatever the
		// navigator returns.
		default:
			progressDialog.show(this);
			AppNavigator.handleNativeAction(this, actionType, actionData, requestQueue);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			progressDialog.show(this);
			if (!AppNavigator.handleNativeAction(this, actionType, actionData, requestQueue)) {
				finish();
			}
		}

	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
