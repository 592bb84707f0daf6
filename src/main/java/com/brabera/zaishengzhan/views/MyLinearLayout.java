package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The top part of CustomLinearLayout (id id_custom_topview), measured on its own there.
 */
public class MyLinearLayout extends LinearLayout {

    /**
     * The attrs constructor is what layout XML inflation calls.
     */
    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
