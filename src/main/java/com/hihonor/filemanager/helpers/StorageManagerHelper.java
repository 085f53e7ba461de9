/*
 * Matches paths against the storage roots stored as values of Config.getFolderHistory() with a
 * plain string prefix test; the first matching entry in map iteration order wins.
 */
package com.hihonor.filemanager.helpers;

import android.text.TextUtils;

import com.hihonor.filemanager.configs.Config;

import java.util.Map;
import java.util.Set;

public final class StorageManagerHelper {
    private static final String TAG = "StorageManagerHelper";

    /**
     * A null path returns false without failing.
     */
    public static boolean isInExternalStorage(String str) {
        for (Map.Entry entry : (Set<Map.Entry>) Config.getFolderHistory().entrySet()) {
            if (str != null && str.startsWith((String) entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the matching root itself, or null for an empty path or no match.
     */
    public static String getStorageRoot(String str) {
        if (TextUtils.isEmpty(str)) {
            LogUtils.logInfo(TAG, "fail to getExternalStorage: path is empty.");
            return null;
        }
        for (Map.Entry entry : (Set<Map.Entry>) Config.getFolderHistory().entrySet()) {
            if (str.startsWith((String) entry.getValue())) {
                return (String) entry.getValue();
            }
        }
        return null;
    }
}
