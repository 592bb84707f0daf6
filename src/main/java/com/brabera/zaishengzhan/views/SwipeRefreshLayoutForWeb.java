/*
 * Lets a horizontal drag pass to child views instead of starting pull to refresh. On each gesture
 * it records the down point. Once a move covers more than the touch slop sideways and is wider
 * than it is tall, it flags the gesture and returns false for every later move, so the parent
 * SwipeRefreshLayout never sees those moves. All other events go to the parent's own intercept
 * logic.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 监听滑动-覆盖原有的控件，当滑动距离含有水平方向上的距离时，不触发下拉刷新事件
 */
public class SwipeRefreshLayoutForWeb extends SwipeRefreshLayout {

    private int touchSlop;

    /**
     * True once the current gesture is judged horizontal; cleared on down, up and cancel.
     */
    private boolean intercepting;

    private float downY;
    private float downX;

    public SwipeRefreshLayoutForWeb(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Scaled minimum distance in pixels a move must cover before it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                intercepting = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!intercepting) {
                    final float y = ev.getY();
                    final float x = ev.getX();
                    final float yDiff = Math.abs(y - downY);
                    final float xDiff = Math.abs(x - downX);
                    //水平滑动时不拦截，交给子控件处理
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        intercepting = true;
                        return isIntercept;
                    }
                    break;
                }
                return isIntercept;
            default:
                break;
        }

        isIntercept = super.onInterceptTouchEvent(ev);
        return isIntercept;

    }
}
