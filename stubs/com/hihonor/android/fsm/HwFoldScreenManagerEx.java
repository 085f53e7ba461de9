// Stands in for the device framework's fold screen manager, over the stock device state manager.
package com.hihonor.android.fsm;

import android.app.ActivityThread;
import android.content.res.Resources;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;

public final class HwFoldScreenManagerEx {
    private static volatile DeviceState currentState;
    private static boolean listening;

    private HwFoldScreenManagerEx() {
    }

    private static DeviceStateManager manager() {
        return ActivityThread.currentApplication().getSystemService(DeviceStateManager.class);
    }

    /** True when the device declares folded device states (the stock framework configuration). */
    public static boolean isFoldable() {
        return Resources.getSystem().getIntArray(com.android.internal.R.array.config_foldedDeviceStates).length > 0;
    }

    /** 1 when unfolded (the inner display in use), 2 when folded, 0 while the state is not known. */
    public static int getDisplayMode() {
        synchronized (HwFoldScreenManagerEx.class) {
            DeviceStateManager manager = manager();
            if (!listening && manager != null && isFoldable()) {
                listening = true;
                manager.registerCallback(Runnable::run, state -> currentState = state);
            }
        }
        DeviceState state = currentState;
        if (state == null) {
            return 0;
        }
        if (state.hasProperty(DeviceState.PROPERTY_FOLDABLE_DISPLAY_CONFIGURATION_INNER_PRIMARY)) {
            return 1;
        }
        return state.hasProperty(DeviceState.PROPERTY_FOLDABLE_DISPLAY_CONFIGURATION_OUTER_PRIMARY) ? 2 : 0;
    }
}
