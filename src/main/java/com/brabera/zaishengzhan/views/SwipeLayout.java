/*
 * Uses a ViewDragHelper to slide the front row (child 1) horizontally between 0 and minus the
 * menu's width (child 0), uncovering the menu. Touch events go to the helper, which settles the
 * row open or closed on release and animates it through computeScroll. The open flag holds the
 * last settled state; it picks which start callback fires when a drag begins and whether onOpen or
 * onClose fires when the helper goes idle.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑删除布局: child 0 is the menu behind (give it layout_gravity right), child 1 the row in
 * front; dragging the front to the left uncovers the menu.
 */
public class SwipeLayout extends FrameLayout {

    private ViewDragHelper dragHelper;
    private SwipeListener listener;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the front row can be dragged; the menu stays fixed behind it.
                return child == getChildAt(1);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets the helper start a drag even when the row's children take
                // the touch.
                return getMenuWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the row between fully open and closed: with a 200 px menu, left -250
                // becomes -200 and left 30 becomes 0.
                return Math.max(-getMenuWidth(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Stops a scrolling parent, such as a list, from taking the gesture once the row
                // is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    if (open) {
                        listener.onStartClose(SwipeLayout.this);
                    } else {
                        listener.onStartOpen(SwipeLayout.this);
                    }
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (listener != null) {
                    listener.onDragging(SwipeLayout.this);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (listener != null) {
                    listener.onHandRelease(SwipeLayout.this);
                }
                // A leftward fling opens and a rightward one closes; with no velocity the halfway
                // point decides, so with a 200 px menu a left of -120 opens and -80 closes.
                boolean toOpen = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -getMenuWidth() / 2);
                dragHelper.settleCapturedViewAt(toOpen ? -getMenuWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state != ViewDragHelper.STATE_IDLE) {
                    return;
                }
                // Any settled position other than 0 counts as open, and callbacks fire only when
                // that differs from the stored state.
                boolean nowOpen = getChildAt(1).getLeft() != 0;
                if (nowOpen != open) {
                    open = nowOpen;
                    if (listener != null) {
                        if (open) {
                            listener.onOpen(SwipeLayout.this);
                        } else {
                            listener.onClose(SwipeLayout.this);
                        }
                    }
                }
            }
        });
    }

    private int getMenuWidth() {
        return getChildAt(0).getWidth();
    }

    public void setSwipeLayoutListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void close() {
        // smoothSlideViewTo returns true only if the row must move; the posted invalidate then
        // drives computeScroll until settling ends.
        if (dragHelper.smoothSlideViewTo(getChildAt(1), 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * Default bodies let a listener implement only the four open and close callbacks.
         */
        default void onDragging(SwipeLayout layout) {
        }

        default void onHandRelease(SwipeLayout layout) {
        }
    }
}
