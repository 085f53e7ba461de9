/*
 * Turns local broadcasts that ask to add an app shortcut to the desktop into ShortcutEvents on the
 * EventBus. The constructor builds the filter, and register attaches it to the application's
 * LocalBroadcastManager. onReceive reads the package, class, drop point and user from the intent
 * extras, then posts the event.
 */
package com.hihonor.launcher.receivers;

import hashing.ShortcutEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import eventbus.EventBus;

public class ReceiverAppShortcut extends BroadcastReceiver {
    private static final String TAG = ReceiverAppShortcut.class.toString();
    IntentFilter filter;

    public ReceiverAppShortcut(Context context) {
        filter = new IntentFilter();
        filter.addAction("Laucher.broadcast.action.ADDAPPSHORTCUT");

    }

    public final void register() {
        LocalBroadcastManager.getInstance(
            SystemUIApplication.getAppContext()).registerReceiver(this,filter);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogUtils.logInfo(TAG, "onReceive: intent == null");
            return;
        }
        LogUtils.logDebug(TAG, intent.toString());

        String action = intent.getAction();
        // The action literal must match the sender's string character for character, or the
        // broadcast is ignored.
        if(action != null && action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")){
            String pkgName = SystemUiHelper.getStringExtra(intent, "pkgName");
            // Missing coordinates default to -1 and a missing user id to 0, so the event is still
            // posted when those extras are absent.
            int pointX = SystemUiHelper.getIntExtra(intent, "point_x", -1);
            int pointY = SystemUiHelper.getIntExtra(intent, "point_y", -1);
            int userId = SystemUiHelper.getIntExtra(intent, "user_id", 0);
            String className  = SystemUiHelper.getStringExtra(intent, "className");
            EventBus.getInstance().post(new ShortcutEvent(pkgName, className, pointX, pointY, userId));
            LogUtils.logInfo(TAG, "Add shourCut to Desktop,receive broadcast"
                + pkgName + " : "+ className +" : " + userId);
        }
    }

}
