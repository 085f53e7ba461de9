// Stands in for the device framework's registration of a notification listener inside a system
// app, over the hidden stock NotificationListenerService calls. It also plays the device's
// notification service: it keeps the registered listeners and the notifications posted to them, so
// that a run or a test posts and cancels notifications, and the status bar's clear calls
// (StatusBarManagerEx) cancel them.
package com.hihonor.android.systemmanager.notificationmanager;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HwNotificationListenerEx {
    private static final Map<NotificationListenerService, Handler> LISTENERS = new ConcurrentHashMap<>();
    private static final Map<String, StatusBarNotification> ACTIVE = new LinkedHashMap<>();
    private static NotificationListenerService.RankingMap ranking =
            new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]);

    public void registerAsSystemService(NotificationListenerService listener, Context context,
            ComponentName component, int userId) throws RemoteException {
        listener.registerAsSystemService(context, component, userId);
        // As on the device, the listener hears of everything on its main thread, first that it is
        // connected.
        Handler handler = new Handler(context.getMainLooper());
        LISTENERS.put(listener, handler);
        handler.post(listener::onListenerConnected);
    }

    public void unregisterAsSystemService(NotificationListenerService listener) throws RemoteException {
        LISTENERS.remove(listener);
        listener.unregisterAsSystemService();
    }

    /**
     * Posts a new or changed notification with the ranking of all active ones to every listener.
     */
    public static void postNotification(StatusBarNotification sbn,
            NotificationListenerService.RankingMap rankingMap) {
        synchronized (ACTIVE) {
            ACTIVE.put(sbn.getKey(), sbn);
            ranking = rankingMap;
        }
        LISTENERS.forEach((listener, handler) ->
                handler.post(() -> listener.onNotificationPosted(sbn, rankingMap)));
    }

    /**
     * Cancels an active notification: every listener hears of its removal.
     */
    public static void cancelNotification(String key) {
        StatusBarNotification sbn;
        NotificationListenerService.RankingMap rankingMap;
        synchronized (ACTIVE) {
            sbn = ACTIVE.remove(key);
            rankingMap = ranking;
        }
        if (sbn != null) {
            LISTENERS.forEach((listener, handler) ->
                    handler.post(() -> listener.onNotificationRemoved(sbn, rankingMap)));
        }
    }

    /**
     * Cancels the clearable notifications of the user (-1: of all users).
     */
    public static void cancelAllNotifications(int userId) {
        List<String> keys = new ArrayList<>();
        synchronized (ACTIVE) {
            for (StatusBarNotification sbn : ACTIVE.values()) {
                if (sbn.isClearable() && (userId == -1 || sbn.getUserId() == -1 || sbn.getUserId() == userId)) {
                    keys.add(sbn.getKey());
                }
            }
        }
        for (String key : keys) {
            cancelNotification(key);
        }
    }

    /**
     * A click on a notification cancels it when it is auto-cancel and no foreground service's.
     */
    public static void onNotificationClick(String key) {
        StatusBarNotification sbn;
        synchronized (ACTIVE) {
            sbn = ACTIVE.get(key);
        }
        if (sbn != null && (sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0
                && (sbn.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) == 0) {
            cancelNotification(key);
        }
    }
}
