/*
 * Listens for package removals in the user given by DeviceUtils.getAfwUserId and posts a new
 * RefreshTask on the EventBus for each one. register and unregister must be paired, and both go
 * through the context passed to the constructor.
 */
package com.hihonor.filemanager.receivers;

import hashing.RefreshTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.filemanager.helpers.DeviceUtils;

import eventbus.EventBus;

/**
 * Monitor packages change.
 */
public class ReceiverAfwPackageChange extends BroadcastReceiver {
    Context context;
    IntentFilter filter = new IntentFilter();

    /**
     * ReceiverAfwPackageChange Entry of this file
     *
     * @param context Context used to register the receiver
     */
    public ReceiverAfwPackageChange(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
    }

    /**
     * register
     */
    public void register() {
        // The user handle for registration is derived from DeviceUtils.getAfwUserId().
        int user = DeviceUtils.getAfwUserId();
        UserHandle userHandle = UserHandleEx.getUserHandle(user);
        // Registered for that user with no permission and no handler, so onReceive runs on the
        // main thread.
        ContextEx.registerReceiverAsUser(context, this, userHandle,
                filter, null, null, Context.RECEIVER_EXPORTED);
    }

    /**
     * unregister
     */
    public void unregister() {
        // Throws if this receiver isn't currently registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (null == action) {
            return;
        }
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            EventBus.getInstance().post(new RefreshTask());
        }

    }
}
