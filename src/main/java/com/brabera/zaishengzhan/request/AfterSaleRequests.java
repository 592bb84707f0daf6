/*
 * Builds Volley requests for three after-sale shop endpoints: preparing an after-sale request for
 * a product, creating one with images, and reading a request's detail. Each builder fills its form
 * fields and adds platform "1", then signs those fields with ApiConfig.sign and stores the result
 * as quanpicha. Signing must come last, because a field added after it would not be covered. The
 * caller queues the returned request.
 */
package com.brabera.zaishengzhan.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.network.request.CommonRequest;
import com.brabera.zaishengzhan.network.request.MultipartRequestNew;
import com.brabera.zaishengzhan.utils.NonEmptyValueMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 售后接口
 */
public class AfterSaleRequests {

    /**
     * 售后申请准备：按商品编号取订购的商品
     */
    public static CommonRequest getAfterSalePrepare(Response.Listener<String> listener, String accessToken,
                                                    String productCode, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/after_sale/prepare.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("code", productCode);
        fields.put("platform", "1");
        // sign reads the map before quanpicha is put, so the signature never covers itself.
        fields.put("quanpicha", ApiConfig.sign(fields));
        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 提交售后申请（退货0/换货1），问题图片作为 images 分段上传，不参与签名
     */
    public static MultipartRequestNew postAfterSale(ApiResponseHandler<String> handler, String accessToken,
                                                    int returnType, String productCode, int quantity, String text,
                                                    ArrayList<byte[]> images, String tag) {
        Map<String, String> params = new NonEmptyValueMap<String, String>();
        params.put("access_token", accessToken);
        params.put("type", String.valueOf(returnType));
        params.put("code", productCode);
        params.put("quantity", String.valueOf(quantity));
        params.put("comment", text);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        String url = ApiConfig.resolveShopUrl("auth/order/after_sale/create.do");
        // handler is passed twice, as both the success listener and the error listener.
        MultipartRequestNew request = new MultipartRequestNew(url, handler, handler, "images", images, params);
        // The tag lets the caller cancel this upload through Volley's cancel-by-tag, for example
        // when its screen closes.
        request.setTag(tag);
        // One attempt only, so a slow upload is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        return request;
    }

    /**
     * 售后单详情
     */
    public static CommonRequest getAfterSaleDetail(Response.Listener<String> listener, String accessToken,
                                                   int orderId, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/order/after_sale/detail.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // This endpoint takes the numeric after-sale order id as text, so 42 is sent as "42",
        // rather than the product code the other two send.
        fields.put("id", String.valueOf(orderId));
        fields.put("platform", "1");
        fields.put("quanpicha", ApiConfig.sign(fields));
        return new CommonRequest(url, listener, fields, errorListener);
    }
}
