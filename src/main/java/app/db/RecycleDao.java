/*
 * Stores and looks up recycle-bin entries, each a name, a path and a removal time, through one
 * shared writable database handle. The handle is opened once, when the lazily created singleton is
 * first requested, and all methods use it.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;

public final class RecycleDao {
    private static final String COL_NAME = "name";
    private static final String COL_PATH = "path";
    private static final String COL_RTIME = "rtime";
    private static final String COL_SELECTION_NAME = "name = ?";
    private static final String COL_SELECTION_SQL = "select path from recycle where name = ?";
    /**
     * The lock on getInstance keeps two threads from building two instances at once.
     */
    private static volatile RecycleDao instance;
    private SQLiteDatabase database;

    private RecycleDao(Context context) {
        // Opening the writable database here is what runs the helper's onCreate or onUpgrade, so
        // the first getInstance call can do schema work.
        this.database = new FileManagerDbHelper(context).getWritableDatabase();
    }

    public static synchronized RecycleDao getInstance() {
        if (instance == null) {
            instance = new RecycleDao(SystemUIApplication.getAppContext());
        }
        return instance;
    }

    public final void clearRecycle() {
        // The always-true clause "1 = 1" deletes every row in the recycle table.
        this.database.delete("recycle", "1 = 1", null);
    }

    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * The name is bound as a query argument rather than joined into the SQL text. If several rows
     * share the name, only the first row's path is returned, and null is returned when nothing
     * matches. The cursor is closed in the finally block on both paths.
     */
    public final String getPathByName(String str) {
        Cursor cursorRawQuery = null;
        String string = null;
        try {
            try {
                cursorRawQuery = this.database.rawQuery(COL_SELECTION_SQL, new String[]{str});
                if (cursorRawQuery != null && cursorRawQuery.moveToFirst()) {
                    string = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("path"));
                }
            } catch (CursorIndexOutOfBoundsException e) {
                LogUtils.logWarn("SqliteUtils", "getPath has CursorIndexOutOfBoundsException ");
            }
            return string;
        } finally {
            if (cursorRawQuery != null) {
                cursorRawQuery.close();
            }
        }
    }

    public final void removeByName(String str) {
        // Deletes every row with this name, not just the one that getPathByName would return.
        this.database.delete("recycle", COL_SELECTION_NAME, new String[]{str});
    }

    public final void addToRecycle(String str, String str2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NAME, str);
        contentValues.put(COL_PATH, str2);
        // rtime holds epoch milliseconds from the moment of insertion.
        contentValues.put(COL_RTIME, Long.valueOf(System.currentTimeMillis()));
        try {
            this.database.insert("recycle", null, contentValues);
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils.logError("SqliteUtils", "insert: Catch Exception!");
        }
    }
}
