/*
 * Builds a WeChat PayReq from the prepay fields the server supplies and reports the outcome
 * through PayResultListener.report, which posts it to the main thread. Call setPayResultListener
 * before pay for the result to reach anyone; with a null listener the report is dropped.
 */
package com.brabera.zaishengzhan.pay.weixin;

import android.content.Context;

import com.brabera.zaishengzhan.pay.PayResultListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付: sends the server's prepay parameters to WeChat; only errCode 0 counts as paid.
 */
public class WXPay {
    private final IWXAPI api;
    private PayResultListener listener;

    public WXPay(Context context) {
        api = WXAPIFactory.createWXAPI(context, null);
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    public void pay(WXPayParamsNew params) {
        PayReq req = new PayReq();
        req.partnerId = params.partnerid;
        req.prepayId = params.prepayid;
        // Each PayReq field takes the parameter of the matching name, with packageSign filling
        // packageValue, so a field the server left out stays null in the request.
        req.packageValue = params.packageSign;
        req.nonceStr = params.noncestr;
        req.timeStamp = params.timestamp;
        req.sign = params.sign;
        PayResultListener.report(listener, api.sendReq(req) == 0);
    }

    /** 微信支付参数, filled by OrderApi.payWithWeixin from the server's Parameters. */
    public static class WXPayParamsNew {
        public String noncestr;
        public String packageSign;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;
    }
}
