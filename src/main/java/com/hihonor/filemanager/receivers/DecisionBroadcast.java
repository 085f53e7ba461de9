/*
 * On the start-search action, launches a fixed activity component in another package as a new
 * task, then collapses the status bar panels.
 */
package com.hihonor.filemanager.receivers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.filemanager.helpers.LogUtils;

/**
 * Opens the search activity when a start-search broadcast arrives.
 */
public class DecisionBroadcast extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.logVerbose("DecisionBroadcast", "onReceive action = " + action);
        // Other actions are ignored, and so is a null context.
        if (context != null && "com.hihonor.filemanager.action.START_SEARCH".equals(action)) {
            try {
                Intent newIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName componentName =
                        new ComponentName("com.hihonor.desktop.explorer",
                                "com.hihonor.filemanager.desktopinstruction.EasyProjection");
                // The new-task flag is needed to start an activity from a receiver's non-Activity
                // context.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setComponent(componentName);
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException | SecurityException ignored) {
                LogUtils.logError("DecisionBroadcast", "ActivityNotFoundException.");
            }
            StatusBarManagerEx.collapsePanels(context);
        }
    }
}
