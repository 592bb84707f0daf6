package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动文字: a one-line TextView whose text scrolls sideways (marquee) without needing focus.
 */
public class RollTextView extends TextView {

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * A marquee only scrolls while its view reports focus; answering true keeps it scrolling
     * without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
