// Stand-in for the zijunlin copy of the ZXing demo's InactivityTimer (not served): closes the scan
// screen after five minutes without a scan.
package com.zijunlin.Zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer implements Runnable {
    private static final long TIMEOUT_MS = 5 * 60 * 1000L;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, TIMEOUT_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
