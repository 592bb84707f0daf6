/*
 * Holds the server base addresses and builds request addresses and signatures. The four URL
 * statics are computed at class load from preference flags, or from the zaishengzhan.server system
 * property when it is set. set182Mode, set101Mode and setOnlineMode make one flag true, persist
 * all three and recompute every URL. The resolve helpers turn a relative path into an absolute
 * address against one base and pass through values starting with "http". appendAuthParams adds
 * token, quanpicha, vc, platform and version query parameters, and sign hashes the sorted request
 * parameters with MD5.
 */
package com.brabera.zaishengzhan.display;

import android.util.Base64;

import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public final class ApiConfig {
    /**
     * These flags mirror stored preferences and are reloaded by every compute method. At most one
     * is set to true by the mode setters.
     */
    private static boolean is182Ip;
    private static boolean is101Ip;
    private static boolean isOnlineIp;
    /**
     * Each initialiser reloads the flags itself, so the results do not depend on field order.
     */
    public static String shopUrl = computeShopUrl();
    public static String adminUrl = computeAdminUrl();
    public static String baseUrl = computeBaseUrl();
    public static String shopRootUrl = computeShopRootUrl();

    /**
     * Adds auth parameters according to what the path already holds. "a/b" becomes
     * "a/b?access_token=T&quanpicha=Q&vc=V&platform=1&version=N", "a?x=1" gets the same block
     * after "&", and a path holding all three markers comes back unchanged. A blank path gives
     * null.
     */
    public static String appendAuthParams(String path) {
        if (FormatUtils.isBlank(path)) {
            return null;
        }
        if (path.contains("access_token") && path.contains("quanpicha") && path.contains("vc")) {
            return path;
        }
        if (path.endsWith("access_token=")) {
            return path + ZaishenghuoApplication.instance.getToken() + "&quanpicha=" + getQuanpichaToken() + "&vc=" + ZaishenghuoApplication.instance.getVc() + "&platform=1&version=" + DeviceUtils.getVersionName();
        }
        if (path.contains("access_token")) {
            // String.replace inserts the parameter block after every "access_token=" occurrence,
            // not only the first.
            return path.replace("access_token=", "access_token=" + ZaishenghuoApplication.instance.getToken() + "&quanpicha=" + getQuanpichaToken() + "&vc=" + ZaishenghuoApplication.instance.getVc() + "&platform=1&version=" + DeviceUtils.getVersionName());
        }
        if (path.contains("quanpicha")) {
            // quanpicha is already present here, so only the token, vc, platform and version are
            // appended.
            return path + "&access_token=" + ZaishenghuoApplication.instance.getToken() + "&vc=" + ZaishenghuoApplication.instance.getVc() + "&platform=1&version=" + DeviceUtils.getVersionName();
        }
        if (path.contains("?")) {
            if (path.endsWith("?")) {
                return path + "access_token=" + ZaishenghuoApplication.instance.getToken() + "&quanpicha=" + getQuanpichaToken() + "&vc=" + ZaishenghuoApplication.instance.getVc() + "&platform=1&version=" + DeviceUtils.getVersionName();
            }
            return path + "&access_token=" + ZaishenghuoApplication.instance.getToken() + "&quanpicha=" + getQuanpichaToken() + "&vc=" + ZaishenghuoApplication.instance.getVc() + "&platform=1&version=" + DeviceUtils.getVersionName();
        }
        return path + "?access_token=" + ZaishenghuoApplication.instance.getToken() + "&quanpicha=" + getQuanpichaToken() + "&vc=" + ZaishenghuoApplication.instance.getVc() + "&platform=1&version=" + DeviceUtils.getVersionName();
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte. A blank value is hashed as
     * zero bytes, and a missing algorithm or charset returns "".
     */
    public static String md5Hex(String value, String charsetName) {
        try {
            byte[] input = FormatUtils.isBlank(value) ? "".getBytes() : value.getBytes(charsetName);
            StringBuffer hex = new StringBuffer();
            byte[] digest = MessageDigest.getInstance("MD5").digest(input);
            for (byte b : digest) {
                // Masking to 0..255 avoids a sign-extended negative value: byte -1 becomes 255,
                // which is "ff". Values below 16 get a leading zero, so 10 becomes "0a".
                int i = 255 & b;
                if (i < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(i));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * The result starts with "&", so it must be appended to an address that already has a query
     * string; values are inserted without encoding.
     */
    public static String buildTaskParams(String status, String taskId, String taskType) {
        return "&status=" + status + "&taskid=" + taskId + "&taskType=" + taskType;
    }

    /**
     * Values starting with "http" are returned as they are. With isZcwm set, the fixed image host
     * is used and a "/" is inserted when the value lacks one; otherwise the value is appended to
     * baseUrl.
     */
    public static String resolveImageUrl(String value, boolean isZcwm) {
        if (FormatUtils.isBlank(value)) {
            return "";
        }
        if (value.startsWith("http")) {
            return value;
        }
        if (isZcwm) {
            if (value.startsWith("/")) {
                return "http://images.example" + value;
            }
            return "http://images.example/" + value;
        } else if (value.startsWith("/")) {
            return baseUrl + value;
        } else {
            return baseUrl + value;
        }
    }

    /**
     * Modifies the caller's map by adding version, encoded device info and vc; a failure while
     * gathering these is ignored and signing goes on. The keys are sorted in descending order,
     * each key is followed by its value, and then "quanpicha" and its token are appended before
     * hashing as UTF-8. For keys a and b plus the added ones, the order is vc, lnn,
     * hewlettpackard, b, a. A null value is appended as "null".
     */
    public static String sign(Map<String, String> params) {
        try {
            params.put("hewlettpackard", DeviceUtils.getVersionName());
            // Flag 0 is Base64.DEFAULT, which ends the output with a newline; trim removes it
            // before the value is used.
            params.put("lnn", Base64.encodeToString(DeviceUtils.getDeviceInfo().getBytes(), 0).trim());
            params.put("vc", ZaishenghuoApplication.instance.getVc());
        } catch (Exception e) {
        }
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            keys.add(entry.getKey());
        }
        if (keys.size() > 1) {
            Collections.sort(keys, new Comparator<String>() {
                public int compare(String str1, String str2) {
                    return -str1.compareTo(str2);
                }
            });
        }
        StringBuffer signSource = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            signSource.append(key);
            signSource.append(params.get(key));
        }
        return md5Utf8(signSource.append("quanpicha").append(getQuanpichaToken()).toString());
    }

    /**
     * Each mode setter makes its flag the only true one, persists all three flags and recomputes
     * every base URL.
     */
    public static void set182Mode() {
        is182Ip = true;
        is101Ip = false;
        isOnlineIp = false;
        saveUrlFlags();
    }

    /**
     * Values starting with "http" are returned unchanged, and any other non-blank value is
     * prefixed with shopRootUrl.
     */
    public static String resolveShopRootUrl(String value) {
        if (FormatUtils.isBlank(value)) {
            return "";
        }
        if (value.startsWith("http")) {
            return value;
        }
        if (value.startsWith("/")) {
            return shopRootUrl + value;
        }
        return shopRootUrl + value;
    }

    public static void set101Mode() {
        is101Ip = true;
        is182Ip = false;
        isOnlineIp = false;
        saveUrlFlags();
    }

    public static String resolveShopUrl(String value) {
        if (FormatUtils.isBlank(value)) {
            return "";
        }
        if (value.startsWith("http")) {
            return value;
        }
        return shopUrl + value;
    }

    public static void setOnlineMode() {
        isOnlineIp = true;
        is101Ip = false;
        is182Ip = false;
        saveUrlFlags();
    }

    public static String getQuanpichaToken() {
        // Rebuilt from fixed strings on every call; trim removes the newlines that DEFAULT Base64
        // encoding appends.
        return Base64.encodeToString("RUNFAST".getBytes(), 0).trim() + "RUN".trim() + Base64.encodeToString("RUNTOUGH".getBytes(), 0).trim();
    }

    public static String resolveAdminUrl(String value) {
        if (FormatUtils.isBlank(value)) {
            return "";
        }
        if (value.startsWith("http")) {
            return value;
        }
        return adminUrl + value;
    }

    /**
     * Precedence is the system property first, then the 101 flag, then the 182 flag, then the
     * default address. The default is used whenever neither of those two flags is set.
     */
    private static String computeShopUrl() {
        loadUrlFlags();
        if (System.getProperty("zaishengzhan.server") != null) {
            return System.getProperty("zaishengzhan.server") + "m/shop/";
        }
        if (is101Ip) {
            return "http://test-shop.example/m/shop/";
        }
        if (is182Ip) {
            return "http://203.0.113.10:8990/m/shop/";
        }
        return "http://shop.example/m/shop/";
    }

    public static String md5Utf8(String value) {
        return md5Hex(value, "UTF-8");
    }

    private static String computeAdminUrl() {
        loadUrlFlags();
        if (System.getProperty("zaishengzhan.server") != null) {
            return System.getProperty("zaishengzhan.server") + "admin/base/";
        }
        if (is101Ip) {
            return "http://test-admin.example/admin/base/";
        }
        if (is182Ip) {
            return "http://203.0.113.10:1818/admin/base/";
        }
        return "http://admin.example/admin/base/";
    }

    private static String computeBaseUrl() {
        loadUrlFlags();
        // The property value is used as it is, so it needs a trailing "/" for relative paths to
        // join correctly.
        if (System.getProperty("zaishengzhan.server") != null) {
            return System.getProperty("zaishengzhan.server") + "";
        }
        if (is101Ip) {
            return "http://test-admin.example/";
        }
        if (is182Ip) {
            return "http://203.0.113.10:1818/";
        }
        return "http://admin.example/";
    }

    private static String computeShopRootUrl() {
        loadUrlFlags();
        if (System.getProperty("zaishengzhan.server") != null) {
            return System.getProperty("zaishengzhan.server") + "";
        }
        if (is101Ip) {
            return "http://test-shop.example/";
        }
        if (is182Ip) {
            return "http://203.0.113.10:8990/";
        }
        return "http://shop.example/";
    }

    /**
     * With nothing stored, the flags default to online true and the other two false, which selects
     * the default addresses.
     */
    private static void loadUrlFlags() {
        is182Ip = AppPreferences.getInstance(ZaishenghuoApplication.instance).getBoolean("is_182_ip", false);
        is101Ip = AppPreferences.getInstance(ZaishenghuoApplication.instance).getBoolean("is_101_ip", false);
        isOnlineIp = AppPreferences.getInstance(ZaishenghuoApplication.instance).getBoolean("is_online_ip", true);
    }

    /**
     * Writes the flags, then recomputes the four statics from the stored values, so later reads
     * see the new server.
     */
    private static void saveUrlFlags() {
        AppPreferences.getInstance(ZaishenghuoApplication.instance).putBoolean("is_online_ip", isOnlineIp);
        AppPreferences.getInstance(ZaishenghuoApplication.instance).putBoolean("is_101_ip", is101Ip);
        AppPreferences.getInstance(ZaishenghuoApplication.instance).putBoolean("is_182_ip", is182Ip);
        shopUrl = computeShopUrl();
        adminUrl = computeAdminUrl();
        baseUrl = computeBaseUrl();
        shopRootUrl = computeShopRootUrl();
    }
}
