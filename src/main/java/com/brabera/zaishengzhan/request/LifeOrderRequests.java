/*
 * Builds the requests for the shop API's life-service orders, carts, coupons and reviews. Each
 * static method fills a new HashMap of string params, mostly starting with the access token and
 * always adding platform "1". It then calls ApiConfig.sign on that map and puts the result under
 * "quanpicha" as the last entry. The map goes into a CommonRequest together with a URL from
 * ApiConfig.resolveShopUrl (resolveAdminUrl only for the maintenance cancel) and the two
 * listeners. The methods share no state, so each call stands alone and returns a new request.
 */
package com.brabera.zaishengzhan.request;

import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.network.request.CommonRequest;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static factory methods and no fields, so calls can be made in any order.
 */
public class LifeOrderRequests {
    /**
     * 创建订单
     *
     * @return Request
     */
    public static CommonRequest createOrder(Listener<String> listener, String access_token, int payment, float useAccountFee, String username, String[] couponList, String date, int timeType, String address, String code, String envPackCode, ErrorListener errorListener) {
        // All values are turned into strings because the map holds only strings: payment goes out
        // as pay_method, date as time_quantum and timeType as time_quantum_id.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("pay_method", String.valueOf(payment));
        // A null coupon array leaves coupon_list out. Gson serializes a non-null array as a JSON
        // array string, so {"c1","c2"} becomes ["c1","c2"] and an empty array becomes [].
        if (couponList != null) {
            params.put("coupon_list", JsonParser.getGson().toJson(couponList));
        }
        // The float is compared to exactly 0. Zero sends the flag "0" with fee "0". Any other
        // value, negative ones included, sends flag "1" and the fee from String.valueOf, so 12.5f
        // gives "12.5".
        if (useAccountFee == 0) {
            params.put("is_use_account_fee", "0");
            params.put("use_account_fee", "0");
        } else {
            params.put("is_use_account_fee", "1");
            params.put("use_account_fee", String.valueOf(useAccountFee));
        }

        // The username is put even when null, unlike address, envPackCode and code, which are
        // skipped when null or empty.
        params.put("username", username);
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        }
        if (!TextUtils.isEmpty(envPackCode)) {
            params.put("env_pack_code", envPackCode);
        }
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }

        // isTelShopping and platform are fixed values on every order this method builds.
        params.put("isTelShopping", "0");
        params.put("time_quantum", date);
        params.put("time_quantum_id", String.valueOf(timeType));
        params.put("platform", "1");
        // sign receives the map only as filled at this moment, so it must come after every other
        // put. A param added below this line would not be among what sign sees, and the same holds
        // in every method here.
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/order/create.do"), listener, params, errorListener);
    }

    public static CommonRequest obtainMobile(Listener<String> listener, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        // This is the one method in this class where the token is optional. A null or empty token
        // omits access_token, leaving only platform in the map before signing.
        if (!TextUtils.isEmpty(access_token)) {
            params.put("access_token", access_token);
        }
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("mobile/obtain.do"), listener, params, errorListener);
    }

    /**
     * 订单详情
     *
     * @return Request
     */
    public static CommonRequest getOrderDetail(Listener<String> listener, String access_token, ErrorListener errorListener, String taskId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        // The last argument is sent as the order's task_id.
        params.put("task_id", taskId);
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/order/detail.do"), listener, params, errorListener);
    }

    /**
     * 按状态获取订单
     *
     * @return Request
     */
    public static CommonRequest getOrdersByStatus(Listener<String> listener, String access_token, String page, int status, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The int status is the status filter. The page string is sent unchanged as pageNumber.
        params.put("status", String.valueOf(status));
        params.put("platform", "1");
        params.put("pageNumber", page);
        params.put("quanpicha", ApiConfig.sign(params));
        // Shares auth/life/orders.do with getOrdersPage, and this variant adds the status filter.
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/orders.do"), listener, params, errorListener);
    }

    /***
     * 订单准备界面
     */
    public static CommonRequest prepareOrder(Listener<String> listener, String access_token, String code, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The code param is sent only when it is non-empty.
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/order/prepare.do"), listener, params, errorListener);
    }

    /**
     * 评价
     *
     * @return Request
     */
    public static CommonRequest submitReview(Listener<String> listener, String access_token, String taskId, String content, int review, String recycleManComment, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("task_id", taskId);
        params.put("product_comment", content);
        // The single review score is sent twice, as product_star and recycle_man_star, so the two
        // ratings always match. For example, 4 gives "4" for both keys.
        params.put("product_star", String.valueOf(review));
        params.put("recycle_man_comment", recycleManComment);
        params.put("recycle_man_star", String.valueOf(review));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/review.do"), listener, params, errorListener);
    }

    public static CommonRequest batchAddToCart(Listener<String> listener, String access_token, String items, String lifeId, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // items is forwarded as an already formatted string, and this method neither builds nor
        // checks it.
        params.put("items", items);
        params.put("life_id", lifeId);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/batch_add.do"), listener, params, errorListener);
    }

    public static CommonRequest changeCartPromotion(Listener<String> listener, String access_token, String lifeId, String lifeItemId, String promotionId, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The signature is written last under the "quanpicha" key, after life_id, life_item_id and
        // promotion_id.
        params.put("life_id", lifeId);
        params.put("life_item_id", lifeItemId);
        params.put("promotion_id", promotionId);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/change_promotion.do"), listener, params, errorListener);
    }

    /***
     * 添加商品到购物车
     */
    public static CommonRequest addToCart(Listener<String> listener, String access_token, String code, String quantity, String type, String lifeId, boolean select_all, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The arguments map by position to code, quantity, type and life_id. Callers must pass
        // them in that order.
        params.put("code", code);
        params.put("quantity", quantity);
        params.put("type", type);
        params.put("life_id", lifeId);
        // String.valueOf turns select_all into allow_partial as "true" or "false". The cart edit
        // methods below send the flag the same way.
        params.put("allow_partial", String.valueOf(select_all));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/add.do"), listener, params, errorListener);
    }

    /***
     * 改变购物车数量
     */
    public static CommonRequest changeCartItemQuantity(Listener<String> listener, String access_token, String lifeId, String lifeItemId, String quantity, boolean select_all, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // Here lifeItemId is the item id and quantity is the new quantity.
        params.put("life_id", lifeId);
        params.put("life_item_id", lifeItemId);
        // quantity is a string sent exactly as given, so number formatting and range are left to
        // the caller.
        params.put("quantity", quantity);
        params.put("allow_partial", String.valueOf(select_all));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/change_quantity.do"), listener, params, errorListener);
    }

    /***
     * 减少数量
     */
    public static CommonRequest changeCartQuantity(Listener<String> listener, String access_token, String itemId, String lifeId, boolean select_all, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The itemId argument is sent as "id". The signature is then stored under "quanpicha"
        // after it.
        params.put("id", itemId);
        params.put("life_id", lifeId);
        params.put("allow_partial", String.valueOf(select_all));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        // Targets subtract.do and identifies the item by id and life_id, not by life_item_id as
        // changeCartItemQuantity does.
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/subtract.do"), listener, params, errorListener);
    }

    /***
     * 验证优惠券
     */
    public static CommonRequest validateCoupon(Listener<String> listener, String access_token, String extraExpense, ArrayList<String> couponList, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // extra_expense is omitted whenever FormatUtils.isBlank reports it blank. coupon_list is
        // always put, serialized by Gson as a JSON array such as ["c1"].
        if (!FormatUtils.isBlank(extraExpense)) {
            params.put("extra_expense", extraExpense);
        }
        params.put("coupon_list", JsonParser.getGson().toJson(couponList));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/order/coupon/validate.do"), listener, params, errorListener);
    }

    /**
     * 通过订单ids获取订单列表
     */
    public static CommonRequest getOrdersByIds(Listener<String> listener, String access_token, String pageNo, String[] taskIds, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        // The id array becomes a JSON array string, so {"7","9"} gives ["7","9"], while pageNo is
        // sent unchanged as pageNumber.
        params.put("task_id_list", JsonParser.getGson().toJson(taskIds));
        params.put("pageNumber", pageNo);
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/orders_by_ids.do"), listener, params, errorListener);
    }

    /**
     * 我的优惠券
     *
     * @return Request
     */
    public static CommonRequest getCoupons(Listener<String> listener, String access_token, String code, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The code is sent only when non-empty.
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/coupons.do"), listener, params, errorListener);
    }

    /***
     * 取消订单
     */
    public static CommonRequest cancelOrder(Listener<String> listener, String taskId, String access_token, String message, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        // task_id is put before access_token here. That order makes no difference to a HashMap;
        // what matters is that every key is present before sign runs.
        params.put("task_id", taskId);
        params.put("access_token", access_token);
        // A blank message is replaced by "", so the message key is always sent with a value.
        params.put("message", FormatUtils.isBlank(message) ? "" : message);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/order/cancel.do"), listener, params, errorListener);
    }

    /***
     * 删除购物车内容
     */
    public static CommonRequest deleteCartItem(Listener<String> listener, String access_token, String lifeId, String itemId, boolean select_all, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("life_id", lifeId);
        // The itemId argument is sent as the item "id".
        params.put("id", itemId);
        params.put("allow_partial", String.valueOf(select_all));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/delete.do"), listener, params, errorListener);
    }

    /***
     * 获取购物车列表
     */
    public static CommonRequest getCartList(Listener<String> listener, String access_token, String lifeId, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("life_id", lifeId);
        params.put("quanpicha", ApiConfig.sign(params));
        // Unlike getCartListPartial, this path has no auth/ prefix before life/cart/list.do and
        // sends no allow_partial.
        return new CommonRequest(ApiConfig.resolveShopUrl("life/cart/list.do"), listener, params, errorListener);
    }

    /***
     * 选择商品
     */
    public static CommonRequest selectCartItems(Listener<String> listener, String access_token, String lifeId, String life_item_infos, boolean allow_partial, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("life_id", lifeId);
        // life_item_infos is forwarded as a prebuilt string. Here allow_partial comes from its own
        // parameter rather than a select_all flag.
        params.put("life_item_infos", life_item_infos);
        params.put("allow_partial", String.valueOf(allow_partial));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/selected.do"), listener, params, errorListener);
    }

    /***
     * 清空购物车
     */
    public static CommonRequest clearCart(Listener<String> listener, String access_token, String lifeId, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        // life_id is the only value besides token and platform, and it picks which cart the clear
        // applies to.
        params.put("life_id", lifeId);
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/clear.do"), listener, params, errorListener);
    }

    /***
     * 批量删除购物车商品
     */
    public static CommonRequest batchDeleteCartItems(Listener<String> listener, String access_token, String lifeId, String items, boolean select_all, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The lifeId argument is the life_id, and items carries the items string.
        params.put("life_id", lifeId);
        params.put("items", items);
        params.put("allow_partial", String.valueOf(select_all));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/batch_delete.do"), listener, params, errorListener);
    }

    public static CommonRequest getReviewInfo(Listener<String> listener, String access_token, String id, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The id argument goes out as task_id, the same key submitReview uses for the order.
        params.put("task_id", id);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/review/info.do"), listener, params, errorListener);
    }

    /**
     * 订单翻页
     *
     * @return Request
     */
    public static CommonRequest getOrdersPage(Listener<String> listener, String access_token, String pageNumber, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("platform", "1");
        // Same endpoint as getOrdersByStatus, but this one sends no status key.
        params.put("pageNumber", pageNumber);
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/orders.do"), listener, params, errorListener);
    }

    /**
     * 取消维修订单
     *
     * @param taskId        订单号
     * @return r
     */
    public static CommonRequest cancelMaintainOrder(Listener<String> listener, String taskId, String access_token, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        // The key is camel-case taskId, unlike task_id in the other order methods here. The URL
        // comes from resolveAdminUrl, which makes this the only request in this class not built on
        // resolveShopUrl.
        params.put("taskId", taskId);
        params.put("access_token", access_token);
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveAdminUrl("cellphonemaintain!mobile_order_cancle.do"), listener, params, errorListener);
    }

    public static CommonRequest getCartListPartial(Listener<String> listener, String access_token, String life_id, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("life_id", life_id);
        // allow_partial is fixed to "true" on the auth/ cart list path; compare getCartList.
        params.put("allow_partial", String.valueOf(true));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/cart/list.do"), listener, params, errorListener);
    }

    /**
     * 服务评价列表
     */
    public static CommonRequest getServiceReviews(Listener<String> listener, String access_token, int page, ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The int page is converted here, so 2 becomes "2", whereas the other paged methods in
        // this class take the page as a string.
        params.put("pageNumber", String.valueOf(page));
        params.put("platform", "1");
        params.put("quanpicha", ApiConfig.sign(params));
        return new CommonRequest(ApiConfig.resolveShopUrl("auth/life/reviews.do"), listener, params, errorListener);
    }
}
