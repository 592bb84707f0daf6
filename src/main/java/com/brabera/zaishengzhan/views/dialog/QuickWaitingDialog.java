/*
 * Shows the inherited inner waiting dialog, creating it on first use, without the parent's
 * ten-second timed dismissal, so it stays up until dismissed; any exception is swallowed.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.content.Context;

/**
 * 显示后不自动关闭的waiting dialog
 *
 */
public class QuickWaitingDialog extends WaitingDialog {

    public QuickWaitingDialog(Context context) {
        super(context);
    }

    @Override
    public void show(Context activity) {
        try {
            if (dialog != null) {
                dialog.show();
            } else {
                dialog = createDialog(activity);
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

}
