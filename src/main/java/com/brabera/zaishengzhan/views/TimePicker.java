/*
 * A two-column picker with cancel and confirm buttons: one NumberPicker for the day and one for
 * the time, each showing a list of labels. Callers set a range or a label list, may preselect a
 * label, and read back the label under the current value. The getters use the current value
 * directly as an index into the label array, which lines up with the shown label when the minimum
 * value is 0.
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

/**
 * 日期+时间选择器
 */
public class TimePicker extends LinearLayout {

    private NumberPicker dayPicker;//日期选择器
    private NumberPicker timePicker;//时间选择器
    private Button cancelButton;//取消按钮
    private Button confirmButton;//确定按钮

    public TimePicker(Context context) {
        super(context);
        initView(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor ends here; the four fields come from the inflated layout, so that layout
     * must define these ids.
     */
    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.control_recycle_time_picker, this);

        dayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        timePicker = (NumberPicker) findViewById(R.id.timePicker);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
    }

    /**
     * 获取日期
     *
     * @return String
     */
    public String getDate() {
        // The value is used as the array index, so this returns the shown label when the minimum
        // is 0; it needs a label list to have been set.
        return dayPicker.getDisplayedValues()[dayPicker.getValue()];
    }

    /**
     * 获取日期值的索引
     *
     * @return 索引
     */
    public int getDay() {
        return dayPicker.getValue();
    }

    /**
     * 获取时间
     *
     * @return String
     */
    public String getTime() {
        // Same indexing rule as getDate, for the time column.
        return timePicker.getDisplayedValues()[timePicker.getValue()];
    }

    /**
     * 设置日期选择框值
     */
    public void setDayPickerDisplayValues(String[] date_list) {
        dayPicker.setDisplayedValues(date_list);
        // The selection returns to the first label whenever the list is replaced, and the picker's
        // current range must not hold more values than the new list has.
        dayPicker.setValue(0);
        dayPicker.requestLayout();
    }

    /**
     * 设置日期选择范围; the labels are cleared first so a shorter old list is not indexed.
     */
    public void setDayRange(int minValue, int maxValue) {
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(minValue);
        dayPicker.setMaxValue(maxValue);
    }

    /**
     * 设置时间选择范围, as setDayRange.
     */
    public void setTimeRange(int minValue, int maxValue) {
        timePicker.setDisplayedValues(null);
        timePicker.setMinValue(minValue);
        timePicker.setMaxValue(maxValue);
    }

    /**
     * 设置当前选择的日期
     *
     * @param day 日期
     */
    public void setDaySelect(String day) {
        //寻找到指定的日期字符串值在NumberPicker的显示数组中的索引位置
        for (int i = 0; i < dayPicker.getDisplayedValues().length; i++) {
            // Labels are compared with equals; the first match wins, and if none matches the
            // selection stays as it was.
            if (dayPicker.getDisplayedValues()[i].equals(day)) {
                dayPicker.setValue(i);
                break;
            }
        }
    }

    /**
     * 取消按钮-点击事件
     */
    public void setOnBtnCancelClickListener(View.OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }


    /**
     * 确定按钮-点击事件
     */
    public void setOnBtnConfirmClickListener(View.OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }


    /**
     * 设置日期值改变事件
     */
    public void setOnDayPickerListener(NumberPicker.OnValueChangeListener onChangeListener) {
        // Replaces any earlier listener on the day column; only one is kept.
        dayPicker.setOnValueChangedListener(onChangeListener);
    }

    /**
     * 设置时间值改变事件
     */
    public void setOnTimePickerListener(NumberPicker.OnValueChangeListener onChangeListener) {
        timePicker.setOnValueChangedListener(onChangeListener);
    }

    /**
     * 设置时间选择框值
     */
    public void setTimePickerDisplayValues(String[] time_list) {
        timePicker.setDisplayedValues(time_list);
        // As with the day list, replacing the labels moves the selection back to the first one.
        timePicker.setValue(0);
        timePicker.requestLayout();
    }

    /**
     * 设置当前选择的时间
     *
     * @param time 时间
     */
    public void setTimeSelect(String time) {
        //寻找到指定的时间字符串值在NumberPicker的显示数组中的索引位置
        for (int i = 0; i < timePicker.getDisplayedValues().length; i++) {

            // As in setDaySelect, only the first equal label is chosen and no match leaves the
            // value unchanged.
            if (timePicker.getDisplayedValues()[i].equals(time)) {
                //设置NumberPicker的选中项
                timePicker.setValue(i);
                break;
            }
        }
    }
}
