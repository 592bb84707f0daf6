/*
 * Extends GridView with a pull-down header: dragging down from the top shows it, and releasing
 * past a threshold asks a listener to refresh. initView inflates and measures the header, then
 * hides it with a negative top padding equal to its height; getView hands it out so the caller can
 * place it. onTouchEvent moves that padding by a third of the finger's travel and steps the state
 * between done, pull-to-refresh, release-to-refresh and refreshing. changeHeaderViewByState
 * redraws the arrow, spinner and texts for each state. Touch handling stays off until
 * setonRefreshListener is called, and after onRefresh the caller must call onRefreshComplete to
 * return to done and hide the header.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 带下拉刷新的GridView <br>
 * 具体功能： <br>
 * 1.创建HeaderView，可通过getView()获取 <br>
 * 2.定义HeaderView各个状态 <br>
 * 3.向下拖动时headerview显示提示信息，箭头随状态旋转 <br>
 * 4.松开后如果处于释放可刷新状态则进入刷新状态并通知监听器 <br>
 * 5.对外接口 刷新完成后由外界调用onRefreshComplete(); <br>
 * 
 * <p/>
 * 使用方法： xxxxx.setonRefreshListener(new
 * OnRefreshListener() <br>
 * {;public void onRefresh() { <br>
 * //添加具体刷新的逻辑代码 } <br>
 * } <br>
 */
@SuppressLint("SimpleDateFormat")
public class PullToRefreshGridView extends GridView implements AbsListView.OnScrollListener {

	/** 释放可刷新 */
	private final static int STATE_RELEASE_TO_REFRESH = 0;

	/** 下拉刷新 */
	private final static int STATE_PULL_TO_REFRESH = 1;

	/** 正在刷新 */
	private final static int STATE_REFRESHING = 2;

	/** 刷新完成 */
	private final static int STATE_DONE = 3;

	/** 正在加载更多 */
	private final static int STATE_LOADING_MORE = 4;

	private final static int STATE_MAX = 3;

	/** 上下文 */
	public Context context;

	/**
	 * Set by setonRefreshListener; while null, notifyRefresh does nothing.
	 */
	private OnRefreshListener onRefreshListener;

	private LayoutInflater inflater;

	/** HeaderView */
	private LinearLayout headerView;

	/** 刷新提示信息文本 */
	private TextView tipsTextView;

	/** 上次更新文本 */
	private TextView lastUpdatedTextView;

	/** 箭头图标 */
	private ImageView arrowImageView;

	/** 刷新加载 */
	private WaitingIndicator waitingIndicator;

	/** 向上旋转 */
	private RotateAnimation rotateUpAnimation;

	/** 向下旋转 */
	private RotateAnimation rotateDownAnimation;

	/** 是否已记录下拉起点 */
	private boolean isPulling = false;

	/** HeadView宽度 */
	private int headerWidth;

	/** HeadView高度 */
	private int headerHeight;

	/** 开始Y轴坐标 */
	private int startY;

	/**
	 * Updated from onScroll; a pull is only started while it is 0.
	 */
	private int firstVisibleItem;

	/** 当前滑动的状态 */
	private int state;

	/**
	 * Set on entering release-to-refresh, so a later drop back to pull-to-refresh plays the
	 * downward rotation once.
	 */
	private boolean isBack;

	/** 是否可以刷新 */
	private boolean isRefreshable;

	public PullToRefreshGridView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.listview_header, null);
		arrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		waitingIndicator = (WaitingIndicator) headerView
				.findViewById(R.id.waitingIndicator);
		tipsTextView = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not laid out yet, so it is measured by hand; its height is both the hiding
		// offset and the pull threshold.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		// A negative top padding equal to the full height pushes the whole header out of view.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		setOnScrollListener(this);
		// The up turn goes 0 to -180 degrees in 250 ms and the down turn back in 200 ms; fillAfter
		// keeps the arrow at its final angle between states.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
		// Starts done and not refreshable; setonRefreshListener is what turns the gesture on.
		state = STATE_DONE;
		isRefreshable = false;
	}

	/**
	 * 测量视图控件
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is measured without a limit.
		int width_spec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height = params.height;
		int height_spec;
		// A positive fixed height is measured exactly; MATCH_PARENT or WRAP_CONTENT is left
		// unspecified so the header reports its natural height.
		if (height > 0) {
			height_spec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
		} else {
			height_spec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(width_spec, height_spec);
	}

	/**
	 * 根据状态更新HeaderView
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			waitingIndicator.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnimation);
			tipsTextView.setText("");
			break;
		case STATE_PULL_TO_REFRESH:
			waitingIndicator.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
				tipsTextView.setText("");
			} else {
				tipsTextView.setText("");
			}
			break;
		case STATE_REFRESHING:
			// Zero padding holds the whole header in view while the listener refreshes.
			headerView.setPadding(0, 0, 0, 0);
			waitingIndicator.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case STATE_DONE:
			// Hides the header again and sets the arrow view to the logo image.
			headerView.setPadding(0, - 1 * headerHeight, 0, 0);
			waitingIndicator.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.logo);
			tipsTextView.setText("");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 通知刷新
	 */
	private void notifyRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		// Stamps the current time into the last-updated text, then collapses the header.
		state = STATE_DONE;
		String date = new SimpleDateFormat("yyyy年MM月dd日  HH:mm")
				.format(new Date());
		lastUpdatedTextView.setText("" + date);
		changeHeaderViewByState();
	}

	public View getView() {
		return headerView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch that begins on the first row records where the pull starts.
				if (firstVisibleItem == 0 && !isPulling) {
					isPulling = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release only acts outside refreshing and loading-more: a short pull collapses,
				// while a pull past the threshold starts refreshing and calls the listener.
				if (state != STATE_REFRESHING && state != STATE_LOADING_MORE) {
					if (state == STATE_DONE) {

					}
					if (state == STATE_PULL_TO_REFRESH) {
						state = STATE_DONE;
						changeHeaderViewByState();
					}
					if (state == STATE_RELEASE_TO_REFRESH) {
						state = STATE_REFRESHING;
						changeHeaderViewByState();
						notifyRefresh();
					}
				}
				// Cleared on every release so the next gesture records a fresh start point.
				isPulling = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A pull can also begin mid-gesture once the grid has scrolled back to its first
				// item.
				if (!isPulling && firstVisibleItem == 0) {
					isPulling = true;
					startY = tempY;
				}
				if (state != STATE_REFRESHING && isPulling
						&& state != STATE_LOADING_MORE) {
					if (state == STATE_RELEASE_TO_REFRESH) {
						// Keeps the grid pinned at its first item while the header is pulled.
						setSelection(0);
						// The finger must travel three times the header height, e.g. a 150px
						// header needs more than 450px; these checks run in sequence, so one move
						// can change state and set padding in the same event.
						if (((tempY - startY) / 3 < headerHeight)
								&& (tempY - startY) > 0) {
							state = STATE_PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = STATE_DONE;
							changeHeaderViewByState();
						}
					}
					if (state == STATE_PULL_TO_REFRESH) {
						setSelection(0);
						if ((tempY - startY) / 3 >= headerHeight) {
							state = STATE_RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = STATE_DONE;
							changeHeaderViewByState();
						}
					}
					if (state == STATE_DONE) {
						if (tempY - startY > 0) {
							state = STATE_PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == STATE_PULL_TO_REFRESH) {
						// The header slides in at a third of the finger's speed, e.g. height 150
						// and a 300px drag give a top padding of -50.
						headerView
								.setPadding(0, -1 * headerHeight
										+ (tempY - startY) / 3, 0, 0);

					}
					if (state == STATE_RELEASE_TO_REFRESH) {
						// Past the threshold the padding turns positive, so the header moves down
						// below its natural place.
						headerView.setPadding(0, (tempY - startY) / 3
								- headerHeight, 0, 0);

					}
				}
				break;
			}
		}
		// Always passed on to GridView so normal scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * An overload taking BaseAdapter that also stamps the last-updated time before the adapter is
	 * set.
	 */
	public void setAdapter(BaseAdapter adapter) {
		String date = new SimpleDateFormat("yyyy年MM月dd日  HH:mm")
				.format(new Date());
		lastUpdatedTextView.setText("" + date);
		super.setAdapter(adapter);
	}

	/**
	 * Registering a listener is what turns on the pull gesture in onTouchEvent.
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
		this.isRefreshable = true;
	}

	/**
	 * Called from the touch handler on release past the threshold; the implementer must end with
	 * onRefreshComplete.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

}
