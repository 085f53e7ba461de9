package com.hihonor.systemui.dock.startup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Cross-fades one view in and another view out, optionally removing the hidden view
 * from its parent when the animation ends.
 */
public final class CrossFadeListener implements Animator.AnimatorListener {

    /**
     * Null until start() runs, so cancel() must only be called after start().
     */
    private AnimatorSet animatorSet;

    private View fromView;

    private View toView;

    private boolean removeToView;

    private ViewGroup parentView;

    private AnimationCallback callback;

    /**
     * This constructor is used to receive the item animation from one item to another item.
     *
     * @param fromView     the view will play animation to show
     * @param toView       the view will play animation to hide
     * @param removeToView whether remove the view from parent
     * @param parentView   the parent view
     * @param callback     the callback when animation start and end
     */
    CrossFadeListener(View fromView, View toView,
                      boolean removeToView, FrameLayout parentView,
                      AnimationCallback callback) {
        this.fromView = fromView;
        this.toView = toView;
        this.removeToView = removeToView;
        this.parentView = parentView;
        this.callback = callback;
    }

    /**
     * cancel animation.
     */
    public final void cancel() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * start animation.
     */
    public final void start() {
        // Set to alpha 0 before it becomes visible, so the fading-in view never shows at full
        // opacity first.
        fromView.setAlpha(0f);
        fromView.setVisibility(View.VISIBLE);
        ObjectAnimator startCrossFadeAnimator = ObjectAnimator.ofFloat(fromView, "alpha", 0f, 1f);
        startCrossFadeAnimator.setDuration(500);
        ObjectAnimator endCrossFadeAnimator = ObjectAnimator.ofFloat(toView, "alpha", 1f, 0f);
        endCrossFadeAnimator.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        // Both fades run together for 500 ms.
        animatorSet.play(startCrossFadeAnimator)
                .with(endCrossFadeAnimator);
        animatorSet.addListener(this);
        animatorSet.start();
        // Only the latest set is kept, so cancel() reaches only the most recent start().
        this.animatorSet = animatorSet;
    }

    /**
     * The method of AnimatorListener.
     *
     * @param animation the animation.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs after cancel(), since a cancelled animator still reports its end, so a cancel
        // jumps to the final state. Alphas are reset to 1 and the hidden view is left invisible
        // rather than transparent.
        fromView.setAlpha(1f);
        toView.setAlpha(1f);
        toView.setVisibility(View.INVISIBLE);
        // parentView must be non-null whenever removeToView is true.
        if (removeToView) {
            parentView.removeView(toView);
        }
        if (callback != null) {
            callback.onAnimatorEnd(this);
        }
    }

    /**
     * The method of AnimatorListener.
     *
     * @param animation the animation.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (callback != null) {
            callback.onAnimatorStart(this);
        }

    }

    /**
     * The method of AnimatorListener.
     *
     * @param animation the animation.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * The method of AnimatorListener.
     *
     * @param animation the animation.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * This Interface is used to listener animator status.
     */
    public interface AnimationCallback {
        /**
         * when animator start
         *
         * @param animator the animator with this callback
         */
        void onAnimatorStart(CrossFadeListener animator);

        /**
         * when animator stop
         *
         * @param animator the animator with this callback
         */
        void onAnimatorEnd(CrossFadeListener animator);
    }
}
