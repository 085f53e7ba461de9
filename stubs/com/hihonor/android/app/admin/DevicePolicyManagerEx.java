// Stands in for the device framework's device policy extension, done over the hidden stock call.
package com.hihonor.android.app.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

public final class DevicePolicyManagerEx {
    private DevicePolicyManagerEx() {
    }

    public static int getKeyguardDisabledFeatures(DevicePolicyManager dpm, ComponentName admin, int userId) {
        return dpm.getKeyguardDisabledFeatures(admin, userId);
    }
}
