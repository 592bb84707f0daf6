/*
 * Closes the dialog held by a DialogThread when the back key is first pressed, ignoring repeats
 * from a held key.
 */
package com.umeng.socialize.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.umeng.socialize.utils.SocializeUtils;

/**
 * 
 * 监听返回按键，关闭进度对话框。
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final QueuedWork.DialogThread dialogThread;

	DialogKeyListener(QueuedWork.DialogThread dialogThread) {
		this.dialogThread = dialogThread;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SocializeUtils.safeCloseDialog(this.dialogThread.dialog);
		}
		// Returning false leaves the event unconsumed, so the dialog's own back handling still
		// runs.
		return false;
	}
}
