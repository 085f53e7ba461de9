/*
 * One-shot global layout listener: on its first layout pass it unregisters itself and has the host
 * dialog capture its background from the host's wallpaper.
 */
package com.hihonor.systemui.dock.startup;

import android.view.ViewTreeObserver;

final class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    final StartUpDialog host;
    final ViewTreeObserver observer;

    LayoutObserver(StartUpDialog host, ViewTreeObserver observer) {
        this.host = host;
        this.observer = observer;
    }

    @Override
    public final void onGlobalLayout() {
        // A dead observer cannot be unregistered from.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        host.captureBackground(host.wallpaper);
    }
}
