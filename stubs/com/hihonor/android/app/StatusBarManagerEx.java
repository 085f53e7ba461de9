// Stands in for the device framework's status bar extension, done over the stock StatusBarManager
// and the hidden status bar service; a click or clear of a notification reaches the device's
// notification service (HwNotificationListenerEx), which cancels it.
package com.hihonor.android.app;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.statusbar.IStatusBarService;
import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;

/**
 * Collapse and disable use the stock StatusBarManager, and errors go to the hidden status bar
 * service; click and clear pass only the key, and clear-all only the user id, to
 * HwNotificationListenerEx.
 */
public final class StatusBarManagerEx {
    public static void collapsePanels(Context context) {
        context.getSystemService(StatusBarManager.class).collapsePanels();
    }

    public static int getDisableNoneFlag() {
        return StatusBarManager.DISABLE_NONE;
    }

    public void disable(Context context, int what) {
        context.getSystemService(StatusBarManager.class).disable(what);
    }

    private static IStatusBarService service() throws RemoteException {
        IStatusBarService service = IStatusBarService.Stub.asInterface(
                ServiceManager.getService(Context.STATUS_BAR_SERVICE));
        if (service == null) {
            throw new RemoteException("no status bar service");
        }
        return service;
    }

    public static void onNotificationError(String pkg, String tag, int id, int uid, int initialPid,
            String message, int userId) throws RemoteException {
        service().onNotificationError(pkg, tag, id, uid, initialPid, message, userId);
    }

    public static void onNotificationClick(String key, int rank, int count) throws RemoteException {
        HwNotificationListenerEx.onNotificationClick(key);
    }

    public static void onClearAllNotifications(int userId) throws RemoteException {
        HwNotificationListenerEx.cancelAllNotifications(userId);
    }

    public static void onNotificationClear(String pkg, String tag, int id, int userId, String key,
            int dismissalSurface, int rank, int count) throws RemoteException {
        HwNotificationListenerEx.cancelNotification(key);
    }
}
