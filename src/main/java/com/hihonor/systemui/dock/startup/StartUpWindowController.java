/*
 * Owns one StartUpDialog and forwards show, dismiss, pause and background updates to it. The
 * constructor creates the dialog with the callback, the touch listener and the blurred wallpaper,
 * records the default display's orientation, and registers one receiver for package and
 * configuration broadcasts. That receiver replaces the dialog with an identically wired one when
 * packages change while it is hidden, or when a configuration change keeps the same orientation.
 * unregister removes the receiver for both filters.
 */
package com.hihonor.systemui.dock.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.view.Display;

import com.hihonor.systemui.base.BlurWallpaperManager;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.IndexListener;

/**
 * StartUpWindowController to manage startup dialog.
 *
 */
public final class StartUpWindowController {
    /**
     * display context(0) is used to check device orientation for show startup window.
     */
    private Context displayContext;

    private Context context;

    private StartUpDialog dialog;

    private IndexListener touchListener;

    private int orientation;

    private StartupCallback windowListener;

    private BlurWallpaperManager wallpaperSource;

    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logWarn("StartUpWindow", "mConfigChangeReceiver received a null intent");
                return;
            }
            // needRecreate starts true, and each branch clears it in the cases where the current
            // dialog is kept.
            boolean needRecreate = true;
            boolean isConfigChanged =  TextUtils.equals(intent.getAction(), Intent.ACTION_CONFIGURATION_CHANGED);
            if (isConfigChanged) {
                // Without a display context the orientation cannot be compared, so one is created
                // and the dialog is still rebuilt.
                if (displayContext == null) {
                    Display display = getDefaultDisplay(StartUpWindowController.this);
                    if (display != null) {
                        displayContext = StartUpWindowController.this.context.createDisplayContext(display);
                    }
                } else {
                    Configuration config = displayContext.getResources().getConfiguration();
                    int newOrientation = config.orientation;
                    SystemUiHelper.logVerbose("StartUpWindow", "get ACTION_CONFIGURATION_CHANGED the " + "newOrientation is : "
                            + newOrientation + ", mOrientation = " + orientation);
                    // A rotation is only recorded; the dialog is rebuilt when the configuration
                    // changes without a rotation, for example after a locale or font change, even
                    // if it is showing.
                    if (newOrientation != orientation) {
                        orientation = newOrientation;
                        needRecreate = false;
                    }
                }
            } else {
                // Package events rebuild only a dialog that is not showing, so a visible panel is
                // never replaced by them.
                if (dialog == null || dialog.isShowing()) {
                    needRecreate = false;
                }
            }
            if (dialog != null && needRecreate) {
                // The old dialog's views are destroyed first, and the new dialog repeats the
                // constructor's wiring so the callback, touch listener and wallpaper carry over.
                dialog.dismissWindow(true);
                dialog = new StartUpDialog(StartUpWindowController.this.context);
                dialog.registerWindowListener(windowListener);
                dialog.setStartupTouchListener(touchListener);
                if (wallpaperSource != null) {
                    dialog.setWallpaper(wallpaperSource.getBlurredBitmap());
                }
            }
        }
    };

    StartUpWindowController(Context context, BlurWallpaperManager wallpaperManager,
                            StartupCallback callback, IndexListener touchListener) {
        this.context = context;
        this.touchListener = touchListener;
        windowListener = callback;
        wallpaperSource = wallpaperManager;
        dialog = new StartUpDialog(this.context);
        dialog.registerWindowListener(windowListener);
        dialog.setStartupTouchListener(this.touchListener);
        if (wallpaperManager != null) {
            dialog.setWallpaper(wallpaperManager.getBlurredBitmap());
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = null;
        // Display id 0 is Display.DEFAULT_DISPLAY.
        final int defaultDisplay = 0;
        if (displayManager != null) {
            display = displayManager.getDisplay(defaultDisplay);
        }
        if (display != null) {
            displayContext = this.context.createDisplayContext(display);
            if (displayContext != null) {
                // Baseline that the receiver compares against; it stays 0 when no display or
                // display context is available.
                orientation = displayContext.getResources().getConfiguration().orientation;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: data URIs, so this filter needs the scheme to match
        // them.
        filter.addDataScheme("package");
        context.registerReceiver(configReceiver, filter, Context.RECEIVER_EXPORTED);
        IntentFilter filterConfig = new IntentFilter();
        filterConfig.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Configuration changes need a separate filter, because a filter with a data scheme
        // rejects intents that carry no data.
        context.registerReceiver(configReceiver, filterConfig, Context.RECEIVER_EXPORTED);
    }

    /**
     * Returns null when the DisplayManager service is unavailable.
     */
    static Display getDefaultDisplay(StartUpWindowController receiver) {
        final int defaultDisplay = 0;
        DisplayManager dm = receiver.context.getSystemService(DisplayManager.class);
        if (dm != null) {
            return dm.getDisplay(defaultDisplay);
        }
        return null;
    }

    final void pause() {
        if (dialog != null) {
            dialog.pauseView();
        }
    }

    /**
     * A plain dismissal keeps the views so the dialog can be shown again without reinflating.
     */
    final void dismiss() {
        if (dialog != null) {
            dialog.dismissWindow(false);
        }
    }

    /**
     * startup dialog is Showing
     *
     * @return dialog Is Showing or not
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }


    /**
     * The current views are always destroyed first, so every show inflates fresh views and runs
     * setupViews again once they attach.
     */
    final void show() {
        if (dialog != null) {
            dialog.dismissWindow(true);
            dialog.showWindow();
        }
    }

    /**
     * Removes the receiver for both filters at once; calling it a second time throws
     * IllegalArgumentException.
     */
    final void unregister() {
        context.unregisterReceiver(configReceiver);
    }

    /**
     * Forwards to captureBackground, which ignores a null or recycled bitmap.
     */
    final void updateBackground(Bitmap bitmap) {
        if (dialog != null) {
            dialog.captureBackground(bitmap);
        }
    }

}
