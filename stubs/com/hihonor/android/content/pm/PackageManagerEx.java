// Stands in for the device framework's PackageManager extension, forwarding to the hidden stock calls.
package com.hihonor.android.content.pm;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class PackageManagerEx {
    private PackageManagerEx() {
    }

    /** Whether the package is installed (and enabled) for the current user. */
    public static boolean isPackageAvailable(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static PackageInfo getPackageInfoAsUser(PackageManager pm, String packageName, int flags, int userId)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfoAsUser(packageName, flags, userId);
    }

    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager pm, Intent intent, int flags,
            int userId) {
        return pm.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    public static ResolveInfo resolveActivityAsUser(PackageManager pm, Intent intent, int flags, int userId) {
        return pm.resolveActivityAsUser(intent, flags, userId);
    }
}
