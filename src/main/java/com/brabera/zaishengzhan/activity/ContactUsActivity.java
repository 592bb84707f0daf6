/*
 * Shows the company contact details with underlined phone and website links, and keeps a hidden
 * keypad that switches the server environment. Title bar taps go to countTitleTaps, and enough
 * taps inside the time window post message 10001 so the handler shows the keypad. Each keypad
 * press appends a digit to inputBuffer and calls checkInputCode. That method first passes
 * checkInputTimeout, then compares the buffer with three stored digit sequences and sets the
 * matching ApiConfig mode before closing. Tap counting and code entry share lastInputTime and
 * currentTime, so the keypad timer starts fresh from the reset made when the keypad appears.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.ToastUtils;

/**
 * 联系我们页面
 *
 */
public class ContactUsActivity extends BaseActivity {
	/**
	 * Stays hidden until the handler gets message 10001.
	 */
	private LinearLayout passwordLayout;

	/**
	 * Digits pressed so far. Matching uses contains, so stray digits typed before a full sequence
	 * still match.
	 */
	private StringBuffer inputBuffer;
	/**
	 * remainingTaps counts down from 20, one per title tap. timeoutMillis is the tap window in
	 * milliseconds, and it is doubled for keypad entry.
	 */
	private int remainingTaps = 20, timeoutMillis = 5000;
	/**
	 * A lastInputTime of 0 means no timing window is open. The next tap or keypad press starts
	 * one.
	 */
	private long lastInputTime, currentTime;
	private String onlineCode = "412144313214",
			code101 = "124342411333", code182 = "211414132341";

	/**
	 * Created on the activity's thread and fed only by the click paths here. Message 10001 reveals
	 * the keypad and 10002 shows the input timeout toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10001:
				passwordLayout.setVisibility(View.VISIBLE);
				break;
			case 10002:
				ToastUtils.showToastById(ContactUsActivity.this, R.string.input_time_out);

				break;
			}
		}
	};

	private void setupViews() {
		inputBuffer = new StringBuffer();
		passwordLayout = (LinearLayout) findViewById(R.id.btnPasswordLayout);

		TextView phone = (TextView) findViewById(R.id.tvCompanyPhone);
		phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		TextView email = (TextView) findViewById(R.id.tvCompanyMail);
		email.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		TextView companyUrl = (TextView) findViewById(R.id.tvCompanyUrl);
		companyUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		findViewById(R.id.tvCompanyPhone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:4001234567"));
						startActivity(intent);

					}
				});

		findViewById(R.id.tvCompanyUrl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactUsActivity.this, WebViewActivity.class);
				// WebViewActivity takes the page address under the "code" extra.
				intent.putExtra("code", getString(R.string.company_url_is));
				startActivity(intent);

			}
		});

	}

	// 输入暗码切换服务器环境
	private void checkInputCode() {
		// Digits are compared only while the entry window is open. On a match the buffer is
		// cleared and the activity closes. With no match the buffer keeps growing until a later
		// press matches or the window expires.
		if (checkInputTimeout()) {
			DebugLog.logDebug("ContactUsActivity", "input = " + inputBuffer.toString());
			if (inputBuffer.toString().contains(onlineCode)) {
				ApiConfig.setOnlineMode();
				ToastUtils.showToast(this, getString(R.string.ip_is_online));

				inputBuffer.delete(0, inputBuffer.length());
				finish();
			} else if (inputBuffer.toString().contains(code101)) {
				ApiConfig.set101Mode();
				ToastUtils.showToast(this, getString(R.string.ip_is_101));

				inputBuffer.delete(0, inputBuffer.length());
				finish();
			} else if (inputBuffer.toString().contains(code182)) {
				ToastUtils.showToast(this, getString(R.string.ip_is_182));
				ApiConfig.set182Mode();
				inputBuffer.delete(0, inputBuffer.length());

				finish();
			}
		}
	}

	/**
	 * The first press opens the window and returns true. lastInputTime is not moved on later
	 * presses, so a whole code must be entered within 2 × 5000 = 10000 ms of the first press. For
	 * example, with the first press at t=0, a press at t=10001 posts the timeout toast, closes the
	 * window, clears the buffer and returns false.
	 */
	private boolean checkInputTimeout() {
		currentTime = System.currentTimeMillis();
		if (lastInputTime == 0) {
			lastInputTime = System.currentTimeMillis();
			return true;
		} else {
			if (currentTime - lastInputTime > timeoutMillis * 2) {
				handler.sendEmptyMessage(10002);
				lastInputTime = 0;
				inputBuffer.delete(0, inputBuffer.length());
				return false;
			} else {
				return true;
			}
		}
	}

	// 短时间内连续点击标题栏足够次数后显示暗码输入区
	private void countTitleTaps() {
		// The window is measured from the first tap, so all 20 taps must fall within 5000 ms of
		// it. A tap later than that resets the count to 20 and does not itself count, and the next
		// tap opens a new window. With 20 quick taps the count reaches 0 on the 20th tap and the
		// keypad is shown.
		remainingTaps--;
		currentTime = System.currentTimeMillis();
		if (lastInputTime == 0) {
			lastInputTime = System.currentTimeMillis();
		} else {
			DebugLog.logDebug("ContactUsActivity", "currentTime - lastTime = "
					+ (currentTime - lastInputTime));
			if (currentTime - lastInputTime > timeoutMillis) {
				remainingTaps = 20;
				lastInputTime = 0;
				return;
			} else {
				if (remainingTaps <= 0) {
					lastInputTime = 0;
					handler.sendEmptyMessage(10001);
				}
			}
		}
	}

	/**
	 * Dispatches by view id. Title taps are counted only while the keypad is hidden, and the four
	 * keypad buttons append the digits 1 to 4.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.titlebar:
			if (passwordLayout.getVisibility() != View.VISIBLE) {
				countTitleTaps();
			}
			break;
		case R.id.btnOne: {
			inputBuffer.append("1");
			checkInputCode();
			break;
		}
		case R.id.btnTwo: {
			inputBuffer.append("2");
			checkInputCode();
			break;
		}
		case R.id.btnThree: {
			inputBuffer.append("3");
			checkInputCode();
			break;
		}
		case R.id.btnFour: {
			inputBuffer.append("4");
			checkInputCode();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_contact_us, true);
		// Must run after the content layout is set, because it looks up views by id.
		setupViews();
	}
}
