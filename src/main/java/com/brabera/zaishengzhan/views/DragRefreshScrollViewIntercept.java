/*
 * Wraps a vertical LinearLayout inside a ScrollView and puts an inflated header at its top, hidden
 * by a negative top padding equal to the header's measured height. Touch moves that start at
 * scroll position 0 drive a state machine of done, pull to refresh, release to refresh and
 * refreshing, and updateHeaderState redraws the header for whichever state was just set. Letting
 * go past the threshold calls the refresh listener, and the caller must then call finishRefresh to
 * hide the header again. Pull handling runs only after setonRefreshListener has been called and
 * while the static canScroll flag is true; scroll changes reach a separate listener through a
 * delayed check posted on each move.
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
import android.view.ViewConfiguration;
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
 * 可下拉刷新的ScrollView，带滚动监听和下拉刷新接口，
 * 子view添加在内部的LinearLayout中
 */
public class DragRefreshScrollViewIntercept extends ScrollView {
	private static final String TAG = "ElasticScrollView";
	private static final int STATE_RELEASE_TO_REFRESH = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	/**
	 * onTouchEvent ignores pull gestures while state holds this value, the same as while
	 * refreshing.
	 */
	private static final int STATE_OTHER = 4;
	private static final int STATE_LOADING = 2;

	private RelativeLayout headerView;
	/**
	 * Header height in pixels from measureView; its negation is the top padding that hides the
	 * header completely.
	 */
	private int headerHeight;
	private AnimationDrawable flyAnimation;
	private ImageView flyIcon;
	private TextView refreshTimeText;
	private TextView descriptionText;

	private long lastRefreshTime;
	/**
	 * Current header state; init starts it at STATE_DONE without calling updateHeaderState.
	 */
	private int state;
	/**
	 * Y of the last ACTION_DOWN seen by onInterceptTouchEvent, the origin for the touch-slop test.
	 */
	private float downY;
	private int touchSlop;
	/**
	 * Y where a pull began at scroll position 0; every pull distance is measured from here.
	 */
	private int touchStartY;
	/**
	 * True once a gesture has started at the top of the scroll range; cleared on ACTION_UP.
	 */
	private boolean isTouchTracking;
	/**
	 * Set during a move that began in a pull or release state, and cleared before onTouchEvent
	 * returns.
	 */
	private boolean isMoving;
	/**
	 * Turned on only by setonRefreshListener; while false, touches go straight to ScrollView.
	 */
	private boolean refreshEnabled;
	private boolean justReleased;
	// 动画类
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	private LinearLayout innerLayout;
	private OnScrollChangedListener scrollListener;
	private OnRefreshListener refreshListener;

	private Context context;

	boolean pullEnabled = true;

	/**
	 * Scroll Y last seen; postScrollCheck notifies only when getScrollY differs from it.
	 */
	int lastScrollY;
	/**
	 * Horizontal scroll captured in onMeasure and restored in onLayout.
	 */
	int lastScrollX;
	int scrollCount = 0;

	public static boolean debugMode = false;

	/**
	 * Static, so it is shared by every instance; when false, onTouchEvent skips pull handling.
	 */
	public static boolean canScroll = true;

	public DragRefreshScrollViewIntercept(Context context) {
		super(context);
		init(context);
	}

	public DragRefreshScrollViewIntercept(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(final Context context) {
		// Minimum drag in pixels before onInterceptTouchEvent takes over a gesture.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// 设置整体背景
		setBackgroundColor(getResources().getColor(android.R.color.white));

		innerLayout = new LinearLayout(context);
		innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		// In the layout editor no header is inflated and innerLayout is never attached.
		if (!isInEditMode()) {
			headerView = (RelativeLayout) inflater.inflate(R.layout.control_refresh_header, null);
			flyIcon = (ImageView) headerView.findViewById(R.id.ivFly);
			flyAnimation = (AnimationDrawable) flyIcon.getDrawable();
			descriptionText = (TextView) headerView.findViewById(R.id.txtDescription);
			refreshTimeText = (TextView) headerView.findViewById(R.id.txtRefreshTime);
			headerView.invalidate();
			innerLayout.addView(headerView);
			// innerLayout becomes the single direct child that a ScrollView allows, so content
			// must go in through addInnerView.
			addView(innerLayout);
			// The header is measured before any layout pass so its height is known now; a 120 px
			// header gets top padding -120 and sits fully above the visible area.
			measureView(headerView);
			headerHeight = headerView.getMeasuredHeight();
			headerView.setPadding(0, headerHeight * -1, 0, 0);
			DebugLog.logDebug("test", "headContentHeight:" + headerHeight);

			flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			flipUpAnimation.setInterpolator(new LinearInterpolator());
			flipUpAnimation.setDuration(250);
			// 变静止时
			flipUpAnimation.setFillAfter(true);
			flipDownAnimation = new RotateAnimation(-180, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			flipDownAnimation.setInterpolator(new LinearInterpolator());
			flipDownAnimation.setDuration(200);
			flipDownAnimation.setFillAfter(true);

			state = STATE_DONE;
			refreshEnabled = false;
			isMoving = false;
		}
	}

	/**
	 * Width spec comes from getChildMeasureSpec with a parent size of 0 and no padding. Height is
	 * exact when the params give a positive height; otherwise it is unspecified, so the view
	 * reports its natural height. Missing params default to match-parent width and wrap-content
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		// 预先测量header，以便取得其高度
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Callers assign state first and then call this. Refreshing shows the whole header with zero
	 * padding, while done hides it again and stores the finish time in lastRefreshTime.
	 */
	private void updateHeaderState() {
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			flyAnimation.start();
			descriptionText.setVisibility(View.VISIBLE);
			refreshTimeText.setVisibility(View.VISIBLE);
			refreshTimeText.setText(context.getResources().getString(R.string.app_can_refresh));
			DebugLog.logInfo(TAG, "当前状态，松开刷新");
			break;
		case STATE_PULL_TO_REFRESH:
			descriptionText.setVisibility(View.VISIBLE);
			refreshTimeText.setVisibility(View.VISIBLE);
			flyAnimation.start();
			// 当发生过松开刷新（第一次的时候）
			if (justReleased) {
				justReleased = false;
				refreshTimeText.setText(context.getResources().getString(R.string.app_can_not_refresh));
			} else {
				refreshTimeText.setText(context.getResources().getString(R.string.app_can_not_refresh));
			}
			setUpdateTime(false);
			DebugLog.logInfo(TAG, "当前状态，下拉刷新");
			break;
		case STATE_REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			flyAnimation.start();
			refreshTimeText.setText(context.getResources().getString(R.string.app_refreshing));
			DebugLog.logInfo(TAG, "当前状态,正在刷新...");
			break;
		case STATE_DONE:
			headerView.setPadding(0, headerHeight * -1, 0, 0);
			lastRefreshTime = System.currentTimeMillis();
			refreshTimeText.setText(context.getResources().getString(R.string.app_can_refresh));
			setUpdateTime(true);
			flyAnimation.stop();
			DebugLog.logInfo(TAG, "当前状态，done");
			break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			// 外接刷新
			refreshListener.onRefresh();
		}
	}

	/**
	 * With reset the time text is always shown. Otherwise it is shown only once lastRefreshTime is
	 * nonzero, which happens only after updateHeaderState has run for STATE_DONE at least once.
	 */
	private void setUpdateTime(boolean reset) {
		// 刷新完成之后，刚开始最后的时间等于0 ，不应该显示
		if (reset) {
			refreshTimeText.setVisibility(View.VISIBLE);
		} else {
			if (lastRefreshTime != 0) {
				long refreshTime = System.currentTimeMillis();
				long diff = (refreshTime - lastRefreshTime) / 1000;
				refreshTimeText.setVisibility(View.VISIBLE);
			} else {
				refreshTimeText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 延迟检查滚动位置，位置变化时通知滚动监听
	 */
	public void postScrollCheck() {
		// A new Handler bound to the calling thread's looper; the runnable compares the scroll
		// position 100 ms later. onTouchEvent stores lastScrollY just before posting, so the
		// listener fires only if scrolling continued during the delay.
		Handler scrollHandler = new Handler();
		int scrollDelay = 100;
		scrollHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int tmpInt = getScrollY();
				if (tmpInt != lastScrollY) {
					lastScrollY = tmpInt;
					if (scrollListener != null) {
						scrollListener.onScrollChanged(lastScrollY);
					}
					DebugLog.logInfo(TAG, "tempScrollY = " + lastScrollY);
				}
			}
		}, scrollDelay);
	}

	// 向内部布局添加子view
	public void addInnerView(View child) {
		// The header is child 0, so views added here come after it.
		innerLayout.addView(child);
	}

	// 向内部布局添加子view，带索引的参数
	public void addInnerView(View child, int index) {
		// Index 0 would place the child above the header.
		innerLayout.addView(child, index);
	}

	/**
	 * Ends a refresh started through onRefresh: hides the header, stamps the finish time and jumps
	 * back to the top.
	 */
	public void finishRefresh() {
		state = STATE_DONE;
		updateHeaderState();
		invalidate();
		scrollTo(0, 0);
	}

	public void smoothScrollToNext() {
		smoothScrollBy(0, DeviceUtils.getScreenHeight());
	}

	/**
	 * @return the inner layout
	 */
	public LinearLayout getInnerLayout() {
		return innerLayout;
	}

	/**
	 * 滑动距离超过touchSlop时拦截触摸事件，其他事件照常传递
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because the slop test uses the absolute distance from downY, a drag in either direction
		// intercepts. With a slop of 24, a down at 100 and a move to 130 gives 30 > 24, so child
		// views lose the gesture.
		int action = ev.getAction();
		float currTouchY = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			float diff = Math.abs(currTouchY - downY);
			if (diff > touchSlop) {
				return true;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			downY = currTouchY;
			break;

		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the current vertical position but restores the horizontal scroll recorded during
		// measuring.
		scrollTo(lastScrollX, getScrollY());
	}

	/**
	 * 测量时记录当前的横向滚动位置
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先要调用父类的测量方法
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 记录x的滚动位置
		lastScrollX = this.getScrollX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isConsumed = true;
		DebugLog.logDebug(TAG, "onTouchEvent canScroll = " + canScroll);
		// 可滚动且设置了刷新监听时才处理下拉刷新
		if (canScroll && refreshEnabled) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 在最顶端，并且状态不可触屏
				if (getScrollY() == 0 && !isTouchTracking) {
					// 认为有一次接触
					isTouchTracking = true;
					touchStartY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// 当前的滚动位置
				lastScrollY = getScrollY();
				// 当前不是刷新状态，不是其他状态
				if (state != STATE_REFRESHING && state != STATE_OTHER) {
					if (state == STATE_DONE) {
						// done状态，不做什么事
						DebugLog.logDebug(TAG, "ACTION_UP 什么都不做");
					}
					if (state == STATE_PULL_TO_REFRESH) {
						// 在下拉刷新
						state = STATE_DONE;
						updateHeaderState();
						DebugLog.logInfo(TAG, "由下拉刷新状态，到done状态");
					}
					if (state == STATE_RELEASE_TO_REFRESH) {
						// 在松开刷新
						state = STATE_REFRESHING;
						updateHeaderState();
						notifyRefresh();
						DebugLog.logInfo(TAG, "由松开刷新状态，到done状态");
					}
				}
				isTouchTracking = false;
				justReleased = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// 当前Y
				int currTouchY = (int) ev.getY();
				lastScrollY = getScrollY();
				// 延迟检查一次滚动位置
				postScrollCheck();
				// 在顶部且尚未记录时，记录起始位置
				if (!isTouchTracking && getScrollY() == 0) {
					DebugLog.logInfo(TAG, "在move时候记录下位置");
					isTouchTracking = true;
					touchStartY = currTouchY;
				}
				// Pull distance is halved with integer division. With headerHeight 120 and
				// touchStartY 200, a move to 450 gives 250 / 2 = 125 ≥ 120, which switches to
				// release to refresh. The done check comes after the pull checks, so a first
				// downward move from done becomes pull and gets its padding in the same event.
				if (state != STATE_REFRESHING && isTouchTracking && state != STATE_OTHER) {
					// 上一次state的状态是松开刷新
					if (state == STATE_RELEASE_TO_REFRESH) {
						isMoving = true;
						// 拖动距离按1/2计算
						if (((currTouchY - touchStartY) / 2 < headerHeight) && (currTouchY - touchStartY > 0)) {
							// 拖动距离不足header高度，回到下拉刷新
							state = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						} else if (currTouchY - touchStartY <= 0) {
							// 已推回顶部
							state = STATE_DONE;
							updateHeaderState();
						}

					}
					// 当前的状态是下拉刷新
					if (state == STATE_PULL_TO_REFRESH) {
						isMoving = true;
						// 状态中判断滑动距离够不够，设置状态
						if ((currTouchY - touchStartY) / 2 >= headerHeight) {
							// 够超出了头部的高度
							state = STATE_RELEASE_TO_REFRESH;
							justReleased = true;
							updateHeaderState();
							DebugLog.logInfo(TAG, "由done或者下拉刷新状态转变到松开刷新");
						} else if (currTouchY - touchStartY <= 0) {
							// < 0
							state = STATE_DONE;
							updateHeaderState();
							DebugLog.logInfo(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}
					// done状态，向下滑动了，设置状态
					if (state == STATE_DONE) {
						if (currTouchY - touchStartY > 0) {
							state = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						}
					}

					if (state == STATE_PULL_TO_REFRESH) {
						// 随拖动距离逐渐露出header
						int paddingValue = -1 * headerHeight + (currTouchY - touchStartY) / 2;
						headerView.setPadding(0, -1 * headerHeight + (currTouchY - touchStartY) / 2, 0, 0);
						DebugLog.logInfo(TAG, "headView padding top = " + paddingValue);
					}
					if (state == STATE_RELEASE_TO_REFRESH) {
						headerView.setPadding(0, (currTouchY - touchStartY) / 2 - headerHeight, 0, 0);
					}
					// 移动了
					if (isMoving) {
						isMoving = false;
						return isConsumed;
					}
				}
				break;

			default:
				break;

			}
		}
		// 由父类去消费
		isConsumed = super.onTouchEvent(ev);
		return isConsumed;
	}

	/**
	 * @param innerLayout
	 *            the innerLayout to set
	 */
	public void setInnerLayout(LinearLayout innerLayout) {
		// Only replaces the field: the new layout is not attached to this view, but later
		// addInnerView calls go to it.
		this.innerLayout = innerLayout;
	}

	public void setScrollViewListener(OnScrollChangedListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int y);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Stays true even if null is passed; notifyRefresh then skips the call.
		this.refreshListener = refreshListener;
		this.refreshEnabled = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

}
