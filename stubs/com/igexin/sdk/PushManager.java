// Stand-in for the Getui push SDK (not served by any registry). There is no push service to
// register with here; a test sends GetuiPushReceiver's broadcast itself.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
