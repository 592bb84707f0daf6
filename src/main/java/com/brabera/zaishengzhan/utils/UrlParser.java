package com.brabera.zaishengzhan.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    /**
     * The name=value pairs after the '?' of url, or of the whole text when it has no '?'. Values
     * are not URL-decoded; null gives null.
     */
    public static Map<String, String> parseParams(String url) {
        if (url == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        // indexOf gives -1 without '?', and -1 + 1 = 0 takes the whole text.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Drops pairs with no '=' or an empty name; a repeated name keeps its last value.
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
