package com.brabera.zaishengzhan.utils;

import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.ZaishenghuoApplication;

public class UiUtils {

    /** Density-independent pixels to whole pixels for this device, rounded. */
    public static int dpToPx(float dp) {
        // 10 dp at density 1.5 gives 15 px; 3 dp gives 4.5, rounded to 5.
        return Math.round(dp * ZaishenghuoApplication.instance.getResources().getDisplayMetrics().density);
    }

    public static void runOnMainThread(Runnable task) {
        runOrPost(task, false);
    }

    /**
     * Runs task now when called on the main thread, otherwise posts it there; with post true it is
     * always posted, so it runs after the current layout pass.
     */
    public static void runOrPost(Runnable task, boolean post) {
        // Compares thread ids against the main thread id kept by the application.
        if (!post && android.os.Process.myTid() == ZaishenghuoApplication.getMainThreadId()) {
            task.run();
        } else {
            ZaishenghuoApplication.getMainHandler().post(task);
        }
    }

    public static void removeFromParent(View view) {
        // Null views and views without a ViewGroup parent are left as they are.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
