// Stands in for the device framework's device management restrictions, read from the stock user
// restrictions.
package com.hihonor.android.app.admin;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.os.UserManager;

public class DeviceRestrictionManager {
    /** Whether the user is barred from mobile data settings (the admin argument is unused). */
    public boolean isDataConnectivityDisabled(ComponentName admin) {
        return ActivityThread.currentApplication().getSystemService(UserManager.class)
                .hasUserRestriction(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
    }
}
