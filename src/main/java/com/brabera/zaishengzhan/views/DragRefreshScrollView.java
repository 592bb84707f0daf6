/*
 * A ScrollView with a pull-down refresh header. Its single child is a vertical LinearLayout whose
 * first child is the header, hidden by a negative top padding equal to its measured height;
 * callers add content below it with addInnerView. onTouchEvent runs a small state machine that
 * works while the view is scrolled to the top. It shows the header by half the finger's travel,
 * starts a refresh on release once that travel passes the header height, and keeps the header open
 * until finishRefresh is called. Move events also schedule a delayed check that reports scroll
 * changes to a ScrollViewListener.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.DebugLog;

/**
 * 自定义can over scroll的view
 */
public class DragRefreshScrollView extends ScrollView {

    /**
     * Counts onLayout calls, and only the first two force the view back to the top.
     */
    int layoutCount = 0;
    boolean scrollEnabled = true;
    /**
     * Static, so it is shared by every instance: setting it to false makes all of them skip pull
     * handling and behave as a plain ScrollView.
     */
    public static boolean canScroll = true;
    public static boolean pullEnabled = false;


    /**
     * 自定义刷新侦听
     */
    public interface RefreshListener {
        public void onRefresh();
    }

    /**
     * 自定义滚动listener 的接口
     */
    public interface ScrollViewListener {

        void onScrollChanged(int scroll);

    }


    /**
     * Set when the pull first passes the threshold, and cleared on the next ABOVE_THRESHOLD update
     * or when the finger goes up.
     */
    private boolean fromReleased;

    /**
     * BELOW_THRESHOLD hides the header, ABOVE_THRESHOLD tracks a short pull, OVERSCROLL tracks a
     * pull at least one header height long, and REFRESHING pins the header fully open.
     */
    private static final int STATE_OVERSCROLL = 0;
    private static final int STATE_ABOVE_THRESHOLD = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_BELOW_THRESHOLD = 3;
    private static final int STATE_SCROLLING = 4;

    private RotateAnimation rotateUp;
    private RotateAnimation rotateDown;

    private RefreshListener refreshListener;

    private ImageView flyImage;
    private AnimationDrawable flyAnimation;

    /**
     * Stays false until setonRefreshListener runs, and until then onTouchEvent hands everything to
     * ScrollView.
     */
    private boolean refreshEnabled;//是否允许拉动刷新
    private boolean touchStarted; // 手指已经开始在屏幕上了
    private boolean moved; // 手指已经动了
    /**
     * Recorded only while getScrollY() is 0, so a pull is measured from the point where the
     * content reached the top.
     */
    private int touchStartY; // 开始下拉时touch的纵坐标
    private int state; // 当前状态
    int scrollX;
    private Context context;


    private LinearLayout innerLayout;

    private RelativeLayout headView;

    private TextView descriptionText;
    private TextView refreshTimeText;

    /**
     * Natural header height from measureView; a top padding of minus this value hides the header,
     * and 0 shows all of it.
     */
    private int headContentHeight;
    private long lastRefreshTime;
    /**
     * Last scroll offset seen by a move or up event or by the delayed check; the check reports
     * only when the offset differs from this value.
     */
    int lastScrollY;


    private ScrollViewListener scrollListener;

    public DragRefreshScrollView(Context context) {
        super(context);
        initView(context);
    }


    public DragRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.setBackgroundColor(this.getResources().getColor(android.R.color.white));

        innerLayout = new LinearLayout(context);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // In a layout editor nothing is inflated, the inner layout is never added, and the header
        // fields stay null.
        if (!isInEditMode()) {
            headView = (RelativeLayout) inflater.inflate(R.layout.control_refresh_header, null);
            flyImage = (ImageView) headView.findViewById(R.id.ivFly);
            flyAnimation = (AnimationDrawable) flyImage.getDrawable();
            descriptionText = (TextView) headView.findViewById(R.id.txtDescription);
            refreshTimeText = (TextView) headView.findViewById(R.id.txtRefreshTime);
            headView.invalidate();
            innerLayout.addView(headView);

            addView(innerLayout);


            // The header is measured here, before any layout pass, so its height is known in time
            // to hide it at once.
            measureView(headView);
            headContentHeight = headView.getMeasuredHeight();
            headView.setPadding(0, headContentHeight * -1, 0, 0);
            DebugLog.logDebug("test", "headContentHeight:" + headContentHeight);


            rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateUp.setInterpolator(new LinearInterpolator());
            rotateUp.setDuration(250);
            rotateUp.setFillAfter(true);

            rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateDown.setInterpolator(new LinearInterpolator());
            rotateDown.setDuration(200);
            rotateDown.setFillAfter(true);

            // Starts hidden without calling updateHeaderState, so lastRefreshTime stays 0 and the
            // time text is hidden on the first pull.
            state = STATE_BELOW_THRESHOLD;
            refreshEnabled = false;
            moved = false;
        }
    }

    /**
     * Measures a view that has not been laid out yet. The width is measured against a zero parent
     * spec. The height is exact if the layout params give a positive size; otherwise it is
     * unspecified, so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Applies the current state to the header: padding, texts, visibility of the time text and the
     * frame animation. Call it after each state change, because changing state alone does not move
     * the header.
     */
    private void updateHeaderState() {
        switch (state) {
            case STATE_OVERSCROLL:
                flyAnimation.start();

                descriptionText.setVisibility(View.VISIBLE);
                refreshTimeText.setVisibility(View.VISIBLE);
                refreshTimeText.setText(context.getResources().getString(R.string.app_can_refresh));
                DebugLog.logInfo("ElasticScrollView", "当前状态，松开刷新");
                break;
            case STATE_ABOVE_THRESHOLD:
                descriptionText.setVisibility(View.VISIBLE);
                refreshTimeText.setVisibility(View.VISIBLE);
                flyAnimation.start();

                if (fromReleased) {
                    fromReleased = false;
                    refreshTimeText.setText(context.getResources().getString(R.string.app_can_not_refresh));
                } else {
                    refreshTimeText.setText(context.getResources().getString(R.string.app_can_not_refresh));
                }

                setUpdateTime(false);

                DebugLog.logInfo("ElasticScrollView", "当前状态，下拉刷新");
                break;
            case STATE_REFRESHING:
                // Padding 0 keeps the whole header visible while the listener works.
                headView.setPadding(0, 0, 0, 0);
                flyAnimation.start();

                refreshTimeText.setText(context.getResources().getString(R.string.app_refreshing));

                DebugLog.logInfo("ElasticScrollView", "当前状态,正在刷新...");
                break;
            case STATE_BELOW_THRESHOLD:
                // Hiding the header here also stamps lastRefreshTime, which makes the time text
                // visible on later pulls.
                headView.setPadding(0, headContentHeight * -1, 0, 0);
                lastRefreshTime = System.currentTimeMillis();
                refreshTimeText.setText(context.getResources().getString(R.string.app_can_refresh));

                setUpdateTime(true);

                flyAnimation.stop();

                DebugLog.logInfo("ElasticScrollView", "当前状态，done");
                break;
            case STATE_SCROLLING:
                break;
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Post-increment: layout passes 0 and 1 scroll to the top, and later layouts keep the
        // user's position.
        if (layoutCount++ < 2) {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        scrollX = getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DebugLog.logDebug("ElasticScrollView", "onTouchEvent canScroll = " + canScroll);

        if (!canScroll || !refreshEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin from the top. If the finger goes down elsewhere, the first
                // move made at the top records the start instead.
                if (getScrollY() == 0) {
                    if (touchStarted == false) {
                        touchStarted = true;
                        touchStartY = (int) ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastScrollY = this.getScrollY();
                // On release, a short pull collapses the header, and a long one switches to
                // REFRESHING and calls the listener. During a refresh nothing changes until
                // finishRefresh.
                if (state == STATE_REFRESHING || state == STATE_SCROLLING) {

                } else {
                    if (state == STATE_BELOW_THRESHOLD) {
                        DebugLog.logDebug("ElasticScrollView", "ACTION_UP 什么都不做");
                    }
                    if (state == STATE_ABOVE_THRESHOLD) {
                        state = STATE_BELOW_THRESHOLD;
                        updateHeaderState();
                        DebugLog.logInfo("ElasticScrollView", "由下拉刷新状态，到done状态");
                    }
                    // Checked after the ABOVE_THRESHOLD branch, which can only move to
                    // BELOW_THRESHOLD, so one release never triggers both transitions.
                    if (state == STATE_OVERSCROLL) {
                        state = STATE_REFRESHING;
                        updateHeaderState();
                        notifyRefresh();
                        DebugLog.logInfo("ElasticScrollView", "由松开刷新状态，到done状态");
                    }
                }

                touchStarted = false;
                fromReleased = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int top = (int) ev.getY();
                lastScrollY = this.getScrollY();
                // Posts a check 100 ms later for each move event, so the scroll listener hears
                // about offset changes.
                checkScrollStopped();
                if (!touchStarted && getScrollY() == 0) {//手指没开始在屏幕上且滚动的高度是0
                    DebugLog.logInfo("ElasticScrollView", "在move时候记录下位置");
                    touchStarted = true;
                    touchStartY = top;
                }
                // While refreshing, moves only scroll the content.
                if (state != STATE_REFRESHING) {
                    // The blocks below are separate ifs in this order, so a state set by one block
                    // is handled by the next block in the same event. For example, a
                    // BELOW_THRESHOLD to ABOVE_THRESHOLD change gets its header padding set right
                    // away.
                    if (touchStarted && state != STATE_SCROLLING) {
                        // 手指已经开始在屏幕上了
                        if (state == STATE_OVERSCROLL) {
                            moved = true;
                            // The distance is halved before comparing. With a 120 px header, a 300
                            // px pull gives 150 ≥ 120 and stays in OVERSCROLL, while a 200 px pull
                            // gives 100 and drops back to ABOVE_THRESHOLD.
                            if ((top - touchStartY) / 2 < headContentHeight
                                    && top - touchStartY > 0) {
                                state = STATE_ABOVE_THRESHOLD;
                                updateHeaderState();
                            } else if (top - touchStartY <= 0) {
                                state = STATE_BELOW_THRESHOLD;
                                updateHeaderState();
                            }
                        }
                        if (state == STATE_ABOVE_THRESHOLD) {
                            moved = true;
                            if ((top - touchStartY) / 2 >= headContentHeight) {
                                state = STATE_OVERSCROLL;
                                fromReleased = true;
                                updateHeaderState();
                                DebugLog.logInfo("ElasticScrollView", "由done或者下拉刷新状态转变到松开刷新");
                            } else if (top - touchStartY <= 0) {
                                state = STATE_BELOW_THRESHOLD;
                                updateHeaderState();
                                DebugLog.logInfo("ElasticScrollView", "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }
                        if (state == STATE_BELOW_THRESHOLD) {
                            if (top - touchStartY > 0) {
                                state = STATE_ABOVE_THRESHOLD;
                                updateHeaderState();
                            }
                        }
                        if (state == STATE_ABOVE_THRESHOLD) {
                            // The header's top padding follows half the pull: with a 120 px header
                            // and a 100 px pull it is -120 + 50 = -70, so 50 px of the header
                            // shows.
                            int up = headContentHeight * -1 + (top - touchStartY) / 2;
                            headView.setPadding(0, headContentHeight * -1 + (top - touchStartY) / 2, 0,

                                    0);
                            DebugLog.logInfo("ElasticScrollView", "headView padding top = " + up);
                        }
                        if (state == STATE_OVERSCROLL) {
                            // Past the threshold the same formula pushes the header down by the
                            // extra pull: a 300 px pull gives 150 - 120 = 30.
                            headView.setPadding(0, (top - touchStartY) / 2
                                    - headContentHeight, 0, 0);
                        }
                        // Consuming the move while the header is being dragged keeps ScrollView
                        // from also scrolling the content. moved is reset so the next event
                        // decides again.
                        if (moved) {
                            moved = false;
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }


        return super.onTouchEvent(ev);
    }


    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Setting a listener is the only thing that turns pull-to-refresh on. Passing null still turns
     * it on, but then no listener is called.
     */
    public void setonRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        refreshEnabled = true;
    }

    /**
     * 是否更新时间
     *
     * @param onlyUpdateTime
     */
    private void setUpdateTime(boolean onlyUpdateTime) {
        // true only shows the time text. false shows it if a refresh has finished before
        // (lastRefreshTime set) and hides it otherwise.
        if (onlyUpdateTime) {
            refreshTimeText.setVisibility(View.VISIBLE);
        } else {
            if (lastRefreshTime != 0) {
                long interval_time = (System.currentTimeMillis() - lastRefreshTime) / 1000;
                refreshTimeText.setVisibility(View.VISIBLE);
            } else {
                refreshTimeText.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void checkScrollStopped() {

        // new Handler() binds to the calling thread's Looper, so this needs a thread with a
        // Looper, such as the UI thread where touch events arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int tempScrollY = DragRefreshScrollView.this.getScrollY();
                // Reports only when the offset differs from lastScrollY. Move and up events also
                // update that value, so the listener sees only movement made after the latest
                // recorded offset.
                if (tempScrollY != lastScrollY) {
                    lastScrollY = tempScrollY;
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(lastScrollY);
                    }
                    DebugLog.logInfo("ElasticScrollView", "tempScrollY = " + lastScrollY);
                }

            }
        }, 100);

    }


    public void addInnerView(View view){
        // Appends below the header and any views added earlier.
        innerLayout.addView(view);
    }

    public void finishRefresh() {
        // Ends a refresh by hiding the header, stamping the refresh time, stopping the animation
        // and scrolling to the top. Until this runs the state stays REFRESHING and moves never
        // change the header.
        state = STATE_BELOW_THRESHOLD;
        updateHeaderState();
        invalidate();
        scrollTo(0, 0);
    }

    public void smoothScrollToTop(){
        // A positive y moves the content one screen height toward its end, clamped by ScrollView
        // to the scroll range.
        smoothScrollBy(0, DeviceUtils.getScreenHeight());
    }


    public void removeExtraViews(){
        int count = innerLayout.getChildCount();
        // Always removes index 1, so the header at index 0 stays. count is read once, so the loop
        // runs count - 1 times and does nothing when only the header is left.
        for(int i = 1; i<count; i++)
            innerLayout.removeViewAt(1);
    }

    public LinearLayout getInnerLayout() {
        return innerLayout;
    }

    public void setInnerLayout(LinearLayout innerLayout) {
        // Only swaps the reference. The new layout is not attached, but addInnerView,
        // removeExtraViews and getInnerLayout use it from then on.
        this.innerLayout = innerLayout;
    }

}
