/*
 * Shows a looping, auto-advancing banner carousel. getView inflates the host layout, puts this
 * pager inside it, builds one dot per banner, attaches the adapter and jumps to the middle of a
 * large virtual page range so the user can swipe either way. A Handler drives rotation:
 * AutoScrollTask posts a message after 5 seconds, and handleMessage moves one page forward and
 * schedules the next step. Each page change maps the virtual index back to a banner by modulo and
 * recolours the dots, so createDots must run before any page is selected.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.CategoryRightProduct;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告。
 */
public class RollViewPager extends ViewPager {

    private LinearLayout pagerContainer;
    private LinearLayout dotsLayout;
    private int currentIndex;//当前广告索引

    private Context context;
    private OnBannerClickListener clickListener;
    private List<CategoryRightProduct.Banners> banners;
    private List<View> dotViews;

    private View rootView;//本View
    private BannerAdapter adapter;//适配器
    private AutoScrollTask scrollTask;//循环任务

    private int downX;// 手指按下的X坐标
    private int downY;// 手指按下的Y坐标
    /**
     * Number of times the banner list is repeated in the adapter; with 3 banners the pager has 3 *
     * 16384 = 49152 virtual pages.
     */
    private int loopCount = 16384;// 轮播的循环倍数
    //消息接收后跳至下一页，并开始延迟循环任务
    private Handler handler = new Handler() {
        // Runs on the main thread when AutoScrollTask fires; advancing and then re-posting forms
        // the 5-second loop until stopAutoScroll or detaching clears the queue.
        public void handleMessage(Message msg) {
            setCurrentItem(getCurrentItem() + 1);
            startAutoScroll();
        }
    };

    public RollViewPager(Context context, List<CategoryRightProduct.Banners> banners, OnBannerClickListener clickListener) {
        super(context);

        this.context = context;
        this.banners = banners;
        this.clickListener = clickListener;
        initPageListener();
    }

    private void initPageListener() {
        scrollTask = new AutoScrollTask();
        this.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // With no banners there are no dots to update, and the modulo below would divide
                // by zero.
                if (banners == null || banners.size() == 0) {
                    return;
                }
                currentIndex = index;
                // Maps the virtual page back to a banner: page 24577 with 3 banners focuses dot 1
                // and sets the other two to normal.
                int pageIndex = index % banners.size();
                for (int i = 0; i < banners.size(); i++) {
                    if (pageIndex == i) {
                        dotViews.get(i).setBackgroundResource(R.drawable.dot_focus);
                    } else {
                        dotViews.get(i).setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 开始滚动
     */
    public void startAutoScroll() {

        // The adapter is attached on the first call only, so later calls just schedule the next
        // step.
        if (adapter == null) {
            adapter = new BannerAdapter();
            setAdapter(adapter);
        }

        // A single banner never rotates; its adapter also reports just one page.
        if (banners.size() > 1) {
            handler.postDelayed(scrollTask, 5000);
        }
    }

    /**
     * 创建指示器
     */
    public void createDots(LinearLayout ll_dots) {
        // Old dots are cleared so a repeat call rebuilds exactly one 8dp dot per banner, with the
        // first focused to match the starting page chosen in getView.
        ll_dots.removeAllViews();
        dotViews = new ArrayList<View>();
        for (int i = 0; i < banners.size(); i++) {
            View v_dot = new View(context);
            if (i == 0) {
                v_dot.setBackgroundResource(R.drawable.dot_focus);
            } else {
                v_dot.setBackgroundResource(R.drawable.dot_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(8), UiUtils.dpToPx(8));
            // Every dot gets a 4dp left margin, and all but the last also get a 4dp right margin,
            // so neighbours sit 8dp apart.
            if (i == banners.size() - 1) {
                params.setMargins(UiUtils.dpToPx(4), 0, 0, 0);
            } else {
                params.setMargins(UiUtils.dpToPx(4), 0, UiUtils.dpToPx(4), 0);
            }
            v_dot.setLayoutParams(params);
            ll_dots.addView(v_dot);
            dotViews.add(v_dot);
        }
    }

    /**
     * 停止滚动
     */
    public void stopAutoScroll() {
        // Passing null removes both queued AutoScrollTask runnables and any pending advance
        // messages.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down the parents are blocked from taking the gesture. On move they regain it
        // only when the motion is more vertical than horizontal, so an enclosing vertical scroller
        // still scrolls while horizontal swipes stay with the pager.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 请求父控件以及祖宗控件不要拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();

                // 判断一下是竖直滑动还是水平滑动
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    // 如果水平滑动,则进行拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);

                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取包含ViewPager的视图
     */
    public View getView() {
        // An empty or null banner list yields a blank placeholder View, with no pager and no
        // timer.
        if (banners == null || banners.size() == 0) {
            return new View(context);
        }
        rootView = View.inflate(context, R.layout.roll_viewpager_layout, null);
        pagerContainer = (LinearLayout) rootView.findViewById(R.id.ll_viewpager_container);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);

        createDots(dotsLayout);
        pagerContainer.removeAllViews();
        pagerContainer.addView(this);

        startAutoScroll();
        // Starts in the middle of the virtual range; 16384 * size / 2 is always a multiple of the
        // banner count, so the first banner shows, matching the focused first dot.
        currentIndex = loopCount * banners.size() / 2;
        setCurrentItem(currentIndex);
        return rootView;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending rotation so no page change is attempted after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            handler.obtainMessage().sendToTarget();
        }
    }

    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One banner gives one page, so it cannot be swiped in a circle; otherwise the list is
            // repeated loopCount times.
            return banners.size() == 1 ? 1 : banners.size() * loopCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (banners == null || banners.size() == 0) {
                return null;
            }
            int pageIndex = position % banners.size(); // 对广告数量求余
            final CategoryRightProduct.Banners banner = banners.get(pageIndex);

            View itemView = View.inflate(context, R.layout.roll_viewpage_item_poster, null);
            ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
            ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(banner.image, true), iv, ImageOptions.getInstance().categoryBannerOptions);
            container.addView(itemView);

            // Pressing a page pauses rotation, and a release or cancel restarts it. A tap is a
            // release at exactly the same X within 500 ms of the press. ACTION_CANCEL arrives when
            // the pager takes over the gesture as a swipe, so rotation also resumes there.
            itemView.setOnTouchListener(new OnTouchListener() {
                private long downTime;
                private int downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            stopAutoScroll();
                            downX = (int) event.getX();
                            downTime = System.currentTimeMillis();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            int moveX = (int) event.getX();
                            long moveTime = System.currentTimeMillis();

                            if (downX == moveX && moveTime - downTime < 500) {
                                // 当按下 松开
                                if (clickListener != null) {
                                    // Passes the virtual position, not the banner's index in the
                                    // list; a listener that needs the list index must take it
                                    // modulo the banner count.
                                    clickListener.onBannerClick(banner, position);
                                }
                            }
                            startAutoScroll();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            startAutoScroll();
                            break;
                    }
                    return true;
                }

            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page view is added in instantiateItem and returned as its own key, so removing
            // it is the whole cleanup.
            container.removeView((View) object);
        }
    }

    public interface OnBannerClickListener {
        public void onBannerClick(CategoryRightProduct.Banners banner, int index);
    }
}
