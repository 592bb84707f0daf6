// Stand-in for Umeng share's PlatformConfig (not served): no share platform can be reached here.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
