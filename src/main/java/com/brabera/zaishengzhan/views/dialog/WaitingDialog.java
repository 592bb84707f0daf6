/*
 * Acts as a holder around a second, inner WaitingDialog. createDialog inflates the waiting layout,
 * starts its indicator, picks a random tip, and builds the inner dialog, which neither a touch
 * outside nor the back key can close. show(Context) reuses or creates that inner dialog, shows it,
 * and schedules dismissDialog ten seconds later. dismissDialog stops the indicator, dismisses the
 * inner dialog and clears the field, so the next show builds a fresh one.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.views.WaitingIndicator;

import java.util.Random;

public class WaitingDialog extends Dialog {

    public TextView  tipText;
    public WaitingIndicator indicator;
    public String[] tips;
    public WaitingDialog dialog;

    /**
     * Used only by createDialog, to build the themed inner dialog.
     */
    private WaitingDialog(Context context, int theme) {
        super(context, theme);
    }


    public WaitingDialog(Context context) {
        super(context);
    }

    /**
     * Reloads loading_tip on every call and picks an index from 0 to length-1. An empty array
     * would make nextInt(0) throw IllegalArgumentException.
     */
    private void showRandomTip() {
        tips = getContext().getResources().getStringArray(R.array.loading_tip);
        Random random = new Random();
        String tip = tips[random.nextInt(tips.length)];
        tipText.setText(tip);
    }

    public WaitingDialog createDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_waiting, null);
        tipText = (TextView) customView.findViewById(R.id.loading_page_tip);
        indicator = (WaitingIndicator) customView.findViewById(R.id.waitingIndicator);
        indicator.startWaiting();

        dialog = new WaitingDialog(context, R.style.CustomProgressDialog);
        dialog.setCanceledOnTouchOutside(false);  // 点击不消失
        dialog.setCancelable(false); // 返回键不消失
        dialog.setContentView(customView);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        showRandomTip();
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            if (indicator != null) {
                indicator.stopWaiting();
            }
            try {
                // This runs the dismiss override on the inner instance, whose own dialog field is
                // null, so only Dialog.dismiss acts there.
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    // callers close the shown inner dialog through dismiss() as well
    @Override
    public void dismiss() {
        dismissDialog();
        super.dismiss();
    }

    public void show(Context activity) {
        try {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                dialog = createDialog(activity);
                dialog.show();
            }

            // A timer is posted on every call, even when the dialog was already showing.
            // dismissDialog does nothing once the dialog is gone.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissDialog();
                }
            }, 10 * 1000);
        } catch (Exception e) {
        }
    }

}
