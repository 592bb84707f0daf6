/*
 * Draws one dot per page of an attached ViewPager and marks the current page in the fill color. It
 * registers itself as the pager's page listener and redraws only when a page is selected, so the
 * mark jumps rather than slides. With no pager or adapter the count is zero, so nothing is drawn
 * and the pager is never touched in onDraw.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器: one dot per page of the pager, the current page drawn in the fill color.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageColor = Color.LTGRAY;
    private int fillColor = Color.DKGRAY;
    private float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    /**
     * Removing before adding keeps a second call with the same pager from registering the listener
     * twice; layout is requested because the page count sets the width.
     */
    public void setViewPager(ViewPager viewPager) {
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        this.viewPager = viewPager;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 3 radii (diameter plus gap), with one radius of margin round the row.
        setMeasuredDimension(resolveSize((int) (radius * (3 * getCount() + 1)), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // The dots span radius*(3*count-1) pixels and the row is centred: with radius 6, five
        // pages and width 96, (96-84)/2+6 = 12, giving centres 12, 30, 48, 66 and 84.
        float x = (getWidth() - radius * (3 * count - 1)) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? fillColor : pageColor);
            canvas.drawCircle(x + i * 3 * radius, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
