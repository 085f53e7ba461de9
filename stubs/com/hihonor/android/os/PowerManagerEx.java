// Stands in for the device framework's PowerManager extension, over the hidden stock calls.
package com.hihonor.android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.os.PowerManager;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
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

    /**
     * The packages holding wake locks, as far as an app can know: stock Android tells an app only of
     * its own locks, so the list holds this app's package while a wake lock its Application keeps is
     * held, and is empty otherwise.
     */
    public static List<String> getWakeLockPackageName() throws RemoteException {
        List<String> holders = new ArrayList<>();
        Application app = ActivityThread.currentApplication();
        if (app != null && holdsWakeLock(app)) {
            holders.add(app.getPackageName());
        }
        return holders;
    }

    private static boolean holdsWakeLock(Application app) {
        for (Class<?> type = app.getClass(); type != Application.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != PowerManager.WakeLock.class) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) field.get(app);
                    if (wakeLock != null && wakeLock.isHeld()) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }
}
