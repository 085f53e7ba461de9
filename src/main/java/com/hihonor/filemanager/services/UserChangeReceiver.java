/*
 * Listens for user broadcasts on behalf of an ExplorerService and keeps its afw user state in
 * step. Each broadcast first has the service call updateAfwUserId, then acts only when the
 * broadcast's user handle equals DeviceUtils.getAfwUserId(). A removal unregisters the service's
 * afwPackageChangeReceiver, resets the id to 0 and schedules a delayed RefreshTaskRunnable, while
 * an addition registers that receiver again.
 */
package com.hihonor.filemanager.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.base.SystemUiHelper;

final class UserChangeReceiver extends BroadcastReceiver {
    UserChangeReceiver(ExplorerService service) {
        super();
        this.explorerService = service;
    }

    final ExplorerService explorerService;
    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            LogUtils.logInfo("ExplorerService", "UserChangeReceiver: intent == null.");
            return;
        }
    
        String action = intent.getAction();
        // A missing user_handle extra reads as 0, so such a broadcast matches only when the stored
        // afw id is also 0.
        int userHandle = SystemUiHelper.getIntExtra(intent, "android.intent.extra.user_handle", 0);
        this.explorerService.updateAfwUserId();
        // Only a broadcast whose user matches DeviceUtils.getAfwUserId() changes anything
        // further. Any other user returns here.
        if(DeviceUtils.getAfwUserId() == userHandle) {
            if("android.intent.action.USER_REMOVED".equals(action)) {
                this.explorerService.afwPackageChangeReceiver.unregister();
                DeviceUtils.setAfwUserId(0);
                // new Handler() binds to the looper of the thread running onReceive; the
                // RefreshTask is posted 2000 ms later, after the id has already been reset to 0.
                new Handler().postDelayed(new RefreshTaskRunnable(), 2000);
                return;
            }

            if("android.intent.action.USER_ADDED".equals(action)) {
                this.explorerService.afwPackageChangeReceiver.register();
                return;
            }

            LogUtils.logWarn("ExplorerService", "useless branch");
            return;
        }
    
        return;
    }
}
