/*
 * Runs a circular reveal or conceal on one target view and keeps at most one such animation
 * running, because each new call cancels the one before it. startReveal works out the start and
 * end radii from the reveal center to the view's edges and corners. It picks the direction from
 * the visible flag and makes the duration 1.5 times the default. It then attaches a shared
 * listener that shows the view at start or hides it at end, and clears the stored animator when
 * the animation ends.
 */
package com.hihonor.systemui.dock.qs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

final class CircularRevealAnimator {
    private final View target;
    /**
     * Sets the target VISIBLE as soon as a reveal starts so the growing circle can be drawn, and
     * drops the stored animator once it ends.
     */
    private final AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            target.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            currentAnimator = null;
        }
    };
    private Animator currentAnimator;
    /**
     * Hides the target only at the end, so the view stays on screen while the circle shrinks.
     */
    private final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            target.setVisibility(View.GONE);
            currentAnimator = null;
        }
    };


    CircularRevealAnimator(View target) {
        this.target = target;
    }

    final void startReveal(int x, int y, boolean visible, AnimatorListenerAdapter listener) {
        // Cancelling the running animation ends it, so its listeners still see an end callback
        // before the new animator replaces it.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Distances from the center to the right and bottom edges; a negative value means the
        // center lies past that edge.
        final int w = target.getWidth() - x;
        final int h = target.getHeight() - y;
        final int startRadius;
        // Inner radius used when the reveal center lies outside the view.
        if (x < 0 || w < 0 || y < 0 || h < 0) {
            // For a center outside the view, the circle starts at the nearest edge distance; in a
            // 100x50 view with center (-20, 10), w is 120 and h is 40, so the minimum of 20, 10,
            // 120 and 40 gives 10.
            startRadius = Math.min(Math.min(Math.min(
                    Math.abs(x), Math.abs(y)), Math.abs(w)), Math.abs(h));
        } else {
            startRadius = 0;
        }

        // The end radius is the distance to the farthest corner, rounded up. In a 100x50 view with
        // center (10, 10), the corners give 15, 91, 99 and 42, so the end radius is 99.
        final int c1 = (int) Math.ceil(Math.sqrt(x * x + y * y));
        final int c2 = (int) Math.ceil(Math.sqrt(w * w + y * y));
        final int c3 = (int) Math.ceil(Math.sqrt(w * w + h * h));
        final int c4 = (int) Math.ceil(Math.sqrt(x * x + h * h));
        final int endRadius = Math.max(Math.max(Math.max(c1, c2), c3), c4);

        if (visible) {
            currentAnimator = ViewAnimationUtils.createCircularReveal(
                    target, x, y, startRadius, endRadius);
        } else {
            currentAnimator = ViewAnimationUtils.createCircularReveal(
                    target, x, y, endRadius, startRadius);
        }
        // Stretches the animator's default duration by half as much again.
        currentAnimator.setDuration((long) (currentAnimator.getDuration() * 1.5f));
        // The caller's listener is optional and is added before the internal show or hide
        // listener.
        if (listener != null) {
            currentAnimator.addListener(listener);
        }
        if (visible) {
            currentAnimator.addListener(showListener);
        } else {
            currentAnimator.addListener(hideListener);
        }

        currentAnimator.start();
    }
}
