/*
 * Emulates view rotation on old platforms by attaching a zero-duration, fill-after Animation to
 * each view, whose applyTransformation returns a matrix built from stored properties. One instance
 * per view is kept in a weak map. A setter captures the old bounds, updates the value, then
 * invalidates the union of the old and new bounds in the parent, so both areas redraw. Only
 * rotationY has a setter, so the other properties keep their identity defaults.
 */
package com.bratavia.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewRotationAnimation extends Animation {
	
    /**
     * Build.VERSION.SDK is a string, so it is parsed before the comparison; this is true below API
     * 11.
     */
    public static final boolean legacyPlatform = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
	
	/**
	 * Weak keys let an entry go once its view is collected.
	 */
	private static final WeakHashMap<View, ViewRotationAnimation> animators = new WeakHashMap<View, ViewRotationAnimation>();

	/**
	 * Reuses the stored instance only while it is still the view's current animation. If another
	 * animation replaced it, a fresh one is attached, and the earlier rotation starts again from
	 * 0.
	 */
	public static ViewRotationAnimation getOrCreate(final View view) {
		ViewRotationAnimation result = animators.get(view);
		if (result == null || result != view.getAnimation()) {
			result = new ViewRotationAnimation(view);
			animators.put(view, result);
		}
		return result;
	}
	
    /**
     * A weak reference, because a strong one held by a map value would keep the weak map's key
     * alive.
     */
    private final WeakReference<View> viewRef;
    
    private final Camera camera = new Camera();

    // properties
    private float alpha = 1;
    private float pivotX;
    private float pivotY;
    private boolean hasPivot;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;

    // computed
    private final RectF bounds = new RectF();
    
    /**
     * Reused scratch objects avoid allocating on every call. They assume calls come from one
     * thread.
     */
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();
    
    // constructor
    private ViewRotationAnimation(final View view) {
        // Zero duration plus fill-after keeps the transformation applied after the first frame.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    private void recomputeBounds() {
        final View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    // internal
    private void computeMatrix(final Matrix matrix, final View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();
        final float centerX = hasPivot? pivotX : w / 2;
        final float centerY = hasPivot? pivotY : h / 2;

        final float rX = rotationX;
        final float rY = rotationY;
        final float rZ = rotationZ;

        if (rX != 0 || rY != 0 || rZ != 0) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rX);
            camera.rotateY(rY);
            camera.rotateZ(-rZ);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        final float sX = scaleX;
        final float sY = scaleY;
        if (sX != 1 || sY != 1) {
            matrix.postScale(sX, sY);
            final float sPX = -(centerX / w) * ((w * sX) - w);
            final float sPY = -(centerY / h) * ((h * sY) - h);
            matrix.postTranslate(sPX, sPY);
        }

        matrix.postTranslate(translationX, translationY);
    }

    /**
     * Maps the view rectangle into parent coordinates. If a flip (for example a 180-degree turn)
     * reverses an edge pair, the edges are swapped so that left<=right and top<=bottom.
     */
    private void computeBounds(final RectF bounds, final View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        
        Matrix matrix = this.matrix;
        matrix.reset();
        computeMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * The dirty area is the new bounds joined with the old ones held in bounds, rounded outward
     * with floor and ceil to cover partial pixels.
     */
    private void invalidateParent() {
        final View view = viewRef.get();
        if (view != null) {
            final ViewParent parent = view.getParent();
            if (parent != null) {
                final RectF dirty = tempBounds;
                computeBounds(dirty, view);
                dirty.union(bounds);

                ((View)parent).invalidate( 
                                        (int)Math.floor(dirty.left),
                                        (int)Math.floor(dirty.top),
                                        (int)Math.ceil(dirty.right),
                                        (int)Math.ceil(dirty.bottom) );
            }
        }
    }
    
	@Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        final View view = viewRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);
            computeMatrix(transformation.getMatrix(), view);
        }
    }
    
    // setters
    
    public void setRotationY(final float rotationY) {
        // recomputeBounds has to run before the assignment so that bounds holds the area the view
        // covered before the change.
        if (this.rotationY != rotationY) {
            recomputeBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }
	
}
