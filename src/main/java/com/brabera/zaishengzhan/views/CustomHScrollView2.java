/*
 * A HorizontalScrollView subclass that only forwards its three constructors and adds no behavior,
 * so it acts exactly like the platform view.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHScrollView2 extends HorizontalScrollView {

    public CustomHScrollView2(Context context) {
        super(context);
    }

    public CustomHScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHScrollView2(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
