package com.brabera.zaishengzhan.pay;

import android.os.Handler;
import android.os.Looper;

/**
 * 支付结果回调, called on the main thread.
 */
public interface PayResultListener {
    void paySuccess();

    void payFail();

    /** Tells the listener, if any, on the main thread whether the payment went through. */
    static void report(final PayResultListener listener, final boolean paid) {
        // Posting to a fresh main-looper Handler lets callers on a background thread still report
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the post, so a null listener only costs an empty run.
                if (listener == null) {
                    return;
                }
                if (paid) {
                    listener.paySuccess();
                } else {
                    listener.payFail();
                }
            }
        });
    }
}
