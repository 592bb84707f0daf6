// Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk package, not served; an interface in
// the real SDK). No payment can be made here: sendReq answers errCode -2 (cancelled by the user)
// unless a test sets another answer; a sign-in answers no code unless a test sets one.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;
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

    private static String authCode;

    /** For tests only: the authorization code later sign-in requests answer (null = not signed in). */
    public static void setAuthCode(String code) {
        authCode = code;
    }

    /** Sends a sign-in request and answers the authorization code, or null: no WeChat sign-in here. */
    public String sendReq(SendAuth.Req req) {
        return authCode;
    }

    /** Sends a payment request and answers WeChat's errCode for it. */
    public int sendReq(PayReq req) {
        // In the SDK, sendReq only says whether the request was sent; the errCode comes later
        // through onResp.
        return payErrCode;
    }
}
