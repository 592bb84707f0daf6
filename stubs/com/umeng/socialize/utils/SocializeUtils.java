// Stand-in for Umeng share's SocializeUtils (not served): the one member the in-tree DialogKeyListener calls.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {
    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // the dialog's window may already be gone
        }
    }
}
