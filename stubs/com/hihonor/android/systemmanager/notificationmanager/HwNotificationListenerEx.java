// Stands in for the device framework's registration of a notification listener inside a system
// app, over the hidden stock NotificationListenerService calls.
package com.hihonor.android.systemmanager.notificationmanager;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;

public class HwNotificationListenerEx {
    public void registerAsSystemService(NotificationListenerService listener, Context context,
            ComponentName component, int userId) throws RemoteException {
        listener.registerAsSystemService(context, component, userId);
    }

    public void unregisterAsSystemService(NotificationListenerService listener) throws RemoteException {
        listener.unregisterAsSystemService();
    }
}
