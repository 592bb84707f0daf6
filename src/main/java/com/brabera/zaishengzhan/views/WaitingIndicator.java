/*
 * A waiting indicator: a back image turns with a loaded animation while a front image stays as
 * set, and the view swallows every touch it receives. startWaiting makes the view visible and
 * starts the animation once, guarded by the animating flag. stopWaiting cancels it one second
 * later and clears the flag, after which a new start can run.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabera.zaishengzhan.R;

/**
 * 等待提示控件
 */
public class WaitingIndicator extends FrameLayout {

    /**
     * Kept so setAnimation can load new animation resources after construction.
     */
    private Context context;
    //背景图片控件
    private ImageView backImageView;
    //前景图片控件
    private ImageView frontImageView;
    //动画
    private Animation animation;
    //等待状态是否动画状态
    private boolean animating;

    /**
     * Every constructor ends in initView, which inflates the layout and loads the default
     * rotation.
     */
    public WaitingIndicator(Context context) {
        super(context);
        initView(context);
    }

    public WaitingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WaitingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.control_waiting_indicator, this);

        backImageView = (ImageView) findViewById(R.id.imgBack);
        frontImageView = (ImageView) findViewById(R.id.imgFront);

        //loadAnimation(context, id):返回Animation对象
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_refresh_back_rotate);
    }

    /**
     * Synchronized together with setAnimating, so the flag is read and written under this view's
     * lock.
     */
    public synchronized boolean getAnimating() {
        return animating;
    }

    //设置动画状态
    public synchronized void setAnimating(boolean animating) {
        this.animating = animating;
    }

    //加载动画
    public void setAnimation(int resId) {
        // Replaces the animation used by the next startWaiting.
        animation = AnimationUtils.loadAnimation(context, resId);
    }


    //启动等待动画
    public void startWaiting() {
        // Does nothing while already animating or when no animation is loaded.
        if (animation != null && !getAnimating()) {
            setVisibility(VISIBLE);
            // reset rewinds the animation so each start begins from its first frame.
            animation.reset();
            backImageView.startAnimation(animation);
            setAnimating(true);
        }
    }

    /**
     * 停止等待动画
     */
    public void stopWaiting() {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one; the view stays visible after the cancel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animation != null && getAnimating()) {
                    animation.cancel();
                    // The flag is cleared only here, so a startWaiting call within the one-second
                    // delay is still ignored.
                    setAnimating(false);
                }

            }
        }, 1000);
    }


    //设置两个图片的问题
    public void setBackImageResource(int resId) {
        backImageView.setImageResource(resId);
    }

    public void setBackImageResource(Bitmap resBitmap) {
        backImageView.setImageBitmap(resBitmap);
    }


    public void setFrontImageResource(int resId) {
        frontImageView.setImageResource(resId);
    }

    public ImageView getBackImageView() {
        return backImageView;
    }

    /**
     * Consuming every touch keeps taps from passing to views below while the indicator is visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //返回true，控件自己消费了点击事件.
        return true;
    }
}
