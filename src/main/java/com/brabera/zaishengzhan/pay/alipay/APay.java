package com.brabera.zaishengzhan.pay.alipay;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.brabera.zaishengzhan.pay.PayResultListener;

/**
 * 支付宝支付: hands the signed order string to Alipay's PayTask; only resultStatus 9000 counts as paid.
 */
public class APay {
    private final Context context;
    private PayResultListener listener;

    public APay(Context context) {
        this.context = context;
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    public void pay(String orderInfo) {
        // PayTask.pay blocks until the user is done in Alipay, so this method must run off the
        // main thread.
        String result = new PayTask(context).pay(orderInfo, true);
        // Any other status, or a null result, is reported as a failure.
        PayResultListener.report(listener, result != null && result.contains("resultStatus={9000}"));
    }
}
