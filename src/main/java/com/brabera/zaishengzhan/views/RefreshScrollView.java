/*
 * A vertical ScrollView with a pull-to-refresh header: dragging down at the top reveals the
 * header, and releasing after enough pull calls OnRefreshListener.onRefresh. init wraps everything
 * in innerLayout, with the header as its first child and content added later through addInnerView.
 * It also measures the header, whose height sets the hidden offset. onInterceptTouchEvent takes
 * vertical drags away from children. onTouchEvent moves state among DONE, PULL, RELEASE and
 * REFRESHING and sets the header's top padding, while updateHeaderState applies each state's text
 * and animation. reset() is the only way back from REFRESHING.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.utils.DebugLog;

public class RefreshScrollView extends ScrollView {
    private static final String TAG = "ElasticScrollView";
    /**
     * Int fields start at 0, which is RELEASE, so init sets state to DONE explicitly.
     */
    private static final int DONE = 3;
    private static final int PULL = 1;
    private static final int RELEASE = 0;
    private static final int REFRESHING = 2;
    private static final int TAP = 4;

    /**
     * onInterceptTouchEvent takes the gesture once vertical movement exceeds this platform slop,
     * measured in pixels.
     */
    private int touchSlop;    // 计算滑动的最小距离
    private float downY;

    // interface object
    private OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    //layouts
    private LinearLayout innerLayout;
    private RelativeLayout headView;
    private ImageView arrowImage;
    private AnimationDrawable flyAnimation;
    private TextView descriptionText, refreshTimeText;
    private RotateAnimation rotateUpAnimation, rotateDownAnimation;

    private Context context;
    boolean  canLoad = true;
    /**
     * headContentHeight is the header's measured height. It is used as the negative top padding
     * that hides the header and as the halved drag distance needed to reach RELEASE.
     */
    private int headContentHeight, state;
    /**
     * Stays zero until the first DONE update; setUpdateTime hides the status text while it is
     * zero.
     */
    private long lastRefreshTime;
    /**
     * Set only by setonRefreshListener. While it is false, onTouchEvent skips the pull logic and
     * the view acts as a plain ScrollView.
     */
    private boolean refreshEnabled;
    /**
     * Set when a MOVE is handled in PULL or RELEASE, so that event is consumed instead of
     * scrolling the content.
     */
    private boolean hasMoved;
    /**
     * True once a gesture at the top has recorded trackStartY; the pull distance is measured from
     * that point.
     */
    private boolean isTracking;
    private int trackStartY;
    /**
     * Set on entering RELEASE and cleared on ACTION_UP or when updateHeaderState runs for PULL.
     */
    private boolean refreshPending;    // 是否松手
    /**
     * onLayout puts the view back at this position. savedScrollY is updated on touch moves and
     * releases and by checkScrollStopped.
     */
    int savedScrollX, savedScrollY ;
    int lastScrollState = 0 ;
    public static boolean isRefreshDisabled = false;
    /**
     * Static, so setting it affects every instance. When it is false, the pull logic is skipped
     * but events still reach ScrollView.
     */
    public static boolean canScroll = true;
    public RefreshScrollView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        innerLayout = new LinearLayout(context);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        // In the layout editor no header is built, so headView, the animations and state stay
        // unset.
        if (!isInEditMode()) {
            headView = (RelativeLayout) inflater.inflate(R.layout.control_refresh_header, null);
            arrowImage = (ImageView) headView.findViewById(R.id.ivFly);
            // The ivFly image must hold an AnimationDrawable, or this cast throws
            // ClassCastException.
            flyAnimation = (AnimationDrawable) arrowImage.getDrawable();
            descriptionText = (TextView) headView.findViewById(R.id.txtDescription);
            refreshTimeText = (TextView) headView.findViewById(R.id.txtRefreshTime);
            headView.invalidate();
            innerLayout.addView(headView);
            // innerLayout becomes the ScrollView's single child; all content goes into it after
            // the header.
            addView(innerLayout);
            // Measured right away, before any layout pass, so headContentHeight is known by the
            // first touch.
            measureHeader(headView);
            headContentHeight = headView.getMeasuredHeight();
            DebugLog.logDebug("test", "headContentHeight:" + headContentHeight);

            rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateUpAnimation.setInterpolator(new LinearInterpolator());
            rotateUpAnimation.setDuration(250);
            rotateUpAnimation.setFillAfter(true);
            rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateDownAnimation.setInterpolator(new LinearInterpolator());
            rotateDownAnimation.setDuration(200);
            rotateDownAnimation.setFillAfter(true);
            // Only the state value is set here. The header's padding changes only when
            // updateHeaderState runs, for example through reset().
            state = DONE;
            refreshEnabled = false;
            hasMoved = false;
        }
    }
    // measure the header so its height is known before layout
    private void measureHeader(View headView) {
        ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        // Falls back to match-parent width and wrap-content height when the header has no
        // LayoutParams.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int wSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int hSpec;
        int lpHeight = layoutParams.height;
        // A fixed positive height is measured exactly. Wrap-content and match-parent are negative
        // constants and get UNSPECIFIED, so the header reports its natural height.
        if (lpHeight > 0) {
            hSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headView.measure(wSpec, hSpec);
    }

    /**
     * Applies the visible side of the current state: the animation, the status text and, for
     * REFRESHING and DONE, the header padding. In PULL and RELEASE the padding is set by
     * onTouchEvent instead.
     */
    private void updateHeaderState() {

        switch (state) {
            case RELEASE: // 可以松手去刷新了
                flyAnimation.start();
                descriptionText.setVisibility(View.VISIBLE);
                refreshTimeText.setVisibility(View.VISIBLE);
                refreshTimeText.setText(context.getResources().getString(R.string.app_can_refresh));
                DebugLog.logInfo(TAG, "当前状态，松开刷新");
                break;
            case PULL:    // 下拉刷新
                descriptionText.setVisibility(View.VISIBLE);
                refreshTimeText.setVisibility(View.VISIBLE);
                flyAnimation.start();
                // Clears refreshPending when the pull drops back from RELEASE to PULL; both
                // branches show the same text.
                if (refreshPending) {
                    refreshPending = false;
                    refreshTimeText.setText(context.getResources().getString(R.string.app_can_not_refresh));

                } else {
                    refreshTimeText.setText(context.getResources().getString(R.string.app_can_not_refresh));
                }
                setUpdateTime(false);
                DebugLog.logInfo(TAG, "当前状态，下拉刷新");
                break;
            case REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                 flyAnimation.start();
                refreshTimeText.setText(context.getResources().getString(R.string.app_refreshing));
                DebugLog.logInfo(TAG, "当前状态,正在刷新...");
                break;
            case DONE:
                // A negative padding equal to the header height pushes the header fully above the
                // top; a 100-pixel header gets padding -100.
                headView.setPadding(0, headContentHeight * -1, 0, 0);
                // Stamping the time here means later PULL updates see a nonzero lastRefreshTime.
                lastRefreshTime = System.currentTimeMillis();
                refreshTimeText.setText(context.getResources().getString(R.string.app_can_refresh));
                setUpdateTime(true);
                flyAnimation.stop();
                DebugLog.logInfo(TAG, "");
                break;
            default:
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 控制刷新时间文本的可见性
     *
     * @param isBlackTime true 时始终显示
     */
    private void setUpdateTime(boolean isBlackTime) {
        if (isBlackTime) {
            refreshTimeText.setVisibility(View.VISIBLE);
        } else {
            // The age is in whole seconds, so 90000 ms gives 90. Every age branch makes the text
            // visible; it is hidden only while lastRefreshTime is still 0.
            if (lastRefreshTime != 0) {
                long interval = (System.currentTimeMillis() - lastRefreshTime) / 1000;
                if (interval < 60) {
                    refreshTimeText.setVisibility(View.VISIBLE);
                } else if (interval < 60 * 60) {
                    refreshTimeText.setVisibility(View.VISIBLE);
                } else if (interval < 60 * 60 * 24) {
                    refreshTimeText.setVisibility(View.VISIBLE);
                } else {
                    refreshTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                refreshTimeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts a check 100 ms later on a new Handler, which needs a Looper on the calling thread. If
     * scrollY has moved since savedScrollY was stored, the check saves the new value and sends it
     * to the scroll listener. onTouchEvent calls this on every MOVE, so one check is queued per
     * move event.
     */
    public void checkScrollStopped() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int tempScrollY = getScrollY();
                if (tempScrollY != savedScrollY) {
                    savedScrollY = tempScrollY;
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(savedScrollY);
                    }
                    DebugLog.logInfo(TAG, "tempScrollY = " + savedScrollY);
                }
            }
        }, 100);
    }

    public interface OnScrollListener {
        void onScrollChanged(int scrollY);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 添加滑动的内部布局
     */
    public void addInnerView(View innerView) {
        innerLayout.addView(innerView);
    }

    /**
     * Returns to DONE, which hides the header and stamps lastRefreshTime, then scrolls to the top.
     */
    public void reset() {
        state = DONE;
        updateHeaderState();
        invalidate();
        scrollTo(0, 0);
    }

    public LinearLayout getInnerLayout() {
        return innerLayout;
    }

    /**
     * Only swaps the reference: the layout passed in is not added to the view, and the original
     * stays attached with the header. addInnerView then adds to the new layout.
     */
    public void setInnerLayout(LinearLayout innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void setScrollViewListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Registering a listener is what turns on the pull handling in onTouchEvent.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        refreshEnabled = true;
    }

    /**
     * 通过layout的methodload使scrollview默认滚动在初始值
     * 就是沿着横纵方向分别移动到指定的位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // savedScrollX is captured in onMeasure and savedScrollY by the touch handling, so a
        // relayout leaves the view where it was.
        super.onLayout(changed, l, t, r, b);
        this.scrollTo(savedScrollX, savedScrollY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float eventY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance from the down point counts. Returning true takes the rest
                // of the gesture from children, so onTouchEvent receives the moves.
                if (Math.abs(eventY - downY) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * records the current horizontal scroll position
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        savedScrollX = getScrollX() ;
    }

    /**
     * when actually touch
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        DebugLog.logDebug(TAG, "onTouchEvent canScroll = " + canScroll);
        if (canScroll) {
            if (refreshEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A drag is tracked only when it starts with the view scrolled to the top.
                        if (getScrollY() == 0 && !isTracking) {
                            isTracking = true;
                            trackStartY = (int) event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        savedScrollY = getScrollY() ;
                        // A release during REFRESHING does nothing; only reset() ends that state.
                        if ((state == REFRESHING) || (state == TAP)) {
                            // 正在刷新时不处理
                        } else {
                            if (state == DONE) {
                                DebugLog.logDebug(TAG, "");
                            }
                            // Released before reaching the threshold: the header is hidden again
                            // without a refresh.
                            if (state == PULL) {
                                state = DONE;
                                updateHeaderState();
                                DebugLog.logInfo(TAG, "由下拉刷新状态，到done状态");
                            }
                            // Released past the threshold: the header stays open with zero padding
                            // and the listener is called.
                            if (state == RELEASE) {
                                state = REFRESHING;
                                updateHeaderState();
                                notifyRefresh();
                                DebugLog.logInfo(TAG, "由松开刷新状态，到done状态");
                            }
                        }
                        isTracking = false;
                        refreshPending = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveY = (int) event.getY();
                        savedScrollY = getScrollY() ;
                        // Queues a delayed check so that scrolling which continues after this move
                        // still reaches the scroll listener.
                        checkScrollStopped();
                        // Starts tracking partway through a drag that began lower and has scrolled
                        // up to the top.
                        if (!isTracking && getScrollY() == 0) { //记录下y坐标
                            DebugLog.logInfo(TAG, "在move时候记录下位置");
                            isTracking = true;
                            trackStartY = moveY;
                        }
                        if (state == REFRESHING || !isTracking || state == TAP) {
                            break;
                        }
                        // The drag distance is halved. With a 100-pixel header, a finger drag of
                        // at least 200 pixels holds RELEASE. Less returns the view to PULL, and
                        // moving back to or above the start returns it to DONE.
                        if (state == RELEASE) {
                            hasMoved = true;
                            if ((moveY - trackStartY) / 2 < headContentHeight && (moveY - trackStartY) > 0) {
                                state = PULL;
                                updateHeaderState();
                            } else if (moveY - trackStartY <= 0) {
                                state = DONE;
                                updateHeaderState();
                            }
                        } else if (state == PULL) {
                            hasMoved = true;
                            // For example, trackStartY 50 and moveY 250 give (250 - 50) / 2 = 100,
                            // which reaches a 100-pixel header and enters RELEASE.
                            if ((moveY - trackStartY) / 2 >= headContentHeight) {
                                state = RELEASE;
                                refreshPending = true;
                                updateHeaderState();
                                DebugLog.logInfo(TAG, "由done或者下拉刷新状态转变到松开刷新");
                            } else if (moveY - trackStartY <= 0) {
                                state = DONE;
                                updateHeaderState();
                                DebugLog.logInfo(TAG, "由DOne或者下拉刷新状态转变到done状态");
                            }
                        } else if (state == DONE) {
                            // Any downward movement from the start point begins a pull. This event
                            // does not set hasMoved, so it still reaches ScrollView.
                            if (moveY - trackStartY > 0) {
                                state = PULL;
                                updateHeaderState();
                            }
                        }
                        if (state == PULL) {
                            // The top padding moves from -headContentHeight toward 0 at half the
                            // finger speed: with a 100-pixel header and a 60-pixel drag it is -100
                            // + 30 = -70.
                            int paddingTop = -1 * headContentHeight + (moveY - trackStartY) / 2;
                            headView.setPadding(0, -1 * headContentHeight + (moveY - trackStartY) / 2, 0, 0);
                            DebugLog.logInfo(TAG, "headView padding top = " + paddingTop);
                        }
                        if (state == RELEASE) {
                            // Past the threshold the padding turns positive. For example, a
                            // 240-pixel drag gives 120 - 100 = 20, so the header sits below its
                            // resting place.
                            headView.setPadding(0, (moveY - trackStartY) / 2 - headContentHeight, 0, 0);
                        }
                        // Returning here consumes the move without ScrollView handling it, so the
                        // content does not scroll while the header is being pulled.
                        if (hasMoved) {
                            hasMoved = false;
                            return consumed;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Events not consumed above go to ScrollView's normal handling, including every event
        // while refresh is off or canScroll is false.
        consumed = super.onTouchEvent(event);
        return consumed;
    }


}
