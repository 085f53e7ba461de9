/*
 * Defines the SQLite schema for one file-manager database at schema version 3, with a recycle
 * table and two view-type tables keyed by a unique path. Both lifecycle callbacks run their
 * statements in one transaction. On a caught failure the transaction is never marked successful,
 * so ending it rolls back every table created in that pass.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.filemanager.helpers.LogUtils;

public final class FileManagerDbHelper extends SQLiteOpenHelper {
    /**
     * Because path is unique, a second row with the same path breaks the constraint and is not
     * stored as a duplicate.
     */
    public static final String CREATE_MEDIA_VIEWTYPE_TABLE = "create table if not exists view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);";
    public static final String CREATE_RECYCLE_TABLE = "create table if not exists recycle( _id integer primary key autoincrement, name varchar(200), path varchar(200), rtime timestamp);";
    private static final String DB_NAME = "phoenixos_filemanager.db";

    public FileManagerDbHelper(Context context) {
        // The version 3 is compared with the version stored in the file, and a higher value makes
        // the framework call onUpgrade on an existing database.
        super(context, DB_NAME, null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Only SQLException and IllegalStateException are caught and logged; any other exception
        // still passes through the finally block, so the transaction is always ended.
        database.beginTransaction();
        try {
            try {
                database.execSQL(CREATE_RECYCLE_TABLE);
                database.execSQL(CREATE_MEDIA_VIEWTYPE_TABLE);
                database.execSQL("create table if not exists phone_view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);");
                database.setTransactionSuccessful();
            } catch (SQLException | IllegalStateException e) {
                LogUtils.logError("DbHelper", "onCreate SQLiteDatabase occur exception");
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every upgrade runs the same two statements whatever oldVersion is, and "if not exists"
        // makes a repeat run harmless. The recycle table is not touched here.
        database.beginTransaction();
        try {
            try {
                database.execSQL(CREATE_MEDIA_VIEWTYPE_TABLE);
                database.execSQL("create table if not exists phone_view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);");
                database.setTransactionSuccessful();
            } catch (SQLException | IllegalStateException e) {
                LogUtils.logError("DbHelper", "onUpgrade SQLiteDatabase occur exception");
            }
        } finally {
            database.endTransaction();
        }
    }
}
