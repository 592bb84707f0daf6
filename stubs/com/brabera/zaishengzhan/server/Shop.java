// Stands in for the app's backend (admin and shop servers), which can't be had: the market cart,
// orders (prepare, create, list, detail, cancel, pay check), coupons, phone shopping and product
// reviews of orders. Cart lines, orders and coupons are shared with Services.
package com.brabera.zaishengzhan.server;

import com.brabera.zaishengzhan.server.Accounts.User;
import com.brabera.zaishengzhan.server.ReplacementServer.Fail;
import com.brabera.zaishengzhan.server.ReplacementServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.brabera.zaishengzhan.server.ReplacementServer.arr;
import static com.brabera.zaishengzhan.server.ReplacementServer.find;
import static com.brabera.zaishengzhan.server.ReplacementServer.m;
import static com.brabera.zaishengzhan.server.ReplacementServer.money;
import static com.brabera.zaishengzhan.server.ReplacementServer.num;
import static com.brabera.zaishengzhan.server.ReplacementServer.ok;
import static com.brabera.zaishengzhan.server.ReplacementServer.seed;
import static com.brabera.zaishengzhan.server.ReplacementServer.shop;
import static com.brabera.zaishengzhan.server.ReplacementServer.str;
import static com.brabera.zaishengzhan.server.ReplacementServer.time;
import static com.brabera.zaishengzhan.server.ReplacementServer.yuan;

final class Shop {
    static final class Line {
        int id;
        String code;
        int quantity;
        boolean selected = true;
    }

    static final class Item {
        int id;
        JsonObject product;
        int quantity;
        int degree;
        Map<String, Object> review;
    }

    /** A market order (status 8 unpaid, 4 to ship, 6 done, 3 cancelled) or a service order (Services). */
    static final class Order {
        String sn, created, delivery = "", address = "", name = "", phone = "", lifeId = "";
        /** The invoice as the app sends it: type 0 none, 1 company, 2 electronic; info "title#detail". */
        String invoiceInfo = "";
        boolean life, paid;
        int status, payMethod = 1, invoiceType;
        /** When it was made, to order the balance entries of one second; refundAt likewise for its refund. */
        long at = System.nanoTime(), refundAt;
        /** When a cancelled order gave back its balance part, refund. */
        String refunded;
        double total, promo, coupon, red, account, freight, refund;
        List<Item> items = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        /** The red packet the order took (red is the part of it used). */
        JsonObject pack;

        double effective() {
            return Math.max(0, total - promo - coupon - red + freight);
        }

        double payable() {
            return Math.max(0, effective() - account);
        }

        int quantity() {
            int n = 0;
            for (Item i : items) {
                n += i.quantity;
            }
            return n;
        }
    }

    static final class Coupon {
        String code;
        JsonObject def;
        String status = "1001";
        LocalDate end;

        boolean usable() {
            return "1001".equals(status) && !end.isBefore(LocalDate.now());
        }

        boolean fits(boolean life, double amount) {
            return usable() && life == def.has("life") && num(def, "quota") <= amount;
        }
    }

    private static final String[] PAY = {"", "货到付款", "支付宝", "微信支付"};
    static int seq;

    private Shop() {
    }

    static void init() {
        seq = 1000;
        for (JsonElement e : arr("orders")) {
            JsonObject x = e.getAsJsonObject();
            User u = Accounts.USERS.get(str(x, "phone"));
            List<Line> lines = new ArrayList<>();
            for (JsonElement i : x.getAsJsonArray("items")) {
                lines.add(line(str(i.getAsJsonObject(), "code"), i.getAsJsonObject().get("quantity").getAsInt()));
            }
            Order o = build(u, lines, x.has("life"));
            o.status = x.get("status").getAsInt();
            o.paid = true;
            o.created = time(LocalDateTime.now().minusDays(x.get("daysAgo").getAsInt()));
            o.sn = sn(o);
            o.delivery = o.created.substring(0, 10);
            o.invoiceType = x.has("invoiceType") ? x.get("invoiceType").getAsInt() : 0;
            o.invoiceInfo = str(x, "invoice");
            o.lifeId = str(o.items.get(0).product, "life");
            u.orders.add(o);
        }
        afterSales();
        shop("auth/cart/partial/list.do", r -> cart(r.auth()));
        shop("auth/cart/partial/add.do", r -> {
            User u = r.auth();
            add(u.cart, r.s("code"), r.i("quantity", 1), false);
            return cart(u);
        });
        shop("auth/cart/partial/increase.do", r -> {
            User u = r.auth();
            add(u.cart, r.s("code"), r.i("quantity", 1), false);
            return cart(u);
        });
        shop("auth/cart/partial/subtract.do", r -> {
            User u = r.auth();
            Line l = line(u.cart, r.i("id", 0));
            setQuantity(u.cart, l, l.quantity - r.i("quantity", 1));
            return cart(u);
        });
        shop("auth/cart/partial/change_quantity.do", r -> {
            User u = r.auth();
            setQuantity(u.cart, line(u.cart, r.i("item_id", 0)), r.i("quantity", 0));
            return cart(u);
        });
        shop("auth/cart/partial/change_promotion.do", r -> {
            User u = r.auth();
            line(u.cart, r.i("item_id", 0));
            return cart(u);
        });
        shop("auth/cart/partial/selected.do", r -> {
            User u = r.auth();
            select(u.cart, r.arr("item_infos"));
            return cart(u);
        });
        shop("auth/cart/partial/delete.do", r -> {
            User u = r.auth();
            u.cart.remove(line(u.cart, r.i("id", 0)));
            return cart(u);
        });
        shop("auth/cart/partial/batch_delete.do", r -> {
            User u = r.auth();
            for (JsonElement e : r.arr("items")) {
                u.cart.remove(line(u.cart, e.getAsInt()));
            }
            return cart(u);
        });
        shop("auth/cart/partial/batch_add.do", r -> {
            User u = r.auth();
            batchAdd(u.cart, r.arr("items"), false);
            return ok(m("quantity", quantity(u.cart)), "已加入购物车");
        });
        shop("auth/cart/partial/simple_add.do", r -> {
            User u = r.auth();
            add(u.cart, r.s("code"), r.i("quantity", 1), false);
            return ok(m("quantity", quantity(u.cart)), "已加入购物车");
        });
        shop("auth/cart/add_2.do", r -> {
            User u = r.auth();
            add(u.cart, r.s("code"), r.i("quantity", 1), false);
            return ok(m("quantity", quantity(u.cart)), "已加入购物车");
        });
        shop("cart/cart_quantity.do", r -> {
            User u = r.user();
            return u == null ? 0 : quantity(r.s("life_id").isEmpty() ? u.cart : Services.cart(u, r.s("life_id")));
        });
        shop("auth/order/tel_prepare.do", r -> {
            User u = r.auth();
            int hour = LocalTime.now().getHour();
            return m("isWorkingTime", hour >= 8 && hour < 20, "hasAddress", u.hasAddress(), "hasRecycleTime", u.hasRecycleTime(),
                    "msg", "客服将致电 " + u.phone + " 为您下单，确定吗？");
        });
        shop("auth/order/tel_order.do", r -> {
            User u = r.auth();
            int hour = LocalTime.now().getHour();
            Accounts.notify(u, 3, "电话购物", "已收到您的电话购物请求，客服将尽快致电");
            return m("isWorkingTime", hour >= 8 && hour < 20, "hasAddress", u.hasAddress(), "hasRecycleTime", u.hasRecycleTime(),
                    "msg", hour >= 8 && hour < 20 ? "已提交，客服将尽快与您联系" : "已提交，客服将在工作时间（8:00-20:00）与您联系");
        });
        shop("auth/order/partial/prepare.do", r -> {
            User u = r.auth();
            Order o = build(u, pick(u, r.s("code")), false);
            JsonObject pack = Accounts.pack(u, "");
            int coupons = 0;
            double max = 0;
            for (Coupon c : u.coupons) {
                coupons += c.fits(false, o.total - o.promo) ? 1 : 0;
                max = Math.max(max, c.fits(false, o.total - o.promo) ? num(c.def, "amount") : 0);
            }
            return m("shipping_methods", shipping(u), "formatted_delivery_text", delivery(u), "attach_message", "",
                    "price_before_promotion", yuan(o.total), "price_before_rank", yuan(o.total), "price_before_rank_value", o.total,
                    "discount_promotion", money(o.promo), "discount_rank", "0.00", "discount", money(o.promo), "vip_discount", "0.00",
                    "effective_price", yuan(o.effective()), "currency_sign", "¥", "balance", money(u.balance),
                    "balance_text", "可用余额" + yuan(u.balance), "last_paymethod", "1", "coupon_code", "", "coupon_max_amount", max,
                    "availabe_coupon_count", coupons, "hasCoupon", coupons > 0, "has_env_red_pack", pack != null,
                    "env_red_pack_code", str(pack, "code"), "env_red_pack_use_amount", Math.min(num(pack, "amount"), o.effective()),
                    "unopen_num", 0, "recycle_task", u.hasRecycleTime(),
                    "nextRecycle", u.hasRecycleTime() ? 1 : 0, "formatted_scale", "", "freight_description", "满59元免运费",
                    "quantity", o.quantity(), "userInfo", m("name", u.name, "phone", u.phone, "address", u.address()));
        });
        shop("auth/order/partial/create.do", r -> created(create(r.auth(), r, false)));
        shop("auth/order/create3.do", r -> created(create(r.auth(), r, false)));
        shop("auth/order/quick_prepare.do", r -> {
            User u = r.auth();
            Order o = quick(u, r.s("product_sn"));
            double account = Math.min(u.balance, o.effective());
            return m("product_name", str(o.items.get(0).product, "title"), "price", o.total, "price_text", yuan(o.total),
                    "quantity", 1, "purchase_quantity", 1, "quantity_text", "x1", "accountpaid", account,
                    "accountpaid_text", yuan(account), "codpaid", o.effective() - account, "codpaid_text", yuan(o.effective() - account),
                    "realpaid", o.effective() - account, "realpaid_text", yuan(o.effective() - account), "suffix", "", "currency_sign", "¥",
                    "current_balance", u.balance - account, "tags", new ArrayList<>(), "shipping_methods", shipping(u),
                    "hasAddress", u.hasAddress(), "hasRecycleTime", u.hasRecycleTime(), "product", Market.product(o.items.get(0).product));
        });
        shop("auth/order/quick_create.do", r -> {
            User u = r.auth();
            Order o = quick(u, r.s("product_sn"));
            o.freight = "300004".equals(r.s("shipping_method_code")) ? 5 : 0;
            o.delivery = o.freight > 0 ? "今天 18:00-20:00 及时达" : o.delivery;
            o.account = Math.min(u.balance, o.effective());
            place(u, o);
            return m("order_id", o.sn, "order_sum", yuan(o.total), "order_payable", yuan(o.payable()),
                    "formatted_order_payable", yuan(o.payable()), "order_paid", yuan(o.account), "order_warn", "",
                    "pay_method", PAY[1], "is_luckydraw", luckyDraw(o), "formatted_delivery_text", o.delivery, "attach_message", "",
                    "nextRecycle", o.delivery, "timestamp", String.valueOf(System.currentTimeMillis()));
        });
        shop("auth/orders2.do", r -> {
            User u = r.auth();
            List<Object> out = new ArrayList<>();
            String st = r.s("status");
            for (Order o : u.orders) {
                if (!o.life && ("".equals(st) || "0".equals(st) || "1".equals(st) && o.status == 8
                        || "2".equals(st) && (o.status == 4 || o.status == 5) || "3".equals(st) && o.status == 6 && !reviewed(o))) {
                    out.add(order(u, o));
                }
            }
            int page = Math.max(1, r.i("pageNumber", 1));
            return out.subList(Math.min(out.size(), (page - 1) * 10), Math.min(out.size(), page * 10));
        });
        shop("auth/ordersBySn.do", r -> {
            User u = r.auth();
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.arr("orderNumbers")) {
                out.add(order(u, order(u, e.getAsString())));
            }
            return out;
        });
        shop("auth/order.do", r -> {
            User u = r.auth();
            return order(u, order(u, r.s("orderNumber")));
        });
        shop("order/cancel/reason.do", r -> {
            List<Object> out = new ArrayList<>();
            JsonArray reasons = seed.getAsJsonArray("cancelReasons");
            for (int i = 0; i < reasons.size(); i++) {
                out.add(m("code", String.valueOf(i + 1), "reason", reasons.get(i).getAsString()));
            }
            return out;
        });
        shop("auth/order/cancel.do", r -> {
            User u = r.auth();
            Order o = order(u, r.s("orderNumber"));
            if (r.i("message", 0) < 1 || r.i("message", 0) > seed.getAsJsonArray("cancelReasons").size()) {
                throw new Fail(1, "请选择取消原因");
            }
            if (o.status != 8 && o.status != 4) {
                throw new Fail(1, "该订单不能取消");
            }
            cancel(u, o);
            o.status = 3;
            return ok(null, "订单已取消");
        });
        shop("auth/order/check.do", r -> payState(order(r.auth(), r.s("orderNumber"))));
        shop("auth/order/query.do", r -> payState(order(r.auth(), r.s("payment_sn"))));
        shop("auth/order/invoice/mail.do", r -> {
            Order o = order(r.auth(), r.s("sn"));
            if (o.invoiceType != 2 || o.status != 6) {
                throw new Fail(1, "该订单暂无电子发票");
            }
            if (!r.s("mail_info").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(1, "请输入正确的邮箱地址");
            }
            return ok(null, "订单 " + o.sn + " 的电子发票已发送至 " + r.s("mail_info"));
        });
        shop("auth/mobile/order/coupons.do", r -> {
            User u = r.auth();
            Order o = build(u, pick(u, r.s("code")), false);
            List<Object> fit = new ArrayList<>(), unmet = new ArrayList<>();
            for (Coupon c : u.coupons) {
                if (c.usable()) {
                    (c.fits(false, o.total - o.promo) ? fit : unmet).add(coupon(c));
                }
            }
            return m("usable_quantity", fit.size(), "unusable_quantity", unmet.size(), "coupons", fit, "unmet_coupons", unmet,
                    "refuse_products", new ArrayList<>());
        });
        shop("auth/order/partial/coupon/validate.do", r -> {
            User u = r.auth();
            Order o = build(u, pick(u, r.s("code")), false);
            return validate(u, r.arr("coupon_list"), false, o.total - o.promo);
        });
        shop("auth/coupons.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Coupon c : r.auth().coupons) {
                if (c.usable() && !c.def.has("life")) {
                    out.add(coupon(c));
                }
            }
            return out;
        });
        shop("auth/mobile/page/coupons.do", r -> {
            User u = r.auth();
            List<Object> rows = new ArrayList<>();
            int usable = 0, used = 0, expired = 0;
            for (Coupon c : u.coupons) {
                String st = c.usable() ? "1001" : "1003".equals(c.status) ? "1003" : "1004";
                usable += "1001".equals(st) ? 1 : 0;
                used += "1003".equals(st) ? 1 : 0;
                expired += "1004".equals(st) ? 1 : 0;
                if (st.equals(r.s("coupon_status").isEmpty() ? "1001" : r.s("coupon_status"))) {
                    rows.add(coupon(c));
                }
            }
            int page = Math.max(1, r.i("page_number", 1));
            return m("usable_quantity", usable, "used_quantity", used, "expire_quantity", expired,
                    "coupons", rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)));
        });
        shop("auth/env_red_packs.do", Accounts::redPacks);
        shop("auth/redpack/open.do", Accounts::openRedPack);
        shop("auth/gift.do", r -> {
            User u = r.auth();
            return m("balance", money(u.balance), "status", 0, "copywriter", "暂无可领取的返现");
        });
        shop("cashred/send.do", r -> {
            r.auth();
            throw new Fail(1, "暂不支持微信红包提现");
        });
        shop("auth/scan.do", r -> {
            User u = r.auth();
            JsonObject def = find("coupons", "code", r.s("code"));
            boolean taken = false;
            for (Coupon c : u.coupons) {
                taken |= def != null && c.def == def;
            }
            boolean ok = "scanCoupon".equals(r.s("scan_type")) && def != null && !taken;
            if (ok) {
                giveCoupon(u, r.s("code"));
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("code", ok ? 0 : 1);
            payload.addProperty("message", ok ? "领取成功：" + str(def, "title") : taken ? "您已领取过该优惠券" : "无效的二维码");
            payload.addProperty("type", ok ? 4 : 0);
            JsonObject out = new JsonObject();
            out.add("payload", payload);
            return out;
        });
        shop("auth/order/review/info.do", r -> {
            User u = r.auth();
            Order o = order(u, r.s("order_sn"));
            if (o.status != 6) {
                throw new Fail(1, "订单完成后才能评价");
            }
            List<Object> items = new ArrayList<>();
            for (Item i : o.items) {
                items.add(m("name", str(i.product, "title"), "image", Market.image(i.product), "sn", o.sn, "review_degree", i.degree,
                        "path", Market.path(i.product), "item_id", i.id));
            }
            return m("order_sn", o.sn, "recycle_man_info", hero(u), "items", items);
        });
        shop("auth/order/prepare/review.do", r -> reviewInfo(r.auth(), r.i("item_id", 0)));
        shop("auth/order/perfect/review.do", r -> reviewInfo(r.auth(), r.i("item_id", 0)));
        shop("auth/order/view/review.do", r -> reviewInfo(r.auth(), r.i("item_id", 0)));
        shop("auth/order/review2.do", r -> {
            User u = r.auth();
            Item i = item(u, r.i("item_id", 0));
            if (i.degree >= 2) {
                throw new Fail(1, "该商品已评价");
            }
            // review_type as the app sends it: 0 good, 1 normal, 2 bad
            int type = r.i("review_type", i.review == null ? -1 : (int) i.review.get("review_type"));
            if (type < 0 || type > 2) {
                throw new Fail(1, "请选择评价");
            }
            List<String> images = new ArrayList<>();
            for (int n = 0; n < r.files; n++) {
                images.add("upload/review/" + i.id + "-" + n + ".jpg");
            }
            // the review screens' rule: a new review with words or photos is only viewed (2), else it can be supplemented (1)
            // once; a supplement keeps the first review's tags
            if (i.review == null) {
                i.review = review(u, type, r.s("comment"), images);
                Market.reviews(i.product).add(0, i.review);
                List<String> tags = new ArrayList<>();
                for (JsonElement t : r.arr("tags")) {
                    tags.add(t.getAsString());
                }
                i.review.put("tags", tags);
                i.degree = r.s("comment").isEmpty() && images.isEmpty() ? 1 : 2;
            } else {
                String first = (String) i.review.get("comments");
                i.review.put("comments", (first.isEmpty() ? "" : first + "\n") + "追评：" + r.s("comment"));
                ((List<String>) i.review.get("images")).addAll(images);
                i.degree = 2;
            }
            for (Order o : u.orders) {
                // a service order is reviewed (6) once each of its services is
                o.status = o.life && o.status == 5 && o.items.contains(i) && reviewed(o) ? 6 : o.status;
            }
            return ok("上传成功", "评价成功");
        });
        shop("auth/order/review.do", r -> {
            User u = r.auth();
            JsonObject p = Market.need(Market.product(r.s("product_id")));
            if (r.s("product_comment").isEmpty()) {
                throw new Fail(1, "请填写评价内容");
            }
            int star = Math.max(1, Math.min(5, r.i("product_star", 5)));
            Market.reviews(p).add(0, review(u, star >= 4 ? 0 : star >= 2 ? 1 : 2, r.s("product_comment"), new ArrayList<>()));
            return ok(null, "评价成功");
        });
    }

    /** The item of a finished order with this product, for an after-sale request. */
    private static Item bought(User u, String code) {
        for (Order o : u.orders) {
            for (Item i : o.items) {
                if (!o.life && o.status == 6 && str(i.product, "code").equals(code)) {
                    return i;
                }
            }
        }
        throw new Fail(1, "没有可申请售后的商品");
    }

    private static void afterSales() {
        shop("auth/order/after_sale/prepare.do", r -> {
            Item i = bought(r.auth(), r.s("code"));
            return m("id", i.id, "image", Market.image(i.product), "price", yuan(num(i.product, "price")),
                    "name", str(i.product, "title"), "quantity", i.quantity);
        });
        shop("auth/order/after_sale/create.do", r -> {
            User u = r.auth();
            Item i = bought(u, r.s("code"));
            if (r.i("quantity", 0) < 1 || r.i("quantity", 0) > i.quantity || r.s("comment").isEmpty()) {
                throw new Fail(1, "请填写正确的数量和问题描述");
            }
            List<Object> images = new ArrayList<>();
            for (int n = 0; n < r.files; n++) {
                images.add(m("thumbnail", "upload/after/" + i.id + "-" + n + ".jpg", "imgUrl", "upload/after/" + i.id + "-" + n + ".jpg"));
            }
            String today = LocalDate.now().toString();
            // an account's after-sale requests are numbered from 1
            int type = r.i("type", 0);
            String sn = "";
            for (Order o : u.orders) {
                sn = o.items.contains(i) ? o.sn : sn;
            }
            u.afterSales.add(m("id", u.afterSales.size() + 1, "sn", "AS" + ++seq, "type", type, "order_sn", sn,
                    "product_sn", r.s("code"),
                    "product_image", Market.image(i.product), "product_name", str(i.product, "title"), "price", yuan(num(i.product, "price")),
                    "quantity", r.i("quantity", 1), "comment", r.s("comment"), "images", images, "create_date", today,
                    "receive_date", "", "cash_amount", "",
                    "account_amount", type == 0 ? money(num(i.product, "price") * r.i("quantity", 1)) : "",
                    "account_desc", "退款至账户余额", "logs",
                    java.util.Arrays.asList(m("content", type == 0 ? "已提交退货申请" : "已提交换货申请", "create_date", today))));
            return ok("提交成功", "售后申请已提交");
        });
        shop("auth/order/after_sale/detail.do", r -> {
            for (Map<String, Object> a : r.auth().afterSales) {
                if (String.valueOf(a.get("id")).equals(r.s("id"))) {
                    return a;
                }
            }
            throw new Fail(1, "售后单不存在");
        });
    }

    static void giveCoupon(User u, String code) {
        JsonObject def = find("coupons", "code", code);
        Coupon c = new Coupon();
        c.code = code + "-" + u.phone.substring(7) + "-" + (u.coupons.size() + 1);
        c.def = def;
        c.end = LocalDate.now().plusDays(def.get("days").getAsInt());
        u.coupons.add(c);
    }

    static Map<String, Object> coupon(Coupon c) {
        double amount = num(c.def, "amount");
        String st = c.usable() ? "1001" : "1003".equals(c.status) ? "1003" : "1004";
        return m("path", "coupon/detail.html", "title", str(c.def, "title"), "name", str(c.def, "title"), "sign", "¥",
                "text", "满" + (int) num(c.def, "quota") + "元可用", "channel", "再生站", "coupon_code", c.code, "couponCode", c.code,
                "coupon_amount", amount, "coupon_type", 1, "type", 1, "useable_range", c.def.has("life") ? "生活服务可用" : "商城商品可用",
                "quota", String.valueOf((int) amount), "status", st, "type_text", "满减券", "end_date", c.end.toString(),
                "end_time", c.end.toString(), "endTime", c.end.toString(), "color", "#FF5A5A", "channel_type", 0, "item_type", "0",
                "item_param", "", "parameter1", "", "parameter2", "", "count_down_time", "",
                "pricechange", "-" + (int) amount, "price_change", "-" + (int) amount,
                "description", str(c.def, "title") + "，满" + (int) num(c.def, "quota") + "元可用", "selected", false);
    }

    /** Checks the chosen coupons against an order amount (CheckConpousJson); one coupon an order. */
    static Map<String, Object> validate(User u, JsonArray codes, boolean life, double amount) {
        List<Object> chosen = new ArrayList<>();
        double total = 0;
        for (JsonElement e : codes) {
            Coupon c = coupon(u, e.getAsString());
            if (!c.fits(life, amount)) {
                throw new Fail(1, str(c.def, "title") + "不满足使用条件");
            }
            total += num(c.def, "amount");
            chosen.add(coupon(c));
        }
        if (chosen.size() > 1) {
            throw new Fail(1, "每单只能使用一张优惠券");
        }
        return m("coupon_quantity", chosen.size(), "coupon_total_amount", Math.min(total, amount), "env_red_pack_amount", 0,
                "env_red_pack_use_amount", 0, "env_red_pack_code", "", "is_max_allowed", chosen.size() >= 1, "coupons", chosen);
    }

    private static Coupon coupon(User u, String code) {
        for (Coupon c : u.coupons) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        throw new Fail(1, "优惠券不存在");
    }

    // ---- cart ----

    static int quantity(List<Line> lines) {
        int n = 0;
        for (Line l : lines) {
            n += l.quantity;
        }
        return n;
    }

    static Line line(String code, int quantity) {
        Line l = new Line();
        l.id = ++seq;
        l.code = code;
        l.quantity = quantity;
        return l;
    }

    static Line line(List<Line> cart, int id) {
        for (Line l : cart) {
            if (l.id == id) {
                return l;
            }
        }
        throw new Fail(1, "购物车中没有该商品");
    }

    /** Adds a product to a cart, keeping to its stock and its per-person quota (errorCode 2001). */
    static void add(List<Line> cart, String code, int quantity, boolean life) {
        JsonObject p = Market.need(Market.product(code));
        if (life != p.has("life")) {
            throw new Fail(1, life ? "该商品不是生活服务" : "服务项目请在生活服务中预约");
        }
        if (quantity < 1) {
            throw new Fail(1, "数量不正确");
        }
        for (Line l : cart) {
            if (l.code.equals(code)) {
                setQuantity(cart, l, l.quantity + quantity);
                l.selected = true;
                return;
            }
        }
        Line l = line(code, 0);
        setQuantity(cart, l, quantity);
        cart.add(l);
    }

    static void setQuantity(List<Line> cart, Line l, int quantity) {
        JsonObject p = Market.product(l.code);
        int quota = (int) num(p, "quota"), stock = Market.STOCK.get(l.code);
        if (quantity <= 0) {
            cart.remove(l);
            return;
        }
        if (stock <= 0) {
            throw new Fail(2001, str(p, "title") + " 已售罄");
        }
        if (quota > 0 && quantity > quota) {
            throw new Fail(2001, str(p, "title") + " 每人限购" + quota + "件");
        }
        if (quantity > stock) {
            throw new Fail(2001, str(p, "title") + " 库存不足，仅剩" + stock + "件");
        }
        l.quantity = quantity;
    }

    /** Sets the selection of the listed lines; the app also lists its group rows, whose ids are no lines. */
    static void select(List<Line> cart, JsonArray infos) {
        for (JsonElement e : infos) {
            for (Line l : cart) {
                if (l.id == e.getAsJsonObject().get("id").getAsInt()) {
                    l.selected = e.getAsJsonObject().get("selected").getAsBoolean();
                }
            }
        }
    }

    static void batchAdd(List<Line> cart, JsonArray items, boolean life) {
        if (items.size() == 0) {
            throw new Fail(1, "没有要加入的商品");
        }
        for (JsonElement e : items) {
            add(cart, str(e.getAsJsonObject(), "code"), e.getAsJsonObject().get("quantity").getAsInt(), life);
        }
    }

    /** One cart row (ShoppingCarProduct). */
    static Map<String, Object> row(Line l) {
        JsonObject p = Market.product(l.code);
        JsonObject pr = Market.promotion(l.code);
        double price = num(p, "price");
        List<Object> promos = new ArrayList<>();
        if (pr != null) {
            promos.add(m("id", pr.get("id").getAsInt(), "selected", true, "type", 1, "description", str(pr, "title")));
        }
        return m("id", l.id, "item_id", l.id, "code", l.code, "title", str(p, "title"), "label", str(p, "title"),
                "product_label", str(p, "title"), "price", yuan(price),
                "image", Market.image(p), "path", Market.path(p), "quantity", l.quantity, "selected", l.selected, "type", 0,
                "subtotal", yuan(price * l.quantity), "effective_price", yuan(price), "effective_subtotal", yuan(price * l.quantity),
                "sold_out", Market.soldOut(p), "is_low_stock", l.quantity > Market.STOCK.get(l.code),
                "quota_amount", num(p, "quota") > 0 ? (int) num(p, "quota") : -1,
                "formatted_quota_amount", num(p, "quota") > 0 ? "限购" + (int) num(p, "quota") + "件" : "",
                "life_id", str(p, "life"), "tags", new ArrayList<>(), "item_promotions", promos);
    }

    /** Promotion discount of the selected, buyable lines: each met "满X减Y" counts once. */
    static double promo(List<Line> lines) {
        double d = 0;
        for (JsonElement e : arr("promotions")) {
            JsonObject pr = e.getAsJsonObject();
            d += subtotal(lines, pr) >= num(pr, "threshold") ? num(pr, "discount") : 0;
        }
        return d;
    }

    private static double subtotal(List<Line> lines, JsonObject pr) {
        double sub = 0;
        for (Line l : lines) {
            JsonObject p = Market.product(l.code);
            if (l.selected && !Market.soldOut(p) && (pr == null || pr == Market.promotion(l.code))) {
                sub += num(p, "price") * l.quantity;
            }
        }
        return sub;
    }

    /** The cart groups and totals shared by the market cart and the new service cart. */
    static Map<String, Object> cartView(List<Line> lines) {
        List<Object> normal = new ArrayList<>(), met = new ArrayList<>(), unmet = new ArrayList<>(), failed = new ArrayList<>();
        for (JsonElement e : arr("promotions")) {
            JsonObject pr = e.getAsJsonObject();
            List<Object> rows = new ArrayList<>();
            for (Line l : lines) {
                if (pr == Market.promotion(l.code) && !Market.soldOut(Market.product(l.code))) {
                    rows.add(row(l));
                }
            }
            double sub = subtotal(lines, pr), gap = num(pr, "threshold") - sub;
            if (!rows.isEmpty()) {
                String text = gap <= 0 ? "已减" + yuan(num(pr, "discount")) : "还差" + yuan(gap) + "可减" + yuan(num(pr, "discount"));
                (gap <= 0 ? met : unmet).add(m("id", pr.get("id").getAsInt(), "title", str(pr, "title"), "type", 1, "type_text", "满减",
                        "promotion_lable", str(pr, "title") + "，" + text, "plain_text", text,
                        "subtotal", yuan(sub), "color", "#FF5A5A", "path", "", "cart_items", rows, "gift_items", new ArrayList<>(),
                        "increase_items", new ArrayList<>()));
            }
        }
        for (Line l : lines) {
            if (Market.soldOut(Market.product(l.code))) {
                failed.add(row(l));
            } else if (Market.promotion(l.code) == null) {
                normal.add(row(l));
            }
        }
        double total = subtotal(lines, null), promo = promo(lines);
        return m("quantity", quantity(lines), "total_price", yuan(total), "discount_price", yuan(promo),
                "effective_price", yuan(total - promo), "normal_items", normal, "promotions", met, "unmet_promotions", unmet,
                "failure_items", failed);
    }

    private static Map<String, Object> cart(User u) {
        Map<String, Object> o = cartView(u.cart);
        List<Object> recommend = new ArrayList<>();
        for (JsonObject p : Market.products("C", null)) {
            boolean inCart = false;
            for (Line l : u.cart) {
                inCart |= l.code.equals(str(p, "code"));
            }
            if (!inCart && !Market.soldOut(p) && recommend.size() < 4) {
                recommend.add(row(line(str(p, "code"), 1)));
            }
        }
        o.putAll(m("vip_discount_price", yuan(0), "condition_type", 0, "condition_text", "", "recommend",
                m("text", "为你推荐", "items", recommend), "empty_button", m("title", "去逛逛", "item_type", 0, "item_param", "C01", "code", "C0101")));
        return o;
    }

    // ---- orders ----

    /** The lines an order is made of: one unit of `code` ("buy now"), else the selected market cart lines. */
    private static List<Line> pick(User u, String code) {
        List<Line> lines = new ArrayList<>();
        if (!code.isEmpty()) {
            lines.add(line(Market.need(Market.product(code)).get("code").getAsString(), 1));
            return lines;
        }
        for (Line l : u.cart) {
            if (l.selected && !Market.soldOut(Market.product(l.code))) {
                lines.add(l);
            }
        }
        return lines;
    }

    /** An order's items and amounts from cart lines, checked against stock and quota; nothing is stored. */
    static Order build(User u, List<Line> lines, boolean life) {
        if (lines.isEmpty()) {
            throw new Fail(1, life ? "请先选择服务项目" : "请选择要购买的商品");
        }
        Order o = new Order();
        o.life = life;
        for (Line l : lines) {
            setQuantity(new ArrayList<>(), l, l.quantity);
            Item i = new Item();
            i.id = ++seq;
            i.product = Market.product(l.code);
            i.quantity = l.quantity;
            o.items.add(i);
            o.total += num(i.product, "price") * l.quantity;
            int quota = (int) num(i.product, "quota"), had = 0;
            for (Order x : u.orders) {
                for (Item y : x.items) {
                    had += x.status != 3 && !(x.life && x.status == 8) && y.product == i.product ? y.quantity : 0;
                }
            }
            if (quota > 0 && had + l.quantity > quota) {
                throw new Fail(2001, str(i.product, "title") + " 每人限购" + quota + "件，您已购买" + had + "件");
            }
        }
        o.promo = promo(lines);
        o.name = u.name;
        o.phone = u.phone;
        o.address = u.address();
        return o;
    }

    private static Order quick(User u, String code) {
        JsonObject p = Market.need(Market.product(code));
        if (Market.soldOut(p)) {
            throw new Fail(1000, str(p, "title") + " 已售罄");
        }
        List<Line> lines = new ArrayList<>();
        lines.add(line(code, 1));
        Order o = build(u, lines, false);
        o.delivery = delivery(u);
        return o;
    }

    /** Makes an order from the request: coupons, red packet, balance and pay method applied; the lines leave the cart. */
    static Order create(User u, Req r, boolean life) {
        List<Line> lines = life ? Services.pick(u, r.s("code")) : pick(u, r.s("code"));
        Order o = build(u, lines, life);
        if (!r.s("username").isEmpty()) {
            o.name = r.s("username");
        }
        if (!life && !u.hasAddress()) {
            throw new Fail(1, "请先完善收货地址");
        }
        validate(u, r.arr("coupon_list"), life, o.total - o.promo);
        for (JsonElement e : r.arr("coupon_list")) {
            o.coupons.add(coupon(u, e.getAsString()));
            o.coupon += num(coupon(u, e.getAsString()).def, "amount");
        }
        o.coupon = Math.min(o.coupon, o.total - o.promo);
        o.freight = !life && "300004".equals(r.s("shipping_method_code")) ? 5 : 0;
        if (!r.s("env_pack_code").isEmpty()) {
            o.pack = Accounts.pack(u, r.s("env_pack_code"));
            if (o.pack == null) {
                throw new Fail(1, "该红包不可用");
            }
            o.red = Math.min(num(o.pack, "amount"), o.effective());
        }
        o.payMethod = Math.max(1, Math.min(3, r.i("pay_method", 1)));
        o.invoiceType = r.s("invoice_info").isEmpty() ? 0 : r.i("invoice_type", 0);
        o.invoiceInfo = o.invoiceType == 0 ? "" : r.s("invoice_info");
        if (r.i("is_use_account_fee", 0) == 1) {
            o.account = Math.min(Math.min(r.d("use_account_fee"), u.balance), o.effective());
        }
        o.delivery = o.freight > 0 ? "今天 18:00-20:00 及时达" : delivery(u);
        place(u, o);
        if (lines.size() > 0 && r.s("code").isEmpty()) {
            (life ? Services.cart(u, o.lifeId) : u.cart).removeAll(lines);
        }
        return o;
    }

    /** Stores a built order: stock, coupons, red packet and balance are taken, the status set and a message sent. */
    static void place(User u, Order o) {
        o.created = time(LocalDateTime.now());
        o.sn = sn(o);
        o.lifeId = str(o.items.get(0).product, "life");
        for (Item i : o.items) {
            Market.STOCK.merge(str(i.product, "code"), -i.quantity, Integer::sum);
        }
        for (Coupon c : o.coupons) {
            c.status = "1003";
        }
        if (o.pack != null) {
            o.pack.addProperty("status", 1);
        }
        u.balance -= o.account;
        o.paid = o.payable() == 0;
        o.status = o.life ? 1 : o.paid || o.payMethod == 1 ? 4 : 8;
        u.point += (int) o.effective();
        u.orders.add(0, o);
        Accounts.notify(u, 3, "下单成功", (o.life ? "服务订单 " : "订单 ") + o.sn + " 已提交，应付" + yuan(o.payable()));
    }

    private static String sn(Order o) {
        return (o.life ? "LS" : "SO") + o.created.substring(0, 10).replace("-", "") + (++seq);
    }

    /** Gives back what a cancelled order took: balance, coupons, red packet and stock. */
    static void cancel(User u, Order o) {
        u.balance += o.account;
        u.point -= (int) o.effective();
        o.refund = o.account;
        o.refunded = time(LocalDateTime.now());
        o.refundAt = System.nanoTime();
        o.account = 0;
        for (Coupon c : o.coupons) {
            c.status = "1001";
        }
        if (o.pack != null) {
            o.pack.addProperty("status", 0);
        }
        for (Item i : o.items) {
            Market.STOCK.merge(str(i.product, "code"), i.quantity, Integer::sum);
        }
        Accounts.notify(u, 3, "订单已取消", "订单 " + o.sn + " 已取消，款项将原路退回");
    }

    static Order order(User u, String sn) {
        for (Order o : u.orders) {
            if (o.sn.equals(sn)) {
                return o;
            }
        }
        throw new Fail(1, "订单不存在");
    }

    /** Marks an order paid (the online payment stand-ins never reach this server). */
    static void markPaid(String sn) {
        for (User u : Accounts.USERS.values()) {
            for (Order o : u.orders) {
                if (o.sn.equals(sn)) {
                    o.paid = true;
                    o.status = o.status == 8 ? 4 : o.status;
                }
            }
        }
    }

    static Object parameters(Order o) {
        if (o.paid || o.payMethod == 1) {
            return null;
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        return o.payMethod == 2 ? m("order", "out_trade_no=\"" + o.sn + "\"&total_fee=\"" + money(o.payable()) + "\"&subject=\"再生站订单\"")
                : m("partnerid", "zsz", "prepayid", "wx" + o.sn, "noncestr", nonce, "timestamp",
                String.valueOf(System.currentTimeMillis() / 1000), "sign", nonce.substring(0, 16), "packageValue", "Sign=WXPay");
    }

    private static Object created(Order o) {
        return m("order_id", o.sn, "order_payable", yuan(o.payable()), "pay_method", PAY[o.payMethod],
                "formatted_delivery_text", o.delivery, "formatted_delivery_date", o.delivery, "is_direct_create", true,
                "direct_warn_msg", "", "is_luckydraw", luckyDraw(o), "parameters", parameters(o));
    }

    /** A lucky draw comes with an order paid in the app (online or in full from the balance) from the seed's luckyDrawFrom. */
    static boolean luckyDraw(Order o) {
        return (o.paid || o.payMethod > 1) && o.effective() >= num(seed, "luckyDrawFrom");
    }

    /**
     * The pay state: the pay buttons read obj.status "1" as paid, the "have paid" answers show obj as it
     * is, so while unpaid obj is the message text.
     */
    private static Object payState(Order o) {
        return o.paid ? m("status", "1", "message", "已支付") : "未支付";
    }

    static boolean reviewed(Order o) {
        for (Item i : o.items) {
            if (i.degree == 0) {
                return false;
            }
        }
        return true;
    }

    static String delivery(User u) {
        return u.hasRecycleTime() ? Recycling.nextDate(u) + " 随回收送达" : "下单后3天内送达";
    }

    private static List<Object> shipping(User u) {
        LocalDate d = LocalDate.now().plusDays(1);
        List<Object> dates = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            dates.add(m("preSale_id", 0, "days", i + 1, "date", d.plusDays(i).toString(), "time", d.plusDays(i).toString(),
                    "is_default", i == 0, "isDefault", i == 0, "isEnable", true, "warn_msg", ""));
        }
        List<Object> today = new ArrayList<>();
        today.add(m("preSale_id", 1, "days", 0, "date", LocalDate.now().toString(), "time", "今天 18:00-20:00", "is_default", true,
                "isDefault", true, "isEnable", LocalTime.now().getHour() < 16, "warn_msg", "16点后下单次日送达"));
        return java.util.Arrays.asList(
                m("shipping_method_code", "300001", "shipping_method_prefix", "随回收配送", "shipping_method_suffix", "免运费",
                        "shipping_method_name", "随回收配送", "shipping_method_price", 0, "shipping_method_time", delivery(u),
                        "shipping_method_selected", true, "shipping_method_can_use", true, "shipping_method_message", "",
                        "freeTimely", new ArrayList<>(), "future_dates", dates),
                m("shipping_method_code", "300004", "shipping_method_prefix", "及时达", "shipping_method_suffix", "运费¥5",
                        "shipping_method_name", "及时达", "shipping_method_price", 5, "shipping_method_time", "今天",
                        "shipping_method_selected", false, "shipping_method_can_use", true, "shipping_method_message", "",
                        "freeTimely", today, "future_dates", new ArrayList<>()));
    }

    private static Map<String, Object> hero(User u) {
        JsonObject c = u.community();
        JsonObject h = find("heroes", "code", c == null ? "H001" : str(c, "hero"));
        return m("rlogin_name", str(h, "code"), "rname", str(h, "name"), "rphoto", str(h, "photo"), "rservices_num", "1200",
                "review_degree", 0);
    }

    private static final String[] TEXT = {"", "", "", "已取消", "待发货", "配送中", "已完成", "", "待付款"};
    private static final String[] COLOR = {"", "", "", "999999", "1AAD19", "1AAD19", "666666", "", "FF5A5A"};

    /** A market order (Order). */
    static Map<String, Object> order(User u, Order o) {
        List<Object> items = new ArrayList<>();
        for (Item i : o.items) {
            items.add(m("id", String.valueOf(i.id), "code", str(i.product, "code"), "title", str(i.product, "title"),
                    "image", Market.image(i.product), "path", Market.path(i.product), "price", yuan(num(i.product, "price")),
                    "amount", i.quantity, "isIncrease", false));
        }
        String title = o.invoiceInfo.replaceFirst("#.*", "");
        return m("orderNumber", o.sn, "order_id", o.sn, "status", o.status, "text", TEXT[o.status], "color", COLOR[o.status],
                "orderTime", o.created, "orderItems", items, "totalPrice", yuan(o.effective()), "order_sum", yuan(o.total),
                "price_before_rank", yuan(o.total), "discount_rank", "0.00", "discount_promotion", money(o.promo),
                "promotion_amount", o.promo, "promotion_amount_format", money(o.promo), "coupon_amount", money(o.coupon),
                "coupon_amount_format", money(o.coupon), "coupon_quantity", String.valueOf(o.coupons.size()),
                "discount", money(o.promo + o.coupon), "effective_price", yuan(o.effective()), "accountPaid", money(o.account),
                "freight", money(o.freight), "order_payable", yuan(o.payable()), "order_paid", yuan(o.paid ? o.effective() : o.account),
                "formatted_payable_amount", "实付：" + yuan(o.effective()), "formatted_subtotal_quantity", "共" + o.quantity() + "件商品",
                "formatted_delivery_text", o.delivery, "attach_message", "", "address", o.address, "customerName", o.name,
                "phoneno", o.phone, "pay_method", PAY[o.payMethod], "payment_name", PAY[o.payMethod], "payment_is_wx", o.payMethod == 3,
                "can_cancel", o.status == 8 || o.status == 4, "can_continue_pay", o.status == 8, "parameters", parameters(o),
                "is_direct_create", true, "is_done", o.status == 6, "isReview", reviewed(o), "review", reviewed(o), "goods_type", 1,
                "recycle_man_info", hero(u), "env_red_pack_amount", money(o.red), "env_red_pack_expired", "", "invoice_type", o.invoiceType,
                "invoice_title", title, "invoice_co_title", title, "invoice_detail", o.invoiceInfo.replaceFirst("^[^#]*#?", ""),
                // the electronic invoice is issued when the order is completed
                "invoice_image", o.invoiceType == 2 && o.status == 6 ? "upload/invoice/" + o.sn + ".png" : "",
                "cascade_recycle_task", "", "is_luckydraw", o.paid && luckyDraw(o));
    }

    /** An item to review: of a finished market order, or of a service order done (5) or reviewed (6). */
    private static Item item(User u, int id) {
        for (Order o : u.orders) {
            for (Item i : o.items) {
                if (i.id == id && (o.status == 6 || o.life && o.status == 5)) {
                    return i;
                }
            }
        }
        throw new Fail(1, "没有可评价的商品");
    }

    private static Map<String, Object> review(User u, int type, String comment, List<String> images) {
        return m("stars", type == 0 ? 5 : type == 1 ? 3 : 1, "comments", comment, "reply_content", "", "level", 0, "review_type", type,
                "photo", u.photo, "username", u.name, "phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "rank", "",
                "images", images, "date", LocalDate.now().toString());
    }

    private static Object reviewInfo(User u, int id) {
        Item i = item(u, id);
        Object[] groups = new Object[3];
        for (int g = 0; g < 3; g++) {
            List<Object> tags = new ArrayList<>();
            for (JsonElement t : seed.getAsJsonObject("reviewTags").getAsJsonArray(String.valueOf(3 - g))) {
                tags.add(m("tag_name", t.getAsString(), "text", t.getAsString(), "clickTime", 0));
            }
            groups[g] = m("isDefault", g == 0, "reviewType", g, "reviewTags", tags);
        }
        return m("review_type", i.review == null ? 0 : i.review.get("review_type"), "tag_type", 1, "sn", "", "item_id", i.id,
                "name", str(i.product, "title"), "image", Market.image(i.product), "positiveTags", groups[0],
                "moderateTags", groups[1], "negativeTags", groups[2], "review", i.review,
                "tags", i.review == null ? new ArrayList<>() : i.review.get("tags"));
    }
}
