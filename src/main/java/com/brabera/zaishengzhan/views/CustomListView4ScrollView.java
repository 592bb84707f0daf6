/*
 * A ListView that measures the full height of all its rows so it can be nested in a ScrollView,
 * and that forces its divider, cache color hint and selector to white whatever value callers pass.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brabera.zaishengzhan.utils.DebugLog;

public class CustomListView4ScrollView extends ListView {

    private boolean measuring=false;
    public boolean autoExpand=false;
    public CustomListView4ScrollView(Context context) {
        super(context);
    }

    public CustomListView4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

        // 让ListView展开全部内容，以便嵌套在ScrollView中
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // measuring stays true from the start of a measure until the next layout, as getOnMesause
        // reports.
        measuring=true;
        // An AT_MOST height of Integer.MAX_VALUE >> 2, the largest the measure-spec size field
        // holds, makes the list measure every row instead of only what fits.
        super.onMeasure(widthMeasureSpec, measureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DebugLog.logDebug("CustomListView4ScrollView","onTouchEvent");
        return super.onTouchEvent(ev);
    }

    @Override
    public void setDivider(Drawable divider) {

        // The argument is ignored, so the divider is always a white ColorDrawable.
        super.setDivider(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void setCacheColorHint(int color) {
        super.setCacheColorHint(Color.WHITE);
    }

    @Override
    public void setSelector(Drawable sel) {
        super.setSelector(new ColorDrawable(Color.WHITE));
    }
}
