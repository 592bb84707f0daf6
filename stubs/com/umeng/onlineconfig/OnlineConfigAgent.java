// Stand-in for Umeng's online parameters (not served): nothing can be fetched here, so it holds
// only what a test sets, and an absent key reads "" as in the real one.
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private final Map<String, String> params = new HashMap<>();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return params.containsKey(key) ? params.get(key) : "";
    }

    /** Sets a parameter as if Umeng had sent it (for tests). */
    public void setConfigParams(String key, String value) {
        params.put(key, value);
    }
}
