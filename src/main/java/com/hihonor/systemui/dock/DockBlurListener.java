/*
 * Receives a newly blurred wallpaper bitmap from BlurWallpaperManager and hands that same bitmap
 * to several consumers. These are the dock background, the startup controller, the notification
 * entry and the shared TaskViewManager thumbnail. The dock's arrows are re-evaluated right after
 * the background is updated.
 */
package com.hihonor.systemui.dock;

import android.graphics.Bitmap;

import com.hihonor.systemui.base.BlurWallpaperManager;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.taskview.TaskViewManager;

/**
 * blur wallpaper callback instance
 *
 */
final class DockBlurListener implements BlurWallpaperManager.OnBlurReadyListener {
    final Dock dock;

    DockBlurListener(Dock dock) {
        this.dock = dock;
    }

    @Override
    public final void onBlurReady(Bitmap bitmap) {
        SystemUiHelper.logDebug("Dock", "onBlurWallpaperCallback");
        Dock.updateBlurBackground(dock, bitmap);
        dock.scroller.updateArrows();

        dock.startupController.setWindowBitmap(bitmap);
        dock.notifyEntry.setScreenshot(bitmap);
        TaskViewManager.getInstance().setThumbnail(bitmap);
    }
}
