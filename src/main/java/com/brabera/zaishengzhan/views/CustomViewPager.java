/*
 * A ViewPager whose scrolling can be switched off and which passes every touch event to an
 * optional gesture detector before its normal paging. The detector is held in a static field, so
 * the last one set on any instance is used by every instance and is what the static getter
 * returns.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 自定义的ViewPager，添加了滚动item的控制，现在支持手动控制是否需要滚动功能;添加了一个手势感应器
 */
public class CustomViewPager extends ViewPager {

    // 自定义手势识别器
    private static GestureDetector gestureDetector = null;
    // 是否需要滚动viewpager中的view
    private boolean scanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 返回这个页面的手势识别器
     */
    public static GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * 重写的添加手势事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, and the event always goes on to ViewPager, so paging
        // still happens.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 只有允许滚动时才滚动
     */
    @Override
    public void scrollTo(int x, int y) {
        // While disabled, every scrollTo call is dropped, so page changes do not move the content.
        if (scanScroll) {
            super.scrollTo(x, y);
        }
    }

    /**
     * 设置手势识别器
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * 设置是否scan @param scanScroll
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

}
