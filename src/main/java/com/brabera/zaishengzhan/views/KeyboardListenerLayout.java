/*
 * A LinearLayout that guesses soft keyboard visibility on each measure pass by comparing its
 * previous measured height with the height now offered, then reports the result to an optional
 * listener.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brabera.zaishengzhan.utils.DebugLog;

public class KeyboardListenerLayout extends LinearLayout {
	private static final String TAG = "KeyboardListenerLayout";
	private OnSoftKeyboardListener softKeyboardListener;

	public KeyboardListenerLayout(Context context) {
		super(context);
	}

	public KeyboardListenerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DebugLog.logDebug(TAG, "widthMeasureSpec = " + widthMeasureSpec);
		DebugLog.logDebug(TAG, "heightMeasureSpec = " + heightMeasureSpec);
		if (softKeyboardListener != null) {
			int realMeasuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			// it is a big change, keyboard is shown
			if (getMeasuredHeight() > realMeasuredHeight) {
				softKeyboardListener.onKeyboardShown();
			} else {
				softKeyboardListener.onKeyboardHidden();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.softKeyboardListener = listener;
	}

	public interface OnSoftKeyboardListener {
		public void onKeyboardShown();

		public void onKeyboardHidden();
	}

}
