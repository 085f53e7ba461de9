/*
 * Makes the notification view visible when its animation starts, so the view is on screen while
 * the show animation plays.
 */
package com.hihonor.systemui.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowAnimatorListener extends AnimatorListenerAdapter {

    final DockNotificationView view;

    ShowAnimatorListener(final DockNotificationView v) {
        this.view = v;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
