package com.brabera.zaishengzhan.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字上涨文字: counts from 0 up to a number, shown with two decimals. a(float) sets the number,
 * a(long) the duration in ms, b() starts counting.
 */
public class RiseNumberTextView extends TextView {

    private float number;
    private long duration = 1000;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(float number) {
        this.number = number;
    }

    public void a(long duration) {
        this.duration = duration;
    }

    public void b() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.format("%.2f", (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
