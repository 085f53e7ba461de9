/*
 * Background pass started by RootCategory.listChildren. For each bucket id in Config.titleOrder,
 * it runs the media category query, reads the cursor's count, closes the cursor and builds a new
 * CategoryNode. After the last id, it calls the root's refresh listener on this thread if one is
 * set.
 */
package com.hihonor.filemanager.core;

import android.database.Cursor;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.MediaHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-queries every category in the background.
 */
final class CategoryRefreshTask implements Runnable {
    final RootCategory rootCategory;
    final boolean queryFlag;

    CategoryRefreshTask(RootCategory rootCategory) {
        this.rootCategory = rootCategory;
        // queryFlag is always true for tasks built by this constructor.
        this.queryFlag = true;
    }
    @Override
    public void run() {
        CategoryNode cn;
        List<FileSystemObject> result = new ArrayList<>();
        for (int bucketId : Config.titleOrder) {
            Cursor cursor = MediaHelper.queryByCategory(bucketId, queryFlag);
            if (cursor != null) {
                cursor.getCount();
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            cn = new CategoryNode(bucketId);
            result.add(cn);
        }
        // The listener field is read only once the loop ends, so a listener set during the pass is
        // still called.
        if (rootCategory.categoryRefreshListener != null) {
            rootCategory.categoryRefreshListener.onRefresh();
        }
    }
}
