/*
 * Builds the manager's display list on a background thread. If StartUpDataManager.checkAllAppsInDb
 * returns a non-empty list, it wipes the cached folder icons and builds the list once more. Back
 * on the main thread it asks the StartUpView listener to load items and clears the manager's
 * loading flag.
 */
package com.hihonor.systemui.dock.startup.data;

import android.os.AsyncTask;

import com.hihonor.systemui.dock.startup.StartUpView;

import java.util.List;

final class DataLoadTask extends AsyncTask<Void, Void, Boolean> {
    final StartUpDataManager manager;

    DataLoadTask(StartUpDataManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Boolean doInBackground(Void[] objArr) {
        // 加载显示列表
        manager.displayItems = manager.loadDisplayItemList();

        // 若检查结果非空，则删除文件夹图标后重新加载一遍
        List<StartUpDataItem> itemList = StartUpDataManager.checkAllAppsInDb(manager);
        if (itemList.size() != 0) {
            // A folder's icon file is reused whenever it exists, so the files are deleted first to
            // make the second load redraw every folder from the rechecked data.
            FolderDisplayItem.removeAllFolderIconFile(manager.context);
            manager.displayItems = manager.loadDisplayItemList();
        }

        return true;
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        if (success && manager.displayListener != null) {
            ((StartUpView) manager.displayListener).loadAppItems();
        }
        // The flag is cleared whether or not a listener is attached.
        manager.loadingFlag.set(false);
    }
}
