package com.hihonor.systemui.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides only after the animation ends so the hide animation plays fully.
 */
final class HideAnimatorListener extends AnimatorListenerAdapter {

    final DockNotificationView view;

    HideAnimatorListener(final DockNotificationView v) {
        this.view = v;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE keeps the layout space before hide() runs.
        view.setVisibility(View.INVISIBLE);
        view.hide();
    }
}
