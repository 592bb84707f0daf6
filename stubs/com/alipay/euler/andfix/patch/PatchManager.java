// Stand-in for AndFix's PatchManager (not served by any registry). Hot-patching methods in the
// running VM is not possible here, so no patch is ever applied.
package com.alipay.euler.andfix.patch;

import android.content.Context;

public class PatchManager {
    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) {
    }
}
