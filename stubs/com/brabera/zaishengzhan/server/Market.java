// Stands in for the app's backend (admin and shop servers), which can't be had: the market home,
// categories, products, search, hot words, product reviews, the "mine" ads and the analytics
// counters.
package com.brabera.zaishengzhan.server;

import com.brabera.zaishengzhan.server.Accounts.User;
import com.brabera.zaishengzhan.server.ReplacementServer.Fail;
import com.brabera.zaishengzhan.server.ReplacementServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabera.zaishengzhan.server.ReplacementServer.arr;
import static com.brabera.zaishengzhan.server.ReplacementServer.find;
import static com.brabera.zaishengzhan.server.ReplacementServer.m;
import static com.brabera.zaishengzhan.server.ReplacementServer.num;
import static com.brabera.zaishengzhan.server.ReplacementServer.seed;
import static com.brabera.zaishengzhan.server.ReplacementServer.shop;
import static com.brabera.zaishengzhan.server.ReplacementServer.str;
import static com.brabera.zaishengzhan.server.ReplacementServer.yuan;

final class Market {
    /** Product reviews by product code (Review fields). */
    static final Map<String, List<Map<String, Object>>> REVIEWS = new HashMap<>();
    /** Analytics counters by path and code. */
    static final Map<String, Integer> COUNTS = new HashMap<>();
    /** Remaining stock by product code. */
    static final Map<String, Integer> STOCK = new HashMap<>();

    private Market() {
    }

    static void init() {
        REVIEWS.clear();
        COUNTS.clear();
        STOCK.clear();
        for (JsonElement e : arr("products")) {
            STOCK.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject().get("stock").getAsInt());
        }
        shop("home/index.do", r -> {
            User u = r.user();
            JsonObject b = seed.getAsJsonObject("banners");
            List<Object> recommends = new ArrayList<>(), icons = new ArrayList<>();
            for (JsonObject c : categories(null)) {
                List<Object> items = new ArrayList<>();
                for (JsonObject p : products(str(c, "code"), null)) {
                    items.add(brief(p));
                }
                recommends.add(m("title", str(c, "name"), "image", str(c, "image"), "title_color", "#333333", "link_name", "更多",
                        "link_color", "#1AAD19", "item_type", 0, "item_param", str(c, "code"), "recommend_products", items));
                icons.add(m("id", str(c, "code"), "title", str(c, "name"), "image", str(c, "image"), "item_type", 0,
                        "item_param", str(c, "code"), "code", str(c, "code")));
            }
            Map<String, Object> o = city(u);
            o.putAll(m("banners", b.get("market"), "activity_ads", new ArrayList<>(), "entry_icons", icons, "giant_screen_ads",
                    new ArrayList<>(), "special_offers", b.get("special"), "recommends", recommends,
                    "cart_quantity", u == null ? 0 : Shop.quantity(u.cart), "show_popup", false,
                    "seo_keyword", arr("hotWords").get(0).getAsString()));
            return o;
        });
        shop("mobile/category.do", r -> categoryInfo(r, null));
        shop("mobile/lifeCategory.do", r -> categoryInfo(r, r.s("code")));
        shop("mobile/products.do", r -> {
            List<JsonObject> all = products(r.s("code"), null);
            int page = Math.max(1, r.i("page_number", 1));
            List<Object> rows = new ArrayList<>();
            for (JsonObject p : all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))) {
                rows.add(brief(p));
            }
            List<Object> hot = new ArrayList<>();
            for (JsonObject p : all.subList(0, Math.min(2, all.size()))) {
                hot.add(brief(p));
            }
            return m("has_more", all.size() > page * 10, "recommend", m("title", "热销推荐", "products", hot),
                    "banners", new ArrayList<>(), "products", rows);
        });
        shop("products.do", r -> {
            List<Object> out = new ArrayList<>();
            List<JsonObject> all = products(r.s("code"), null);
            int page = Math.max(0, r.i("pageNumber", 0));
            for (JsonObject p : all.subList(Math.min(all.size(), page * 10), Math.min(all.size(), page * 10 + 10))) {
                out.add(product(p));
            }
            return out;
        });
        shop("product.do", r -> product(need(product(r.s("code")))));
        shop("product_by_id.do", r -> product(need(find("products", "id", r.s("id")))));
        shop("product/reviews.do", r -> reviews(need(product(r.s("code")))));
        shop("product/reviews2.do", r -> {
            List<Map<String, Object>> all = reviews(need(product(r.s("code"))));
            List<Map<String, Object>> rows = new ArrayList<>();
            int images = 0, good = 0;
            for (Map<String, Object> x : all) {
                boolean hasImages = !((List<?>) x.get("images")).isEmpty();
                images += hasImages ? 1 : 0;
                good += (int) x.get("stars") >= 4 ? 1 : 0;
                if (!"1".equals(r.s("review_image")) || hasImages) {
                    rows.add(x);
                }
            }
            int page = Math.max(1, r.i("pageNumber", 1));
            return m("reviews", rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)),
                    "total_pages", (rows.size() + 9) / 10, "positive_rate", all.isEmpty() ? "100%" : good * 100 / all.size() + "%",
                    "review_image_num", images, "tags", Arrays.asList("质量很好", "送货及时", "性价比高"));
        });
        shop("product/is_telshop.do", r -> m("telShopping", true));
        shop("search.do", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject p : search(r.s("keyword"), "")) {
                out.add(product(p));
            }
            return out;
        });
        shop("mobile/search.do", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (JsonObject p : search(r.s("keyword"), r.s("life_id"))) {
                out.add(brief(p));
            }
            return m("products", out, "cart_quantity", u == null ? 0 : r.s("life_id").isEmpty() ? Shop.quantity(u.cart)
                    : Shop.quantity(Services.cart(u, r.s("life_id"))));
        });
        shop("search/hot_words.do", r -> m("is_show_hot", true, "default_word", arr("hotWords").get(0).getAsString(),
                "hot_search_words", arr("hotWords")));
        shop("mobile/mine/activity.do", r -> {
            List<Object> items = new ArrayList<>();
            for (JsonObject p : products("C", null)) {
                if (items.size() < 4 && !Boolean.TRUE.equals(brief(p).get("sold_out"))) {
                    items.add(m("id", Integer.parseInt(str(p, "id")), "item_id", 0, "code", str(p, "code"), "title", str(p, "title"),
                            "price", yuan(num(p, "price")), "image", image(p), "path", path(p), "quantity", 1, "sold_out", false));
                }
            }
            return m("ads", seed.getAsJsonObject("banners").get("mine"), "recommend_products", items, "recommend_text", "为你推荐");
        });
        shop("auth/coins/info.do", r -> m("customer_amount", String.valueOf(r.auth().point), "total_amount", "100000",
                "is_rob_gold_coins", false));
        for (String path : new String[]{"flow_count.do", "giant_count.do", "life_count.do"}) {
            shop(path, r -> {
                COUNTS.merge(path + ":" + r.s("fwwzkpt") + r.s("giiadn") + ":" + r.s("code"), 1, Integer::sum);
                return null;
            });
        }
    }

    static JsonObject product(String code) {
        return code == null || code.isEmpty() ? null : find("products", "code", code);
    }

    static JsonObject need(JsonObject p) {
        if (p == null) {
            throw new Fail(1, "商品不存在或已下架");
        }
        return p;
    }

    static Map<String, Object> city(User u) {
        JsonObject c = u == null ? null : u.community();
        JsonObject a = c == null ? arr("areas").get(0).getAsJsonObject()
                : find("areas", "code", str(find("districts", "code", str(c, "parent")), "parent"));
        return m("city_code", str(a, "code"), "city_name", str(a, "name"), "customer_city_code", str(a, "code"),
                "customer_city_name", str(a, "name"), "customer_status", u == null ? "3" : Recycling.status(u));
    }

    /** Top categories of the market (life null) or of one life service. */
    static List<JsonObject> categories(String life) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("categories")) {
            if (life == null ? !e.getAsJsonObject().has("life") : life.equals(str(e.getAsJsonObject(), "life"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Products whose category starts with `code` (a top or child category), of one life service or any. */
    static List<JsonObject> products(String code, String life) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("products")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "category").startsWith(code) && (life == null || life.equals(str(p, "life")))) {
                out.add(p);
            }
        }
        return out;
    }

    private static List<JsonObject> search(String keyword, String life) {
        if (keyword.isEmpty()) {
            throw new Fail(1, "请输入搜索关键词");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("products")) {
            JsonObject p = e.getAsJsonObject();
            if ((str(p, "title") + str(p, "description")).contains(keyword) && life.equals(str(p, "life"))) {
                out.add(p);
            }
        }
        return out;
    }

    private static Object categoryInfo(Req r, String life) {
        User u = r.user();
        List<Object> out = new ArrayList<>();
        for (JsonObject c : categories(life)) {
            List<Object> children = new ArrayList<>();
            for (JsonElement ch : c.getAsJsonArray("children")) {
                children.add(m("name", str(ch.getAsJsonObject(), "name"), "code", str(ch.getAsJsonObject(), "code"), "type", 0,
                        "seo_keyword", str(ch.getAsJsonObject(), "name")));
            }
            out.add(m("type", 0, "name", str(c, "name"), "code", str(c, "code"), "seo_keyword", str(c, "name"),
                    "image", str(c, "image"), "children", children));
        }
        if (out.isEmpty()) {
            throw new Fail(1, "该服务暂未开通");
        }
        return m("cart_quantity", u == null ? 0 : Shop.quantity(life == null ? u.cart : Services.cart(u, life)),
                "default_selected_code", ((Map<?, ?>) out.get(0)).get("code"), "categories", out);
    }

    static String image(JsonObject p) {
        return "upload/product/" + str(p, "code").toLowerCase() + ".png";
    }

    static String path(JsonObject p) {
        return "m/shop/product/detail.do?code=" + str(p, "code");
    }

    static JsonObject promotion(String code) {
        for (JsonElement e : arr("promotions")) {
            if (e.getAsJsonObject().getAsJsonArray("codes").toString().contains("\"" + code + "\"")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean soldOut(JsonObject p) {
        return STOCK.getOrDefault(str(p, "code"), 0) <= 0;
    }

    /** The short product form of lists (MainRecommendProduct, CategoryRightProduct.Products, ServiceRecommendProducts). */
    static Map<String, Object> brief(JsonObject p) {
        JsonObject pr = promotion(str(p, "code"));
        return m("id", Integer.parseInt(str(p, "id")), "code", str(p, "code"), "title", str(p, "title"), "price", yuan(num(p, "price")),
                "market_price", yuan(num(p, "market_price")), "tag", str(p, "tag"), "image", image(p), "path", path(p),
                "sales", (int) num(p, "sales"), "sold_out", soldOut(p), "single_promotion_title", str(pr, "title"),
                "life_id", (int) num(p, "life"), "version_type", p.has("life") ? 1 : 0, "item_type", 1, "item_param", str(p, "code"));
    }

    /** The full Product of the detail screen and product lists. */
    static Map<String, Object> product(JsonObject p) {
        JsonObject pr = promotion(str(p, "code"));
        List<Map<String, Object>> reviews = reviews(p);
        List<Object> promotions = new ArrayList<>();
        if (pr != null) {
            promotions.add(m("color", "#FF5A5A", "plain_text", str(pr, "title"), "type_text", "满减", "title", str(pr, "title"),
                    "name", str(pr, "title"), "introduction", str(pr, "title"), "gifts", new ArrayList<>(), "begin_date", "",
                    "end_date", "", "path", "", "code", str(pr, "id")));
        }
        List<Object> tags = new ArrayList<>();
        if (!str(p, "tag").isEmpty()) {
            tags.add(m("title", str(p, "tag"), "message", str(p, "tag"), "type", 1, "name", str(p, "tag")));
        }
        int quota = (int) num(p, "quota");
        boolean out = soldOut(p);
        return m("title", str(p, "title"), "short_title", str(p, "title"), "price", yuan(num(p, "price")),
                "market_price", yuan(num(p, "market_price")), "formatted_market_price", yuan(num(p, "market_price")),
                "vip_price", "", "vip_product_code", "", "image", image(p), "images", Arrays.asList(image(p)), "code", str(p, "code"),
                "id", str(p, "id"), "path", path(p), "description", str(p, "description"), "comments", reviews.size(),
                "sales", (int) num(p, "sales"), "formatted_sales", "已售" + (int) num(p, "sales"), "sold_out", out, "canBuy", true,
                "isFlash", false, "specialStatus", 0, "telShopping", !p.has("life"), "life_id", (int) num(p, "life"),
                "version_type", p.has("life") ? 1 : 0, "point", (int) num(p, "price"), "categoryID", str(p, "category"),
                "quotaAmount", quota, "purchase_quantity", 1, "formatted_quota_amount", quota > 0 ? "每人限购" + quota + "件" : "",
                "promotions", promotions, "tags", tags, "first_review", reviews.isEmpty() ? null : reviews.get(0),
                "delivery_title", p.has("life") ? "预约上门" : "随回收配送",
                "delivery_introduction", p.has("life") ? "下单后选择上门服务时间" : "随下次上门回收一起送达，满59元免运费",
                "formatted_delivery_text", p.has("life") ? "预约上门" : "下次回收时送达", "pro_marks", new String[0],
                "pro_marks_url", "", "attach_message", "", "single_promotion_title", str(pr, "title"), "stars", 5, "amount", 1);
    }

    static List<Map<String, Object>> reviews(JsonObject p) {
        return REVIEWS.computeIfAbsent(str(p, "code"), k -> new ArrayList<>());
    }
}
