/*
 * Moves a view along a quadratic Bezier curve from a start offset to an end offset while shrinking
 * it. initialize, which the animation framework calls before any frame, resolves the offsets and
 * builds the three points that applyTransformation reads on each frame.
 */
package com.brabera.zaishengzhan.views.anim;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 二阶贝塞尔曲线动画
 */
public class BezierAnimation extends Animation {
    private PointF startPoint; // 起始点
    private PointF endPoint;   // 结束点
    private PointF controlPoint; // 控制点
    private float startX, startY; // 起始点X,Y轴
    private float endX, endY;     // 结束点X,Y轴
    private int startXType = Animation.ABSOLUTE; // 起始点X类型
    private int endXType = Animation.ABSOLUTE;   // 结束点X类型
    private int startYType = Animation.ABSOLUTE; // 起始点Y类型
    private int endYType = Animation.ABSOLUTE;   // 结束点Y类型
    private float startXValue = 0.0f; // 起始点X的值
    private float endXValue = 0.0f;   // 结束点X的值
    private float startYValue = 0.0f; // 起始点Y的值
    private float endYValue = 0.0f;   // 结束点Y的值

    /**
     * Arguments come in the order start X, end X, start Y, end Y, all as absolute pixel offsets.
     */
    public BezierAnimation(float startX, float endX, float startY, float endY) {
        this.startXValue = startX;
        this.endXValue = endX;
        this.startYValue = startY;
        this.endYValue = endY;
        this.startXType = Animation.ABSOLUTE;
        this.endXType = Animation.ABSOLUTE;
        this.startYType = Animation.ABSOLUTE;
        this.endYType = Animation.ABSOLUTE;
    }

    /**
     * Evaluates one coordinate of the curve at t and rounds it. For example, from 0 via 100 to 100
     * at t = 0.5 gives 0.25*0 + 0.5*100 + 0.25*100 = 75.
     */
    private long quadraticBezier(float t, float x0, float x1, float x2) {
        return Math.round(Math.pow((1 - t), 2) * x0 + 2 * (1 - t) * t * x1 + Math.pow(t, 2) * x2);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 二阶贝塞尔曲线
        float x = quadraticBezier(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float y = quadraticBezier(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);
        Matrix matrix = t.getMatrix();
        // 设置缩放比例
        matrix.postScale(1.0f - interpolatedTime + 0.3f, 1.0f - interpolatedTime + 0.3f);
        matrix.postTranslate(x, y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        startX = resolveSize(startXType, startXValue, width, parentWidth);
        endX = resolveSize(endXType, endXValue, width, parentWidth);
        startY = resolveSize(startYType, startYValue, height, parentHeight);
        endY = resolveSize(endYType, endYValue, height, parentHeight);
        startPoint = new PointF(startX, startY);
        endPoint = new PointF(endX, endY);
        // The control point takes the end X and the start Y, so the path first heads mostly
        // sideways and then bends toward the end point.
        controlPoint = new PointF(endX, startY);
    }
}
