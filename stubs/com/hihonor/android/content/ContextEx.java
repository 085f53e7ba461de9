// Stands in for the device framework's Context extension, forwarding to the hidden stock calls.
package com.hihonor.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

public final class ContextEx {
    private ContextEx() {
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }

    /**
     * The callers listen for the system's protected broadcasts (package and user changes), which need
     * no export flag, so the stock call without flags does it (the one every host serves).
     */
    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String permission, Handler scheduler, int flags) {
        return context.registerReceiverAsUser(receiver, user, filter, permission, scheduler);
    }

    public static Context createPackageContextAsUser(Context context, String packageName, int flags,
            UserHandle user) throws PackageManager.NameNotFoundException {
        return context.createPackageContextAsUser(packageName, flags, user);
    }
}
