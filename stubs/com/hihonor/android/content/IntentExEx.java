// Stands in for the device framework's Intent extension.
package com.hihonor.android.content;

import android.content.Intent;

public final class IntentExEx {
    private IntentExEx() {
    }

    /** The maker's own intent flags have no stock counterpart, so the intent is left as it is. */
    public static void addHwFlags(Intent intent, int flags) {
    }

    public static String getActionUserSwitched() {
        return Intent.ACTION_USER_SWITCHED;
    }
}
