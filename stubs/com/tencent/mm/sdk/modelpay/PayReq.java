// Stand-in for the WeChat SDK's PayReq (old com.tencent.mm.sdk package, not served): a payment request.
package com.tencent.mm.sdk.modelpay;

/**
 * The SDK's PayReq also has an appId field, which this stub lacks.
 */
public class PayReq {
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
