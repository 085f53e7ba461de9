/*
 * Keeps per-path view types in the view_type table of the database that RecycleDao holds, as path
 * and type columns. getInstance creates a single helper, and that first construction seeds
 * defaultViewTypes once, guarded by the CHECK_UNDO_KEY preference. deleteByPath and
 * updatePathPrefix both trim trailing separators and then match rows by path prefix through an
 * escaped LIKE pattern, so removing or renaming a folder also covers the paths stored beneath it.
 */
package com.hihonor.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;

import app.db.RecycleDao;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper for the view_type table
 */
public final class ViewTypeDBHelper {
    private SQLiteDatabase database = null;
    private static volatile ViewTypeDBHelper instance;

    private ViewTypeDBHelper(Context context) {
        database = RecycleDao.getInstance().getDatabase();
        boolean isNeedUndo = PreferenceHelper.getBoolean(context, "CHECK_UNDO_KEY", true);
        // CHECK_UNDO_KEY defaults to true, so seeding runs on the first construction. It is set
        // false afterwards even when some inserts failed; a failing entry is only logged, so the
        // remaining entries are still tried.
        if (isNeedUndo) { // default true
            for (Map.Entry<String, Integer> entry : defaultViewTypes.entrySet()) {
                try {
                    String path = entry.getKey();
                    int viewType = entry.getValue();
                    String pathTrimSlash = FileUtils.trimTrailingSeparators(path);
                    ContentValues value = new ContentValues();
                    value.put("path", pathTrimSlash);
                    value.put("type", viewType);
                    try {
                        database.insert("view_type", null, value);
                    } catch (SecurityException | IllegalArgumentException e) {
                        LogUtils.logError("ViewTypeDBHelper", "insert: Catch Exception!");
                    }
                } catch (Exception e) {
                    LogUtils.logError("ViewTypeDBHelper", " insert pf has exception.");
                }
            }
            PreferenceHelper.putBoolean(context, "CHECK_UNDO_KEY", false);
        }
    }

    /**
     * Get instance of viewType database
     * @param context : required context
     * @return :  viewType database object
     */
    public static synchronized ViewTypeDBHelper getInstance(Context context) {
        // The context is read only by the call that builds the instance; later calls return the
        // same helper.
        if (instance == null) {
            instance = new ViewTypeDBHelper(context);
        }
        return instance;
    }

    /**
     * Delete: delete viewTypes whose path starts with the specified path
     */
    public void deleteByPath(String path) {
        String s = FileUtils.trimTrailingSeparators(path);
        database.delete("view_type", "path like ? escape '\\'", new String[] {escapeLike(s) + "%"});
    }

    /**
     * Backslash is escaped first so that the escapes added for % and _ are not doubled. For
     * example "/a_b%" becomes "/a\_b\%", which the LIKE clause's escape '\' reads as literal
     * characters.
     */
    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Update path
     * @param oldPath :  old path of the file
     * @param newPath : new path of the file
     */
    public void updatePathPrefix(String oldPath, String newPath) {
        try {
            oldPath = FileUtils.trimTrailingSeparators(oldPath);
            newPath = FileUtils.trimTrailingSeparators(newPath);
            Cursor cursor = database.query("view_type",
                    new String[] {"_id", "path"},
                    "path like ? escape '\\'",
                    new String[] {escapeLike(oldPath) + "%"},
                    null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int id = cursor.getInt(idIndex);
                    String pathByCursor = cursor.getString(cursor.getColumnIndex("path"));
                    // oldPath is regex-quoted and anchored, so only a leading match is replaced.
                    // The replacement escapes backslash and $, which replaceFirst would otherwise
                    // read as escapes or group references, and a null newPath removes the prefix.
                    // Example: old "/sdcard/Pictures", new "/sdcard/Photos", row
                    // "/sdcard/Pictures/Screenshots" becomes "/sdcard/Photos/Screenshots".
                    String pathOld = "^" + Pattern.quote(oldPath);
                    String pathNew = (newPath == null ? "" : newPath).replace("\\", "\\\\").replace("$", "\\$");
                    String result = pathByCursor.replaceFirst(pathOld, pathNew);
                    // A row is written only when its path changed. SQLite's LIKE ignores ASCII
                    // case, so "/sdcard/pictures/x" can match the query but is left unchanged by
                    // the case-sensitive replaceFirst, and it is skipped here.
                    if (!result.equals(pathByCursor)) {
                        ContentValues value = new ContentValues();
                        value.put("path", result);
                        database.update("view_type", value, "_id = ?", new String[] {id + ""});
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logError("ViewTypeDBHelper", " updateByPre has Exception.");
        }
    }

    /**
     * The constructor seeds these entries: the picture folder, the camera folder and the
     * Screenshots folder under pictures all map to view type 1.
     */
    public static final java.util.Map<String, Integer> defaultViewTypes =
            Collections.unmodifiableMap(new HashMap<String, Integer>() {{
                        String picturePath = Config.picturePath;
                        put(picturePath, 1);
                        put(Config.cameraPath, 1);
                        put(picturePath + File.separator + "Screenshots", 1);
                    }
            });
}
