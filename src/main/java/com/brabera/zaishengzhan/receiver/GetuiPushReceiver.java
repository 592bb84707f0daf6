/*
 * Handles broadcasts from the Getui push SDK by branching on the integer "action" extra. For a
 * payload broadcast (10001) it turns the bytes into a string, opens a dialog activity when the
 * app's process is in the foreground, posts a notification, sets the "newMsgFlag2" preference and
 * asks the main tab activity to refresh its badge. For a client-ID broadcast (10002) it passes the
 * ID to the application object. Any other action is ignored.
 */
package com.brabera.zaishengzhan.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.DialogPushActivity;
import com.brabera.zaishengzhan.activity.ProxySkipActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.utils.DebugLog;

import java.util.List;

/**
 * Getui SDK push broadcast receiver.
 */
public class GetuiPushReceiver extends BroadcastReceiver {

	public GetuiPushReceiver() {
	}

	/**
	 * Splits on the literal "||" and returns the first part when there are two or three parts. For
	 * example, "hello||42" gives "hello". Any other count returns the whole payload, and null or
	 * empty input returns "".
	 */
	private String extractContent(String payload) {
		String content = payload;
		if (TextUtils.isEmpty(payload)) {
			content = "";
		} else {
			String[] strs = payload.split("\\|\\|");
			if (strs.length == 3) {// 待定义消息类型
				content = strs[0];
			} else if (strs.length == 2) {// 通知，显示消息
				content = strs[0];
			}
		}
		return content;
	}

	private void showNotification(Context context, String payload) {
		// The stack is rebuilt with TabMainActivity at the root and ProxySkipActivity on top, so
		// leaving the proxy screen lands on the main screen.
		Intent mainIntent = Intent.makeRestartActivityTask(new ComponentName(context, TabMainActivity.class));

		Intent proxyIntent = new Intent(context, ProxySkipActivity.class);
		proxyIntent.putExtra("data", payload);
		Intent[] intents = new Intent[] { mainIntent, proxyIntent };

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the
		// "data" extra always carries the newest payload.
		PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_CANCEL_CURRENT);
		// The notification is posted under the fixed id R.string.app_name, so each new push
		// replaces the previous notification instead of stacking.
		Notification notify = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(context.getString(R.string.push_title))
				.setContentIntent(pendingIntent)
				.setContentText(context.getString(R.string.push_show))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(extractContent(payload)))
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.string.app_name, notify);
	}

	/**
	 * On Lollipop and later it looks for a running process named like the package with
	 * IMPORTANCE_FOREGROUND. On earlier versions it compares the package of the top activity in
	 * the first running task.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : procInfos) {
				if (info.processName.equals(context.getPackageName())) {
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
			return false;
		} else {
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				return topActivity.getPackageName().equals(context.getPackageName());
			}
		}
		return false;
	}

	private void startDialogPush(Context context, String msg) {
		Intent i = new Intent(context, DialogPushActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("push_msg", msg);
		context.startActivity(i);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		DebugLog.logDebug("GetuiPushReceiver", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {
					// Decodes with the platform default charset.
					String data = new String(payload);

					// The dialog is shown only in the foreground, but the notification below is
					// posted in both cases.
					if (isAppInForeground(context)) {
						startDialogPush(context, data);
					}
					DebugLog.logDebug("GetuiPushReceiver", "Got Payload:" + data);
					showNotification(context, data);
					// 标记有新消息
					AppPreferences.getInstance(context).putBoolean("newMsgFlag2", true);
					// Any exception from reaching the main activity or updating its badge is
					// swallowed, so the preference flag set above still stands.
					try {
						TabMainActivity.getInstance().updateNewMsgBadge();
					} catch (Exception e) {
					}

				}
				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				DebugLog.logDebug("GetuiPushReceiver", "Got ClientID:" + cid);
				// Without an application instance, the CID is only logged and not saved.
				if (ZaishenghuoApplication.instance != null)
					ZaishenghuoApplication.instance.savePushCid(cid);
				break;
			default:
				break;
		}
	}

}
