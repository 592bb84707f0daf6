/*
 * A Button that moves its whole drawing to the right before the normal draw whenever it has a left
 * compound drawable.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shifts its content toward the center according to the width of
 * its left drawable.
 */
public class DrawableCenterButton extends Button {
    public DrawableCenterButton(Context context) {
        super(context);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // The shift is a quarter of the width left after the drawable and its padding. A 400 px
        // button with a 40 px icon and 10 px padding has a bodyWidth of 50, so it is drawn (400 -
        // 50) / 4 = 87.5 px to the right. Without a left drawable nothing moves.
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = drawableWidth + drawablePadding;
                canvas.translate((getWidth() - bodyWidth) / 4, 0);
            }
        }
        super.onDraw(canvas);
    }
}
