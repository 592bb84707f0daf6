/*
 * Lets the user pick a day and then a time slot. setWeekSchedule adds one radio button per day,
 * and checking a day rebuilds the slot grid, two cells per row, from that day's TimeQuantum list.
 * The slot views of the checked day are kept in timeViews; picking one turns it green,
 * resetSlotStyles greys the rest, and selectedTime follows the choice. Confirm requires a
 * non-blank selectedTime, dismisses, and reports the day text, the checked button's week tag and
 * the time.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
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
import com.brabera.zaishengzhan.data.json.Schedule2;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 选择时间的Dialog
 *
 */
public class SelectScheduleDialog extends Dialog {
    /**
     * selectedDay is the checked button's text, selectedWeek that button's tag (the week number as
     * a string, read at confirm time), and selectedTime the chosen slot text or empty.
     */
    private String selectedDay;
    private String selectedWeek;
    private String selectedTime;

    /**
     * Holds only the slots of the currently checked day, because it is cleared whenever another
     * day is checked.
     */
    private ArrayList<TextView> timeViews = new ArrayList<TextView>();
    /**
     * Becomes true once a slot has been auto-selected, and only dismiss resets it. After that,
     * checking another day clears selectedTime and highlights nothing until the user taps a slot.
     */
    private boolean hasSelection = false;
    private RadioGroup dayGroup;
    private LinearLayout timeContainer;
    private Button confirmButton;
    private Button cancelButton;

    public SelectScheduleDialog(Context context) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenWidth();

        this.setContentView(R.layout.dialog_select_time);

        dayGroup = (RadioGroup) this.findViewById(R.id.rgSelectDay);
        timeContainer = (LinearLayout) this.findViewById(R.id.llSelectTime);
        confirmButton = (Button) this.findViewById(R.id.btnConfirm);
        cancelButton = (Button) this.findViewById(R.id.btnCancle);

        // Only cancel is wired here. Confirm has no click listener until setOnConfirmListener is
        // called.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectScheduleDialog.this.dismiss();
            }
        });
    }

    private RadioButton createDayButton(int week, String day, final ArrayList<Schedule2.TimeQuantum> times) {
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_btn_select_time, null);
        button.setTag(String.valueOf(week));
        button.setText(day);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedTime = "";
                    selectedDay = buttonView.getText().toString();
                    timeViews.clear();
                    timeContainer.removeAllViews();
                    // Rows hold two cells each, rounded up: 5 times give ceil(2.5) = 3 rows, and
                    // the third row holds only times[4]. An empty list gives 0 rows and no views.
                    int rows = (int) Math.ceil(times.size() / 2f);
                    if (rows == 0) {
                        rows = times.size();
                    }
                    for (int i = 0; i < rows; i++) {
                        LinearLayout layout = new LinearLayout(getContext());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.addView(createTimeSlot(times.get(i * 2).text, times.get(i * 2).isFull));
                        if (i * 2 + 1 < times.size()) {
                            layout.addView(createTimeSlot(times.get(i * 2 + 1).text, times.get(i * 2 + 1).isFull));
                        }
                        timeContainer.addView(layout);
                    }
                }
            }
        });
        return button;
    }

    /**
     * When free is true (the caller passes isFull), the slot is grey and unclickable. Otherwise it
     * is clickable, and it becomes the selection if no slot has been auto-selected since the last
     * dismiss.
     */
    private TextView createTimeSlot(final String time, boolean free) {
        TextView view = new TextView(getContext());
        // The cell is a third of the screen wide with weight 1, and its height is the screen width
        // over 3.21. On a 1080-pixel-wide screen that gives 360 by 336 pixels.
        view.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 3, (int) (DeviceUtils.getScreenWidth() / 3.21), 1));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        view.setTextColor(getContext().getResources().getColor(R.color.black));
        view.setBackgroundResource(R.drawable.frame_grey);
        view.setTag(time);
        view.setText(time);
        if (free) {
            view.setClickable(false);
            view.setTextColor(getContext().getResources().getColor(R.color.text_grey));
        } else {
            view.setClickable(true);
            if (!hasSelection) {
                view.setTextColor(getContext().getResources().getColor(R.color.white));
                view.setBackgroundResource(R.drawable.frame_green_3);
                // This runs before the view is added to timeViews. It greys every earlier cell
                // with a different text and leaves this one green.
                resetSlotStyles(time);
                selectedTime = time;
                hasSelection = true;
            } else {
                view.setTextColor(getContext().getResources().getColor(R.color.black));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundResource(R.drawable.frame_green_3);
                    ((TextView) v).setTextColor(getContext().getResources().getColor(R.color.white));
                    resetSlotStyles(time);
                    selectedTime = time;
                }
            });
            
        }
        timeViews.add(view);
        return view;
    }

    /**
     * Greys the background of every slot whose tag, its text, differs from time. Black text is
     * restored only on clickable slots, so full slots keep grey text. Slots sharing the same text
     * are all left alone.
     */
    private void resetSlotStyles(String time) {
        for (int i = 0; i < timeViews.size(); i++) {
            if (!timeViews.get(i).getTag().equals(time)) {
                timeViews.get(i).setBackgroundResource(R.drawable.frame_grey);
                if (timeViews.get(i).isClickable()) {
                    timeViews.get(i).setTextColor(getContext().getResources().getColor(R.color.black));
                }
            }
        }
    }

    public void setOnConfirmListener(final OnScheduleSelectedListener listener) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtils.isBlank(selectedTime)) {
                    ToastUtils.showToastById(getContext(), R.string.expected_time_service_select);
                } else {
                    SelectScheduleDialog.this.dismiss();
                    // The week comes from whichever day button is checked at confirm time. If none
                    // is checked, selectedWeek keeps its earlier value, which is null at first.
                    for (int n = 0; n < dayGroup.getChildCount(); n++) {
                        if (((RadioButton) dayGroup.getChildAt(n)).isChecked()) {
                            selectedWeek =  (String) dayGroup.getChildAt(n).getTag();
                        }
                    }
                    listener.onScheduleSelected(selectedDay, selectedWeek, selectedTime);
                }
            }
        });
    }

    /**
     * Preselects a day and a slot. week is a 1-based position in dayGroup, not a tag, so "3"
     * checks the third button, whose listener rebuilds timeViews synchronously before the slot
     * whose text equals time is highlighted. If that button was already checked, the existing
     * slots are searched. A non-numeric week throws NumberFormatException.
     */
    public void selectSlot(String week, String time) {
        if (TextUtils.isEmpty(week)) {
            resetSlotStyles("XXX");// no day chosen: reset every slot
            selectedTime = "";
        } else {
            for (int n = 0; n < dayGroup.getChildCount(); n++) {
                if ((n + 1) == Integer.parseInt(week)) {
                    ((RadioButton) dayGroup.getChildAt(n)).setChecked(true);
                    for (TextView view : timeViews) {
                        if (view.getText().toString().equals(time)) {
                            view.setBackgroundResource(R.drawable.frame_green_3);
                            view.setTextColor(getContext().getResources().getColor(R.color.white));
                            resetSlotStyles(time);
                            selectedTime = time;
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaces all day buttons and checks the first one, which builds its grid through the
     * button's listener. An empty list leaves no day checked and the previous grid in place.
     */
    public void setWeekSchedule(ArrayList<Schedule2.TimeQuantumList> weekList) {
        dayGroup.removeAllViews();
        for (Schedule2.TimeQuantumList week : weekList) {
            dayGroup.addView(createDayButton(week.weekNum, week.weekText, week.timeQuantum));
        }
        if (dayGroup.getChildCount() > 0) {
            ((RadioButton) dayGroup.getChildAt(0)).setChecked(true);
        }
    }

    public interface OnScheduleSelectedListener {
        void onScheduleSelected(String day, String week, String time);
    }

    /**
     * Clearing hasSelection lets the next built day auto-select its first selectable slot again.
     * The existing buttons and slots are kept.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        hasSelection = false;
    }
}
