/*
 * Handles user add, start, stop and removal broadcasts for the user whose id equals
 * Utils.getPcWindowMode(). It first calls updateWorkProfileState for every broadcast. It then
 * refreshes installed apps on an add, reloads Afw app icons on a start or stop, and on a removal
 * removes Afw apps and resets the PC window mode to 0.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

final class UserChangeReceiver extends BroadcastReceiver {
    final StartUpDataManager manager;

    UserChangeReceiver(StartUpDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            SystemUiHelper.logWarn("StartUpDataManager", "mUserChangeReceiver received a null intent");
            return;
        }

        String action = intent.getAction();
        SystemUiHelper.logDebug("StartUpDataManager",
                "onReceive: " + action + ", StartUpDataManager = " + this);

        // A missing user handle extra yields 0, which is then compared against the PC window mode
        // like any other id.
        int userId = SystemUiHelper.getIntExtra(intent, "android.intent.extra.user_handle", 0);
        manager.updateWorkProfileState();

        if ("android.intent.action.USER_ADDED".equals(action)) {
            // The refresh for a newly added user runs one second later on a Handler bound to the
            // thread running onReceive. The user id is compared at that time, not when the
            // broadcast arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (Utils.getPcWindowMode() == userId) {
                        StartUpDataManager.refreshInstalledAppsForUser(manager, userId);
                    }
                }
            }, 1000);
        } else if ("android.intent.action.USER_STOPPED".equals(action)) {
            if (Utils.getPcWindowMode() == userId) {
                StartUpDataManager.reloadAfwAppIcons(manager);
            }
        } else if ("android.intent.action.USER_STARTED".equals(action)) {
            if (Utils.getPcWindowMode() == userId) {
                StartUpDataManager.reloadAfwAppIcons(manager);
            }
        } else if ("android.intent.action.USER_REMOVED".equals(action)) {
            if (Utils.getPcWindowMode() == userId) {
                StartUpDataManager.removeAfwApps(manager);
                Utils.setPcWindowMode(0);
            }
        } else {
            SystemUiHelper.logWarn("StartUpDataManager", "Action is : " + action);
        }
    }
}
