/*
 * Chooses and remembers the startup window layout spec. The mode is persisted under
 * "start_up_window_mode": a stored 1 selects LargeStartUpItemSpec, and any other value selects
 * StartUpItemSpec. getOrCreateWindow builds the spec from the stored mode on its first call and
 * reuses it afterwards. switchWindowMode flips the stored mode and replaces the cached spec.
 * getCurrentWindow returns null until one of them has run.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.view.WindowManager;

import com.hihonor.systemui.base.SharedPrefsHelper;

public final class StartupWindowManager {
    private static StartUpItemSpec windowMode;

    static WindowConfig getOrCreateWindow(Context context) {
        StartUpItemSpec windowSpec = windowMode;
        if (windowSpec == null) {
            int modeValue =
                    SharedPrefsHelper.getInstance(context).getInt(2,
                            "start_up_window_mode");
            if (modeValue == 1) {
                StartUpItemSpec windowSpec2 = new LargeStartUpItemSpec(context);
                windowMode = windowSpec2;
            } else {
                StartUpItemSpec windowSpec3 = new StartUpItemSpec(context);
                windowMode = windowSpec3;
            }
        }
        return windowMode;
    }

    static StartUpItemSpec switchWindowMode(Context context) {
        StartUpItemSpec windowSpec;
        int modeValue = SharedPrefsHelper.getInstance(context).getInt(2,
                "start_up_window_mode");
        int anotherModeValue;
        // Flip example: a stored 1 becomes 2 with a StartUpItemSpec; a stored 2, or any value
        // other than 1, becomes 1 with a LargeStartUpItemSpec.
        if (modeValue == 1) {
            anotherModeValue = 2;
            windowSpec = new StartUpItemSpec(context);
        } else {
            anotherModeValue = 1;
            windowSpec = new LargeStartUpItemSpec(context);
        }
        windowMode = windowSpec;
        SharedPrefsHelper.getInstance(context).putInt(anotherModeValue,
                "start_up_window_mode");
        return windowSpec;
    }

    public static WindowConfig getCurrentWindow() {
        return windowMode;
    }

    public interface WindowConfig {
        int getWidth();

        int getMaxWidth();

        int getHeight();

        int getMaxHeight();

        int getSpacing();

        WindowManager.LayoutParams getLayoutParams();
    }
}
