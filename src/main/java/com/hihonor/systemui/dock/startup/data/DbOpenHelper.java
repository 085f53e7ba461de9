/*
 * Opens the SQLite database holding start_up_items at schema version 5 through one lazily created
 * helper shared by the process; StartUpDataItem takes the static LOCK around each use of it.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.SharedPrefsHelper;

import java.util.concurrent.locks.ReentrantLock;

public final class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * Static and shared so that all StartUpDataItem database calls run one at a time.
     */
    static final ReentrantLock LOCK = new ReentrantLock();
    private static final Object instanceLock = new Object();
    private static volatile DbOpenHelper INSTANCE = null;
    private Context context;

    private DbOpenHelper(Context context) {
        super(context, "startup_window.db", null, 5);
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile INSTANCE: later calls skip the lock, and the context
     * from the first call is the one kept.
     */
    public static DbOpenHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (instanceLock) {
                if (INSTANCE == null) {
                    INSTANCE = new DbOpenHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS start_up_items (_id INTEGER PRIMARY KEY,name TEXT,type INTEGER DEFAULT 0,parent_id INTEGER DEFAULT 0,package_name TEXT,activity_name TEXT,order_numer INTEGER DEFAULT 0);");
            } catch (SQLException exInfo) {
                SystemUiHelper.logError("DbOpenHelper", "SQLiteDatabase Excsql Exception");
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        // Older rows are dropped, not migrated. oldVersion becomes 5 only after
        // setTransactionSuccessful, so the preference flag is set only when the delete committed.
        if (oldVersion < 5) {
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM start_up_items");
                db.setTransactionSuccessful();
                oldVersion = 5;
            } catch (SQLException e) {
                SystemUiHelper.logError("DbOpenHelper", e.getMessage());
            } finally {
                db.endTransaction();
                if (oldVersion == 5) {
                    SharedPrefsHelper.getInstance(context).putBoolean("startup_display_list_first_time_load", true);
                }
            }
        }
    }

    /**
     * Empty, so opening with a lower version keeps the table as it is instead of
     * SQLiteOpenHelper's default of throwing.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
