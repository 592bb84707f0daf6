/*
 * Sets a view's Y-axis rotation: before Honeycomb through a per-view ViewRotationAnimation,
 * otherwise through the view's own setRotationY.
 */
package com.bratavia;

import android.view.View;

import com.bratavia.animation.ViewRotationAnimation;

public final class ViewRotation {
	
	public static void rotateY(final View view, final float rotationY) {
		if (ViewRotationAnimation.legacyPlatform) {
			ViewRotationAnimation.getOrCreate(view).setRotationY(rotationY);
		} else {
			HoneycombRotation.rotateY(view, rotationY);
		}
	}
	
	private static final class HoneycombRotation {
		static void rotateY(final View view, final float rotationY) {
			view.setRotationY(rotationY);
		}
	}
	
}
