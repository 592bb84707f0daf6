/*
 * A jsbridge web view that always measures itself to its full content height, so it can sit inside
 * a scrolling parent without scrolling itself.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 自定义的Web view，解决与list view滚动冲突
 */
public class CustomWebView4ScrollView extends BridgeWebView {

    public CustomWebView4ScrollView(Context context) {
        super(context);
    }

    public CustomWebView4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and with AT_MOST the
        // view takes as much height as its content needs.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
