package com.hihonor.systemui.base;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Window style for screens with curved sides: the window lays out over the sides and chosen views
 * are kept on the flat part. Each method has a second name that some callers use. On a screen
 * without curved sides the checks are false and nothing changes.
 */
public final class WindowStyleUtil {
    private WindowStyleUtil() {
    }

    public static boolean isStyleEnabled() {
        return Utils.isCurvedScreen();
    }

    public static boolean isImmersiveEnabled() {
        return isStyleEnabled();
    }

    /** Lets the window extend over the curved sides (cutout mode "always"). */
    public static void applyWindowStyle(Window window) {
        if (window == null || !isStyleEnabled()) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        window.setAttributes(params);
    }

    public static void applyStatusBarStyle(Window window) {
        applyWindowStyle(window);
    }

    /** Views need moving only in a full-screen activity on a curved screen. */
    public static boolean isViewAdjustNeeded(Activity activity) {
        return isStyleEnabled() && activity != null && !activity.isInMultiWindowMode();
    }

    public static boolean shouldApplyWindowBounds(Activity activity) {
        return isViewAdjustNeeded(activity);
    }

    /** Pads the view's start and end by the side insets of the window, so its content stays on the flat part. */
    public static void adjustViewForWindow(Window window, Activity activity, View view, WindowManager windowManager) {
        if (view == null || windowManager == null || !isViewAdjustNeeded(activity)) {
            return;
        }
        Insets sides = windowManager.getCurrentWindowMetrics().getWindowInsets()
                .getInsets(WindowInsets.Type.displayCutout());
        view.setPadding(sides.left, view.getPaddingTop(), sides.right, view.getPaddingBottom());
    }

    public static void applyWindowBounds(Window window, Activity activity, View view, WindowManager windowManager) {
        adjustViewForWindow(window, activity, view, windowManager);
    }
}
