/*
 * Snaps horizontal scrolling to pages, where the pages are the children of the first child.
 * computePagePositions runs at construction and after every measure, and places page i at i times
 * a page step derived from the screen width. On release, onTouchEvent compares the finger's travel
 * with an eighth of the view width to choose the previous page, the next page, or the current one
 * again. currentPage records which page is shown and moves one step at a time within
 * 0..pageCount-1.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.DebugLog;

import java.util.ArrayList;

public class CustomHScrollView extends HorizontalScrollView {

    private int pageCount = 0;// 页数
    private ViewGroup contentView = null;// 内容容器
    private int currentPage = 0;// 当前页数
    private ArrayList<Integer> pagePositions = new ArrayList<Integer>();
    private int downX;
    private boolean moved;

    public CustomHScrollView(Context context) {
        super(context);
        initScroll();
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public CustomHScrollView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroll();
    }

    private void scrollToCurrentPage() {
        this.smoothScrollTo(pagePositions.get(currentPage), 0);
    }

    private void scrollToNextPage() {
        DebugLog.logDebug("CustomHScrollView", " smoothScrollToNextPage");
        try {
            // Stays on the last page instead of advancing past pageCount-1.
            if (currentPage < pageCount - 1) {
                currentPage++;
                DebugLog.logDebug("CustomHScrollView", " pointList.get(currentPage) = " + pagePositions.get(currentPage));
                this.smoothScrollTo(pagePositions.get(currentPage), 0);
            }
        } catch (Exception _e) {
            // handle exception
        }
    }

    private void scrollToPrePage() {
        DebugLog.logDebug("CustomHScrollView", " smoothScrollToPrePage");
        try {
            if (currentPage > 0) {
                currentPage--;
                DebugLog.logDebug("CustomHScrollView", " pointList.get(currentPage) = " + pagePositions.get(currentPage));
                this.smoothScrollTo(pagePositions.get(currentPage), 0);

            }
        } catch (Exception _e) {
            // handle exception
        }
    }

    /**
     * The field is static, so calling the setter on any instance replaces the detector for all
     * instances.
     */
    private static GestureDetector gestureDetector = null;

    public static GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void initScroll() {
        computePagePositions();
        setHorizontalScrollBarEnabled(false);
    }

    public void computePagePositions() {
        contentView = (ViewGroup) getChildAt(0);
        if (contentView != null) {
            pageCount = contentView.getChildCount();
            pagePositions.clear();
            for (int i = 0; i < pageCount; i++) {
                    // The page step is the screen width minus the screen width/15.6, truncated; on
                    // a 1080 px screen that is 1080 - 69 = 1011, so page 2 sits at 2022.
                    pagePositions.add((DeviceUtils.getScreenWidth() - (int)(DeviceUtils.getScreenWidth()/15.6)) * i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        computePagePositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing ends the gesture, so the first move of the next gesture records a
                // fresh start point.
                moved = false;
                DebugLog.logDebug("CustomHScrollView", " ACTION_UP = ev.getX()" + ev.getX());
                // A swipe longer than an eighth of the width changes page: rightward travel
                // (positive) goes back and leftward travel goes forward, while shorter swipes snap
                // back; for a 1011 px wide view the threshold is 126 px.
                if (Math.abs(ev.getX() - downX) > (getWidth() / 8)) {
                    if (ev.getX() - downX > 0) {
                        scrollToPrePage();
                    } else {
                        scrollToNextPage();

                    }
                } else {
                    try {
                        scrollToCurrentPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true without calling super stops the default fling from carrying the
                // view away from the snapped position.
                return true;
            case MotionEvent.ACTION_MOVE:
                DebugLog.logDebug("CustomHScrollView", " ACTION_MOVE = ev.getX()" + ev.getX());
                //首次移动时记录起点downX
                if (!moved) {
                    // The first move replaces the down position, so travel is measured from where
                    // movement actually began.
                    downX = (int) ev.getX();
                    moved = true;
                }

            // ACTION_MOVE falls through to here and then reaches super, so the view still follows
            // the finger while dragging.
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
