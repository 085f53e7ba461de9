/*
 * Deferred callback posted to LauncherView's handler: action 0 sends the tips broadcast, and any
 * other value runs the first-run check.
 */
package com.hihonor.launcher.views;

public final class LauncherDelayedTask implements Runnable {
    public final int action;
    public final LauncherView owner;

    public LauncherDelayedTask(LauncherView launcherView, int i) {
        this.action = i;
        this.owner = launcherView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                LauncherView.showTips(this.owner);
                return;
            default:
                LauncherView.checkFirstRun(this.owner);
                return;
        }
    }
}
