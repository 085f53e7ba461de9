// Stands in for the device framework's notification helpers, done over the stock (also hidden)
// StatusBarNotification, Notification and NotificationMessagingUtil calls.
package com.hihonor.android.app;

import android.app.Notification;
import android.content.Context;
import android.os.UserHandle;
import android.service.notification.NotificationStats;
import android.service.notification.StatusBarNotification;

import com.android.internal.util.NotificationMessagingUtil;

/**
 * Passes each call straight to a stock StatusBarNotification, Notification or NotificationStats
 * member or constructor; isImportantMessaging alone keeps one NotificationMessagingUtil, built
 * from the first caller's application context and reused afterwards.
 */
public final class NotificationEx {
    private static NotificationMessagingUtil messagingUtil;

    private NotificationEx() {
    }

    public static int getUid(StatusBarNotification sbn) {
        return sbn.getUid();
    }

    public static int getInitialPid(StatusBarNotification sbn) {
        return sbn.getInitialPid();
    }

    public static String getOpPkg(StatusBarNotification sbn) {
        return sbn.getOpPkg();
    }

    public static synchronized boolean isImportantMessaging(Context context, StatusBarNotification sbn,
            int importance) {
        if (messagingUtil == null) {
            messagingUtil = new NotificationMessagingUtil(context.getApplicationContext(), new Object());
        }
        return messagingUtil.isImportantMessaging(sbn, importance);
    }

    public static int getDismissalShade() {
        return NotificationStats.DISMISSAL_SHADE;
    }

    public static boolean isGroupSummary(Notification notification) {
        return notification.isGroupSummary();
    }

    public static StatusBarNotification getStatusBarNotification(String pkg, String opPkg, int id, String tag,
            int uid, int initialPid, Notification notification, UserHandle user, String overrideGroupKey,
            long postTime) {
        return new StatusBarNotification(pkg, opPkg, id, tag, uid, initialPid, notification, user,
                overrideGroupKey, postTime);
    }
}
