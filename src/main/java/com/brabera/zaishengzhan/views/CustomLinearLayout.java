/*
 * Vertical layout with a sticky header: the header (id_custom_topview) scrolls out of sight first,
 * after which an inner ScrollView or ListView (id_stickynavlayout_innerscrollview) takes over
 * scrolling. The layout's own scrollY is clamped to 0..topHeight, and atTop records when the
 * header is fully hidden. onInterceptTouchEvent claims vertical drags while the header is partly
 * shown, or when the header is hidden, the inner view is at its top and the finger moves down.
 * onTouchEvent then scrolls and flings the layout. dispatchTouchEvent and onTouchEvent pass a
 * gesture between the layout and the inner view mid-drag by resending it as a new DOWN.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.brabera.zaishengzhan.R;

public class CustomLinearLayout extends LinearLayout {

    private OverScroller scroller;
    private VelocityTracker velocityTracker;

    private boolean dragging;
    private float lastY;

    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;

    private MyLinearLayout topView;
    private ViewGroup innerScrollView;
    private int topHeight;

    private boolean atTop = false;
    private boolean cancelSent = false;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    private void obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void fling(int velocityY) {
        // Flings from the current scrollY with vertical bounds of 0..topHeight, so a fling stops
        // at a fully shown or fully hidden header; computeScroll applies each step per frame.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;

                if (innerScrollView instanceof ScrollView) {
                    ScrollView innerScrollView = (ScrollView) this.innerScrollView;
                    // When the header is hidden, the inner ScrollView is at its top and the finger
                    // moves down, the inner gesture is cancelled and a DOWN copy is dispatched, so
                    // later moves pass through onInterceptTouchEvent and the layout pulls the
                    // header back. cancelSent limits this to once until onTouchEvent clears it.
                    if (innerScrollView.getScrollY() == 0 && atTop && dy > 0 && !cancelSent) {
                        cancelSent = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        // The copy is made after the action is set to CANCEL and then switched to
                        // DOWN; the original goes out first so children end their gesture before a
                        // new one starts.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(cancelEvent);
                    }
                } else if (innerScrollView instanceof ListView) {
                    ListView childAdapterView = (ListView) innerScrollView;
                    // getChildAt takes a child index, so this is the top row only while the first
                    // visible position is 0; at other positions it may be a lower row or null, and
                    // null skips the hand-off.
                    View child = childAdapterView.getChildAt(childAdapterView.getFirstVisiblePosition());
                    if (!cancelSent && child != null && child.getTop() == 0 && atTop && dy > 0) {
                        cancelSent = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(cancelEvent);
                    }
                }

                break;
            default:
                break;


        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain a MyLinearLayout with this id, since onMeasure and onLayout use
        // topView directly.
        topView = (MyLinearLayout) findViewById(R.id.id_custom_topview);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                float dy = y - lastY;
                // Drags shorter than the touch slop stay with the children.
                if (Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (innerScrollView instanceof ScrollView) {
                        // Intercepts while the header is still partly visible, or when it is
                        // hidden, the inner view is scrolled to its top and the drag is downward;
                        // in every other case the inner view keeps the gesture.
                        if (!atTop || (((ScrollView) innerScrollView).getScrollY() == 0 && atTop && dy > 0)) {
                            obtainVelocityTracker();
                            velocityTracker.addMovement(ev);
                            lastY = y;
                            return true;
                        }
                    } else if (innerScrollView instanceof ListView) {
                        ListView childAdapterView = (ListView) innerScrollView;
                        //如果子View可以滚动则不拦截
                        View child = childAdapterView.getChildAt(childAdapterView.getFirstVisiblePosition());
                        if (!atTop || (child != null && child.getTop() == 0 && atTop && dy > 0)) {
                            obtainVelocityTracker();
                            velocityTracker.addMovement(ev);
                            lastY = y;
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        innerScrollView = (ViewGroup) findViewById(R.id.id_stickynavlayout_innerscrollview);
        // topHeight is re-read from the header's measured height on every layout, replacing any
        // value passed to setTopHeight.
        topHeight = topView.getMeasuredHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        topView.measure(widthMeasureSpec, heightMeasureSpec);
        // The layout is made exactly one header height taller than offered, so 1920 + 400 = 2320
        // px; once scrolled by 400, the children below the header fill the visible 1920 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + topView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        obtainVelocityTracker();
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float y = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;

                // Returning true on DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:


                float dy = y - lastY;

                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    // A downward finger movement (positive dy) lowers scrollY and reveals the
                    // header; scrollTo clamps the result.
                    scrollBy(0, (int) -dy);

                    //顶部视图已完全滑出
                    int scrollY = getScrollY();

                    // Once the header is fully hidden and the finger keeps moving up, the event is
                    // resent as a DOWN so the inner view starts its own gesture and scrolls its
                    // content; cancelSent is cleared so a later downward pull can hand the gesture
                    // back.
                    if (scrollY == topHeight && dy < 0) {
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        cancelSent = false;

                    }
                }

                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                // The velocity is in pixels per second, capped at the system maximum, and is
                // negated because a downward flick should reduce scrollY; an upward flick of -3000
                // gives fling(3000), which hides the header.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY);
                }
                recycleVelocityTracker();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps y to 0..topHeight, so 500 becomes 400 for a 400 px header, and updates atTop even
        // when the position does not change.
        if (y < 0) {
            y = 0;
        }
        if (y > topHeight) {
            y = topHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        this.atTop = getScrollY() == topHeight;

    }

    /**
     * Sets the scroll range only until the next layout re-reads it from the header.
     */
    public void setTopHeight(int topHeight) {

        this.topHeight = topHeight;

    }
}
