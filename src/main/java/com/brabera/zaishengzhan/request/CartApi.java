/*
 * Builds signed Volley requests for the shop's cart and phone-shopping endpoints. Each static
 * method resolves a path through ApiConfig.resolveShopUrl and fills a string map with the access
 * token and the call's own fields. It adds platform "1", then adds a quanpicha entry computed by
 * ApiConfig.sign over that map. URL, map and both listeners are wrapped in a CommonRequest
 * returned to the caller. The class holds no state, so the methods share nothing and may be called
 * in any order.
 */
package com.brabera.zaishengzhan.request;

import com.android.volley.Response;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.network.request.CommonRequest;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车接口
 */

public class CartApi {

    /**
     * 加入购物车
     */
    public static CommonRequest addToCartSimple(Response.Listener<String> listener, int num, String accessToken, String code,
                                                int action_type, Response.ErrorListener errorListener) {
        // Partial-cart add: besides code and quantity it sends an action type. For example, num 2
        // and action_type 1 produce quantity "2" and type "1".
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/simple_add.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("code", code);
        fields.put("quantity", String.valueOf(num));
        fields.put("type", String.valueOf(action_type));

        fields.put("platform", "1");//1安卓,2苹果,3网页
        // The signature is computed over every field put so far, so it must stay the last entry; a
        // field put after this line is not passed to sign.
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    public static CommonRequest addToCart(Response.Listener<String> listener, int num, String accessToken,
                                          String code, Response.ErrorListener errorListener) {
        // Posts to the add_2 endpoint with code and quantity but no type field, unlike
        // addToCartSimple.
        String url = ApiConfig.resolveShopUrl("auth/cart/add_2.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("code", code);
        fields.put("quantity", String.valueOf(num));

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 取购物车列表
     */
    public static CommonRequest fetchCart(Response.Listener<String> listener, String accessToken,
                                          Response.ErrorListener errorListener) {
        // Apart from the signature, only the token and platform are sent; no paging or item fields
        // go with the list request.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/list.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 电话购物准备
     */
    public static CommonRequest fetchTelPrepare(Response.Listener<String> listener, String accessToken,
                                                String product_sn, Response.ErrorListener errorListener) {
        // Prepares a phone-shopping order for one product serial.
        String url = ApiConfig.resolveShopUrl("auth/order/tel_prepare.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("platform", "1");
        // A serial that FormatUtils.isBlank reports as blank is replaced by an empty string, so
        // the product_sn key is always present and signed.
        String serial = FormatUtils.isBlank(product_sn) ? "" : product_sn;
        fields.put("product_sn", serial);

        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 增加购物车物品数量
     */
    public static CommonRequest increaseCartQuantity(Response.Listener<String> listener, String accessToken,
                                                     String itemId, String quantity, Response.ErrorListener errorListener) {
        // Quantity arrives as text and is sent unchanged, so the caller controls its format, e.g.
        // "3".
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/increase.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // The cart line is keyed as code here. changeCartQuantity and changeCartPromotion use
        // item_id, and deleteCartItem and subtractCartQuantity use id.
        fields.put("code", itemId);
        fields.put("quantity", quantity);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 更换购物车物品促销
     */
    public static CommonRequest changeCartPromotion(Response.Listener<String> listener, String accessToken,
                                                    String itemId, String promotionId, String promotionType, Response.ErrorListener errorListener) {
        // Switches the promotion applied to one cart line; all three ids are sent as the strings
        // given.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/change_promotion.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("item_id", itemId);//选择的购物车的id
        fields.put("promotion_id", promotionId);//促销id
        fields.put("promotion_type", promotionType);//促销类型id

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 购物车核价
     */
    public static CommonRequest updateCartSelection(Response.Listener<String> listener, String accessToken,
                                                    String items, boolean allow_partial, Response.ErrorListener errorListener) {
        // Sends the caller's pre-serialised item list unchanged. allow_partial becomes "true" or
        // "false" through String.valueOf.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/selected.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("item_infos", items);
        fields.put("allow_partial", String.valueOf(allow_partial));

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 批量插入购物车
     */
    public static CommonRequest batchAddToCart(Response.Listener<String> listener, String accessToken,
                                               ArrayList<HashMap<String, Object>> items, Response.ErrorListener errorListener) {
        // Takes the items as Java maps and serialises them itself, unlike batchDeleteCartItems,
        // which expects a ready string.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/batch_add.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        // Gson turns the list into one JSON array string. For example, a single map with code "A"
        // and quantity 2 becomes [{"code":"A","quantity":2}], sent as a single form field.
        String list = JsonParser.getGson().toJson(items);
        fields.put("items", list);//批量的物品，HashMap<String, Object>
        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 判断电话商城的商品
     */

    public static CommonRequest checkTelShop(Response.Listener<String> listener, String accessToken,
                                             Response.ErrorListener errorListener ) {
        // Carries no product or serial field; only platform and token are signed and sent.
        String url = ApiConfig.resolveShopUrl("product/is_telshop.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("platform", "1");
        fields.put("access_token", accessToken);
        fields.put("quanpicha", ApiConfig.sign(fields));
        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 我的 - 电话购物列表
     */
    public static CommonRequest fetchTelOrder(Response.Listener<String> listener, String accessToken,
                                              String product_sn, Response.ErrorListener errorListener) {
        // Same field set as fetchTelPrepare, including the blank-serial substitution, but posted
        // to the tel_order endpoint.
        String url = ApiConfig.resolveShopUrl("auth/order/tel_order.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("platform", "1");
        String serial = FormatUtils.isBlank(product_sn) ? "" : product_sn;
        fields.put("product_sn", serial);

        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 修改选定购物车物品数量
     */
    public static CommonRequest changeCartQuantity(Response.Listener<String> listener, String accessToken,
                                                   String itemId, String quantity, Response.ErrorListener errorListener) {
        // Sets a line's quantity to the given text, keyed by item_id. This differs from
        // increaseCartQuantity, which posts to the increase endpoint and keys the line by code.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/change_quantity.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("item_id", itemId);
        fields.put("quantity", quantity);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 增加物品到购物车
     */
    public static CommonRequest addCartItem(Response.Listener<String> listener, String accessToken,
                                            String code, String quantity, String type, Response.ErrorListener errorListener) {
        // Same fields as addToCartSimple, except that quantity and type arrive as strings and are
        // sent without conversion, to partial/add.do.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/add.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("code", code);
        fields.put("quantity", quantity);
        fields.put("type", type);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 删除购物车物品
     */
    public static CommonRequest deleteCartItem(Response.Listener<String> listener, String accessToken,
                                            String id, Response.ErrorListener errorListener) {
        // Removes one line identified by id; no quantity is sent.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/delete.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("id", id);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }

    /**
     * 购物车物品数量减一
     */
    public static CommonRequest subtractCartQuantity(Response.Listener<String> listener, String accessToken,
                                                String id, Response.ErrorListener errorListener) {
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/subtract.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("id", id);
        // The amount is fixed at "1"; callers cannot pass another quantity to this endpoint.
        fields.put("quantity", "1");

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }


    /**
     * 批量删除购物车物品
     */
    public static CommonRequest batchDeleteCartItems(Response.Listener<String> listener, String accessToken,
                                               String items, Response.ErrorListener errorListener) {
        // items is sent exactly as given, so the caller must serialise the list beforehand.
        String url = ApiConfig.resolveShopUrl("auth/cart/partial/batch_delete.do");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("access_token", accessToken);
        fields.put("items", items);

        fields.put("platform", "1");//1安卓,2苹果,3网页
        fields.put("quanpicha", ApiConfig.sign(fields));

        return new CommonRequest(url, listener, fields, errorListener);
    }
}
