// Stands in for the app's backend (admin and shop servers), which can't be had: the home-service
// ("life") index, the service carts (one per service), service orders, their coupons and reviews.
package com.brabera.zaishengzhan.server;

import com.brabera.zaishengzhan.server.Accounts.User;
import com.brabera.zaishengzhan.server.ReplacementServer.Fail;
import com.brabera.zaishengzhan.server.ReplacementServer.Req;
import com.brabera.zaishengzhan.server.Shop.Line;
import com.brabera.zaishengzhan.server.Shop.Order;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brabera.zaishengzhan.server.ReplacementServer.arr;
import static com.brabera.zaishengzhan.server.ReplacementServer.find;
import static com.brabera.zaishengzhan.server.ReplacementServer.m;
import static com.brabera.zaishengzhan.server.ReplacementServer.money;
import static com.brabera.zaishengzhan.server.ReplacementServer.num;
import static com.brabera.zaishengzhan.server.ReplacementServer.ok;
import static com.brabera.zaishengzhan.server.ReplacementServer.seed;
import static com.brabera.zaishengzhan.server.ReplacementServer.shop;
import static com.brabera.zaishengzhan.server.ReplacementServer.str;
import static com.brabera.zaishengzhan.server.ReplacementServer.yuan;

final class Services {
    private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] TEXT = {"", "待上门", "已接单", "服务中", "服务中", "待评价", "已评价", "服务失败", "已取消"};

    private Services() {
    }

    static void init() {
        shop("life/index.do", r -> {
            User u = r.user();
            JsonObject b = seed.getAsJsonObject("banners");
            List<Object> icons = new ArrayList<>(), recommends = new ArrayList<>();
            for (JsonElement e : arr("lifes")) {
                JsonObject l = e.getAsJsonObject();
                List<Object> items = new ArrayList<>();
                for (JsonObject p : Market.products("", str(l, "id"))) {
                    items.add(Market.brief(p));
                }
                icons.add(m("id", str(l, "id"), "title", str(l, "title"), "image", str(l, "image"), "item_type", 0,
                        "item_param", str(l, "id"), "code", str(l, "id"), "version_type", 1));
                recommends.add(m("id", str(l, "id"), "title", str(l, "title"), "image", str(l, "image"), "title_color", "#333333",
                        "link_name", "更多", "link_color", "#1AAD19", "item_type", 2, "item_param", str(l, "id"), "version_type", 1,
                        "recommend_products", items));
            }
            JsonArray banners = b.getAsJsonArray("life");
            Map<String, Object> o = Market.city(u);
            o.putAll(m("banners", banners, "giant_screen_ads", new ArrayList<>(), "entry_icons", icons, "recommends", recommends,
                    "tips", b.get("lifeTips"), "special_offers", m("top", banners.get(0), "bottom", banners.get(banners.size() - 1))));
            return o;
        });
        shop("mobile/obtain.do", r -> m("mobile", seed.get("hotline").getAsString(), "point", 0,
                "quantity", r.user() == null ? 0 : Shop.quantity(r.user().cart)));
        shop("auth/life/cart/simple_add.do", r -> {
            User u = r.auth();
            Shop.add(use(u, r.s("life_id")), r.s("code"), r.i("quantity", 1), true);
            return ok(m("quantity", Shop.quantity(cart(u, r.s("life_id")))), "已加入服务车");
        });
        shop("auth/life/cart/add.do", r -> {
            User u = r.auth();
            Shop.add(use(u, r.s("life_id")), r.s("code"), r.i("quantity", 1), true);
            return view(u, r);
        });
        shop("auth/life/cart/change_quantity.do", r -> {
            User u = r.auth();
            List<Line> c = use(u, r.s("life_id"));
            Shop.setQuantity(c, Shop.line(c, r.i("life_item_id", 0)), r.i("quantity", 0));
            return view(u, r);
        });
        shop("auth/life/cart/subtract.do", r -> {
            User u = r.auth();
            List<Line> c = use(u, r.s("life_id"));
            Line l = Shop.line(c, r.i("id", 0));
            Shop.setQuantity(c, l, l.quantity - 1);
            return view(u, r);
        });
        shop("auth/life/cart/delete.do", r -> {
            User u = r.auth();
            List<Line> c = use(u, r.s("life_id"));
            c.remove(Shop.line(c, r.i("id", 0)));
            return view(u, r);
        });
        shop("auth/life/cart/batch_delete.do", r -> {
            User u = r.auth();
            List<Line> c = use(u, r.s("life_id"));
            for (JsonElement e : r.arr("items")) {
                c.remove(Shop.line(c, e.getAsInt()));
            }
            return view(u, r);
        });
        shop("auth/life/cart/selected.do", r -> {
            User u = r.auth();
            Shop.select(use(u, r.s("life_id")), r.arr("life_item_infos"));
            return view(u, r);
        });
        shop("auth/life/cart/change_promotion.do", r -> {
            User u = r.auth();
            Shop.line(use(u, r.s("life_id")), r.i("life_item_id", 0));
            return view(u, r);
        });
        shop("life/cart/list.do", r -> oldView(r.auth(), r.s("life_id")));
        shop("auth/life/cart/list.do", r -> view(r.auth(), r));
        shop("auth/life/cart/clear.do", r -> {
            use(r.auth(), r.s("life_id")).clear();
            return ok(null, "服务车已清空");
        });
        shop("auth/life/cart/batch_add.do", r -> {
            User u = r.auth();
            Shop.batchAdd(use(u, r.s("life_id")), r.arr("items"), true);
            return ok(m("quantity", Shop.quantity(cart(u, r.s("life_id")))), "已加入服务车");
        });
        shop("auth/life/order/prepare.do", r -> {
            User u = r.auth();
            Order o = Shop.build(u, pick(u, r.s("code")), true);
            List<Object> items = new ArrayList<>();
            for (Shop.Item i : o.items) {
                items.add(m("id", i.id, "name", str(i.product, "title"), "price", yuan(num(i.product, "price")),
                        "image", Market.image(i.product), "code", str(i.product, "code"), "quantity", i.quantity, "isIncrease", false,
                        "path", Market.path(i.product)));
            }
            int coupons = 0;
            for (Shop.Coupon c : u.coupons) {
                coupons += c.fits(true, o.total - o.promo) ? 1 : 0;
            }
            JsonObject pack = Accounts.pack(u, "");
            String life = str(o.items.get(0).product, "life");
            return m("items", items, "reservation_times", days(), "life_id", Integer.parseInt(life), "life_type", life,
                    "category_name", str(find("lifes", "id", life), "title"), "third_party_address", false, "only_online_pay", false,
                    "balance", money(u.balance), "balance_text", "可用余额" + yuan(u.balance), "currency_sign", "¥",
                    "discount_rank", "0.00", "discount_value", o.promo, "discount", money(o.promo), "price_before_rank", yuan(o.total),
                    "effective_price", yuan(o.effective()), "formatted_scale", "", "hasCoupon", coupons > 0,
                    "availabe_coupon_count", coupons, "has_env_red_pack", pack != null, "env_red_pack_code", str(pack, "code"),
                    "env_red_pack_use_amount", Math.min(num(pack, "amount"), o.effective()),
                    "unopen_num", 0, "quantity", o.quantity(), "userInfo", m("name", u.name, "phone", u.phone, "address", u.address()));
        });
        shop("auth/life/order/create.do", r -> {
            User u = r.auth();
            int id = r.i("time_quantum_id", 0);
            if (r.s("time_quantum").isEmpty() || id < 11 || id / 10 > 5 || id % 10 < 1 || id % 10 > arr("slots").size()) {
                throw new Fail(1, "请选择服务时间");
            }
            if ((r.s("address").isEmpty() ? u.address() : r.s("address")).isEmpty()) {
                throw new Fail(1, "请填写服务地址");
            }
            Order o = Shop.create(u, r, true);
            o.delivery = LocalDate.now().plusDays(id / 10) + " " + arr("slots").get(id % 10 - 1).getAsString();
            o.address = r.s("address").isEmpty() ? o.address : r.s("address");
            return m("order_id", o.sn, "order_payable", yuan(o.payable()), "pay_method", o.payMethod == 1 ? "上门付款" : "在线支付",
                    "formatted_delivery_date", o.delivery, "formatted_delivery_text", o.delivery, "is_luckydraw", Shop.luckyDraw(o),
                    "is_direct_create", true, "parameters", Shop.parameters(o));
        });
        shop("auth/life/orders.do", r -> {
            User u = r.auth();
            List<Object> out = new ArrayList<>();
            String st = r.s("status");
            for (Order o : u.orders) {
                boolean going = o.status >= 1 && o.status <= 4;
                if (o.life && ("".equals(st) || "0".equals(st) || "1".equals(st) && going && unpaid(o)
                        || "2".equals(st) && going || "3".equals(st) && o.status == 5)) {
                    out.add(order(u, o));
                }
            }
            int page = Math.max(1, r.i("pageNumber", 1));
            return m("items", out.subList(Math.min(out.size(), (page - 1) * 10), Math.min(out.size(), page * 10)));
        });
        shop("auth/life/orders_by_ids.do", r -> {
            User u = r.auth();
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.arr("task_id_list")) {
                out.add(order(u, lifeOrder(u, e.getAsString())));
            }
            return m("items", out);
        });
        shop("auth/life/order/detail.do", r -> {
            User u = r.auth();
            return order(u, lifeOrder(u, r.s("task_id")));
        });
        shop("auth/life/order/cancel.do", r -> {
            User u = r.auth();
            Order o = lifeOrder(u, r.s("task_id"));
            if (o.status != 1) {
                throw new Fail(1, "服务已开始，不能取消");
            }
            Shop.cancel(u, o);
            o.status = 8;
            return ok(new ArrayList<>(), "订单已取消");
        });
        shop("auth/life/order/coupon/validate.do", r -> {
            User u = r.auth();
            Order o = Shop.build(u, pick(u, ""), true);
            return Shop.validate(u, r.arr("coupon_list"), true, o.total - o.promo);
        });
        shop("auth/life/coupons.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Shop.Coupon c : r.auth().coupons) {
                if (c.usable() && c.def.has("life")) {
                    out.add(Shop.coupon(c));
                }
            }
            return out;
        });
        shop("auth/life/review/info.do", r -> {
            User u = r.auth();
            Order o = lifeOrder(u, r.s("task_id"));
            Map<String, Object> rv = o.items.get(0).review;
            JsonObject h = hero(u);
            return m("is_review", rv != null, "user_level", 0, "user_name", u.name, "user_phone", u.phone, "user_photo", u.photo,
                    "star", rv == null ? 0 : rv.get("stars"), "product_comment", rv == null ? "" : rv.get("comments"),
                    "review_date", rv == null ? "" : rv.get("date"), "recycle_times", u.recycle.logs.size(),
                    "recycle_man_name", str(h, "name"), "recycle_man_photo", str(h, "photo"),
                    "recycle_man_star", rv == null ? 0 : rv.get("recycle_man_star"),
                    "recycle_man_comment", rv == null ? "" : rv.get("recycle_man_comment"), "job_num", str(h, "code"));
        });
        shop("auth/life/review.do", r -> {
            User u = r.auth();
            Order o = lifeOrder(u, r.s("task_id"));
            int star = r.i("product_star", 0);
            if (o.status != 5) {
                throw new Fail(1, o.status == 6 ? "该服务已评价" : "服务完成后才能评价");
            }
            if (star < 1 || star > 5 || r.s("product_comment").isEmpty()) {
                throw new Fail(1, "请评分并填写评价内容");
            }
            Map<String, Object> rv = m("stars", star, "comments", r.s("product_comment"), "reply_content", "", "level", 0,
                    "review_type", star >= 4 ? 1 : star >= 2 ? 2 : 3, "photo", u.photo, "username", u.name,
                    "phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "rank", "", "images", new ArrayList<>(),
                    "date", LocalDate.now().toString(), "recycle_man_star", r.i("recycle_man_star", star),
                    "recycle_man_comment", r.s("recycle_man_comment"));
            o.items.get(0).review = rv;
            o.items.get(0).degree = 2; // words are asked, so it is only viewed (the review screens' rule)
            Market.reviews(o.items.get(0).product).add(0, rv);
            o.status = 6;
            return ok(null, "评价成功");
        });
        shop("auth/life/reviews.do", r -> {
            r.auth();
            List<Object> out = new ArrayList<>();
            for (JsonElement e : arr("products")) {
                if (e.getAsJsonObject().has("life")) {
                    out.addAll(Market.reviews(e.getAsJsonObject()));
                }
            }
            int page = Math.max(1, r.i("pageNumber", 1));
            return out.subList(Math.min(out.size(), (page - 1) * 10), Math.min(out.size(), page * 10));
        });
    }

    /** The cart of one service (life_id). */
    static List<Line> cart(User u, String lifeId) {
        return u.lifeCarts.computeIfAbsent(lifeId, k -> new ArrayList<>());
    }

    /** The cart a change goes to; it becomes the one a service order is made from. */
    private static List<Line> use(User u, String lifeId) {
        if (find("lifes", "id", lifeId) == null) {
            throw new Fail(1, "该服务暂未开通");
        }
        u.lastLife = lifeId;
        return cart(u, lifeId);
    }

    /** The lines of a service order: one unit of `code`, else the selected lines of the service cart last used. */
    static List<Line> pick(User u, String code) {
        List<Line> lines = new ArrayList<>();
        if (!code.isEmpty()) {
            lines.add(Shop.line(Market.need(Market.product(code)).get("code").getAsString(), 1));
            return lines;
        }
        for (Line l : cart(u, u.lastLife)) {
            if (l.selected && !Market.soldOut(Market.product(l.code))) {
                lines.add(l);
            }
        }
        return lines;
    }

    private static boolean unpaid(Order o) {
        return !o.paid && o.payMethod != 1;
    }

    /** The new service cart (ServiceShoppingCartJson) when allow_partial is true, else the old one (ServiceCar). */
    private static Object view(User u, Req r) {
        if (!"true".equals(r.s("allow_partial"))) {
            return oldView(u, r.s("life_id"));
        }
        Map<String, Object> o = Shop.cartView(cart(u, r.s("life_id")));
        o.put("life_id", r.s("life_id"));
        return o;
    }

    /** The old cart: every item of the service, each with the quantity booked (hasBuyQuantity, 0 if none). */
    private static Object oldView(User u, String lifeId) {
        List<Line> lines = cart(u, lifeId);
        List<Object> rows = new ArrayList<>();
        for (JsonObject p : Market.products("", lifeId)) {
            Line in = null;
            for (Line l : lines) {
                in = l.code.equals(str(p, "code")) ? l : in;
            }
            rows.add(serviceProduct(str(p, "code"), in == null ? 0 : in.quantity, in == null ? 0 : in.id));
        }
        Map<String, Object> o = Shop.cartView(lines);
        int quantity = Shop.quantity(lines);
        return m("product_type", 4, "totalPrice", o.get("total_price"), "totalQuantity", quantity == 0 ? "" : String.valueOf(quantity),
                "discount", o.get("discount_price"), "effective_price", o.get("effective_price"),
                "life_id", lifeId.matches("\\d+") ? Integer.parseInt(lifeId) : 0, "life_title", str(find("lifes", "id", lifeId), "title"),
                "products", rows, "normal_items", rows, "promotions", new ArrayList<>(), "inform_promotions", new ArrayList<>(),
                "banners", new ArrayList<>());
    }

    private static Map<String, Object> serviceProduct(String code, int quantity, int lineId) {
        JsonObject p = Market.product(code);
        return m("code", code, "life_id", (int) num(p, "life"), "title", str(p, "title"), "id", Integer.parseInt(str(p, "id")),
                "image", Market.image(p), "path", Market.path(p), "type", "4", "price", yuan(num(p, "price")),
                "market_price", yuan(num(p, "market_price")), "quantity", quantity, "amount", quantity, "sales", (int) num(p, "sales"),
                "stars", 5, "comments", Market.reviews(p).size(), "label", "", "hasBuy", false, "canBuy", !Market.soldOut(p),
                "hasBuyQuantity", quantity, "lifeItemId", lineId, "hasBought", false, "quotaAmount", num(p, "quota") > 0 ? (int) num(p, "quota") : -1);
    }

    /** The next five days, each with the slots; time_quantum_id = day offset * 10 + slot number. */
    private static List<Object> days() {
        List<Object> out = new ArrayList<>();
        for (int d = 1; d <= 5; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            List<Object> slots = new ArrayList<>();
            for (int s = 0; s < arr("slots").size(); s++) {
                slots.add(m("time_quantum_id", d * 10 + s + 1, "time_quantum", arr("slots").get(s).getAsString(),
                        "usable", d > 1 || LocalTime.now().getHour() < 20));
            }
            out.add(m("time", day.getMonthValue() + "月" + day.getDayOfMonth() + "日\n" + WEEK[day.getDayOfWeek().getValue()],
                    "isDiscount", false, "time_quantums", slots));
        }
        return out;
    }

    private static Order lifeOrder(User u, String sn) {
        Order o = Shop.order(u, sn);
        if (!o.life) {
            throw new Fail(1, "订单不存在");
        }
        return o;
    }

    private static JsonObject hero(User u) {
        JsonObject c = u.community();
        return find("heroes", "code", c == null ? "H001" : str(c, "hero"));
    }

    /** A service order (ServiceOrder). */
    private static Map<String, Object> order(User u, Order o) {
        List<Object> items = new ArrayList<>(), bill = new ArrayList<>();
        for (Shop.Item i : o.items) {
            items.add(serviceProduct(str(i.product, "code"), i.quantity, i.id));
            bill.add(m("item", str(i.product, "title"), "price", yuan(num(i.product, "price") * i.quantity), "text", "x" + i.quantity));
        }
        JsonObject h = hero(u);
        String life = str(o.items.get(0).product, "life");
        return m("serviceOrderNumber", o.sn, "taskId", o.sn, "orderNumber", o.sn, "serviceStatus", o.status,
                "questionDesp", TEXT[o.status], "totalPrice", yuan(o.total), "serviceTimeText", o.delivery,
                "address", o.address, "phone", o.phone, "phoneno", o.phone, "brand", "", "orderItems", items,
                "cancelable", o.status == 1, "can_cancel", o.status == 1, "can_continue_pay", o.status <= 4 && unpaid(o),
                "payment_is_wx", o.payMethod == 3, "parameters", Shop.parameters(o),
                "hero", m("loginname", str(h, "code"), "name", str(h, "name"), "url", str(h, "photo"), "totalTime", "已服务1200次",
                        "score", 5, "positive_rate", "98%"),
                "questionList", new ArrayList<>(), "realResult", m("price", yuan(o.effective()), "itemList", bill,
                        "preferential", yuan(o.promo + o.coupon), "component", ""),
                "titleColor", "#1AAD19", "shortTitle", str(find("lifes", "id", life), "title"), "backColor", "#E8F7EA",
                "accountPaid", money(o.account), "effective_price", yuan(o.effective()), "is_done", o.status == 5,
                "review", o.status == 6, "formatted_delivery_text", o.delivery, "env_red_pack_amount", money(o.red),
                "coupon_quantity", o.coupons.size(), "coupon_amount", money(o.coupon), "coupon_amount_format", money(o.coupon),
                "discount", money(o.promo), "url", "", "version_type", 1);
    }
}
