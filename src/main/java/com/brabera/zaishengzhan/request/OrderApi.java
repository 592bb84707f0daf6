/*
 * Builds signed Volley requests for order creation, listing, lookup, cancellation, coupon
 * validation and payment status, and starts WeChat or Alipay payment. Every request builder
 * resolves a path through ApiConfig, fills a string map and adds platform "1". It then adds
 * quanpicha from ApiConfig.sign over the finished map and wraps the result in a CommonRequest for
 * the caller. All builders but fetchMobileOrderDetail use the shop base URL. Three builders post
 * to auth/order/partial/create.do with different field sets. The two pay methods instead copy
 * payment parameters into an SDK wrapper, attach the result listener and start payment.
 */
package com.brabera.zaishengzhan.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.network.request.CommonRequest;
import com.brabera.zaishengzhan.data.json.Parameters;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.pay.alipay.APay;
import com.brabera.zaishengzhan.pay.weixin.WXPay;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品订单接口
 */
public class OrderApi {

    /**
     * 按照产品编号创建支付
     */
    public static CommonRequest createPartialOrder(Response.Listener<String> listener,
                                                   String accessToken, int payMethod, float accountPay, int bill_type,
                                                   String bill, String nickName, String shippingMethodCode,
                                                   int days, int preSale_id, String couponCode, boolean isSelfReturn,
                                                   String orderNum,
                                                   Response.ErrorListener errorListener) {
        //isSelfReturn true:自动交旧 false:不自动交旧
        String url = ApiConfig.resolveShopUrl("auth/order/partial/create.do");
        // Creates an order with no coupon list. The account-fee pair, invoice fields, optional
        // coupon code and env_pack_code are filled the same way as in createOrderWithCoupons.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("pay_method", String.valueOf(payMethod));

        //不使用增值费
        if (accountPay == 0.0f) {
            // Only an exact 0.0f counts as no account fee. Every other value, negative included,
            // takes the else branch: 12.5f sends is_use_account_fee "1" and use_account_fee
            // "12.5".
            fields.put("is_use_account_fee", "0");
            fields.put("use_account_fee", "0");
        }
        //使用增值费
        else {
            fields.put("is_use_account_fee", "1");
            fields.put("use_account_fee", String.valueOf(accountPay));

        }
        // bill_type is sent as decimal text, e.g. 0 as "0".
        fields.put("invoice_type", String.valueOf(bill_type));
        // A null invoice text becomes an empty string, so the invoice_info key is always present
        // when signing.
        if (bill != null) {
            fields.put("invoice_info", bill);
        } else {
            fields.put("invoice_info", "");
        }
        // A null or empty coupon code leaves the code key out, rather than sending an empty value.
        if (!TextUtils.isEmpty(couponCode)) {
            fields.put("code", couponCode);
        }
        // orderNum goes out under env_pack_code, and only when it is non-empty.
        if ((!TextUtils.isEmpty(orderNum))) {
            fields.put("env_pack_code", orderNum);
        }
        //isTelShopping            Y   int 是否电话：0非电话订单 1电话订单(默认0)
        fields.put("isTelShopping", "0");
        // nickName is put even when null; no substitution is made for it.
        fields.put("username", nickName);
        // The boolean becomes "true" or "false". days and preSale_id below go out as decimal text,
        // e.g. 7 as "7".
        fields.put("recycle_task", String.valueOf(isSelfReturn));
        fields.put("shipping_method_code", shippingMethodCode);
        fields.put("days", String.valueOf(days));
        fields.put("preSale_id", String.valueOf(preSale_id));

        fields.put("platform", "1");//1安卓,2苹果,3网页
        // Signing comes last so that every field above, including the optional ones actually
        // added, is covered.
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 物品可用优惠券，创建支付
     */
    public static CommonRequest createOrderWithCoupons(Response.Listener<String> listener,
                                                       String accessToken, int payMethod, float accountPay, int bill_type,
                                                       String bill, String nickName, String[] couponList,
                                                       String shippingMethodCode, int days, int preSale_id,
                                                       String couponCode, boolean isSelfReturn, String orderNum,
                                                       Response.ErrorListener errorListener) {
        //isSelfReturn true:自动交旧 false:不自动交旧
        String url = ApiConfig.resolveShopUrl("auth/order/partial/create.do");
        // Same endpoint as createPartialOrder, plus a serialised coupon list.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("pay_method", String.valueOf(payMethod));

        // Gson serialises the array to a JSON array string: {"C1","C2"} becomes ["C1","C2"], and a
        // null array becomes the text "null".
        String list = JsonParser.getGson().toJson(couponList);
        fields.put("coupon_list", list);
        //不使用增值费
        if (accountPay == 0.0f) {
            // Same account-fee rule as createPartialOrder: only exactly zero sends "0" for both
            // keys.
            fields.put("is_use_account_fee", "0");
            fields.put("use_account_fee", "0");
        }
        //使用增值费
        else {
            fields.put("is_use_account_fee", "1");
            fields.put("use_account_fee", String.valueOf(accountPay));

        }

        // Optional keys are omitted when empty, so the signed map differs between calls with and
        // without a coupon code or orderNum.
        if (!TextUtils.isEmpty(couponCode)) {
            fields.put("code", couponCode);
        }
        if ((!TextUtils.isEmpty(orderNum))) {
            fields.put("env_pack_code", orderNum);
        }
        // Invoice fields are filled after the optional keys here. The map has no order that
        // matters, because all of them are put before signing.
        fields.put("invoice_type", String.valueOf(bill_type));
        if (bill != null) {
            fields.put("invoice_info", bill);
        } else {
            fields.put("invoice_info", "");
        }
        //isTelShopping            Y   int 是否电话：0非电话订单 1电话订单(默认0)
        fields.put("isTelShopping", "0");
        fields.put("username", nickName);
        fields.put("recycle_task", String.valueOf(isSelfReturn));
        fields.put("shipping_method_code", shippingMethodCode);
        //电话订单
        fields.put("isTelShopping", "0");
        fields.put("days", String.valueOf(days));
        fields.put("preSale_id", String.valueOf(preSale_id));

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 创建订单
     *
     * @param nickName 姓名
     */
    public static CommonRequest createDirectOrder(Response.Listener<String> listener, String accessToken, int payMethod,
                                                  float accountPay, int billType, String bill, String nickName,
                                                  String[] couponList, String shippingMethodCode, int days, int preSale_id,
                                                  boolean candirectcreate,
                                                  Response.ErrorListener errorListener) {
        // Uses create3.do instead of the partial endpoint. Unlike the partial builders, it sends
        // no code, env_pack_code or recycle_task field.
        String url = ApiConfig.resolveShopUrl("auth/order/create3.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("pay_method", String.valueOf(payMethod));
        // The coupon array is serialised with Gson, and a null array yields "null", as in
        // createOrderWithCoupons.
        String list = JsonParser.getGson().toJson(couponList);
        fields.put("coupon_list", list);
        //不使用增值费
        if (accountPay == 0.0f) {
            // Zero sends "0" for both account-fee keys; any other float is sent through
            // String.valueOf, e.g. 3.0f as "3.0".
            fields.put("is_use_account_fee", "0");
            fields.put("use_account_fee", "0");
        }
        //使用增值费
        else {
            fields.put("is_use_account_fee", "1");
            fields.put("use_account_fee", String.valueOf(accountPay));

        }
        // A null bill becomes an empty invoice_info, as in the other create builders.
        fields.put("invoice_type", String.valueOf(billType));
        if (bill != null) {
            fields.put("invoice_info", bill);
        } else {
            fields.put("invoice_info", "");
        }
        fields.put("username", nickName);

        fields.put("shipping_method_code", shippingMethodCode);
        //电话
        fields.put("isTelShopping", "0");
        // days and preSale_id go out as decimal text. direct_create below carries candirectcreate
        // as "true" or "false".
        fields.put("days", String.valueOf(days));
        fields.put("preSale_id", String.valueOf(preSale_id));
        //立即下单
        fields.put("direct_create", String.valueOf(candirectcreate));


        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 拉取取消订单理由
     */
    public static CommonRequest fetchCancelReasons(Response.Listener<String> listener, String accessToken,
                                                   Response.ErrorListener errorListener) {
        // Only token and platform are signed and sent; the response is left to the caller's
        // listener.
        String url = ApiConfig.resolveShopUrl("order/cancel/reason.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 取单个订单
     */
    public static CommonRequest fetchOrder(Response.Listener<String> listener, String accessToken, Response.ErrorListener errorListener, String orderNumber) {
        // The listener parameters are not last here: errorListener comes before orderNumber in the
        // parameter list, unlike most builders in this class.
        String url = ApiConfig.resolveShopUrl("auth/order.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        // orderNumber is put before signing, so it is covered by quanpicha like every other field.
        fields.put("orderNumber", orderNumber);

        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 订单列表接口
     */
    public static CommonRequest fetchOrderList(Response.Listener<String> listener, String accessToken,
                                               String pageNumber, int status, Response.ErrorListener errorListener) {
        // status is sent as decimal text, e.g. 2 as "2"; pageNumber arrives as text and is passed
        // unchanged.
        String url = ApiConfig.resolveShopUrl("auth/orders2.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("status", String.valueOf(status));
        fields.put("pageNumber", pageNumber);
        fields.put("platform", "1");//1安卓,2苹果,3网页

        //获得签名
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 订单列表分页接口
     */
    public static CommonRequest fetchOrdersPage(Response.Listener<String> listener, String accessToken,
                                                String pageNumber, Response.ErrorListener errorListener) {
        // Same endpoint as fetchOrderList, but without a status field.
        String url = ApiConfig.resolveShopUrl("auth/orders2.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("pageNumber", pageNumber);
        fields.put("platform", "1");//1安卓,2苹果,3网页

        //获得签名
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 取消订单
     */
    public static CommonRequest cancelOrder(Response.Listener<String> listener, String orderNumber,
                                            String cancelReasonCode, String accessToken, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/cancel.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("orderNumber", orderNumber);
        fields.put("access_token", accessToken);
        // The reason code goes out under the key message.
        fields.put("message", cancelReasonCode);//取消理由code
        fields.put("platform", "1");

        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 订单优惠券选择
     */
    public static CommonRequest validatePartialCoupons(Response.Listener<String> listener, String accessToken,
                                                       String extraExpense, ArrayList<String> couponList, String code,
                                                       String orderNumber, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/partial/coupon/validate.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // extra_expense is sent only when FormatUtils.isBlank says it is not blank. code and
        // env_pack_code are likewise added only when non-empty.
        if (!FormatUtils.isBlank(extraExpense))
            fields.put("extra_expense", extraExpense);
        if (!TextUtils.isEmpty(code)) {//有效码
            fields.put("code", code);
        }
        if (!TextUtils.isEmpty(orderNumber)) {
            fields.put("env_pack_code", orderNumber);
        }
        // A null list omits coupon_list entirely, while an empty list still sends "[]".
        if (!(couponList == null)) {
            String list = JsonParser.getGson().toJson(couponList);
            fields.put("coupon_list", list);
        }
        fields.put("platform", "1");
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 根据订单号获取订单信息
     */
    public static CommonRequest fetchOrdersBySn(Response.Listener<String> listener, String accessToken,
                                                String[] orderSn, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/ordersBySn.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // For example, {"S1","S2"} becomes ["S1","S2"], sent under orderNumbers.
        String list = JsonParser.getGson().toJson(orderSn);
        fields.put("orderNumbers",list);
        fields.put("platform", "1");
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 发起微信支付
     */
    public static void payWithWeixin(Context context, Parameters parameters, PayResultListener listener) {
        // Copies the fields of the payment parameters one by one into the WeChat wrapper's
        // parameter object before paying.
        WXPay wxPay = new WXPay(context);
        WXPay.WXPayParamsNew wxPayParams = new WXPay.WXPayParamsNew();
        wxPayParams.noncestr = parameters.noncestr;
        // With no package value supplied, one is built from the prepay id: prepayid "abc" gives
        // "prepay_id=abc". Otherwise the supplied value is used unchanged.
        if (parameters.packageValue == null) {
            wxPayParams.packageSign = "prepay_id=" + parameters.prepayid;
        } else {
            wxPayParams.packageSign = parameters.packageValue;
        }
        wxPayParams.partnerid = parameters.partnerid;
        wxPayParams.prepayid = parameters.prepayid;
        wxPayParams.sign = parameters.sign;
        wxPayParams.timestamp = parameters.timestamp;
        // The result listener is in place before payment starts.
        wxPay.setPayResultListener(listener);
        wxPay.pay(wxPayParams);
    }

    /**
     * 发起支付宝支付
     */
    public static void payWithAlipay(Context context, String alipayParams, PayResultListener listener) {
        // alipayParams is handed over as one pre-built string, and nothing is parsed or signed
        // here.
        APay aliPay = new APay(context);
        aliPay.setPayResultListener(listener);
        aliPay.pay(alipayParams);
    }

    /**
     * 优惠券
     */

    public static CommonRequest fetchCoupons(Response.Listener<String> listener, String accessToken,
                                             Response.ErrorListener errorListener) {
        // Only token and platform are sent; no order or item fields go with this request.
        String url = ApiConfig.resolveShopUrl("auth/mobile/order/coupons.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("platform", "1");
        fields.put("quanpicha", ApiConfig.sign(fields));
        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 请求服务产品详情
     *
     * @param taskId    电话订单编号
     */
    public static CommonRequest fetchMobileOrderDetail(Response.Listener<String> listener, String accessToken,
                                                       Response.ErrorListener errorListener, String taskId) {
        // The only builder here that targets the admin base URL, with taskId as the one extra
        // field.
        String url = ApiConfig.resolveAdminUrl("cellphonemaintain!mobile_order_detail.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);

        fields.put("platform", "1");
        fields.put("taskId", taskId);

        //获得签名
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    public static CommonRequest prepareOrder(Response.Listener<String> listener, String accessToken,
                                             String code, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/partial/prepare.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);

        fields.put("platform", "1");
        // code is optional and left out when null or empty.
        if (!TextUtils.isEmpty(code)) {
            fields.put("code", code);
        }

        //获得签名
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    public static CommonRequest createOrderByCode(Response.Listener<String> listener, String accessToken,
                                                  String code, Response.ErrorListener errorListener) {
        // Same endpoint as createPartialOrder, but with every field except token and code fixed.
        String url = ApiConfig.resolveShopUrl("auth/order/partial/create.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);

        // code is put unconditionally here, unlike prepareOrder, which omits an empty code.
        fields.put("code", code);
        // Fixed defaults follow: pay_method "1", invoice_type "0", no account fee, empty
        // invoice_info and username, and isTelShopping "0". No shipping, days, preSale_id or
        // recycle_task fields are sent.
        fields.put("pay_method", String.valueOf(1));
        fields.put("is_use_account_fee", "0");
        fields.put("invoice_type", String.valueOf(0));
        fields.put("invoice_info", "");
        fields.put("use_account_fee", "0");
        fields.put("isTelShopping", "0");
        fields.put("username", "");
        fields.put("platform", "1");

        //获得签名
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);

    }

    public static CommonRequest checkOrder(Response.Listener<String> listener, String accessToken,
                                           String orderSn, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/check.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // orderSn goes out under the key orderNumber.
        fields.put("orderNumber", orderSn);
        fields.put("platform", "1");
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    public static CommonRequest queryPayment(Response.Listener<String> listener, String accessToken,
                                             String paymentSn, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/query.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // paymentSn goes out under the key payment_sn.
        fields.put("payment_sn", paymentSn);
        fields.put("platform", "1");
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }
}
