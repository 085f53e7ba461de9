// Stands in for the device framework's PowerManager extension, over the hidden stock calls.
package com.hihonor.android.os;

import android.os.PowerManager;
import android.os.RemoteException;

import java.util.List;

public final class PowerManagerEx {
    private PowerManagerEx() {
    }

    public static void userActivity(PowerManager pm, long when, int event, int flags) {
        pm.userActivity(when, event, flags);
    }

    public static int getUserActivityEventOther() {
        return PowerManager.USER_ACTIVITY_EVENT_OTHER;
    }

    /** The packages holding wake locks: stock Android tells no app, so the call fails. */
    public static List<String> getWakeLockPackageName() throws RemoteException {
        throw new RemoteException("wake lock holders are not available");
    }
}
