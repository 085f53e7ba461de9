/*
 * Task that runs DockNotificationView.adaptNotchView on the view it was built with each time it is
 * run.
 */
package com.hihonor.systemui.dock;

final class NotificationRunnable implements Runnable {

    final DockNotificationView view;

    NotificationRunnable(final DockNotificationView v) {
        this.view = v;
    }

    @Override
    public final void run() {
        DockNotificationView.adaptNotchView(this.view);
    }
}
