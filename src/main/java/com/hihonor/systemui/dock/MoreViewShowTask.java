/*
 * Runnable that makes the more view's notification dot visible when it runs.
 */
package com.hihonor.systemui.dock;

import android.view.View;

final class MoreViewShowTask implements Runnable {
    final MoreView moreView;

    MoreViewShowTask(MoreView moreView2) {
        this.moreView = moreView2;
    }

    @Override
    public final void run() {
        this.moreView.notificationDot.setVisibility(View.VISIBLE);
    }
}
