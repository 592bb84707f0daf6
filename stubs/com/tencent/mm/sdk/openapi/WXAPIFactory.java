// Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk package, not served).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI();
    }
}
