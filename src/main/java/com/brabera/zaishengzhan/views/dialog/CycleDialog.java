/*
 * Shows a centered dialog that explains either the open-cycle or the closed-cycle state. The
 * constructor looks up the views once. setOpenCycle stores the state and swaps every text, the
 * icon and the two indicator dots, so it should be called before the dialog is shown; until then
 * the texts are whatever the layout holds. OK only forwards to the registered CycleConfirmListener
 * and leaves the dialog open, while Cancel dismisses it. The underlined link text starts
 * WebViewActivity with a "code" extra.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.display.DeviceUtils;

/**
 * 开环/闭环说明的对话框.
 */
public class CycleDialog extends Dialog {

    private ImageView iconView;

    private TextView titleText;

    private TextView getText;

    private TextView dec1Text;

    private TextView dec2Text;

    private TextView whatCycleText;

    private Button cancelButton;

    private Button okButton;

    /**
     * Set only through setOpenCycle, and read both by updateTexts and by the link's click handler
     * at click time.
     */
    private boolean isOpenCycle;//前开闭环的状态

    /**
     * May stay null, in which case tapping OK does nothing at all, not even dismiss.
     */
    private CycleConfirmListener listener;


    public CycleDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.dialog_open_cycle);
        // The attributes object returned by getWindow is edited in place. The width becomes three
        // quarters of the screen, for example 1080 - 1080 / 4 = 1080 - 270 = 810, with the integer
        // division rounding the quarter down.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        //布局适配
        getWindow().getAttributes().width = (DeviceUtils.getScreenWidth() - DeviceUtils.getScreenWidth() / 4);

        whatCycleText = (TextView) findViewById(R.id.tvWhatCycle);
        // setFlags replaces every paint flag rather than adding one, which is why anti-aliasing
        // has to be switched back on by the next call.
        whatCycleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        whatCycleText.getPaint().setAntiAlias(true);//抗锯齿
        iconView = (ImageView) findViewById(R.id.ivCycleIcon);
        titleText = (TextView) findViewById(R.id.tvCycleTitle);
        getText = (TextView) findViewById(R.id.tvCycleGet);
        dec1Text = (TextView) findViewById(R.id.tvCycleDec1);
        dec2Text = (TextView) findViewById(R.id.tvCycleDec2);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOK);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        whatCycleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extra is chosen when the link is tapped rather than when the dialog is
                // built, so a later setOpenCycle call takes effect without re-registering the
                // listener.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                if (isOpenCycle) {//如果是前开闭环的状态
                    intent.putExtra("code", "http://mp.weixin.qq.com/s/cqWhib3sdLhaRNR4IJnV7Q");
                } else {
                    intent.putExtra("code", "http://mp.weixin.qq.com/s/cqWhib3sdLhaRNR4IJnV7Q");
                }
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Fills every text, the icon and both dots from resources for the current state, so calling it
     * again after a state change fully overwrites the previous state.
     */
    private void updateTexts() {
        if (isOpenCycle) {
            titleText.setText(getContext().getString(R.string.open_cycle_title));
            getText.setText(getContext().getString(R.string.cycle_get));
            dec1Text.setText(getContext().getString(R.string.cycle_dec1));
            dec2Text.setText(getContext().getString(R.string.cycle_dec2));
            whatCycleText.setText(getContext().getString(R.string.what_is_cycle));
            whatCycleText.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.img_cycle_open);
            findViewById(R.id.viewPoint1).setBackgroundResource(R.drawable.circle_green);
            findViewById(R.id.viewPoint2).setBackgroundResource(R.drawable.circle_green);
        } else {
            titleText.setText(getContext().getString(R.string.close_cycle_title));
            getText.setText(getContext().getString(R.string.cycle_lost));
            dec1Text.setText(getContext().getString(R.string.cycle_dec1_close));
            dec2Text.setText(getContext().getString(R.string.cycle_dec2_close));
            whatCycleText.setText(getContext().getString(R.string.other_question));
            iconView.setImageResource(R.drawable.img_cycle_close);
            // INVISIBLE rather than GONE keeps the link's space in the layout, so the closed-state
            // dialog keeps the same size as the open one.
            whatCycleText.setVisibility(View.INVISIBLE);
            findViewById(R.id.viewPoint1).setBackgroundResource(R.drawable.circle_red2);
            findViewById(R.id.viewPoint2).setBackgroundResource(R.drawable.circle_red2);
        }
    }

    public void setListener(CycleConfirmListener listener) {
        this.listener = listener;
    }


    /**
     * Implemented by the caller to react to OK; the dialog stays open unless the implementation
     * dismisses it.
     */
    public interface CycleConfirmListener {
        public void onConfirm();
    }

    /**
     * true 代表开环;false 代表闭环
     *
     * @param isOpenCycle 是否开环
     */
    public void setOpenCycle(boolean isOpenCycle) {
        // The field is assigned before updateTexts runs, because updateTexts reads it to pick the
        // resources.
        this.isOpenCycle = isOpenCycle;
        updateTexts();
    }

}
