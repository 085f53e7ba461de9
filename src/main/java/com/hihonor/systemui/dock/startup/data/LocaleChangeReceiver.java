/*
 * On a locale change, reloads the installed-app map, writes the app names back to the database,
 * calls updateAfwFolderName and rebuilds the display list, so stored and shown labels follow the
 * new language.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.systemui.base.SystemUiHelper;

import java.util.ArrayList;

final class LocaleChangeReceiver extends BroadcastReceiver {
    final StartUpDataManager manager;

    LocaleChangeReceiver(StartUpDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            SystemUiHelper.logWarn("StartUpDataManager", "mLocaleChangeReceiver received a null intent");
            return;
        }

        if (manager.allAppsInvalid) {
            // 缓存无效时重新加载
            manager.allAppsMap = manager.loadAllInstalledApps();
        } else {
            // 更新缓存数据
            manager.allAppsMap.clear();
            manager.allAppsMap.putAll(manager.loadAllInstalledApps());
        }
        manager.updateAppsNameIntoDb(manager.allAppsMap.values());

        manager.updateAfwFolderName();

        ArrayList<DisplayItem> newItems = manager.loadDisplayItemList();
        // Like the map above, the existing list is cleared and refilled in place, so any code
        // holding the same list object sees the new items without reassignment.
        if (manager.displayItems != null) {
            manager.displayItems.clear();
            manager.displayItems.addAll(newItems);
        } else {
            manager.displayItems = newItems;
        }
    }
}
