/*
 * A posted task that smooth-scrolls the owning controller's scroll view to the given icon's left
 * coordinate, with no vertical offset.
 */
package com.hihonor.systemui.dock;

import android.view.View;

/**
 * smooth-scrolls the dock to the given icon
 */
final class IconScrollRunnable implements Runnable {

    final View icon;

    IconScrollRunnable(DockArrowController dockArrowController, AppIcon view) {
        this.owner = dockArrowController;
        icon = view;
    }

    @Override
    public final void run() {
        owner.scrollView.smoothScrollTo(icon.getLeft(), 0);
    }

    final DockArrowController owner;
}
