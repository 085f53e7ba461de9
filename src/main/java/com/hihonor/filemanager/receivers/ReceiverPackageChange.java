/*
 * Listens for package removals in the context's own user and posts a new RefreshTask on the
 * EventBus for each one; intents without an action are ignored.
 */
package com.hihonor.filemanager.receivers;

import hashing.RefreshTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.filemanager.helpers.LogUtils;

import eventbus.EventBus;

/**
 * Monitor packages change.
 */
public class ReceiverPackageChange extends BroadcastReceiver {
    IntentFilter filter = new IntentFilter();
    Context context;

    public ReceiverPackageChange(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without a scheme the filter would match none
        // of them.
        filter.addDataScheme("package");
    }

    /**
     * Register this receiver.
     */
    public void register() {
        // Exported so that the system's package broadcasts can reach it.
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Unregister this receiver.
     */
    public void unregister() {
        // Throws if this receiver isn't currently registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent == null) {
            LogUtils.logWarn("ReceiverPackageChange", "onReceive intent is null, return.");
            return;
        }

        String action = paramIntent.getAction();
        if (null == action) {
            return;
        }
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            EventBus.getInstance().post(new RefreshTask());
        }

    }
}
