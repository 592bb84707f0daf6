/*
 * Runs work on a background thread or on the Android main thread. runInBack starts a new
 * HandlerThread for each call, while runInMain posts to one shared main-looper Handler.
 * UMAsyncTask.execute chains them: onPreExecute on main, doInBackground in the background, then
 * onPostExecute on main.
 */
package com.umeng.socialize.common;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class QueuedWork {
	//这个handler可以通用。
	private static Handler uiHandler = new Handler(Looper.getMainLooper());

	public static void runInBack(Runnable runnable) {
		HandlerThread thread = new HandlerThread("umengsocial",Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		handler.post(runnable);
		// Queued behind the task, this quits the looper so the thread ends once the runnable
		// returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		});
	}

	public static void runInMain(Runnable runnable) {
		uiHandler.post(runnable);
	}

	public static abstract class UMAsyncTask<Result> {

		protected Runnable thread;

		protected abstract Result doInBackground();

		protected void onPreExecute() {

		}

		protected void onPostExecute(Result result) {

		}

		public final UMAsyncTask<Result> execute() {
			thread = new Runnable() {
				@Override
				public void run() {
					// If doInBackground throws, the exception is swallowed and onPostExecute never
					// runs.
					try {
						final Result result = doInBackground();
						runInMain(new Runnable() {
							@Override
							public void run() {
								onPostExecute(result);
							}
						});
					}catch (Exception e){
					}
				}
			};

			// This is only posted, so doInBackground may start before onPreExecute runs.
			runInMain(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});

			runInBack(thread);

			return this;
		}
	}

	/** A task shown with a progress dialog (DialogKeyListener closes it on back). */
	public static abstract class DialogThread<Result> extends UMAsyncTask<Result> {
		public Dialog dialog;
	}
}
