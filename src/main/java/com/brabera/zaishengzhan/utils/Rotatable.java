package com.brabera.zaishengzhan.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Flips a two-sided card in 3D: the root view turns about the X (1) or Y (2) axis and, while it
 * is edge-on, the front child is swapped for the back child. Built with
 * {@code new Rotatable.Builder(root).sides(frontId, backId).axis(axis).edgeScale(edgeScale).build()}.
 */
public class Rotatable {

    private View root;
    private View front;
    private View back;
    private int axis;
    private float edgeScale;

    private Rotatable(Builder builder) {
        root = builder.root;
        front = root.findViewById(builder.frontId);
        back = root.findViewById(builder.backId);
        axis = builder.axis;
        edgeScale = builder.edgeScale;
        // Only the front shows at first; the update listener swaps the sides during each turn.
        back.setVisibility(View.INVISIBLE);
    }

    /**
     * With touch enabled a tap on the card turns it half a turn about the builder's axis.
     */
    public void setTouchEnable(boolean touchEnable) {
        // Turning touch off also removes the listener, not only clickability.
        root.setOnClickListener(!touchEnable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 180 to the current angle, so taps run 0, 180, 360 and so on; a tap
                // during a turn aims 180 past where the card is then.
                rotate(axis, (axis == 1 ? root.getRotationX() : root.getRotationY()) + 180f, 500);
            }
        });
        root.setClickable(touchEnable);
    }

    /**
     * Turns the card to the given angle in degrees about the axis (1 = X, 2 = Y) over duration ms;
     * the card shrinks to edgeScale as it passes edge-on.
     */
    public void rotate(int axis, float degrees, int duration) {
        // Any axis other than 1 turns about Y.
        ObjectAnimator animator = ObjectAnimator.ofFloat(root, axis == 1 ? "rotationX" : "rotationY", degrees);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double angle = Math.toRadians((Float) animation.getAnimatedValue());
                // Cosine is negative between 90 and 270 degrees (mod 360), the range in which the
                // back faces the viewer.
                boolean backShown = Math.cos(angle) < 0;
                front.setVisibility(backShown ? View.INVISIBLE : View.VISIBLE);
                back.setVisibility(backShown ? View.VISIBLE : View.INVISIBLE);
                // With edgeScale 0.8: scale 1 at 0 degrees, 1 - 0.2 * 1 = 0.8 at 90, back to 1 at
                // 180. The default 1 means no shrinking.
                float scale = 1 - (1 - edgeScale) * (float) Math.abs(Math.sin(angle));
                root.setScaleX(scale);
                root.setScaleY(scale);
            }
        });
        animator.start();
    }

    public static class Builder {
        private View root;
        private int frontId;
        private int backId;
        /**
         * Y unless axis() says otherwise.
         */
        private int axis = 2;
        private float edgeScale = 1f;

        public Builder(View root) {
            this.root = root;
        }

        public Builder sides(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
            return this;
        }

        public Builder axis(int axis) {
            this.axis = axis;
            return this;
        }

        public Builder edgeScale(float edgeScale) {
            this.edgeScale = edgeScale;
            return this;
        }

        public Rotatable build() {
            return new Rotatable(this);
        }
    }
}
