/*
 * A centred TextView showing the load-failed string; show and hide switch between VISIBLE and
 * GONE.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 加载失败提示: a tap calls the reload listener.
 */
public class LoadingFailView extends TextView {

    public LoadingFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.app_loading_failed);
    }

    /**
     * This sets the view's click listener, so it replaces any listener set earlier, and a later
     * setOnClickListener call replaces this reload hook in turn.
     */
    public void setReloadOperate(final ReloadListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReload();
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface ReloadListener {
        void onReload();
    }
}
