// Stand-in for the Alipay SDK's PayTask (not served; no payment can be made here). pay() answers
// resultStatus 6001 (cancelled by the user) unless a test sets another status.
package com.alipay.sdk.app;

import android.content.Context;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Context context) {
    }

    /** For tests only: the resultStatus later payments answer ("9000" = paid). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * orderInfo and showLoading are ignored here.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
