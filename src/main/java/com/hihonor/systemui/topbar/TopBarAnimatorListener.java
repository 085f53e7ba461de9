package com.hihonor.systemui.topbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Schedules the delayed hide of the top bar once its show animation ends.
 */
final class TopBarAnimatorListener extends AnimatorListenerAdapter {

    final TopBarView topBar;

    TopBarAnimatorListener(TopBarView owner) {
        topBar = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clears any pending hide so only one hide is queued. Message 1 fires 3000 ms after the
        // slide-in ends.
        topBar.handler.removeMessages(1);
        topBar.handler.sendEmptyMessageDelayed(1, 3000);
    }
}
