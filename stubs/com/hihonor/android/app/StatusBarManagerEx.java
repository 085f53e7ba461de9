// Stands in for the device framework's status bar extension, done over the stock StatusBarManager
// and the hidden status bar service.
package com.hihonor.android.app;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.service.notification.NotificationStats;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.statusbar.NotificationVisibility;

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
        service().onNotificationClick(key, NotificationVisibility.obtain(key, rank, count, true));
    }

    public static void onClearAllNotifications(int userId) throws RemoteException {
        service().onClearAllNotifications(userId);
    }

    public static void onNotificationClear(String pkg, String tag, int id, int userId, String key,
            int dismissalSurface, int rank, int count) throws RemoteException {
        service().onNotificationClear(pkg, userId, key, dismissalSurface,
                NotificationStats.DISMISS_SENTIMENT_NEUTRAL, NotificationVisibility.obtain(key, rank, count, true));
    }
}
