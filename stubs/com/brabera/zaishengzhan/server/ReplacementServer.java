// Stands in for the app's backend (the admin and shop servers), which can't be had: one small HTTP
// server on a free loopback port, with in-memory state and seed.json, serving the admin paths under
// /admin/base/, the shop paths under /m/shop/ and plain pages under the root. This file holds the
// HTTP plumbing, the request parameters, the reply envelopes and the seed; Accounts, Recycling,
// Market, Shop and Services answer the paths.
package com.brabera.zaishengzhan.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReplacementServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer {success:false, errorCode, msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * The E0 envelope; a handler returns one when it needs its own msg. Any other value a handler
     * returns becomes the obj of a success envelope, except a JsonObject, which is sent as it is.
     */
    static final class Env {
        boolean success = true;
        String msg;
        Object obj;
        int errorCode;

        Env(Object obj, String msg) {
            this.obj = obj;
            this.msg = msg;
        }
    }

    /** One request: its path below the root and its form, query or multipart text fields. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        int files;

        Req(String path) {
            this.path = path;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int d) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Accounts.User user() {
            return Accounts.byToken(s("access_token"));
        }

        Accounts.User auth() {
            Accounts.User u = user();
            if (u == null) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            return u;
        }

        /** A JSON array field (lists the app sends as Gson text); empty when absent or broken. */
        JsonArray arr(String k) {
            try {
                JsonElement e = JsonParser.parseString(s(k));
                return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            } catch (RuntimeException e) {
                return new JsonArray();
            }
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static JsonObject seed;
    private static HttpServer server;
    private static String base;

    private ReplacementServer() {
    }

    /** Starts the server once and points ApiConfig at it; returns the base URL "http://127.0.0.1:port/". */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        try {
            seed = loadSeed();
            ROUTES.clear();
            Accounts.init();
            Recycling.init();
            Market.init();
            Shop.init();
            Services.init();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ReplacementServer::serve);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("zaishengzhan.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("zaishengzhan.server");
        }
    }

    /** The last SMS code made for a phone, or null. */
    public static String lastCode(String phone) {
        return Accounts.CODES.get(phone);
    }

    /** For a test's own setup: the phone's account logged in (made if new), as its token. */
    public static synchronized String logIn(String phone) {
        return Accounts.logIn(phone);
    }

    /** Marks an order paid, as the payment stand-ins never reach this server. */
    public static synchronized void markPaid(String orderNumber) {
        Shop.markPaid(orderNumber);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    static void admin(String path, Handler h) {
        ROUTES.put("admin/base/" + path, h);
    }

    static void shop(String path, Handler h) {
        ROUTES.put("m/shop/" + path, h);
    }

    private static JsonObject loadSeed() throws Exception {
        InputStream in = ReplacementServer.class.getResourceAsStream("/com/brabera/zaishengzhan/server/seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/com/brabera/zaishengzhan/server/seed.json"));
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static void serve(HttpExchange ex) {
        String type = "application/json; charset=UTF-8";
        String body;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Req r = new Req(path);
            readForm(r, ex.getRequestURI().getRawQuery());
            byte[] data = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) {
                readMultipart(r, data, ct.replaceFirst(".*boundary=\"?([^\";]*).*", "$1"));
            } else {
                readForm(r, new String(data, StandardCharsets.UTF_8));
            }
            Handler h = ROUTES.get(path);
            boolean get = "GET".equals(ex.getRequestMethod());
            if (h == null && (path.matches(".*\\.(jsp|html|jhtml)") || get && path.endsWith(".do"))) {
                type = "text/html; charset=UTF-8";
                body = page(r);
            } else {
                body = reply(h, r);
            }
        } catch (Exception e) {
            body = GSON.toJson(fail(500, "服务器错误：" + e));
        }
        try {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static String reply(Handler h, Req r) {
        if (h == null) {
            return GSON.toJson(fail(404, "接口不存在：" + r.path));
        }
        Object o;
        try {
            synchronized (ReplacementServer.class) {
                o = h.handle(r);
            }
        } catch (Fail f) {
            return GSON.toJson(fail(f.code, f.getMessage()));
        } catch (Exception e) {
            return GSON.toJson(fail(500, "服务器错误：" + e));
        }
        if (o instanceof JsonObject) {
            return o.toString();
        }
        return GSON.toJson(o instanceof Env ? o : new Env(o, ""));
    }

    static Env ok(Object obj, String msg) {
        return new Env(obj, msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return m("success", false, "errorCode", code, "msg", msg);
    }

    /** A tiny page for what a WebView opens: .jsp/.html/.jhtml pages and GET .do pages (the calls are POSTs). */
    private static String page(Req r) {
        String title = "再生站";
        String text = r.path;
        JsonObject p = Market.product(r.s("code"));
        if (p != null) {
            title = str(p, "title");
            text = str(p, "description");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
    }

    private static void readForm(Req r, String s) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void readMultipart(Req r, byte[] data, String boundary) {
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            String value = part.substring(head + 4).replaceFirst("\r\n$", "");
            if (headers.contains("filename=")) {
                r.files++;
            } else {
                r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- small JSON helpers shared by the handler classes ----

    /** An ordered map from key/value pairs: m("a", 1, "b", "x"). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static JsonArray arr(String key) {
        return seed.getAsJsonArray(key);
    }

    /** The seed record of array `key` whose `field` equals `value`, or null. */
    static JsonObject find(String key, String field, String value) {
        for (JsonElement e : arr(key)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            if (value.equals(str(e.getAsJsonObject(), field))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
    }

    static String money(double v) {
        String s = String.format(java.util.Locale.US, "%.2f", v);
        return s.equals("-0.00") ? "0.00" : s;
    }

    /** A moment as the lists write it, yyyy-MM-dd HH:mm:ss. */
    static String time(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String yuan(double v) {
        return "¥" + money(v);
    }
}
