// Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk package, not served; an interface in
// the real SDK). No payment can be made here: sendReq answers errCode -2 (cancelled by the user)
// unless a test sets another answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {
    private static int payErrCode = -2;

    /** For tests only: the errCode later payments answer (0 = paid). */
    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    /** Sends a payment request and answers WeChat's errCode for it. */
    public int sendReq(PayReq req) {
        return payErrCode;
    }
}
