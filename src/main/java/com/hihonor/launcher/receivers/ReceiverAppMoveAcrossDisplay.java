/*
 * Listens on the in-app local broadcast bus for the cross-display task-move action and republishes
 * it on the EventBus as an AppMoveEvent. The event carries the intent and its pkg_name extra. The
 * filter is built in the constructor, and nothing arrives until register is called.
 */
package com.hihonor.launcher.receivers;

import hashing.AppMoveEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import eventbus.EventBus;

public class ReceiverAppMoveAcrossDisplay extends BroadcastReceiver {
    private static final String TAG = ReceiverAppMoveAcrossDisplay.class.toString();

    IntentFilter filter;

    public ReceiverAppMoveAcrossDisplay(Context context) {
        filter = new IntentFilter();
        filter.addAction("com.hihonor.android.pc.move_any_task_across_display");
    }

    /**
     * Registers through LocalBroadcastManager with the application context.
     */
    public final void register() {
        LogUtils.logVerbose(TAG, "registerReceiver");
        LocalBroadcastManager.getInstance(
            SystemUIApplication.getAppContext()).registerReceiver(this,filter );
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent is logged and dropped.
        if (intent == null) {
            LogUtils.logVerbose(TAG, "AppMoveAcrossDisplayReceiver received a null intent");
            return;
        }

        String action = intent.getAction();
        // The action is checked again here, so any other action delivered to this receiver is
        // ignored.
        if ("com.hihonor.android.pc.move_any_task_across_display".equals(action)) {
            String mAppPkgName =  SystemUiHelper.getStringExtra(intent, "pkg_name");
            EventBus.getInstance().post(new AppMoveEvent(intent, mAppPkgName));
        }
    }
}
