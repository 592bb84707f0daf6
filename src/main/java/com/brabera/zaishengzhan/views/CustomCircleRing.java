/*
 * Draws a square progress ring: a track, a colored arc shaded from a start color to an end color
 * along its length, and a centered number followed by a smaller suffix. Callers set the target
 * fraction with setCurrentDegree and the number with setText. After each measure, a Handler
 * runnable starts 500 ms later and, every 6 ms, grows the arc and counts the number up, redrawing
 * each step. The arc box, the animated angle and the displayed text are shared by onMeasure, the
 * runnable and onDraw.
 */
package com.brabera.zaishengzhan.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.UiUtils;

public class CustomCircleRing extends View {

    private Paint paint;
    private RectF arcRect;
    private int trackColor; // 圆环轨道颜色
    private int startColor; // 圆环起始颜色
    private int endColor; // 圆环终止颜色
    private int textColor; // 文字颜色
    private float strokeWidth; // 圆环宽度
    private float textSize; // 文字大小
    private String text; // 中间显示文字
    private String endText; // 中间文字后面的文字
    private int widthSize;
    private int size;
    private int heightSize;

    private int animatedDegree = 0; // 动画当前角度
    private int targetDegree = 0; // 目标角度
    private float currentValue; // 当前值
    private float value;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator(); // 颜色估值器

    private boolean animating = true;

    public CustomCircleRing(Context context) {
        this(context, null);
    }

    public CustomCircleRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomCircleRing);

        // Indices are positions in the R.styleable.CustomCircleRing array, so they follow the
        // attribute order declared there; the default dimensions are in pixels.
        trackColor = array.getColor(0, Color.GRAY);
        startColor = array.getColor(1, Color.RED);
        endColor = array.getColor(2, Color.GREEN);
        textColor = array.getColor(4, Color.BLACK);
        strokeWidth = array.getDimension(3, 15);
        textSize = array.getDimension(5, 16);
        array.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // 绘制轨道
        canvas.drawArc(arcRect, -90, 360, false, paint);
        // 绘制进度
        for (int i = 0; i < animatedDegree; i++) {
            // The color fraction is the angle over a full turn, so a 90° arc ends a quarter of the
            // way from startColor to endColor, not at endColor.
            Integer color = (Integer) colorEvaluator.evaluate(i / 360f, startColor, endColor);
            paint.setColor(color);
            // Each 1° step is drawn 1.35° wide so neighbouring segments overlap and no gaps show.
            canvas.drawArc(arcRect, i - 90, 1.35F, false, paint);
        }

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // text and endText must both be set before the first draw, since both are measured here.
        float dateWidth = paint.measureText(text);

        paint.setTextSize(UiUtils.dpToPx(11));
        float centerYearWidth = paint.measureText(endText);

        paint.setTextSize(textSize);
        // This is half the combined width of the number and the suffix, so the pair is centered;
        // widths of 60 and 20 start the number 40 px left of center.
        float descent = (dateWidth + centerYearWidth) / 2.0f;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Subtracting the font's top and bottom from the box's top and bottom, then halving,
        // places the baseline so the glyphs sit vertically centered.
        int centerY = (int) ((arcRect.bottom + arcRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2.0f);
        //绘制日期
        canvas.drawText(text, arcRect.centerX() - descent, centerY, paint);
        paint.setTextSize(UiUtils.dpToPx(11));
        paint.setColor(getResources().getColor(R.color.black));
        // The suffix reuses the number's font metrics, is shifted 2.5 px up, and starts where the
        // number ends.
        int centerYearY = ((int) ((arcRect.bottom + arcRect.top- fontMetricsInt.bottom - fontMetricsInt.top-5.0F) / 2.0f));
        //绘制年份
        canvas.drawText(endText, dateWidth + (arcRect.centerX() - descent), centerYearY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSize >= heightSize) {
            size = heightSize;
        } else {
            size = widthSize;
        }
        setMeasuredDimension(size, size);
        // A 15 px inset on each side keeps a stroke up to 30 px wide from being clipped at the
        // view edge.
        arcRect.left = 15.0F;
        arcRect.top = 15.0F;
        arcRect.right = size-15;
        arcRect.bottom = size-15;
        handler.postDelayed(animationRunnable, 500);

    }

    Handler handler = new Handler();
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (animatedDegree < targetDegree||currentValue<value) {
                invalidate();
                // Steps by about a hundredth of the target, but at least 1°, capped at the target;
                // for 270° the step is 2, so the arc reaches 270° after 135 ticks.
                animatedDegree = Math.min(targetDegree, Math.max(animatedDegree + 1, (int) (animatedDegree + targetDegree / 100.0F)));
                // Counts up by a hundredth of value per tick; once the sum reaches value, the
                // exact value is shown instead of the running sum.
                currentValue = currentValue + value / 100;
                if (currentValue  >= value) {
                    text = FormatUtils.formatTwoDecimals(value);
                } else {
                    text = FormatUtils.formatTwoDecimals(currentValue);
                }
                handler.postDelayed(this, 6);
            }
        }
    };

    public void setCurrentDegree(float currentDegree) { // 使用handler逐步绘制动画
        // Maps a 0..1 fraction to degrees, so 0.25 gives 90; any value outside that range draws a
        // full 360° ring.
        if (currentDegree > 1||currentDegree<0) {
            targetDegree = 360;
        } else {
            this.targetDegree = (int) (360*currentDegree);
        }

    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public void setText(float text) {
        this.value=text;
        this.text = FormatUtils.formatTwoDecimals(text);
    }

}
