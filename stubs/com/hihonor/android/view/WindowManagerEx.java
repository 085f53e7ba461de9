// Stands in for the device framework's window layout extension. The system window types map to
// the one an app may add on stock Android, so the dock, panels and bars can go on the PC display.
package com.hihonor.android.view;

import android.view.WindowManager;

public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    public static final class LayoutParamsEx {
        /** Wraps the params for the calls below, which change them in place. */
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public static int getNavigationBarType() {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        public static int getTypeNavigationBarPanel() {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        public static int getStatusBarSubPanelType() {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        public static void setDisplayCutoutModeAlways(WindowManager.LayoutParams params) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        /** Curved-edge side regions: stock screens have none, so the params stay as they are. */
        public void setDisplaySideMode(int mode) {
        }
    }
}
