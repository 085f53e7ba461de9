/*
 * Hides the more view's notification dot and records the posted notifications as shown, by copying
 * postedNotifications into a fresh ConcurrentHashMap assigned to shownNotifications.
 */
package com.hihonor.systemui.dock;

import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

final class MoreViewHideTask implements Runnable {
    final MoreView moreView;

    MoreViewHideTask(MoreView moreView2) {
        this.moreView = moreView2;
    }

    @Override
    public final void run() {
        this.moreView.notificationDot.setVisibility(View.INVISIBLE);
        this.moreView.shownNotifications = new ConcurrentHashMap<>(this.moreView.postedNotifications);
    }
}
