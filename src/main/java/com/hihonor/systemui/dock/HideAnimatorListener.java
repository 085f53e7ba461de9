package com.hihonor.systemui.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Removes the panel only after the animation ends so the hide animation plays fully.
 */
final class HideAnimatorListener extends AnimatorListenerAdapter {

    final DockNotificationView view;

    HideAnimatorListener(final DockNotificationView v) {
        this.view = v;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE keeps the layout space until the panel leaves the window.
        view.setVisibility(View.INVISIBLE);
        DockNotificationView.removeFromWindow(view);
    }
}
