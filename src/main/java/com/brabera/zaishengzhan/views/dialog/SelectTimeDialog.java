/*
 * Lets the user pick a period and a time slot through a static factory. show(Context) builds a new
 * instance, stores it and its views in static fields, and returns it without displaying it, so the
 * caller then calls the inherited show(). setReservationTimes adds one radio button per period,
 * and checking a period rebuilds a two-per-row grid from its TimeQuantums, marking unusable slots
 * as full. Confirm dismisses the latest instance and reports the period text, the slot id and the
 * slot time.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.OrderPrepare;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 选择时间的Dialog
 *
 */
public class SelectTimeDialog extends Dialog {
    /**
     * These static fields hold the most recently built dialog and its views. Each show(Context)
     * call overwrites them, so cancel, confirm and setReservationTimes act on that latest
     * instance.
     */
    private static SelectTimeDialog instance = null;

    private static RadioGroup radioGroup;
    private static LinearLayout timeContainer;
    private static Button confirmButton;
    private static Button cancelButton;

    private String selectedDay;
    private String selectedTime;
    private int selectedId;

    private ArrayList<TextView> timeViews = new ArrayList<TextView>();
    private boolean hasSelection = false;

    /**
     * The constructor leaves the content view unset. The views used by the other methods are found
     * only in show(Context).
     */
    public SelectTimeDialog(Context context) {
        super(context);
    }

    public static SelectTimeDialog show(Context context) {
        instance = new SelectTimeDialog(context);
        instance.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = instance.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenWidth();

        instance.setContentView(R.layout.dialog_select_time);

        radioGroup = (RadioGroup) instance.findViewById(R.id.rgSelectDay);
        timeContainer = (LinearLayout) instance.findViewById(R.id.llSelectTime);
        confirmButton = (Button) instance.findViewById(R.id.btnConfirm);
        cancelButton = (Button) instance.findViewById(R.id.btnCancle);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        return instance;
    }

    private RadioButton createPeriodButton(String day, final ArrayList<OrderPrepare.TimeQuantums> times) {
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_btn_select_time, null);
        button.setText(day);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the period clears selectedTime. Because only dismiss resets
                    // hasSelection, only the first grid built after creation or a dismissal gets
                    // an automatic selection.
                    selectedTime = "";
                    selectedDay = buttonView.getText().toString();
                    timeViews.clear();
                    timeContainer.removeAllViews();
                    int rows = (int) Math.ceil(times.size() / 2f);
                    if (rows == 0) {
                        rows = times.size();
                    }
                    for (int i = 0; i < rows; i++) {
                        LinearLayout layout = new LinearLayout(getContext());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.addView(createTimeSlot(times.get(i * 2).time_quantum_id, times.get(i * 2).time_quantum, times.get(i * 2).usable));
                        if (i * 2 + 1 < times.size()) {
                            layout.addView(createTimeSlot(times.get(i * 2 + 1).time_quantum_id,
                                    times.get(i * 2 + 1).time_quantum, times.get(i * 2 + 1).usable));
                        }
                        timeContainer.addView(layout);
                    }
                }
            }
        });
        return button;
    }

    /**
     * Slots whose usable value (free) is false show the full label and are grey and unclickable.
     * Usable slots show the choosable label, and the first one built while hasSelection is false
     * becomes the selection, setting both selectedTime and selectedId.
     */
    private TextView createTimeSlot(final int id, final String time, boolean free) {
        TextView view = new TextView(getContext());
        // The cell is a third of the screen wide and the screen width over 3.21 high: a
        // 720-pixel-wide screen gives 240 by 224 pixels.
        view.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 3, (int) (DeviceUtils.getScreenWidth() / 3.21)));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        view.setTextColor(getContext().getResources().getColor(R.color.green_text_title));
        view.setBackgroundResource(R.drawable.frame_grey);
        // Cells are identified by the time followed by the id: "09:00" with id 3 gives "09:003".
        // Two slots with the same time but different ids are therefore told apart.
        view.setTag(time+id);
        if (!free) {
            view.setText(time + "\n" + getContext().getString(R.string.has_full));
            view.setClickable(false);
            view.setTextColor(getContext().getResources().getColor(R.color.text_grey));
        } else {
            view.setClickable(true);
            if (!hasSelection) {
                view.setTextColor(getContext().getResources().getColor(R.color.white));
                view.setBackgroundResource(R.drawable.frame_green_3);
                // The new cell is not yet in timeViews, so this greys every earlier cell and
                // leaves this one green.
                resetSlotStyles(id, time);
                selectedTime = time;
                hasSelection = true;
                selectedId = id;
            } else {
                view.setTextColor(getContext().getResources().getColor(R.color.green_text_title));
            }
            view.setText(time + "\n" + getContext().getString(R.string.can_choose2));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundResource(R.drawable.frame_green_3);
                    ((TextView) v).setTextColor(getContext().getResources().getColor(R.color.white));
                    resetSlotStyles(id, time);
                    selectedTime = time;
                    selectedId = id;
                }
            });
        }
        timeViews.add(view);
        return view;
    }

    /**
     * Greys every cell whose tag is not time plus id. The title colour is restored only on
     * clickable cells, so full cells keep their grey text.
     */
    private void resetSlotStyles(int id, String time) {
        for (int i = 0; i < timeViews.size(); i++) {
            if (!timeViews.get(i).getTag().equals(time+id)) {
                timeViews.get(i).setBackgroundResource(R.drawable.frame_grey);
                if (timeViews.get(i).isClickable()) {
                    timeViews.get(i).setTextColor(getContext().getResources().getColor(R.color.green_text_title));
                }
            }
        }
    }

    public void setOnConfirmListener(final OnTimeSelectedListener listener) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank selectedTime shows a toast and keeps the dialog open. selectedId is not
                // checked here, and it starts at 0.
                if (FormatUtils.isBlank(selectedTime)) {
                    ToastUtils.showToastById(getContext(), R.string.expected_time_service_select);
                } else {
                    // Dismisses the static instance, the latest one built by show(Context), before
                    // the listener is notified.
                    instance.dismiss();
                    listener.onTimeSelected(selectedDay, selectedId, selectedTime);
                }
            }
        });
    }

    /**
     * Replaces all period buttons and checks the first one, which builds its grid through the
     * button's listener. An empty list leaves the old grid shown.
     */
    public void setReservationTimes(ArrayList<OrderPrepare.ReservationTime> times) {
        radioGroup.removeAllViews();
        for (OrderPrepare.ReservationTime time : times) {
            radioGroup.addView(createPeriodButton(time.time, time.time_quantums));
        }
        if (radioGroup.getChildCount() > 0) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
        // With more than 9 periods, the view with id scrollView gets a fixed height of the screen
        // height minus scaleWidth(300). With 9 or fewer it keeps its layout height.
        if (times.size() > 9) {
            instance.findViewById(R.id.scrollView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DeviceUtils.getScreenHeight() - DeviceUtils.scaleWidth(300)));
        }
    }

    /**
     * Clearing hasSelection lets the next grid auto-select its first usable slot.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        hasSelection = false;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String day, int id, String time);
    }
}
