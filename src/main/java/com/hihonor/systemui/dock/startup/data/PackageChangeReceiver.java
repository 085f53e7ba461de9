/*
 * Keeps the start-up data in step with package broadcasts. The package name comes from the
 * intent's data URI, and packages in the excluded set are ignored. Additions, removals,
 * replacements and component changes are each passed to the matching StartUpDataManager method.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.systemui.base.SystemUiHelper;

/**
 * Description: 应用包变化的广播接收者
 */
final class PackageChangeReceiver extends BroadcastReceiver {
    final StartUpDataManager manager;

    PackageChangeReceiver(StartUpDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            SystemUiHelper.logWarn("StartUpDataManager", "mPackageChangeReceiver received a null intent");
            return;
        }
        String action = intent.getAction();
        String pkgName = intent.getData().getSchemeSpecificPart();
        // Packages in the manager's excludedPackages set are never added, removed or synced by
        // this receiver.
        if (manager.excludedPackages.contains(pkgName)) {
            SystemUiHelper.logDebug("StartUpDataManager",
                    "initPackageReceiver : com.bankid.bus or chrome don't support PC Mode.");
            return;
        }
        // During an update, Android sends ADDED and REMOVED with EXTRA_REPLACING set alongside
        // REPLACED. Both are skipped, so the update is handled once by syncPackageItems instead of
        // as a remove followed by a re-add.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // 覆盖安装时忽略
            if (SystemUiHelper.getBooleanExtra(intent, Intent.EXTRA_REPLACING)) {
                return;
            }
            manager.addPackageApps(pkgName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // 覆盖安装时忽略
            if (SystemUiHelper.getBooleanExtra(intent, Intent.EXTRA_REPLACING)) {
                return;
            }
            manager.removePackageItems(pkgName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            StartUpDataManager.syncPackageItems(manager, pkgName);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            StartUpDataManager.syncPackageItems(manager, pkgName);
        } else {
            SystemUiHelper.logWarn("StartUpDataManager", "action is : " + action);
        }
    }
}
