/*
 * Shows or removes an ongoing notification for running tasks. action_show_notify builds it from
 * the message and optional ticker extras, makes a tap open RunningTasksActivity, and calls
 * startForeground with id 1; action_hide_notify stops the service. A null intent returns 0 at
 * once, and empty or other actions do nothing beyond returning the base onStartCommand result.
 */
package com.hihonor.filemanager.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.activities.RunningTasksActivity;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.base.SystemUiHelper;

public class BackgroundTaskNotificationService extends Service {
    /**
     * Grows by one per shown notification, so successive PendingIntents get distinct request codes
     * instead of sharing one.
     */
    private int notifyRequestCode;

    public BackgroundTaskNotificationService() {
        super();
        this.notifyRequestCode = 0;
    }

    @Override  // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override  // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null) {
            return 0;
        }
    
        String action = intent.getAction();
        if(!TextUtils.isEmpty(((CharSequence)action))) {
            if(action.equals("action_show_notify")) {
                LogUtils.logInfo("BackgroundTaskNotificationService", "onStartCommand, show notify.");
                String message = SystemUiHelper.getStringExtra(intent, "extra_key_notify_msg");
                // The message serves as both the expanded big text and the collapsed content text;
                // a missing message leaves both empty.
                Notification.Builder builder = new Notification.Builder(this, "com.hihonor.systemui_NOTIFICATION_MAIN_CHANNEL_ID").setStyle(new Notification.BigTextStyle().bigText(message)).setContentText(message);
                Intent activityIntent = new Intent(this, RunningTasksActivity.class);
                activityIntent.setFlags(268435456);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, this.notifyRequestCode++, activityIntent, 201326592);
                builder = builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.app_icon);
                String ticker = SystemUiHelper.getStringExtra(intent, "extra_key_notify_ticker");
                // An empty or missing ticker leaves the builder's ticker unset.
                if(!TextUtils.isEmpty(((CharSequence)ticker))) {
                    builder.setTicker(((CharSequence)ticker));
                }
    
                Notification notification = builder.getNotification();
                // Assigning flags replaces any the builder set, so the notification is marked
                // ongoing and cannot be cleared by the user.
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                // Every show reuses id 1, so a later show replaces the earlier notification rather
                // than adding one.
                this.startForeground(1, notification);
            }
            else if(action.equals("action_hide_notify")) {
                LogUtils.logInfo("BackgroundTaskNotificationService", "onStartCommand, stop notify.");
                // Stopping the service also removes the foreground notification it posted.
                this.stopSelf();
            }
        }
    
        return super.onStartCommand(intent, flags, startId);
    }
}
