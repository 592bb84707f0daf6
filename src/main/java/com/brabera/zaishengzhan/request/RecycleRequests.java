/*
 * Builds the requests for the recycle endpoints: main data, pickup dates and confirmation, phone
 * brand, model and price lookups, task reviews, recycle orders, cancellation and explanation ads.
 * Each method fills a new HashMap of string params with the access token. It puts the result of
 * ApiConfig.sign over that map under "quanpicha" last, and pairs the map with a URL from
 * ApiConfig.resolveAdminUrl; getLifeIndex is the exception and uses resolveShopUrl. All methods
 * except checkCancelTask and cancelTask add platform "1" before signing. The methods share no
 * state.
 */
package com.brabera.zaishengzhan.request;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.network.request.CommonRequest;

import java.util.HashMap;

/**
 * Static factories only. The task id key changes by endpoint: lowercase taskid for reviews and
 * taskID for the cancel calls.
 */
public class RecycleRequests {
    /**
     * Sends only the token and platform, both signed.
     */
    public static CommonRequest getRecycleMain(Listener<String> listener, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("appmain2!noauth_recycleMain.do"), listener, params, errorListener);
    }

    /**
     * 回收任务评价
     *
     * @return request
     */
    public static CommonRequest editTaskReview(Listener<String> listener, String access_token, String task_id, int score, String remark, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // task_id goes out as lowercase taskid and remark as content. The int score is
        // stringified, so 5 gives "5".
        params.put("taskid", task_id);
        params.put("score", String.valueOf(score));
        params.put("content", remark);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("taskreview!mobile_editTaskReview.do"), listener, params, errorListener);
    }

    /**
     * 查询是否需要取消订单
     */
    public static CommonRequest checkCancelTask(Response.Listener<String> listener, String access_token, String taskID, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The key is taskID with a capital ID, and no platform param is put, so sign sees only
        // access_token and taskID.
        params.put("taskID", taskID);
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("task!mobile_isCancelTask.do"), listener, params, errorListener);
    }

    public static CommonRequest confirmRecycleCall(Listener<String> listener, String access_token, String date, String time, String type, String version, String volume, String code, String price, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("date", date);
        params.put("time", time);
        params.put("type", type);
        // version, volume, code and price are added only when type is exactly "2", and for any
        // other type those arguments are ignored. Calling equals on the literal also copes with a
        // null type, which then sends none of them.
        if ("2".equals(type)) {
            params.put("version", version);
            params.put("volume", volume);
            params.put("code", code);
            params.put("price", price);
        }
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("shop!mobile_callRecycleManConfirm2.do"), listener, params, errorListener);
    }

    public static CommonRequest setAfk(Listener<String> listener, String access_token, boolean afk, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // true sends switch "1" and false sends "0".
        if (afk) {
            params.put("switch", "1");
        } else {
            params.put("switch", "0");
        }
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_afk.do"), listener, params, errorListener);
    }

    /**
     * 初始化信息
     */
    public static CommonRequest getLifeIndex(Listener<String> listener, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        // Built on the shop URL, unlike every other request in this class.
        return new CommonRequest(ApiConfig.resolveShopUrl("life/index.do"), listener, params, errorListener);
    }

    /**
     * 取消订单
     */
    public static CommonRequest cancelTask(Listener<String> listener, String access_token, String task_id, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // Built like checkCancelTask, with the same taskID key and no platform param.
        params.put("taskID", task_id);
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("task!mobile_cancelTask.do"), listener, params, errorListener);
    }

    /**
     * 换一换
     */
    public static CommonRequest changeRecycleManSchedule(Listener<String> listener, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        // Only the token and platform are sent.
        return new CommonRequest(ApiConfig.resolveAdminUrl("schedule!mobile_callRecycleMan3Change.do"), listener, params, errorListener);
    }

    /**
     * 上门回收的时间
     */
    public static CommonRequest getCallRecycleDates(Listener<String> listener, String access_token, String type, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // type is sent as given, under the same key cancelCallRecycleMan uses.
        params.put("type", type);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("shop!mobile_getCallRecycleManDate2.do"), listener, params, errorListener);
    }

    /**
     * 获取上门回收信息
     */
    public static CommonRequest getCallInfo(Listener<String> listener, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("shop!mobile_getCallInfo.do"), listener, params, errorListener);
    }

    /**
     * 验证上门回收时间
     */
    public static CommonRequest verifyCallDate(Listener<String> listener, String access_token, String date, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // date is a string forwarded unchanged.
        params.put("date", date);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("shop!mobile_verifyCallDate.do"), listener, params, errorListener);
    }

    /**
     * 取消上门回收
     */
    public static CommonRequest cancelCallRecycleMan(Listener<String> listener, String access_token, String type, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("type", type);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("shop!mobile_cancleCallRecycleMan2.do"), listener, params, errorListener);
    }

    /**
     * 获取评价
     */
    public static CommonRequest getTaskReview(Listener<String> listener, String access_token, String task_id, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // Uses the same lowercase taskid key as editTaskReview.
        params.put("taskid", task_id);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("taskreview!mobile_getTaskReview.do"), listener, params, errorListener);
    }

    /**
     * 手机品牌
     */
    public static CommonRequest getPhoneCategories(Listener<String> listener, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("mobilebrand!mobile_getMobileBrands.do"), listener, params, errorListener);
    }

    /**
     * 品牌下的手机型号
     */
    public static CommonRequest getPhones(Listener<String> listener, String access_token, String code, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // code is sent as the value for the model lookup. The same key also carries code in
        // getPhonePrice and confirmRecycleCall.
        params.put("code", code);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("mobileversion!mobile_getMobileVersions.do"), listener, params, errorListener);
    }

    /**
     * 手机回收价格
     */
    public static CommonRequest getPhonePrice(Listener<String> listener, String access_token, String version, String volume, String code, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // version, volume and code are the same three keys confirmRecycleCall sends when type is
        // "2".
        params.put("version", version);
        params.put("volume", volume);
        params.put("code", code);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("mobileversion!mobile_getMobilePrice.do"), listener, params, errorListener);
    }

    /**
     * 回收订单
     */
    public static CommonRequest getRecycleOrders(Listener<String> listener, String access_token, int status, int page, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // status and page are ints turned into strings. This endpoint uses the key page, not
        // pageNumber.
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("task!mobile_getRecycleOrders.do"), listener, params, errorListener);
    }

    /**
     * 回收说明广告
     */
    public static CommonRequest requestAdList(Listener<String> listener, int type, String access_token, ErrorListener errorListener, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("type", String.valueOf(type));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("recycleexplain!noauth_getRecycleExplain.do"), listener, params, errorListener);
        // The caller's tag is set on the request after construction. It is not one of the signed
        // params.
        request.setTag(tag);
        return request;
    }
}
