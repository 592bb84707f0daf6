// Stands in for the app's backend (admin and shop servers), which can't be had: accounts by phone,
// SMS codes, login tokens, profile, push switch, feedback, VIP cards, messages, areas/communities
// and the address.
package com.brabera.zaishengzhan.server;

import com.brabera.zaishengzhan.server.ReplacementServer.Fail;
import com.brabera.zaishengzhan.server.ReplacementServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.brabera.zaishengzhan.server.ReplacementServer.admin;
import static com.brabera.zaishengzhan.server.ReplacementServer.arr;
import static com.brabera.zaishengzhan.server.ReplacementServer.find;
import static com.brabera.zaishengzhan.server.ReplacementServer.m;
import static com.brabera.zaishengzhan.server.ReplacementServer.money;
import static com.brabera.zaishengzhan.server.ReplacementServer.num;
import static com.brabera.zaishengzhan.server.ReplacementServer.ok;
import static com.brabera.zaishengzhan.server.ReplacementServer.str;
import static com.brabera.zaishengzhan.server.ReplacementServer.where;

final class Accounts {
    /** One account; the seed users are read straight into its plain fields (the transient ones are state). */
    static final class User {
        String phone, password = "", token, name = "", gender = "0", ageRange = "1", photo = "", cid = "";
        int customerType = 1, point, pickups;
        double balance;
        String districtCode = "", communityCode = "", buildingCode = "", unit = "", houseNumber = "";
        String recyclePeriod = "", recycleDay = "", recycleTimeQuantum = "";
        boolean afk, blocked, push = true;
        JsonArray vipCards = new JsonArray();
        /** Environmental red packets: {code, amount, days left, status 3 unopened / 0 opened / 1 used}. */
        JsonArray redPacks = new JsonArray();
        transient String lastLife = "";
        transient List<Map<String, Object>> messages = new ArrayList<>();
        transient List<String> complaints = new ArrayList<>();
        transient List<Map<String, Object>> afterSales = new ArrayList<>();
        transient List<Shop.Line> cart = new ArrayList<>();
        transient Map<String, List<Shop.Line>> lifeCarts = new HashMap<>();
        transient List<Shop.Order> orders = new ArrayList<>();
        transient List<Shop.Coupon> coupons = new ArrayList<>();
        transient Recycling.State recycle = new Recycling.State();

        boolean hasAddress() {
            return !communityCode.isEmpty();
        }

        boolean hasRecycleTime() {
            return !recycleDay.isEmpty();
        }

        JsonObject community() {
            return find("communities", "code", communityCode);
        }

        String address() {
            JsonObject c = community();
            return c == null ? "" : str(find("districts", "code", districtCode), "name") + str(c, "name")
                    + buildingCode.replaceAll(".*-", "") + "号楼" + (unit.isEmpty() ? "" : unit + "单元") + houseNumber;
        }
    }

    static final Map<String, User> USERS = new HashMap<>();
    static final Map<String, User> TOKENS = new HashMap<>();
    static final Map<String, String> CODES = new HashMap<>();
    static final List<String> SIGNUPS = new ArrayList<>();
    /** The app's static request token, which the SMS code hash is salted with. */
    private static final String T = b64("RUNFAST") + "RUN" + b64("RUNTOUGH");
    private static final Random RANDOM = new Random();
    private static final String[] MSG_TITLES = {"", "优惠活动", "环保周报", "系统消息"};

    private Accounts() {
    }

    static void init() {
        USERS.clear();
        TOKENS.clear();
        CODES.clear();
        SIGNUPS.clear();
        for (JsonElement e : arr("users")) {
            add(ReplacementServer.GSON.fromJson(e, User.class));
        }
        admin("customer!noauth_getVerifyCode.do", Accounts::sendCode);
        admin("customer!noauth_getEncodeVerifyCode.do", Accounts::sendCode);
        admin("customer!noauth_getLoginVerifyCode.do", Accounts::sendCode);
        admin("customer!noauth_Login.do", r -> {
            String[] f = pair(r.s("foo"));
            User u = USERS.get(f[0]);
            if (u == null || u.password.isEmpty() || !u.password.equals(f.length > 1 ? f[1] : "")) {
                throw new Fail(1, "手机号或密码错误");
            }
            return ok(login(u, r), "登录成功");
        });
        admin("customer!noauth_VerifyCodeLogin.do", r -> {
            String[] f = pair(r.s("foo"));
            User u = USERS.get(f[0]);
            if (u == null) {
                throw new Fail(1, "该手机号尚未注册，请先注册");
            }
            checkCode(f[0], f.length > 1 ? f[1] : "");
            return ok(login(u, r), "登录成功");
        });
        admin("customer!noauth_RegV2.do", r -> {
            String phone = decode(r.s("foo"));
            if (!CODES.containsKey(phone)) {
                throw new Fail(1, "请先获取验证码");
            }
            CODES.remove(phone);
            return ok(login(register(phone, ""), r), "注册成功");
        });
        admin("customer!noauth_Reg.do", r -> {
            String[] f = pair(r.s("foo"));
            return ok(login(register(f[0], f.length > 1 ? f[1] : ""), r), "注册成功");
        });
        admin("customer!noauth_resetPassword.do", r -> {
            String[] f = r.s("foo").split("glue");
            User u = USERS.get(decode(f[0]));
            if (u == null || f.length < 3) {
                throw new Fail(1, "该手机号尚未注册");
            }
            checkCode(u.phone, decode(f[1]));
            u.password = decode(f[2]);
            return ok(null, "密码已重置");
        });
        admin("customer!mobile_editPassword.do", r -> {
            User u = r.auth();
            String[] f = pair(r.s("foo"));
            if (f.length < 2 || !u.password.equals(f[0])) {
                throw new Fail(1, "原密码错误");
            }
            if (f[1].length() < 6) {
                throw new Fail(1, "新密码至少6位");
            }
            u.password = f[1];
            return ok(null, "密码修改成功");
        });
        admin("area!noauth_getAreas.do", r -> areas());
        admin("area!mobile_getAreas.do", r -> areas());
        admin("district!mobile_getDistrictList.do", Accounts::districts);
        admin("district!mobile_getDistrictByArea.do", Accounts::districts);
        admin("community!mobile_getCommunityList.do", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject c : where("communities", "parent", r.s("districtCode"))) {
                out.add(community(c));
            }
            return out;
        });
        admin("community!mobile_getServeAreaByName.do", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : arr("communities")) {
                if (!r.s("communityName").isEmpty() && str(e.getAsJsonObject(), "name").contains(r.s("communityName"))) {
                    out.add(community(e.getAsJsonObject()));
                }
            }
            return out;
        });
        admin("building!mobile_getBuilingList.do", r -> {
            List<Object> out = new ArrayList<>();
            for (int i = 1; find("communities", "code", r.s("communityCode")) != null && i <= 6; i++) {
                out.add(m("code", r.s("communityCode") + "-" + i, "name", i + "号楼", "communityCode", r.s("communityCode")));
            }
            return out;
        });
        admin("customer!noauth_address.do", r -> {
            if (r.s("address").isEmpty()) {
                throw new Fail(1, "请填写小区名称");
            }
            SIGNUPS.add(r.s("address"));
            return ok(null, "已收到您的申请，小区开通后将通知您");
        });
        admin("customer!mobile_personMain.do", r -> personMain(r.auth()));
        admin("customer!mobile_account.do", r -> {
            User u = r.auth();
            Map<String, Object> o = personMain(u);
            double income = 0, last = 0;
            for (Map<String, Object> x : ledger(u, false)) {
                double delta = "回收收入".equals(x.get("type")) ? Double.parseDouble((String) x.get("delta")) : 0;
                last = last == 0 && delta > 0 ? delta : last;
                income += Math.max(0, delta);
            }
            o.putAll(m("iscash", u.balance >= 10, "value", money(income), "lastValue", money(last),
                    "banners", ReplacementServer.seed.getAsJsonObject("banners").get("account")));
            return o;
        });
        admin("customer!mobile_editPersonInfo.do", r -> {
            User u = r.auth();
            if (r.s("name").isEmpty()) {
                throw new Fail(1, "昵称不能为空");
            }
            u.name = r.s("name");
            u.gender = r.s("gender");
            u.ageRange = r.s("ageRange");
            u.photo = r.s("photo");
            return ok(null, "保存成功");
        });
        admin("mobileupload", r -> {
            User u = r.auth();
            if (r.files == 0) {
                throw new Fail(1, "没有收到图片");
            }
            return ok("/upload/head/" + u.phone + "-" + System.currentTimeMillis() + ".jpg", "上传成功");
        });
        admin("customer!mobile_pushSwitch.do", r -> {
            User u = r.auth();
            u.push = !"0".equals(r.p.containsKey("state") ? r.s("state") : r.s("switch"));
            u.cid = r.s("cid");
            return ok(null, u.push ? "推送已开启" : "推送已关闭");
        });
        admin("shop!mobile_AddComplaint.do", r -> {
            User u = r.auth();
            if (r.s("content").isEmpty()) {
                throw new Fail(1, "请填写反馈内容");
            }
            u.complaints.add(r.s("content"));
            return ok(null, "感谢您的反馈，我们会尽快处理");
        });
        admin("customer!mobile_getVipCardItems.do", r -> {
            User u = r.auth();
            List<Object> valid = new ArrayList<>(), invalid = new ArrayList<>();
            String sn = "";
            for (JsonElement e : u.vipCards) {
                Map<String, Object> c = vipCard(e.getAsJsonObject());
                ((int) c.get("availableAmount") > 0 ? valid : invalid).add(c);
                sn = (int) c.get("amount") == 68 ? "VIP68" + u.phone.substring(7) : sn;
            }
            return m("validCards", valid, "inValidCards", invalid, "vip68CardSn", sn);
        });
        admin("customer!mobile_getVipCardItemDetails.do", r -> {
            User u = r.auth();
            for (JsonElement e : u.vipCards) {
                Map<String, Object> c = vipCard(e.getAsJsonObject());
                if (String.valueOf(c.get("vipCardItemId")).equals(r.s("vipCardItemId"))) {
                    int used = (int) c.get("amount") - (int) c.get("availableAmount");
                    List<Object> rows = new ArrayList<>();
                    rows.add(m("typeName", "开卡充值", "createDate", LocalDate.now().minusDays(30).toString(), "orderSn", "",
                            "credit_debit_amount", "+" + money((int) c.get("amount")), "amountColor", "#1AAD19"));
                    if (used > 0) {
                        rows.add(m("typeName", "购物抵扣", "createDate", LocalDate.now().minusDays(3).toString(), "orderSn", "",
                                "credit_debit_amount", "-" + money(used), "amountColor", "#FF5A5A"));
                    }
                    return m("hasMorePage", false, "vipCardDetails", r.i("page", 1) > 1 ? new ArrayList<>() : rows,
                            "vipCard", c, "vipcardRuleUrl", "user/vip/rule.html");
                }
            }
            throw new Fail(1, "会员卡不存在");
        });
        admin("customer!mobile_freezepay.do", r -> ledger(r.auth(), true));
        admin("customer!mobile_pay.do", r -> ledger(r.auth(), false));
        admin("message!mobile_getMainMessage.do", r -> {
            User u = r.auth();
            List<Object> out = new ArrayList<>();
            for (int type = 1; type <= 3; type++) {
                Map<String, Object> last = null;
                int unread = 0;
                for (Map<String, Object> x : u.messages) {
                    if ((int) x.get("type") == type) {
                        last = last == null ? x : last;
                        unread += Boolean.TRUE.equals(x.get("read")) ? 0 : 1;
                    }
                }
                out.add(m("title", MSG_TITLES[type], "date", last == null ? "" : last.get("date"), "type", type, "unread", unread,
                        "latestMsg", last == null ? null : m("title", last.get("title"), "image", last.get("image"))));
            }
            return out;
        });
        admin("message!mobile_getListMessage.do", r -> {
            User u = r.auth();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> x : u.messages) {
                if (String.valueOf(x.get("type")).equals(r.s("type"))) {
                    mine.add(x);
                    x.put("read", true);
                }
            }
            int page = Math.max(1, r.i("page", 1));
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map<String, Object> x : mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10))) {
                Map<String, Object> g = groups.isEmpty() ? null : groups.get(groups.size() - 1);
                if (g == null || !g.get("date").equals(x.get("date"))) {
                    groups.add(g = m("date", x.get("date"), "msgs", new ArrayList<>()));
                }
                ((List<Object>) g.get("msgs")).add(m("title", x.get("title"), "desc", x.get("desc"), "image", x.get("image"),
                        "target", x.get("target"), "type", x.get("type"), "actionType", x.get("actionType"),
                        "canPerformAction", (int) x.get("actionType") > 0));
            }
            return m("group", groups, "hasMore", mine.size() > page * 10);
        });
    }

    /**
     * The balance entries (newest first), each with the balance after it: the orders that took balance, the
     * refunds of those cancelled and the pickups' income; with frozen, only the market orders still on their
     * way (their balance is held until done), each with the balance it left.
     */
    private static List<Map<String, Object>> ledger(User u, boolean frozen) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Shop.Order o : u.orders) {
            if (o.account + o.refund > 0) {
                out.add(m("delta", money(-o.account - o.refund), "type", (o.life ? "服务订单 " : "订单 ") + o.sn, "date", o.created,
                        "at", o.at, "held", !o.life && (o.status == 4 || o.status == 5)));
            }
            if (o.refund > 0) {
                out.add(m("delta", money(o.refund), "type", "退款 " + (o.life ? "服务订单 " : "订单 ") + o.sn, "date", o.refunded,
                        "at", o.refundAt, "held", false));
            }
        }
        for (Map<String, Object> l : Recycling.state(u).logs) {
            out.add(m("delta", money((double) l.get("delta")), "type", "回收收入", "date", l.getOrDefault("time", l.get("date")),
                    "at", l.getOrDefault("at", 0L), "held", false));
        }
        out.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("date")).thenComparing(x -> (Long) x.get("at")).reversed());
        double after = u.balance;
        for (Map<String, Object> x : out) {
            x.remove("at");
            x.put("value", money(after));
            after -= Double.parseDouble((String) x.get("delta"));
        }
        out.removeIf(x -> !(Boolean) x.remove("held") && frozen);
        return out;
    }

    /** The red packets list: type 0 the unopened and usable ones, type 1 the used and expired ones. */
    static Object redPacks(Req r) {
        User u = r.auth();
        boolean history = r.i("type", 0) == 1;
        List<Object> packs = new ArrayList<>(), unopened = new ArrayList<>();
        int usable = 0, expiring = 0;
        boolean hasHistory = false;
        for (JsonElement e : u.redPacks) {
            JsonObject p = e.getAsJsonObject();
            int days = p.get("days").getAsInt(), status = packStatus(p);
            hasHistory |= status == 1 || status == 2;
            if ((status == 1 || status == 2) != history) {
                continue;
            }
            usable += status == 0 ? 1 : 0;
            expiring += status == 0 && days <= 7 ? 1 : 0;
            (status == 3 ? unopened : packs).add(m("code", str(p, "code"), "name", "环保红包", "balance", money(num(p, "amount")),
                    "description", "下单时可抵扣", "time_range", "至" + LocalDate.now().plusDays(days), "status", status,
                    "credit_tips", "环保红包", "remain_days", Math.max(0, days), "open_tips", "拆开看看有多少"));
        }
        return m("available_num", usable, "unopened_pack_num", unopened.size(), "will_expire_num", expiring, "has_more", false,
                "has_history", hasHistory, "packs", packs, "unopened_packs", unopened);
    }

    /** A red packet's status now: 2 (expired) once its days have run out, unless it was used. */
    private static int packStatus(JsonObject p) {
        int status = p.get("status").getAsInt();
        return p.get("days").getAsInt() < 0 && status != 1 ? 2 : status;
    }

    /** How many red packets the user holds: the unopened and the usable ones. */
    static int heldRedPacks(User u) {
        int n = 0;
        for (JsonElement e : u.redPacks) {
            n += packStatus(e.getAsJsonObject()) == 0 || packStatus(e.getAsJsonObject()) == 3 ? 1 : 0;
        }
        return n;
    }

    /** The user's usable red packet with this code or, with none, the largest (the one an order is offered); null if none. */
    static JsonObject pack(User u, String code) {
        JsonObject found = null;
        for (JsonElement e : u.redPacks) {
            JsonObject p = e.getAsJsonObject();
            if (packStatus(p) == 0 && (code.isEmpty() ? num(p, "amount") > num(found, "amount") : code.equals(str(p, "code")))) {
                found = p;
            }
        }
        return found;
    }

    /** Opens an unopened red packet of the user's: it becomes usable. */
    static Object openRedPack(Req r) {
        User u = r.auth();
        for (JsonElement e : u.redPacks) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "code").equals(r.s("code")) && packStatus(p) == 3) {
                p.addProperty("status", 0);
                return m("credit_tips", "恭喜获得环保红包", "original_tips", "下单时可直接抵扣", "balance", money(num(p, "amount")));
            }
        }
        throw new Fail(1, "红包不存在或已打开");
    }

    static User byToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    private static void add(User u) {
        USERS.put(u.phone, u);
        for (JsonElement e : arr("messages")) {
            JsonObject x = e.getAsJsonObject();
            u.messages.add(m("type", x.get("type").getAsInt(), "title", str(x, "title"), "desc", str(x, "desc"),
                    "image", str(x, "image"), "target", str(x, "target"), "actionType", x.get("actionType").getAsInt(),
                    "date", LocalDate.now().minusDays(x.get("daysAgo").getAsInt()).toString(), "read", false));
        }
        for (JsonElement code : ReplacementServer.seed.getAsJsonArray("newUserCoupons")) {
            Shop.giveCoupon(u, code.getAsString());
        }
    }

    /** Adds a message to the user's message centre (type 1 promotions, 2 weekly, 3 system). */
    static void notify(User u, int type, String title, String desc) {
        u.messages.add(0, m("type", type, "title", title, "desc", desc, "image", "", "target", "", "actionType", 0,
                "date", LocalDate.now().toString(), "read", false));
    }

    private static User register(String phone, String password) {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(1, "手机号格式不正确");
        }
        if (USERS.containsKey(phone)) {
            throw new Fail(1, "该手机号已注册，请直接登录");
        }
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.name = "用户" + phone.substring(7);
        add(u);
        notify(u, 3, "注册成功", "欢迎加入再生站，新人优惠券已放入您的账户");
        return u;
    }

    /** For tests: logs the phone's account in, registering it first when new; returns the token. */
    static String logIn(String phone) {
        User u = USERS.containsKey(phone) ? USERS.get(phone) : register(phone, "123456");
        return login(u, new Req(""));
    }

    private static String login(User u, Req r) {
        TOKENS.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.cid = r.s("cid");
        TOKENS.put(u.token, u);
        return u.token;
    }

    private static Object sendCode(Req r) throws Exception {
        String phone = decode(r.s("phoneno"));
        String type = r.s("type");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(1, "手机号格式不正确");
        }
        if ("1".equals(type) && USERS.containsKey(phone)) {
            throw new Fail(1, "该手机号已注册，请直接登录");
        }
        if (("6".equals(type) || "7".equals(type) || "3".equals(type)) && !USERS.containsKey(phone)) {
            throw new Fail(1, "该手机号尚未注册，请先注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(b64(code + T).getBytes(StandardCharsets.UTF_8))));
        return ok(m("phoneno", b64(phone), "code", hash, "masterCode", code), "验证码已发送");
    }

    private static void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(CODES.get(phone))) {
            throw new Fail(1, "验证码错误");
        }
        CODES.remove(phone);
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The app's Base64 (it puts a space after every 60 characters): the MIME decoder skips those. */
    static String decode(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            throw new Fail(1, "参数错误");
        }
    }

    /** encodePair(a, b) = B64(a) + "glue" + B64(b). */
    private static String[] pair(String foo) {
        String[] f = foo.split("glue");
        for (int i = 0; i < f.length; i++) {
            f[i] = decode(f[i]);
        }
        return f;
    }

    private static List<Object> areas() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arr("areas")) {
            JsonObject a = e.getAsJsonObject();
            out.add(m("areaName", str(a, "name"), "areaCode", str(a, "code"), "name", str(a, "name"), "code", str(a, "code")));
        }
        return out;
    }

    private static List<Object> districts(Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arr("districts")) {
            JsonObject d = e.getAsJsonObject();
            if ("00".equals(r.s("areaCode")) || r.s("areaCode").isEmpty() || r.s("areaCode").equals(str(d, "parent"))) {
                out.add(m("code", str(d, "code"), "name", str(d, "name"), "districtCode", str(d, "code"),
                        "districtName", str(d, "name"), "areaCode", str(d, "parent")));
            }
        }
        return out;
    }

    private static Map<String, Object> community(JsonObject c) {
        JsonObject d = find("districts", "code", str(c, "parent"));
        return m("code", str(c, "code"), "name", str(c, "name"), "communityCode", str(c, "code"),
                "communityName", str(c, "name"), "x_communityName", str(c, "name"), "districtCode", str(d, "code"),
                "districtName", str(d, "name"), "areaCode", str(d, "parent"), "isStop", "true".equals(str(c, "isStop")));
    }

    static Map<String, Object> vipCard(JsonObject c) {
        return m("vipCardItemId", c.get("vipCardItemId").getAsInt(), "vipCardName", str(c, "vipCardName"),
                "vipImageUrl", str(c, "vipImageUrl"), "vipIconUrl", str(c, "vipIconUrl"), "amount", c.get("amount").getAsInt(),
                "availableAmount", c.get("availableAmount").getAsInt(),
                "endDate", LocalDate.now().plusDays(c.get("days").getAsInt()).toString());
    }

    /** The balance held by market orders that are paid and not yet received. */
    static double frozen(User u) {
        double freeze = 0;
        for (Shop.Order x : u.orders) {
            freeze += !x.life && (x.status == 4 || x.status == 5) ? x.account : 0;
        }
        return freeze;
    }

    /** The person page (UserInfo). */
    static Map<String, Object> personMain(User u) {
        Map<String, Object> card = null;
        for (JsonElement e : u.vipCards) {
            card = card == null && e.getAsJsonObject().get("availableAmount").getAsInt() > 0 ? vipCard(e.getAsJsonObject()) : card;
        }
        int orders = 0, services = 0, coupons = 0, unopened = 0;
        for (JsonElement e : u.redPacks) {
            unopened += packStatus(e.getAsJsonObject()) == 3 ? 1 : 0;
        }
        for (Shop.Order o : u.orders) {
            orders += !o.life && (o.status == 8 || o.status == 4 || o.status == 5) ? 1 : 0;
            services += o.life && o.status >= 1 && o.status <= 4 ? 1 : 0;
        }
        for (Shop.Coupon c : u.coupons) {
            coupons += c.usable() ? 1 : 0;
        }
        Map<String, Object> rec = Recycling.totals(u);
        Map<String, Object> o = m("name", u.name, "phone", u.phone, "phoneno", u.phone, "photo", u.photo, "gender", u.gender,
                "ageRange", u.ageRange, "address", u.address(), "status", Recycling.status(u), "statusText", Recycling.statusText(u),
                "level", card == null ? 0 : 1, "point", u.point, "coupons", coupons, "balance", u.balance,
                "formattedBalance", money(u.balance), "freeze", money(frozen(u)), "ordersCount", orders, "serviceOrdersCount", services,
                "envRedPackCount", heldRedPacks(u), "envRedPackNote", unopened == 0 ? null
                        : m("envRedPackContent", "您有" + unopened + "个环保红包待拆开", "envRedPackUrl", ""),
                "vipCard", card, "communityCode", u.communityCode,
                "nextRecycleDate", Recycling.nextDate(u), "hasAddress", u.hasAddress(), "hasRecycleTime", u.hasRecycleTime(),
                "customerType", u.customerType, "userDataURL", "admin/wechat/share/userData.jsp?access_token=",
                "giant_screen_ads", new ArrayList<>(), "banners", new ArrayList<>());
        o.putAll(rec);
        return o;
    }
}
