package com.brabera.zaishengzhan.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字上涨文字: counts from 0 up to a number, shown with two decimals. withNumber(float) sets the
 * number, setDuration(long) the duration in ms, start() starts counting.
 */
public class RiseNumberTextView extends TextView {

    private float number;
    private long duration = 1000;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void withNumber(float number) {
        this.number = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // The count always starts at 0, so a negative number counts down from 0.00. The number and
        // duration are read only when start() runs, so set them first.
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame shows the current value with two decimals, e.g. 12.5 shows as
                // "12.50".
                setText(String.format("%.2f", (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
