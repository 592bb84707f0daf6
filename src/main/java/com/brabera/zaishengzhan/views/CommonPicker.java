/*
 * Wraps a NumberPicker with cancel and confirm buttons inflated from picker_common, so callers can
 * fill it with a numeric range or string labels, attach button listeners and read the chosen index
 * or label. setPickerValues is the usual entry point: it sets the range to 0..n-1 before
 * installing the n labels, so the index and the value match.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brabera.zaishengzhan.R;

public class CommonPicker extends LinearLayout {

    private NumberPicker picker;
    private Button cancelButton;
    private Button confirmButton;

    public CommonPicker(Context context) {
        super(context);
        initView(context);
    }

    public CommonPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.picker_common, this);

        picker = (NumberPicker) view.findViewById(R.id.numberPicker);
        // Blocking descendant focus stops the picker's inner text field from taking focus, so a
        // tap does not open the soft keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
    }

    public void setRange(int minValue, int maxValue) {
        // Old labels are cleared first so they are not drawn against a range they no longer match
        // while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
    }

    public void setCurrentValue(int position, int min) {
        picker.setValue(position);
        picker.requestLayout();
    }

    /**
     * Indexes the label array by the current value, so labels must be set and the range must start
     * at 0; after setPickerValues with two labels and value 1, it returns the second label.
     */
    public String getSelect(){
        return picker.getDisplayedValues()[picker.getValue()];
    }

    public int getSelectPosition() {
        return picker.getValue();
    }

    public void setDayPickerDisplayValues(String[] values) {
        picker.setDisplayedValues(values);
        // Resets to the first entry so a previous selection does not carry over to the new label
        // list.
        picker.setValue(0);
        picker.requestLayout();
    }

    public void setOnBtnCancelClickListener(View.OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setOnBtnConfirmClickListener(View.OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }

    public void setPickerValues(String[] deviceNames) {
        setRange(0, deviceNames.length-1);
        setDayPickerDisplayValues(deviceNames);
    }
}
