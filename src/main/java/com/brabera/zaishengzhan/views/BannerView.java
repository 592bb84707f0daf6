/*
 * Shows a list of image URLs as a paged banner with a dot indicator, and can page through them on
 * its own. setData builds the adapter and records the page count. startAutoPlay posts a delayed
 * message whose handling calls scrollToNext, which moves one page forward (wrapping to the first)
 * and posts the next message, so a single chain of messages drives the loop. Detaching from the
 * window drops pending messages, and reattaching restarts the chain if auto play was ever started.
 * The click-listener and big-image setters go to the adapter, so setData has to run before them.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.BannerCallbacks;
import com.brabera.zaishengzhan.adapter.ImageUrlPagerAdapter;

import java.util.ArrayList;

/**
 * 轮播图
 */
public class BannerView extends RelativeLayout {

    private CustomViewPager viewPager;

    private CirclePageIndicator pageIndicator;

    /**
     * 总页数
     */
    private int pageCount;

    private ImageUrlPagerAdapter adapter;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, this);
        viewPager = (CustomViewPager) findViewById(R.id.mainpage_ad_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.mainpage_ad_indicator);

        pageIndicator.setPageColor(getResources().getColor(R.color.detail_point));
        pageIndicator.setFillColor(getResources().getColor(R.color.detail_point_highlight));
    }

    /**
     * Created on the thread that constructs the view and bound to its looper; 999 is the only
     * message handled, and each one triggers a single page step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 999:
                    scrollToNext();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set by the first startAutoPlay and never cleared, so every later attach resumes paging.
     */
    private boolean autoPlayStarted;

    public void startAutoPlay() {
        autoPlayStarted = true;
        // Removing pending messages first stops repeated calls from starting a second chain of
        // page steps.
        handler.removeMessages(999);
        handler.sendEmptyMessageDelayed(999, 4000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlayStarted) {
            handler.removeMessages(999);
            handler.sendEmptyMessageDelayed(999, 4000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending steps are dropped so no paging runs while the view is off the window.
        handler.removeMessages(999);
        super.onDetachedFromWindow();
    }

    public void scrollToNext() {
        // If the pager is gone or there are no pages, nothing is rescheduled and the chain stops
        // until startAutoPlay or a reattach.
        if (viewPager != null && viewPager.getVisibility() != View.GONE && pageCount != 0) {
            // Example: with 3 pages and item 2 shown, (2 + 1) % 3 gives 0, so the banner wraps to
            // the first page.
            int item = (viewPager.getCurrentItem() + 1) % pageCount;
            viewPager.setCurrentItem(item, true);
            handler.sendEmptyMessageDelayed(999, 4000);
        }
    }

    //设置轮播点击事件
    public void setBannerClickCallBack(BannerCallbacks.OnBannerClickListener listener) {
        // adapter is only created in setData; before that call it is null.
        adapter.setBannerClickListener(listener);
    }

    /**
     * 设置控制点的位置
     * 1/2/3代表位于控制图的左边/中间/右边
     *
     * @param pageLocation 控制图位置
     */
    public void setCirclePageLocation(int pageLocation) {
        //控制图的布局参数
        LayoutParams circle = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (pageLocation == 2) {
            // Values other than 1, 2 or 3 add no rule.
            circle.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            circle.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if (pageLocation == 3) {
            circle.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            circle.addRule(ALIGN_RIGHT, RelativeLayout.TRUE);
        } else if (pageLocation == 1) {
            circle.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            circle.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }

        pageIndicator.setLayoutParams(circle);
        requestLayout();
    }

    /**
     * 设置图片集合
     */
    public void setData(ArrayList<String> imageList) {
        // pageCount is updated together with the adapter so the wrap in scrollToNext uses the new
        // list size.
        pageCount = imageList.size();
        adapter = new ImageUrlPagerAdapter(getContext(), imageList);
        //1.ViewPager设置数据
        viewPager.setAdapter(adapter);
        //2.控制单设置ViewPager
        pageIndicator.setViewPager(viewPager);
    }


    /**
     * Banner高度设置
     *
     * @param height 高度（px）
     */
    public void setPagerHeight(int height) {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        this.setLayoutParams(params);
    }

    /**
     * 设置是否显示大图
     */
    public void setShowBigImage(boolean b) {
        adapter.setShowBigImage(b);
    }
}
