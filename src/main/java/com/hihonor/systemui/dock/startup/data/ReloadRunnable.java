/*
 * Rebuilds the manager's display list and notifies the StartUpView listener, doing nothing while
 * the app cache is marked invalid or no listener is attached.
 */
package com.hihonor.systemui.dock.startup.data;

import com.hihonor.systemui.dock.startup.StartUpView;

final class ReloadRunnable implements Runnable {
    final StartUpDataManager manager;

    ReloadRunnable(StartUpDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.allAppsInvalid || manager.displayListener == null) {
            return;
        }
        manager.displayItems = manager.loadDisplayItemList();
        ((StartUpView) manager.displayListener).onDisplayModeChanged(4);
    }
}
