/*
 * A GridView that reports the full height of all its rows so it can sit inside a ScrollView, plus
 * a helper that smooth-scrolls by one screen height over 200 ms.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.brabera.zaishengzhan.display.DeviceUtils;

public class CustomGridView4ScrollView extends GridView {

    private boolean measuring=false;
    int measureSpec;
    public CustomGridView4ScrollView(Context context) {
        super(context);
    }

    public CustomGridView4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollOneScreen(){
        this.smoothScrollBy(DeviceUtils.getScreenHeight(), 200);
    }

    public boolean getOnMesause(){
        return measuring;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measuring=false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 让GridView展开全部内容，以便嵌套在ScrollView中
        measureSpec =MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // measuring stays true from the start of a measure until the next layout, as getOnMesause
        // reports.
        measuring=true;
        // An AT_MOST height of Integer.MAX_VALUE >> 2, the largest size the measure-spec field
        // holds, lets every row be measured instead of only those that fit.
        super.onMeasure(widthMeasureSpec, measureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

}
