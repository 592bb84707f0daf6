// Stands in for the app's backend (admin and shop servers), which can't be had: the recycling home,
// the pickup cycle (schedule, edit, pause/resume, postpone, cancel, close), waste calls, history,
// task/hero reviews and the recycling share data.
package com.brabera.zaishengzhan.server;

import com.brabera.zaishengzhan.server.Accounts.User;
import com.brabera.zaishengzhan.server.ReplacementServer.Fail;
import com.brabera.zaishengzhan.server.ReplacementServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brabera.zaishengzhan.server.ReplacementServer.admin;
import static com.brabera.zaishengzhan.server.ReplacementServer.arr;
import static com.brabera.zaishengzhan.server.ReplacementServer.find;
import static com.brabera.zaishengzhan.server.ReplacementServer.m;
import static com.brabera.zaishengzhan.server.ReplacementServer.money;
import static com.brabera.zaishengzhan.server.ReplacementServer.ok;
import static com.brabera.zaishengzhan.server.ReplacementServer.seed;
import static com.brabera.zaishengzhan.server.ReplacementServer.str;
import static com.brabera.zaishengzhan.server.ReplacementServer.time;

final class Recycling {
    /** A user's pickup state: the cycle task (its number, the day it was cancelled for), the waste call, the used phone's
     * pickup and the finished pickups. */
    static final class State {
        int seq, task = 1;
        String cancelled = "";
        String callDate = "", callTime = "", callTaskId = "", phoneCall = "", phoneTaskId = "";
        List<Map<String, Object>> logs = new ArrayList<>();
        boolean ready;
    }

    /** Reviews of pickups (taskId, phone, hero, taskType, grade, content, tags, images, date). */
    static final List<Map<String, Object>> REVIEWS = new ArrayList<>();
    private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] CYCLE = {"", "每周一次", "每两周一次", "每三周一次", "每月一次"};
    /** A cycle task's serviceStatus as the screens read it: 0 postponing is offered, 1 cancelling (see taskStatus), 2 to review,
     * 3 reviewed; 4 cancelled, for which no screen offers anything. */
    private static final String[] TASK_TEXT = {"待上门", "待上门", "待评价", "已评价", "已取消"};

    private Recycling() {
    }

    static void init() {
        REVIEWS.clear();
        admin("appmain2!noauth_recycleMain.do", r -> recycleMain(r.s("access_token").isEmpty() ? null : r.auth()));
        admin("customer!mobile_getPersonRecycleInfo.do", r -> recycleInfo(r.auth()));
        admin("schedule!mobile_getRecyclePeriod.do", r -> {
            JsonObject c = r.auth().community();
            return c == null ? Arrays.asList(1, 2, 3, 4) : c.get("periods");
        });
        admin("schedule!mobile_getSchedule3.do", r -> {
            User u = r.auth();
            JsonObject c = find("communities", "code", r.s("communityCode").isEmpty() ? u.communityCode : r.s("communityCode"));
            if (c == null) {
                throw new Fail(1, "请先选择小区");
            }
            List<Object> days = new ArrayList<>();
            int preset = 0;
            for (JsonElement d : c.getAsJsonArray("days")) {
                int day = d.getAsInt();
                preset = String.valueOf(day).equals(u.recycleDay) ? days.size() + 1 : preset;
                days.add(m("weekText", WEEK[day], "weekNum", day, "timeQuantum", slots(u, str(c, "code"), String.valueOf(day), false)));
            }
            Object[] pick = preset > 0 && !full(u, str(c, "code"), u.recycleDay, u.recycleTimeQuantum, false)
                    ? new Object[]{String.valueOf(preset), u.recycleTimeQuantum} : firstFree(days);
            pick = pick == null ? new Object[]{"1", arr("slots").get(0).getAsString()} : pick;
            return m("presetDay", pick[0], "presetTimeQuantum", pick[1], "timeQuantumList", days);
        });
        admin("customer!mobile_editPersonRecycleInfo.do", Recycling::edit);
        admin("customer!mobile_getRecycleLog.do", r -> state(r.auth()).logs);
        admin("customer!mobile_closePeriodReason.do", r -> {
            r.auth();
            return seed.get("closeReasons");
        });
        admin("customer!mobile_closePeriod.do", r -> {
            User u = r.auth();
            if (r.s("reason").isEmpty()) {
                throw new Fail(1, "请选择关闭原因");
            }
            if (!u.hasRecycleTime()) {
                throw new Fail(1, "您还没有开通周期回收");
            }
            u.recyclePeriod = u.recycleDay = u.recycleTimeQuantum = "";
            u.afk = false;
            return ok(m("message", "周期回收已关闭"), "周期回收已关闭");
        });
        admin("customer!mobile_blockReason.do", r -> {
            r.auth();
            List<Object> out = new ArrayList<>();
            JsonArray reasons = seed.getAsJsonArray("blockReasons");
            for (int i = 0; i < reasons.size(); i++) {
                out.add(m("code", String.valueOf(i + 1), "reason", reasons.get(i).getAsString()));
            }
            return out;
        });
        admin("customer!mobile_block.do", r -> {
            User u = r.auth();
            boolean pause = "0".equals(r.s("switch"));
            if (pause && r.s("reason").isEmpty()) {
                throw new Fail(1, "请选择暂停原因");
            }
            if (pause == u.blocked) {
                throw new Fail(1, pause ? "服务已处于暂停状态" : "服务未暂停");
            }
            u.blocked = pause;
            return ok(null, pause ? "服务已暂停" : "服务已恢复");
        });
        admin("customer!mobile_afk.do", r -> {
            User u = r.auth();
            boolean on = "1".equals(r.s("switch"));
            if (on && !"1".equals(status(u))) {
                throw new Fail(1, "当前状态不能顺延");
            }
            u.afk = on;
            String text = "下次回收：" + nextDate(u);
            return ok(m("status", on ? -1 : 1, "nextRecycleText", text, "message", text), on ? "已顺延一周" : "已取消顺延");
        });
        admin("task!mobile_isCancelTask.do", r -> {
            User u = r.auth();
            checkTask(u, r.s("taskID"));
            return ok(m("message", "确定取消本次上门回收吗？"), "可以取消");
        });
        admin("task!mobile_cancelTask.do", r -> {
            User u = r.auth();
            checkTask(u, r.s("taskID"));
            state(u).cancelled = nextDate(u);
            return ok(m("message", "已取消本次回收"), "已取消本次回收");
        });
        admin("sharetotal!noauth_getRecycleInfo_ToHigh.do", r -> {
            User u = r.auth();
            Map<String, Object> t = totals(u);
            return m("shareId", "S" + u.phone.substring(7), "title", "我在再生站参与环保回收", "url", "wechat/recycle/index.jsp",
                    "days", String.valueOf(state(u).logs.size() * 7), "recyclePaper", t.get("totalPaper"),
                    "recycleBottle", t.get("totalBottle"), "recycleBox", "0", "recycleBag", t.get("totalBag"), "recycleCans", "0",
                    "recycleElectronic", t.get("totalElectronic"), "recycleClothes", t.get("totalClothes"),
                    "carbonEmissions", t.get("carbonEmissions"), "carbonEmissionsUnit", "kg");
        });
        admin("recyclehomepageconfig!noauth_getRecycleHomePageActivity.do", r -> seed.getAsJsonObject("banners").get("recycleData"));
        admin("shop!mobile_getCallInfo.do", r -> {
            State s = state(r.auth());
            String when = s.callDate.isEmpty() ? "" : s.callDate + " " + s.callTime;
            return Arrays.asList(
                    m("taskId", s.callTaskId, "type", "1", "typeText", "废品回收", "title", "上门回收废品",
                            "description", "纸箱、塑料瓶、旧衣物", "status", "1", "statusText", when.isEmpty() ? "未预约" : "已预约",
                            "color", "#1AAD19", "serviceTime", when),
                    m("taskId", s.phoneTaskId, "type", "2", "typeText", "手机回收", "title", "旧手机回收", "description", "估价回收",
                            "status", s.phoneCall.isEmpty() ? "1" : "2", "statusText", s.phoneCall.isEmpty() ? "未预约" : "已预约",
                            "color", "#1AAD19", "serviceTime", s.phoneCall),
                    m("taskId", "", "type", "3", "typeText", "家电回收", "title", "旧家电回收", "description", "上门拆运",
                            "status", "1", "statusText", "未预约", "color", "#1AAD19", "serviceTime", ""));
        });
        admin("shop!mobile_getCallRecycleManDate2.do", r -> {
            State s = state(r.auth());
            if ("2".equals(r.s("type"))) {
                return phoneDays();
            }
            return m("callRecyclemanDateStr", s.callDate.isEmpty() ? "" : s.callDate + " " + s.callTime);
        });
        admin("schedule!mobile_callRecycleMan3Change.do", r -> callDays(r.auth()));
        admin("shop!mobile_verifyCallDate.do", r -> {
            User u = r.auth();
            String date = r.s("date");
            int sp = date.lastIndexOf(' ');
            checkCall(u, sp < 0 ? date : date.substring(0, sp), sp < 0 ? "" : date.substring(sp + 1));
            return ok("确认预约 " + date + " 上门回收废品吗？", "");
        });
        admin("shop!mobile_callRecycleManConfirm2.do", r -> {
            User u = r.auth();
            State s = state(u);
            if ("2".equals(r.s("type"))) {
                return callPhone(u, r);
            }
            if (!s.callDate.isEmpty()) {
                throw new Fail(1, "您已预约 " + s.callDate + " " + s.callTime + "，请勿重复预约");
            }
            checkCall(u, r.s("date"), r.s("time"));
            s.callDate = r.s("date");
            s.callTime = r.s("time");
            s.callTaskId = "W" + u.phone + "-" + (++s.seq);
            Accounts.notify(u, 3, "预约成功", "再生侠将于 " + s.callDate + " " + s.callTime + " 上门回收");
            return ok(null, "预约成功");
        });
        admin("shop!mobile_cancleCallRecycleMan2.do", r -> {
            State s = state(r.auth());
            if (s.callDate.isEmpty()) {
                throw new Fail(1, "没有可取消的预约");
            }
            s.callDate = s.callTime = s.callTaskId = "";
            return ok(null, "预约已取消");
        });
        admin("appmain2!mobile_RecycleTwoPage.do", Recycling::twoPage);
        admin("appmain2!mobile_CallRecycleTwoPage.do", Recycling::twoPage);
        admin("taskreview!mobile_getTaskReview.do", r -> {
            User u = r.auth();
            Map<String, Object> log = log(u, r.s("taskid"));
            Map<String, Object> rv = review(r.s("taskid"));
            JsonObject h = hero(u);
            return m("id", r.s("taskid"), "isShow", rv != null, "createdatetime", log.get("date"),
                    "updatedatetime", rv == null ? "" : rv.get("date"), "reviewInfo", m("loginname", str(h, "code"),
                            "name", str(h, "name"), "photo", str(h, "photo"), "score", rv == null ? 0 : rv.get("grade"),
                            "recycleTimes", state(u).logs.size(), "recycleManScore", 5, "content", rv == null ? "" : rv.get("content")));
        });
        admin("taskreview!mobile_editTaskReview.do", r -> {
            User u = r.auth();
            saveReview(u, r.s("taskid"), "0", r.i("score", 0), r.s("content"), new JsonArray(), 0);
            return ok(null, "评价成功");
        });
        admin("appmain2!mobile_nextReviewPage.do", r -> {
            JsonObject h = hero(r.auth());
            List<Object> rows = new ArrayList<>();
            int all = 0, images = 0, good = 0;
            for (Map<String, Object> rv : REVIEWS) {
                if (rv.get("hero").equals(str(h, "code")) && rv.get("taskType").equals(r.s("taskType").isEmpty() ? "0" : r.s("taskType"))) {
                    all++;
                    boolean hasImages = !((List<?>) rv.get("images")).isEmpty();
                    images += hasImages ? 1 : 0;
                    good += good(rv) ? 1 : 0;
                    if (!"1".equals(r.s("image")) || hasImages) {
                        rows.add(reviewItem(rv));
                    }
                }
            }
            int page = Math.max(1, r.i("page", 1));
            return m("total", all, "totalMap", m("total", all, "rate", all == 0 ? "100%" : good * 100 / all + "%", "imagesNum", images),
                    "reviews", rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)),
                    "tags", tagsOf(seed.getAsJsonObject("reviewTags").getAsJsonArray("3")));
        });
        admin("evaluatetag!mobile_taskReview.do", r -> {
            User u = r.auth();
            Shop.Order o = serviceTask(u, r.s("taskId"));
            Map<String, Object> log = o == null ? log(u, r.s("taskId")) : null;
            Map<String, Object> rv = review(r.s("taskId"));
            JsonObject h = hero(u);
            // a service order's services are reviewed as its items (PublicationReviewActivity)
            List<Object> items = new ArrayList<>();
            for (Shop.Item i : o == null ? new ArrayList<Shop.Item>() : o.items) {
                items.add(m("name", str(i.product, "title"), "image", Market.image(i.product), "sn", str(i.product, "code"),
                        "review_degree", i.degree, "path", Market.path(i.product), "item_id", i.id));
            }
            int status = rv == null ? 0 : (int) rv.get("degree");
            return m("heroInfo", m("heroId", str(h, "code"), "imageUrl", str(h, "photo"), "name", str(h, "name"), "status", status),
                    "taskInfo", m("text", o == null ? log.get("date") + " 周期回收" : str(find("lifes", "id", o.lifeId), "title"),
                            "iconUrl", "", "taskId", r.s("taskId"), "taskType", o == null ? "0" : "6", "status", status,
                            "showServiceEvaluate", false),
                    "shopItemInfo", items);
        });
        admin("evaluatetag!mobile_getHeroReviewTags.do", r -> reviewInfo(r.auth(), r.s("taskId")));
        admin("evaluatetag!mobile_getHeroAndServiceReview.do", r -> reviewInfo(r.auth(), r.s("taskId")));
        admin("evaluatetag!mobile_saveOrUpdateHeroAndServiceReview.do", r -> {
            User u = r.auth();
            saveReview(u, r.s("taskId"), r.s("reviewType"), r.i("grade", 0), r.s("reviewText"), r.arr("tagTexts"), r.files);
            return ok("上传成功", "评价成功");
        });
        admin("evaluatetag!mobile_getHeroEvaluateHomePage.do", r -> {
            User u = r.auth();
            JsonObject h = find("heroes", "code", r.s("heroId"));
            h = h == null ? hero(u) : h;
            List<List<Object>> tags = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            int all = 0, good = 0;
            for (Map<String, Object> rv : REVIEWS) {
                if (rv.get("hero").equals(str(h, "code"))) {
                    all++;
                    good += good(rv) ? 1 : 0;
                    for (Object t : (List<?>) rv.get("tags")) {
                        tags.get(Math.max(0, Math.min(2, (int) rv.get("grade") - 1))).add(m("tag_name", t, "text", t, "clickTime", 1));
                    }
                }
            }
            return m("heroInfo", m("name", str(h, "name"), "phone", str(h, "phone"), "photo", str(h, "photo"), "station", str(h, "station")),
                    "serviceInfo", m("circle", 3.5, "distance", 3, "days", 365, "countTask", 1200 + all, "customerTaskNum", state(u).logs.size()),
                    "tags", m("rate", all == 0 ? "100%" : good * 100 / all + "%", "tag1", tags.get(0), "tag2", tags.get(1), "tag3", tags.get(2)));
        });
        admin("task!mobile_getRecycleOrders.do", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> l : state(r.auth()).logs) {
                rows.add(m("id", l.get("id"), "type", "1", "typeText", "周期回收", "recycleDate", l.get("date"), "status", "2",
                        "statusText", "已完成", "isAssess", l.get("isAssess"), "isComplaint", 0, "recyclePaper", l.get("paper"),
                        "recycleTotal", l.get("delta"), "envRedPack", 0, "recycleElectronic", l.get("electronic"),
                        "recycleBottle", l.get("bottle"), "recycleCans", 0, "recycleClothes", l.get("clothes")));
            }
            return m("recycleList", r.i("status", 0) == 1 || r.i("page", 1) > 1 ? new ArrayList<>() : rows, "hasMore", false);
        });
        admin("recycleexplain!noauth_getRecycleExplain.do", r -> m(
                "header", m("imageUrl", "upload/explain/header.png", "linkUrl", "admin/wechat/recycle/intro.jsp", "explainContent", "回收说明"),
                "middle", m("imageUrl", "upload/explain/middle.png", "linkUrl", "", "explainContent", "可回收：纸类、塑料瓶、旧衣物、小家电"),
                "footer", m("imageUrl", "upload/explain/footer.png", "linkUrl", "", "explainContent", "回收款实时到账")));
        admin("mobilebrand!mobile_getMobileBrands.do", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : arr("phones")) {
                out.add(m("code", str(e.getAsJsonObject(), "code"), "name", str(e.getAsJsonObject(), "name"),
                        "url", "upload/brand/" + str(e.getAsJsonObject(), "code").toLowerCase() + ".png", "version", "", "volume", ""));
            }
            return out;
        });
        admin("mobileversion!mobile_getMobileVersions.do", r -> {
            List<Object> out = new ArrayList<>();
            JsonObject b = find("phones", "code", r.s("code"));
            for (JsonElement e : b == null ? new JsonArray() : b.getAsJsonArray("models")) {
                out.add(m("code", r.s("code"), "name", str(b, "name") + " " + str(e.getAsJsonObject(), "version"),
                        "version", str(e.getAsJsonObject(), "version"), "volume", str(e.getAsJsonObject(), "volume"), "url", ""));
            }
            return out;
        });
        admin("mobileversion!mobile_getMobilePrice.do", r -> {
            JsonObject b = find("phones", "code", r.s("code"));
            for (JsonElement e : b == null ? new JsonArray() : b.getAsJsonArray("models")) {
                double p = e.getAsJsonObject().get("price").getAsDouble();
                if (str(e.getAsJsonObject(), "version").equals(r.s("version")) && str(e.getAsJsonObject(), "volume").equals(r.s("volume"))) {
                    return m("price1", money(p), "price2", money(p * 0.8), "price3", money(p * 0.5), "price4", money(p * 0.2));
                }
            }
            throw new Fail(1, "暂无该机型报价");
        });
        admin("cellphonemaintain!mobile_order_detail.do", r -> {
            r.auth();
            throw new Fail(1, "维修订单不存在");
        });
        admin("cellphonemaintain!mobile_order_cancle.do", r -> {
            r.auth();
            throw new Fail(1, "维修订单不存在");
        });
    }

    /** A user's state, on first use with the seed's finished pickups (the user's "pickups" count). */
    static State state(User u) {
        State s = u.recycle;
        if (!s.ready) {
            s.ready = true;
            for (int i = 1; i <= u.pickups; i++) {
                s.logs.add(pickup(u, i, LocalDate.now().minusDays(7 * i)));
            }
        }
        if (!s.cancelled.isEmpty() && !s.cancelled.equals(nextDate(u))) {
            s.cancelled = "";
            s.task++;
        }
        return s;
    }

    /** A finished pickup: the i-th of the user's, with what the collector weighed. */
    private static Map<String, Object> pickup(User u, int i, LocalDate date) {
        int paper = 2 + i, clothes = i, bottle = 5 + i;
        return m("id", "L" + u.phone + "-" + i, "date", date.toString(),
                "delta", Math.round((paper * 0.6 + clothes * 0.4 + bottle * 0.1) * 100) / 100.0, "status", "4",
                "statusText", "已完成", "statusColor", "#1AAD19", "paper", paper, "clothes", clothes, "bottle", bottle,
                "bag", 1, "electronic", 0, "envRedPack", 0, "isAssess", false);
    }

    /** The collector finished a pickup today (his side never reaches this server): it joins the user's history, its income
     * the balance, and it is the home's cycle task that day; the next pickup is a new task. */
    static String finishPickup(User u) {
        State s = state(u);
        s.task++;
        s.cancelled = "";
        s.logs.add(0, pickup(u, s.logs.size() + 1, LocalDate.now()));
        s.logs.get(0).put("time", time(LocalDateTime.now()));
        s.logs.get(0).put("at", System.nanoTime());
        u.balance = Math.round((u.balance + (double) s.logs.get(0).get("delta")) * 100) / 100.0;
        return (String) s.logs.get(0).get("id");
    }

    /** The cycle task is the next pickup, under one id while it is postponed and taken back; a new one follows a finished one
     * and, once its day is past (or the schedule changed), a cancelled one. */
    static String taskId(User u) {
        return u.hasRecycleTime() && !u.blocked ? "T" + u.phone + "-" + state(u).task : "";
    }

    /** The next pickup is issued to the collector three days ahead: from then on it may be cancelled (1), no longer postponed (0). */
    private static int taskStatus(User u) {
        return state(u).cancelled.equals(nextDate(u)) ? 4 : LocalDate.parse(nextDate(u)).isAfter(LocalDate.now().plusDays(3)) ? 0 : 1;
    }

    /** The home's cycle task: a pickup finished today (to review, then reviewed), else the next pickup; null when none. */
    private static Map<String, Object> cycleTask(User u) {
        Map<String, Object> l = state(u).logs.isEmpty() ? null : state(u).logs.get(0);
        boolean done = l != null && l.get("date").equals(LocalDate.now().toString());
        if (!done && taskId(u).isEmpty()) {
            return null;
        }
        int st = done ? (boolean) l.get("isAssess") ? 3 : 2 : taskStatus(u);
        return m("serviceStatus", st, "taskID", done ? l.get("id") : taskId(u), "types", new int[]{1}, "serviceStatusText", TASK_TEXT[st],
                "serviceStatusColor", "#1AAD19", "displayMsg", done ? "本次获得 " + l.get("delta") + " 元"
                        : st == 4 ? "本次回收已取消" : "下次回收：" + nextDate(u), "text", done ? l.get("date") + " 周期回收" : cycleText(u));
    }

    static String status(User u) {
        if (u.blocked) {
            return "0";
        }
        if (!u.hasAddress() || !u.hasRecycleTime()) {
            return "3";
        }
        return u.afk ? "-1" : "1";
    }

    static String statusText(User u) {
        switch (status(u)) {
            case "0":
                return "服务已暂停";
            case "3":
                return u.hasAddress() ? "请设置回收时间" : "请完善回收地址";
            case "-1":
                return "已顺延一周";
            default:
                return "服务中";
        }
    }

    /** The next pickup day: the first chosen weekday after today, a week later when postponed. */
    static String nextDate(User u) {
        if (!u.hasRecycleTime()) {
            return "";
        }
        LocalDate d = LocalDate.now().plusDays(1);
        while (d.getDayOfWeek().getValue() != Integer.parseInt(u.recycleDay)) {
            d = d.plusDays(1);
        }
        return d.plusDays(u.afk ? 7 : 0).toString();
    }

    private static String cycleText(User u) {
        return u.hasRecycleTime() ? CYCLE[Integer.parseInt(u.recyclePeriod)] + " " + WEEK[Integer.parseInt(u.recycleDay)] + " "
                + u.recycleTimeQuantum : "";
    }

    static Map<String, Object> totals(User u) {
        double paper = 0, bottle = 0, bag = 0, electronic = 0, clothes = 0;
        for (Map<String, Object> l : state(u).logs) {
            paper += (int) l.get("paper");
            bottle += (int) l.get("bottle");
            bag += (int) l.get("bag");
            electronic += (int) l.get("electronic");
            clothes += (int) l.get("clothes");
        }
        return m("recycleTimes", String.valueOf(state(u).logs.size()), "carbonEmissions", money(paper * 1.2 + clothes * 3.6 + bottle * 0.1),
                "totalPaper", paper, "totalBottle", bottle, "totalBag", bag, "totalElectronic", electronic, "totalClothes", clothes);
    }

    private static JsonObject hero(User u) {
        JsonObject c = u.community();
        return find("heroes", "code", c == null ? "H001" : str(c, "hero"));
    }

    private static Map<String, Object> recycleMain(User u) {
        JsonObject b = seed.getAsJsonObject("banners");
        JsonObject c = u == null ? null : u.community();
        JsonObject area = c == null ? arr("areas").get(0).getAsJsonObject()
                : find("areas", "code", str(find("districts", "code", str(c, "parent")), "parent"));
        List<Object> schedules = new ArrayList<>();
        List<String> orders = new ArrayList<>();
        if (u != null) {
            State s = state(u);
            Map<String, Object> task = cycleTask(u);
            if (task != null) {
                schedules.add(task);
            }
            if (!s.callDate.isEmpty()) {
                schedules.add(m("serviceStatus", 0, "taskID", s.callTaskId, "types", new int[]{4}, "serviceStatusText", "已预约",
                        "serviceStatusColor", "#1AAD19", "displayMsg", "上门时间：" + s.callDate + " " + s.callTime, "text", "废品上门回收"));
            }
            for (Shop.Order o : u.orders) {
                if (!o.life && o.status == 4) {
                    orders.add(o.sn);
                }
            }
        }
        String status = u == null ? "3" : status(u);
        return m("customerType", u == null ? 1 : u.customerType, "status", status,
                "statusText", u == null ? "登录后即可预约上门回收" : statusText(u),
                "statusButton", u == null ? "去登录" : "0".equals(status) ? "恢复服务" : "3".equals(status) ? "去完善" : "",
                "regKey", "", "regValue", "", "balance", u == null ? "0.00" : money(u.balance),
                "nextRecycleText", u == null || !u.hasRecycleTime() ? "" : "下次回收：" + nextDate(u),
                "phoneno", u == null ? "" : u.phone, "orderNumbers", orders, "cityCode", str(area, "code"),
                "cityName", str(area, "name"), "customerCityCode", str(area, "code"), "customerCityName", str(area, "name"),
                "banners", b.get("recycle"), "splashImgUrl", new ArrayList<>(), "subs", b.get("subs"), "event", b.get("event"),
                "giant_screen_ads", new ArrayList<>(), "newTypes", new int[0], "unOpenTypes", new int[0], "schedules", schedules,
                "hasAddress", u != null && u.hasAddress(), "hasRecycleTime", u != null && u.hasRecycleTime(),
                "isAfk", u != null && u.afk, "cancelPostpone", true, "envRedPackCount", u == null ? 0 : Accounts.heldRedPacks(u),
                "textRecycleHomePageActivity", "环保数据");
    }

    private static Map<String, Object> recycleInfo(User u) {
        State s = state(u);
        JsonObject c = u.community();
        List<String> orders = new ArrayList<>();
        for (Shop.Order o : u.orders) {
            if (!o.life && o.status == 4) {
                orders.add(o.sn);
            }
        }
        Map<String, Object> task = cycleTask(u);
        return m("districtCode", u.districtCode, "districtName", str(find("districts", "code", u.districtCode), "name"),
                "communityCode", u.communityCode, "communityName", str(c, "name"), "buildingCode", u.buildingCode,
                "buildingName", u.buildingCode.isEmpty() ? "" : u.buildingCode.replaceAll(".*-", "") + "号楼", "unit", u.unit,
                "houseNumber", u.houseNumber, "afk", u.afk ? "1" : "0", "reason", "", "recycleDay", u.recycleDay,
                "recyclePeriod", u.recyclePeriod, "recycleTimeQuantum", u.recycleTimeQuantum, "nextRecycleDate", nextDate(u),
                "isStop", String.valueOf("true".equals(str(c, "isStop"))), "customerType", u.customerType, "hasOrders", !orders.isEmpty(),
                "bannerImage", "upload/banner/recycle_time.png", "bannerUrl", "admin/wechat/recycle/intro.jsp",
                "changeMap", m("msgs", task != null ? task : m("serviceStatus", 0, "serviceStatusText", "", "displayMsg", "", "text", ""),
                        "info", m("canClick", task != null, "buttonText", "", "hasRecycleTask", task != null,
                                "taskID", task != null ? task.get("taskID") : "",
                                "orderNumbers", orders)));
    }

    /** The time slots of one community day; a slot is full when slotCapacity other users took it. */
    private static List<Object> slots(User u, String community, String day, boolean call) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arr("slots")) {
            int taken = 0;
            for (User o : Accounts.USERS.values()) {
                boolean same = call ? day.equals(o.recycle.callDate) && e.getAsString().equals(o.recycle.callTime)
                        : day.equals(o.recycleDay) && e.getAsString().equals(o.recycleTimeQuantum);
                taken += o != u && same && community.equals(o.communityCode) ? 1 : 0;
            }
            out.add(m("text", e.getAsString(), "isFull", taken >= seed.get("slotCapacity").getAsInt()));
        }
        return out;
    }

    private static boolean full(User u, String community, String day, String slot, boolean call) {
        for (Object o : slots(u, community, day, call)) {
            if (((Map<?, ?>) o).get("text").equals(slot)) {
                return (boolean) ((Map<?, ?>) o).get("isFull");
            }
        }
        return true;
    }

    private static Object edit(Req r) {
        User u = r.auth();
        String addressMsg = "";
        if (r.p.containsKey("communityCode")) {
            JsonObject c = find("communities", "code", r.s("communityCode"));
            if (c == null || !str(c, "parent").equals(r.s("districtCode"))) {
                throw new Fail(1, "请选择正确的小区");
            }
            if (r.s("houseNumber").isEmpty()) {
                throw new Fail(1, "请填写门牌号");
            }
            u.districtCode = r.s("districtCode");
            u.communityCode = r.s("communityCode");
            u.buildingCode = r.s("buildingCode");
            u.unit = r.s("unit");
            u.houseNumber = r.s("houseNumber");
            u.gender = r.p.containsKey("gender") ? r.s("gender") : u.gender;
            addressMsg = "true".equals(str(c, "isStop")) ? "您的小区暂停服务，恢复后将第一时间通知您" : "";
        }
        if (r.p.containsKey("recycleDay")) {
            JsonObject c = u.community();
            if (c == null) {
                throw new Fail(1, "请先填写回收地址");
            }
            if (!c.getAsJsonArray("days").toString().matches(".*\\b" + r.i("recycleDay", 0) + "\\b.*")
                    || !c.getAsJsonArray("periods").toString().matches(".*\\b" + r.i("recyclePeriod", 0) + "\\b.*")) {
                throw new Fail(1, "所选回收周期或日期不在服务范围内");
            }
            if (full(u, u.communityCode, r.s("recycleDay"), r.s("recycleTimeQuantum"), false)) {
                throw new Fail(50119, "该时间段已约满，请选择其他时间");
            }
            u.recyclePeriod = r.s("recyclePeriod");
            u.recycleDay = r.s("recycleDay");
            u.recycleTimeQuantum = r.s("recycleTimeQuantum");
            u.afk = false;
        }
        return ok(m("addressMsg", addressMsg, "message", "保存成功"), "保存成功");
    }

    private static void checkTask(User u, String taskId) {
        if (taskId.isEmpty() || !taskId.equals(taskId(u))) {
            throw new Fail(1, "回收任务不存在");
        }
        if (taskStatus(u) != 1) {
            throw new Fail(1, taskStatus(u) == 4 ? "本次回收已取消" : "本次回收尚未派单，可延期七天");
        }
    }

    /** The next three days for a waste call, each with its slots. */
    private static Object callDays(User u) {
        if (!u.hasAddress()) {
            throw new Fail(1, "请先完善回收地址");
        }
        List<Object> days = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            String text = dayText(d);
            days.add(m("weekText", text, "weekNum", d.getDayOfWeek().getValue(), "timeQuantum", slots(u, u.communityCode, text, true)));
        }
        Object[] free = firstFree(days);
        if (free == null) {
            throw new Fail(50119, "近三天的上门时间已约满");
        }
        return m("presetDay", free[0], "presetTimeQuantum", free[1], "timeQuantumList", days);
    }

    /** The first slot of the days that is not full, as {day (from 1), slot}; null when all are full. */
    private static Object[] firstFree(List<Object> days) {
        for (int i = 0; i < days.size(); i++) {
            for (Object o : (List<?>) ((Map<?, ?>) days.get(i)).get("timeQuantum")) {
                if (!(boolean) ((Map<?, ?>) o).get("isFull")) {
                    return new Object[]{String.valueOf(i + 1), ((Map<?, ?>) o).get("text")};
                }
            }
        }
        return null;
    }

    /** The days a used phone can be fetched on ("明天", "后天", then the date), each with its slots. */
    private static Map<String, Object> phoneDays() {
        Map<String, Object> days = new LinkedHashMap<>();
        for (int i = 1; i <= 3; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            days.put(i == 1 ? "明天" : i == 2 ? "后天" : dayText(d), tagsOf(arr("slots")));
        }
        return days;
    }

    private static String dayText(LocalDate d) {
        return d.getMonthValue() + "月" + d.getDayOfMonth() + "日" + WEEK[d.getDayOfWeek().getValue()];
    }

    /** Books the pickup of a used phone (a model of the seed's brands) on one of phoneDays; the reply's obj is a text. */
    private static Object callPhone(User u, Req r) {
        State s = state(u);
        int day = new ArrayList<>(phoneDays().keySet()).indexOf(r.s("date")) + 1;
        if (day == 0 || !tagsOf(arr("slots")).contains(r.s("time"))) {
            throw new Fail(1, "请选择正确的上门时间");
        }
        if (!u.hasAddress()) {
            throw new Fail(1, "请先完善回收地址");
        }
        if (!s.phoneCall.isEmpty()) {
            throw new Fail(1, "您已预约 " + s.phoneCall + " 上门回收旧手机，请勿重复预约");
        }
        JsonObject b = find("phones", "code", r.s("code"));
        for (JsonElement e : b == null ? new JsonArray() : b.getAsJsonArray("models")) {
            if (str(e.getAsJsonObject(), "version").equals(r.s("version")) && str(e.getAsJsonObject(), "volume").equals(r.s("volume"))) {
                s.phoneCall = dayText(LocalDate.now().plusDays(day)) + " " + r.s("time");
                s.phoneTaskId = "P" + u.phone + "-" + (++s.seq);
                return ok("再生侠将于 " + s.phoneCall + " 上门回收您的" + str(b, "name") + " " + r.s("version") + " " + r.s("volume"),
                        "预约成功");
            }
        }
        throw new Fail(1, "暂无该机型报价");
    }

    private static void checkCall(User u, String day, String slot) {
        for (Object o : (List<?>) ((Map<?, ?>) callDays(u)).get("timeQuantumList")) {
            if (((Map<?, ?>) o).get("weekText").equals(day)) {
                if (full(u, u.communityCode, day, slot, true)) {
                    throw new Fail(1, "该时间段已约满，请选择其他时间");
                }
                return;
            }
        }
        throw new Fail(1, "请选择正确的上门时间");
    }

    private static Map<String, Object> log(User u, String taskId) {
        for (Map<String, Object> l : state(u).logs) {
            if (l.get("id").equals(taskId)) {
                return l;
            }
        }
        throw new Fail(1, "回收记录不存在");
    }

    /** The user's finished service order (Services) whose task id this is, or null. */
    private static Shop.Order serviceTask(User u, String taskId) {
        for (Shop.Order o : u.orders) {
            if (o.life && o.sn.equals(taskId) && (o.status == 5 || o.status == 6)) {
                return o;
            }
        }
        return null;
    }

    /** The finished pickup of a task to review, or null for a finished service order. */
    private static Map<String, Object> reviewed(User u, String taskId) {
        return serviceTask(u, taskId) == null ? log(u, taskId) : null;
    }

    private static Map<String, Object> review(String taskId) {
        for (Map<String, Object> rv : REVIEWS) {
            if (rv.get("taskId").equals(taskId)) {
                return rv;
            }
        }
        return null;
    }

    private static void saveReview(User u, String taskId, String reviewType, int grade, String content, JsonArray tags, int images) {
        Map<String, Object> l = reviewed(u, taskId);
        Map<String, Object> rv = review(taskId);
        if (rv == null && (grade < 1 || grade > 5)) {
            throw new Fail(1, "请选择评分");
        }
        // the review screens' rule: a new review with words or photos is only viewed (2), else it can be supplemented (1) once
        if (rv == null) {
            REVIEWS.add(rv = m("taskId", taskId, "phone", u.phone, "hero", str(hero(u), "code"), "taskType", "0",
                    "grade", grade, "content", content, "tags", new ArrayList<>(), "images", new ArrayList<>(),
                    "date", LocalDate.now().toString(), "degree", content.isEmpty() && images == 0 ? 1 : 2));
        } else {
            rv.put("grade", grade > 0 ? grade : rv.get("grade"));
            rv.put("degree", 2);
        }
        rv.put("content", content.isEmpty() ? rv.get("content") : content);
        List<Object> paths = (List<Object>) rv.get("images");
        for (int n = 0; n < images; n++) {
            paths.add("upload/review/" + taskId + "-" + paths.size() + ".jpg");
        }
        rv.put("reviewType", reviewType);
        for (JsonElement t : tags) {
            ((List<Object>) rv.get("tags")).add(t.getAsString());
        }
        if (l != null) {
            l.put("isAssess", true);
        }
    }

    /** A good review: 3 stars or more for a task review (type "0"), grade 1 (好评; 3 is 差评) for a collector review. */
    private static boolean good(Map<String, Object> rv) {
        return "0".equals(rv.get("reviewType")) ? (int) rv.get("grade") >= 3 : (int) rv.get("grade") == 1;
    }

    private static Map<String, Object> reviewItem(Map<String, Object> rv) {
        String phone = (String) rv.get("phone");
        return m("nickname", phone.substring(0, 3) + "****" + phone.substring(7), "photo", "", "grade", rv.get("grade"),
                "content_byte", rv.get("content"), "images", rv.get("images"), "createDateTime", rv.get("date"), "reply", "",
                "level", 0, "phone", phone.substring(0, 3) + "****" + phone.substring(7));
    }

    private static Object reviewInfo(User u, String taskId) {
        reviewed(u, taskId);
        Map<String, Object> rv = review(taskId);
        JsonObject t = seed.getAsJsonObject("reviewTags");
        JsonObject h = hero(u);
        List<Object> texts = new ArrayList<>();
        for (Object x : rv == null ? new ArrayList<>() : (List<?>) rv.get("tags")) {
            texts.add(m("text", x));
        }
        return m("grade1", tagsOf(t.getAsJsonArray("3")), "grade2", tagsOf(t.getAsJsonArray("2")), "grade3", tagsOf(t.getAsJsonArray("1")),
                "tagTexts", texts, "grade", rv == null ? 0 : rv.get("grade"), "content_byte", rv == null ? "" : rv.get("content"),
                "images", rv == null ? new ArrayList<>() : rv.get("images"), "heroName", str(h, "name"), "heroPhoto", str(h, "photo"));
    }

    private static List<String> tagsOf(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** The task page (RecoveryPeriod) of the cycle task, the waste call or a finished pickup. */
    private static Object twoPage(Req r) {
        User u = r.auth();
        State s = state(u);
        String id = r.s("taskId");
        JsonObject h = hero(u);
        Map<String, Object> info;
        if (id.isEmpty() || id.equals(taskId(u)) || "2".equals(r.s("taskType")) || id.equals(s.callTaskId)) {
            boolean call = "2".equals(r.s("taskType")) || id.equals(s.callTaskId) && !id.isEmpty();
            boolean has = call ? !s.callDate.isEmpty() : !taskId(u).isEmpty();
            int st = call || !has ? 0 : taskStatus(u);
            info = m("taskId", call ? s.callTaskId : taskId(u), "taskID", call ? s.callTaskId : taskId(u), "serviceStatus", st,
                    "serviceStatusColor", "#1AAD19", "serviceStatusText", has ? call ? "已预约" : TASK_TEXT[st] : "",
                    "text", call ? "废品上门回收" : cycleText(u), "cancelPostpone", true, "orderSN", "",
                    "displayMsg", !has ? "" : call ? "上门时间：" + s.callDate + " " + s.callTime
                            : st == 4 ? "本次回收已取消" : "下次回收：" + nextDate(u));
        } else {
            Map<String, Object> l = log(u, id);
            boolean reviewed = review(id) != null;
            info = m("taskId", id, "taskID", id, "serviceStatus", reviewed ? 3 : 2, "serviceStatusColor", "#1AAD19",
                    "serviceStatusText", reviewed ? "已评价" : "待评价", "text", l.get("date") + " 周期回收", "cancelPostpone", true,
                    "orderSN", "", "displayMsg", "本次获得 " + l.get("delta") + " 元", "finishInfo", m("paper", l.get("paper"),
                            "clothes", l.get("clothes"), "bottle", l.get("bottle"), "bag", l.get("bag"),
                            "electronic", l.get("electronic"), "delta", l.get("delta"), "date", l.get("date")));
        }
        List<Object> reviews = new ArrayList<>();
        for (Map<String, Object> rv : REVIEWS) {
            if (rv.get("hero").equals(str(h, "code")) && reviews.size() < 3) {
                reviews.add(reviewItem(rv));
            }
        }
        return m("status", status(u), "isAfk", u.afk, "recycleInfo", info,
                "callRecyclemanDateStr", s.callDate.isEmpty() ? "" : s.callDate + " " + s.callTime,
                "tagInfo", m("heroInfo", m("userId", str(h, "code"), "name", str(h, "name"), "photo", str(h, "photo"), "serviceNum", 1200),
                        "totalMap", m("total", reviews.size(), "rate", "100%", "imagesNum", 0), "reviews", reviews,
                        "reviewsTotal", reviews.size(), "tags", tagsOf(seed.getAsJsonObject("reviewTags").getAsJsonArray("3"))));
    }
}
