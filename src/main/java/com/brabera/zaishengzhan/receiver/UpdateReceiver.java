/*
 * Reacts to DownloadManager completion broadcasts. It acts only for the download whose ID was
 * stored under "update_id", and opens the finished file with the Android package MIME type.
 */
package com.brabera.zaishengzhan.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brabera.zaishengzhan.json.AppPreferences;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long taskId = AppPreferences.getInstance(context).getLong("update_id");

		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				&& taskId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {

			DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent downloadFileIntent = new Intent(Intent.ACTION_VIEW);
			// A null URI, returned when the download did not produce a file, means nothing is
			// launched.
			Uri downlaodFileUri = downloader.getUriForDownloadedFile(taskId);
			if (null != downlaodFileUri) {
				downloadFileIntent.setDataAndType(downlaodFileUri, "application/vnd.android.package-archive");
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than an activity.
				downloadFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(downloadFileIntent);
			}
		}
	}
}
