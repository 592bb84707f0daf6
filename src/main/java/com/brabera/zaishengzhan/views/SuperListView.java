/*
 * Extends ListView with pull-to-refresh and load-more. While the header row is the first visible
 * item, touch moves drive a refresh state machine: 0 is release-to-refresh, 1 is pulling, 2 is
 * refreshing and 3 is idle or done. The header is revealed by changing its top padding, and
 * releasing in state 0 calls the refresh listener. When scrolling goes idle with the last row
 * visible, the footer is added and the load-more listener is called. Both paths share isLoading,
 * so only one runs at a time, and a delayed handler message completes either one after 8000 ms if
 * the caller has not.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.BaseListAdapter;
import com.brabera.zaishengzhan.utils.DateUtils;

public class SuperListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * When non-null, onInterceptTouchEvent intercepts only if both the list and this detector
	 * agree.
	 */
	private GestureDetector gestureDetector;
	/**
	 * One past the last visible position, counting header and footer rows. onScrollStateChanged
	 * compares it with the adapter count to detect the bottom.
	 */
	public int lastVisibleIndex;
	private AnimationDrawable flyAnimation;
	private ImageView flyImage;
	public RelativeLayout footerView;
	private Context context;
	/**
	 * When positive, this takes precedence over showOffset. The scroll-top view is shown once
	 * firstVisibleItem reaches this position.
	 */
	public int showPosition;
	public TextView footerText;
	/**
	 * Pixel threshold for the scroll-top view, used only when showPosition is not positive.
	 */
	public int showOffset;
	private LayoutInflater layoutInflater; // 用于将XML描述的listview页眉文件实例化
	private ImageView arrowImage; // 下拉箭头
	private WaitingIndicator waitingIndicator;
	private RotateAnimation arrowUpAnimation; // 箭头向上的动画
	private RotateAnimation arrowDownAnimation; // 箭头向下的动画
	private LinearLayout headerView;
	private TextView headerTipsText, lastUpdatedText; // 下拉刷新控件
	private TextView loadingText;
	public ProgressBar footerProgress;
	/**
	 * Measured once in init. Hiding the header means a top padding of minus this value.
	 */
	private int headerHeight; // 下拉刷新头部控件的高度
	private int refreshState; // 刷新状态 0 松开可刷新 1 下拉中 2 正在刷新 3 刷新完成
	private int firstVisibleItem;
	private int startY; // 手指下压控件的Y坐标
	private boolean isPulling; // 是否已开始记录下拉

	/**
	 * Set when a pull crosses the threshold into state 0. Falling back to state 1 clears it and
	 * plays the arrow's downward rotation.
	 */
	private boolean arrowFlipped;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshEnabled; // 获取listview设置下拉刷新监听器的状态
	private boolean isLoading; // 是否正在刷新或加载更多
	/**
	 * Set by disableLoadMore to stop automatic load-more at the bottom. It is cleared by
	 * enableLoadMore, which startRefresh also calls, and by resetLoadMoreFlag.
	 */
	private boolean footerRemoved = false;
	public boolean isScrolling = false;

	/**
	 * Delay in milliseconds before a timeout message force-completes a refresh or a load-more.
	 */
	private final int timeoutMillis = 8000;

	/**
	 * Let the timeout message skip completion when the caller has already completed the operation.
	 */
	private boolean refreshFinished = false;
	private boolean loadMoreFinished = false;;

	/**
	 * Message what codes. Because they are final int constants, they can serve as case labels in
	 * handleMessage.
	 */
	private final int refreshMessage = 0;
	private final int loadMoreMessage = 1;

	// 超时后自动结束刷新或加载更多
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int code = msg.what;
			switch (code) {
			case refreshMessage:
				if (!refreshFinished) {
					refreshComplete();
				}
				break;

			case loadMoreMessage:
				if (!loadMoreFinished) {
					loadMoreComplete();
				}
				break;
			}
		}
	};

	private Runnable notifyAdapterRunnable = new Runnable() {
		@Override
		public void run() {
			notifyAdapterPosition();
		}
	};

	public SuperListView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public SuperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);

	}

	/**
	 * Inflates the header, measures it and hides it above the top, then registers this view as its
	 * own scroll listener. The footer is inflated here but is attached only when a load-more or
	 * refresh starts.
	 */
	private void init(Context context) {
		// 设置缓存颜色为透明
		this.setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));

		layoutInflater = LayoutInflater.from(context);
		headerView = (LinearLayout) layoutInflater.inflate(
				R.layout.listview_header, null);

		arrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		// If the view is absent, waitingIndicator stays null. Any exception thrown while casting
		// or configuring it is swallowed.
		try {
			waitingIndicator = (WaitingIndicator) headerView
					.findViewById(R.id.waitingIndicator);
			if (waitingIndicator != null) {
				waitingIndicator.setBackImageResource(R.drawable.image_refresh_back);
				waitingIndicator.setFrontImageResource(R.drawable.image_refresh_front);
			}
		} catch (Exception e) {

		}
		headerTipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);

		flyImage = (ImageView) headerView.findViewById(R.id.ivFly);
		// This cast requires the ivFly image's drawable to be an AnimationDrawable.
		flyAnimation = (AnimationDrawable) flyImage.getDrawable();

		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured by hand to learn its height
		// before it is hidden.
		measureHeaderView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding equal to minus the height pushes the header fully above the list's top
		// edge.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Passing false makes the header row non-selectable. Because this runs in the constructor,
		// the header is added before any adapter is set.
		addHeaderView(headerView, null, false);

		setOnScrollListener(this);

		// Both arrow rotations pivot on the image centre. fillAfter keeps the final angle after
		// each animation ends.
		arrowUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowUpAnimation.setInterpolator(new LinearInterpolator());
		arrowUpAnimation.setDuration(250);
		arrowUpAnimation.setFillAfter(true);
		arrowDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowDownAnimation.setInterpolator(new LinearInterpolator());
		arrowDownAnimation.setDuration(200);
		arrowDownAnimation.setFillAfter(true);
		// The list starts idle, and pulling stays disabled until setOnRefreshListener receives a
		// non-null listener.
		refreshState = 3;
		refreshEnabled = false;
		isLoading = false;
		footerView = (RelativeLayout) layoutInflater.inflate(
				R.layout.refresh_footer, null);
		footerText = (TextView) footerView
				.findViewById(R.id.pull_to_load_text);
		loadingText = ((TextView) footerView.findViewById(R.id.tvLoading));
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.pull_to_load_progress);
		initMaxOverScroll();
	}

	/**
	 * Width spec comes from getChildMeasureSpec with an unspecified zero parent size. Height uses
	 * the layout height exactly when it is positive; otherwise it is unspecified, so the content's
	 * natural height is measured.
	 */
	private void measureHeaderView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	/*
	 * 更新页眉内容
	 */
	private void updateHeaderView() {
		// States 0 and 1 leave the padding alone because onTouchEvent sets it on every move. State
		// 2 shows the whole header with zero padding, and state 3 hides it again.
		switch (refreshState) {
		case 0:
			arrowImage.setVisibility(View.GONE);
			waitingIndicator.setVisibility(View.VISIBLE);
			waitingIndicator.startWaiting();
			headerTipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(arrowUpAnimation);
			flyAnimation.start();
			lastUpdatedText.setText(R.string.app_can_refresh);
			break;
		case 1:
			waitingIndicator.setVisibility(View.VISIBLE);
			waitingIndicator.stopWaiting();
			headerTipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			if (arrowFlipped) {
				arrowFlipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(arrowDownAnimation);
				lastUpdatedText.setText(R.string.app_can_not_refresh);
			} else {
				lastUpdatedText.setText(R.string.app_can_not_refresh);
			}
			flyAnimation.start();
			break;
		case 2:
			headerView.setPadding(0, 0, 0, 0);
			waitingIndicator.setVisibility(View.VISIBLE);
			waitingIndicator.startWaiting();
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			lastUpdatedText.setText(R.string.reflasing);
			lastUpdatedText.setVisibility(View.VISIBLE);
			flyAnimation.start();
			break;
		case 3:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			waitingIndicator.setVisibility(View.GONE);
			waitingIndicator.stopWaiting();
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.pull_arrow_down);
			lastUpdatedText.setText(R.string.reflash_done);
			lastUpdatedText.setVisibility(View.VISIBLE);
			flyAnimation.stop();
			break;
		default:
			break;
		}
	}

	/*
	 * 开始刷新
	 */
	private void startRefresh() {
		// The isLoading check stops a refresh from overlapping a load-more. enableLoadMore
		// re-attaches the footer and clears footerRemoved so paging can resume after a refresh.
		if (refreshListener != null && !isLoading) {
			isLoading = true;
			enableLoadMore();
			refreshListener.onRefresh();
			refreshFinished = false;
			Message msg = Message.obtain();
			msg.what = refreshMessage;
			handler.sendMessageDelayed(msg, timeoutMillis);
		}
	}

	/*
	 * 开始获取滚动列表的更多内容
	 */
	private void startLoadMore() {
		// The footer is attached first, so it appears even when the load-more call is skipped.
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView);
		}
		if (loadMoreListener != null && !isLoading) {
			isLoading = true;
			loadMoreListener.onLoadMore();
			loadMoreFinished = false;
			Message msg = Message.obtain();
			msg.what = loadMoreMessage;
			handler.sendMessageDelayed(msg, timeoutMillis);
		}
	}

	/**
	 * Both casts require the list adapter to be a HeaderViewListAdapter wrapping a
	 * BaseListAdapter; otherwise a ClassCastException is thrown.
	 */
	private void notifyAdapterPosition() {
		((BaseListAdapter) ((HeaderViewListAdapter) getAdapter())
				.getWrappedAdapter()).setFirstVisibleItem(firstVisibleItem);
		((BaseListAdapter) ((HeaderViewListAdapter) getAdapter())
				.getWrappedAdapter()).notifyDataSetChanged();
	}

	private int lastPosition = 0;
	private int lastBottomY = 0;

	/*
	 * 到达页面底部
	 */
	private void checkBottomReached() {
		// A toast appears only on the second consecutive idle at the bottom with the same last
		// position and the same screen Y. For example, the first idle at position 20, y=900,
		// records those values and returns; an unchanged second idle shows the toast, then falls
		// through and resets both values to 0.
		if (getLastVisiblePosition() == (getCount() - 1)) {
			View childView = getChildAt(getChildCount() - 1);
			// 获取滚动最底部的child相对于整个屏幕左上角的位置
			int points[] = new int[2];
			childView.getLocationOnScreen(points);
			int y = points[1];
			if (getLastVisiblePosition() != lastPosition
					&& lastBottomY != y) {
				lastPosition = getLastVisiblePosition();
				lastBottomY = y;
				return;
			} else if (getLastVisiblePosition() == lastPosition
					&& lastBottomY == y) {// 两次停留位置相同才toast
				if (loadMoreListener != null) {
					Toast.makeText(context, R.string.listlastpagetip,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		lastPosition = 0;
		lastBottomY = 0;
	}

	private int maxOverScroll;

	/**
	 * Converts 100 dp to pixels; for example, density 2.0 gives 200 px.
	 */
	private void initMaxOverScroll() {
		float density = context.getResources().getDisplayMetrics().density;
		maxOverScroll = (int) (100 * density);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ListView#overScrollBy(int, int, int, int, int, int, int,
	 * int, boolean)
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// During touch, over-scroll is allowed only for positive deltaY from a non-negative
		// scrollY; every other touch delta returns false without calling super. Flings always pass
		// through with the custom limit.
		if (isTouchEvent) {

			if (scrollY >= 0) {
				if (deltaY > 0) {
					return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
							scrollRangeY, maxOverScrollX, maxOverScroll, isTouchEvent);
				}
			}
			return false;
		} else {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScroll, isTouchEvent);
		}
	}

	/**
	 * Called by the client or by the timeout handler. It cancels any pending timeout first, so the
	 * timeout cannot fire again afterwards.
	 */
	public void refreshComplete() {
		handler.removeMessages(refreshMessage);
		isLoading = false;
		refreshFinished = true;
		refreshState = 3;
		lastUpdatedText
				.setText(DateUtils.getCurrentDateTimeText());
		updateHeaderView();
	}

	public void setScrollTopView(View view, int offset) {
		this.scrollTopView = view;
		this.showOffset = offset;
	}

	/**
	 * Clears isLoading so that scrolling can start the next load-more, and detaches the footer if
	 * it is attached.
	 */
	public void loadMoreComplete() {
		handler.removeMessages(loadMoreMessage);
		loadMoreFinished = true;
		isLoading = false;
		if (getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
	}

	public View scrollTopView; // 滚动到顶部提示view

	/*
	 * 隐藏滚动到顶部提示view
	 */
	public void hideScrollTopView() {
		if (scrollTopView != null) {
			scrollTopView.setVisibility(View.GONE);
		}
	}

	public void disableLoadMore() {
		footerRemoved = true;
		removeFooterView(footerView);
	}

	public void enableLoadMore() {
		footerRemoved = false;
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView);
		}
	}

	public void resetLoadMoreFlag() {
		footerRemoved = false;
	}

	/**
	 * smoothScrollByOffset counts in adapter positions, so this moves two rows, not two pixels.
	 */
	public void nudgeScroll() {
		smoothScrollByOffset(2);
	}

	/*
	 * 获取列表第一项的高度
	 * 
	 * @return
	 */
	public int getFristHeight() {
		View view = getChildAt(0);
		if (view != null) {
			return view.getHeight();
		}
		return 0;
	}

	/*
	 * 获取列表的滚动距离
	 * 
	 * @return
	 */
	public int getListViewScrollY() {
		// Estimates the scroll distance assuming every row matches the first visible child's
		// height. For example, first visible 3, height 100 and top -40 give 40 + 300 = 340.
		int itemTop = 0;
		View view = getChildAt(0);
		if (view != null) {
			int firstVisibleItem = getFirstVisiblePosition();
			itemTop = 0 - view.getTop();
			itemTop = itemTop + firstVisibleItem * view.getHeight();
		}
		return itemTop;
	}

	/**
	 * Uses the same estimate as getListViewScrollY.
	 */
	public int getScrollHigh() {
		int itemTop = 0;
		View view = getChildAt(0);
		if (view != null) {
			int firstVisibleItem = getFirstVisiblePosition();
			itemTop = 0 - view.getTop();
			itemTop = itemTop + firstVisibleItem * view.getHeight();
		}
		return itemTop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try{
			if (null != gestureDetector) {
				// The && short-circuits, so the detector sees the event only when the list itself
				// wants to intercept.
				return super.onInterceptTouchEvent(ev)
						&& gestureDetector.onTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)当滚动时调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// Kept for onTouchEvent, which starts tracking a pull only while position 0, the header
		// row, is first.
		this.firstVisibleItem = firstVisibleItem;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		if (this.scrollTopView != null) {
			if (showPosition > 0) {
				if (firstVisibleItem >= showPosition) {
					scrollTopView.setVisibility(View.VISIBLE);
				} else {
					scrollTopView.setVisibility(View.GONE);
				}
			} else if (this.showOffset > 0) {
				// With offset 200 and a first child height of 100, a scrollY of 350 shows the view
				// and 250 hides it. A scrollY of 150 leaves the visibility unchanged, and 0 hides
				// it.
				int scrollY = getListViewScrollY();
				if (scrollY > this.showOffset + getFristHeight()) {
					scrollTopView.setVisibility(View.VISIBLE);
				} else if (scrollY > this.showOffset) {
					scrollTopView.setVisibility(View.GONE);
				} else if (scrollY == 0) {
					scrollTopView.setVisibility(View.GONE);
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)滚动状态改变时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Nothing happens while a refresh or load-more is running, so no second request starts.
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return; // 列表为空
		}
		if (isLoading) {
			return;
		}

		// 判断滚动到底部
		if (lastVisibleIndex == getAdapter().getCount()
			&& scrollState == SCROLL_STATE_IDLE && !footerRemoved) {
			startLoadMore();
		}

		// isScrolling is true only during a fling; touch scrolling and idle both clear it.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScrolling = true;
			if (getAdapter() instanceof HeaderViewListAdapter) {
				if (((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof BaseListAdapter) {
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			checkBottomReached();
			isScrolling = false;
			if (getAdapter() instanceof HeaderViewListAdapter) {
				if (((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof BaseListAdapter) {
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScrolling = false;
			if (getAdapter() instanceof HeaderViewListAdapter) {
				if (((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof BaseListAdapter) {
				}
			}
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)处理listview点击事件
	 * 1.用户可以点击列表项中的内容 2.处理下拉刷新滚动页码的相关显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The finger distance is divided by 3 as drag resistance. With headerHeight 150, a 300 px
		// pull gives state 1 with padding -150 + 100 = -50, and 450 px reaches state 0 with
		// padding 0.
		if (refreshEnabled) {
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// A pull can begin only while the header row is the first visible item.
					if (firstVisibleItem == 0) {
						if (!isPulling) {
							isPulling = true;
							startY = (int) event.getY();
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					if (refreshState == 2 || refreshState == 4
							|| refreshState == 3) {
						// 没有完成刷新
					}
					if (refreshState == 1) {
						refreshState = 3;
						updateHeaderView();
					}
					if (refreshState == 0) {
						// If a load-more is running, release returns to idle instead, and the
						// isLoading guard in startRefresh then skips the refresh.
						refreshState = isLoading ? 3 : 2;
						updateHeaderView();
						startRefresh();
					}
					isPulling = false;
					arrowFlipped = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int currentY = (int) event.getY();
					if (!isPulling && firstVisibleItem == 0) {
						isPulling = true;
						startY = currentY;
					}
					if (refreshState == 2 || !isPulling
							|| refreshState == 4) {
						// 没有完成刷新
						break;
					}
					if (refreshState == 0) {
						// Keeps the list pinned to the top while the header is being pulled.
						setSelection(0);
						if (((currentY - startY) / 3 < headerHeight) && (currentY - startY) > 0) {
							refreshState = 1;
							updateHeaderView();
						} else if (currentY - startY <= 0) {
							refreshState = 3;
							updateHeaderView();
						}

					}
					if (refreshState == 1) {
						setSelection(0);
						if ((currentY - startY) / 3 >= headerHeight) {
							refreshState = 0;
							arrowFlipped = true;
							updateHeaderView();
						} else if (currentY - startY <= 0) {
							refreshState = 3;
							updateHeaderView();
						}

					}
					if (refreshState == 3 && currentY - startY > 0) {
						refreshState = 1;
						updateHeaderView();
					}
					if (refreshState == 1) {
						headerView.setPadding(0, -1 * headerHeight + (currentY - startY) / 3, 0, 0);
					}
					if (refreshState == 0) {
						headerView.setPadding(0, (currentY - startY) / 3 - headerHeight, 0, 0);
					}
					break;
			}
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	/*
	 * #setAdapter 将创建对象传入到当前类中的adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		// This is an overload for BaseAdapter, not an override, so a call typed as ListAdapter
		// skips this text update.
		lastUpdatedText.setText(context
				.getString(R.string.app_refresh_time)
				+ DateUtils.getCurrentDateTimeText());
		super.setAdapter(adapter);
	}

	/*
	 * 当上下循序展示列表的时候使用该手势实现左右滑动
	 * 
	 * @param gestureDetector
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setLoadingText(String text) {
		loadingText.setText(text);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener lisenter) {
		this.loadMoreListener = lisenter;// 赋值给内部定义的变量
	}

	public void setOnRefreshListener(OnRefreshListener lisenter) {
		this.refreshListener = lisenter;
		// A non-null listener enables touch-driven pulling; null disables it.
		if (this.refreshListener != null) {
			refreshEnabled = true;
		} else {
			refreshEnabled = false;
		}
	}

	// 定义内部接口当列表下拉时回调
	public interface OnRefreshListener {
		/**
		 * Invoked from ACTION_UP on the touch thread. The client should call refreshComplete, or
		 * the timeout does so after 8000 ms.
		 */
		public abstract void onRefresh();
	}

	// 定义接口当获取更多页码时回调
	public interface OnLoadMoreListener {
		/**
		 * Invoked when scrolling goes idle at the bottom. The client should call loadMoreComplete,
		 * or the timeout does so after 8000 ms.
		 */
		public abstract void onLoadMore();
	}

}
