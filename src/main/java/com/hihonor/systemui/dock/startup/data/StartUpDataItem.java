/*
 * Holds one row of start_up_items in memory and provides the static methods that read and write
 * those rows. Every database method takes DbOpenHelper.LOCK, gets the database from the shared
 * helper, runs one insert, update, delete or query, closes the database and releases the lock.
 * Errors are logged and turned into a default result rather than thrown. Reads go through
 * queryItems, which maps each cursor row through fromCursor and the Builder, and writes serialise
 * an item through toContentValues.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.systemui.base.SystemUiHelper;

import java.util.ArrayList;

public final class StartUpDataItem {
    private static final String TAG = "StartUpDataItem";
    /**
     * activityName and orderNumber are not constructor arguments; they stay null and 0 until a
     * setter or the Builder fills them.
     */
    private String activityName;
    private long itemId;
    private String name;
    private int orderNumber;
    private final String packageName;
    private long parentId;
    private final int type;

    StartUpDataItem(long id, String name, int type, long parentId, String packageName) {
        this.itemId = id;
        this.name = name;
        this.type = type;
        this.parentId = parentId;
        this.packageName = packageName;
    }

    public final int getType() {
        return this.type;
    }

    public final long getId() {
        return this.itemId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getActivityName() {
        return this.activityName;
    }

    public final long getParentId() {
        return this.parentId;
    }

    public final int getOrderNumber() {
        return this.orderNumber;
    }

    public final void setOrderNumber(int orderNum) {
        this.orderNumber = orderNum;
    }

    public final void setName(String name) {
        this.name = name;
    }

    final void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setId(long idIn) {
        this.itemId = idIn;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Collects column values one at a time, as fromCursor reads them, and hands them to the
     * constructor plus the two setters in build. Fields left unset stay at 0 or null; id is an int
     * and is widened to the long itemId.
     */
    private static final class Builder {
        int id;
        private String name;
        private String packageName;
        private String activityName;
        private int type;
        private long parentId;
        private int orderNumber;

        final StartUpDataItem build() {
            StartUpDataItem startUpDataItem =
                    new StartUpDataItem(this.id, this.name, this.type, this.parentId, this.packageName);
            startUpDataItem.setActivityName(this.activityName);
            startUpDataItem.setOrderNumber(this.orderNumber);
            return startUpDataItem;
        }

        final void setName(String name) {
            this.name = name;
        }

        final void setType(int type) {
            this.type = type;
        }

        final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        final void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        final void setOrderNumber(int orderNumber) {
            this.orderNumber = orderNumber;
        }

        final void setParentId(long parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * Inserts a new row and returns the id SQLite assigns, or -1 if opening or inserting fails.
     * The id is not written back into item, so a caller that later updates or deletes through item
     * must call setId with the returned value.
     */
    public static long addItem(Context context, StartUpDataItem item) {
        SQLiteDatabase writableDatabase = null;
        long id = -1;
        DbOpenHelper.LOCK.lock();
        try {
            try {
                writableDatabase = DbOpenHelper.getInstance(context).getWritableDatabase();
                // toContentValues carries no _id, so the INTEGER PRIMARY KEY column gets a fresh
                // rowid.
                id = writableDatabase.insert("start_up_items", null, toContentValues(item));
            } catch (SQLException | SecurityException | IllegalArgumentException e) {
                SystemUiHelper.logError(TAG, "addItem : db error, Exception");
            } finally {
                // The database is closed while LOCK is still held, so another thread cannot have
                // the shared connection closed while it is using it.
                if (writableDatabase != null) {
                    try {
                        writableDatabase.close();
                    } catch (SQLException | IllegalArgumentException closeError) {
                        SystemUiHelper.logError(TAG, "addItem : db close error, Exception");
                    }
                }
            }
            // This return runs after the inner finally has closed the database and before the
            // outer finally releases the lock.
            return id;
        } finally {
            DbOpenHelper.LOCK.unlock();
        }
    }

    /**
     * Builds an unsaved item with type 2, parent 0, id 0 and no package or activity; it has no row
     * until passed to addItem.
     */
    public static StartUpDataItem createItem(String name) {
        Builder builder = new Builder();
        builder.setName(name);
        builder.setType(2);
        builder.setParentId(0L);
        return builder.build();
    }

    /**
     * Removes the row with this id; an id with no row deletes nothing and is not reported.
     */
    static void deleteItemById(Context context, long id) {
        SQLiteDatabase writableDatabase = null;
        DbOpenHelper.LOCK.lock();
        try {
            try {
                writableDatabase = DbOpenHelper.getInstance(context).getWritableDatabase();
                writableDatabase.delete("start_up_items", "_id=?", new String[]{"" + id});
            } catch (SQLException | IllegalArgumentException e) {
                SystemUiHelper.logError(TAG, "deleteItemById : db error, Exception");
            } finally {
                if (writableDatabase != null) {
                    try {
                        writableDatabase.close();
                    } catch (SQLException | IllegalArgumentException closeError) {
                        SystemUiHelper.logError(TAG, "deleteItemById : db close error, Exception");
                    }
                }
            }
        } finally {
            DbOpenHelper.LOCK.unlock();
        }
    }

    /**
     * Same delete as deleteItemById, keyed on the item's current itemId.
     */
    public static void deleteItem(Context context, StartUpDataItem item) {
        SQLiteDatabase writableDatabase = null;
        DbOpenHelper.LOCK.lock();
        try {
            try {
                writableDatabase = DbOpenHelper.getInstance(context).getWritableDatabase();
                writableDatabase.delete("start_up_items", "_id=?", new String[]{"" + item.itemId});
            } catch (SQLException | IllegalArgumentException e) {
                SystemUiHelper.logError(TAG, "deleteItemById : db error, Exception:");
            } finally {
                if (writableDatabase != null) {
                    try {
                        writableDatabase.close();
                    } catch (SQLException | IllegalArgumentException closeError) {
                        SystemUiHelper.logError(TAG, "deleteItemById : db close error, Exception");
                    }
                }
            }
        } finally {
            DbOpenHelper.LOCK.unlock();
        }
    }

    /**
     * Maps every column except _id, so the same values serve both insert, where SQLite picks the
     * id, and update, where the id is given in the where clause. A null name, package or activity
     * is stored as SQL NULL.
     */
    private static ContentValues toContentValues(StartUpDataItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", item.name);
        contentValues.put("type", Integer.valueOf(item.type));
        contentValues.put("parent_id", Long.valueOf(item.parentId));
        contentValues.put("package_name", item.packageName);
        contentValues.put("activity_name", item.activityName);
        contentValues.put("order_numer", Integer.valueOf(item.orderNumber));
        return contentValues;
    }

    /**
     * Returns the first match, or null when the id is absent or the query failed, since queryItems
     * returns null on error.
     */
    static StartUpDataItem findItemById(Context context, long id) {
        ArrayList<StartUpDataItem> listItems = queryItems(context, "_id=?", new String[]{"" + id});
        if (listItems == null || listItems.isEmpty()) {
            return null;
        }
        return listItems.get(0);
    }

    /**
     * When several rows share this package and activity, the one with the lowest order_numer is
     * returned, because queryItems sorts ascending.
     */
    static StartUpDataItem findItemByPackageAndActivity(Context context, String packageName, String activityName) {
        ArrayList<StartUpDataItem> listItems =
                queryItems(context, "package_name=? and activity_name=?", new String[]{packageName, activityName});
        if (listItems == null || listItems.isEmpty()) {
            return null;
        }
        return listItems.get(0);
    }

    /**
     * Finds the largest order_numer among direct children of parentId by sorting descending and
     * keeping one row; for children ordered 1, 3 and 2 it returns 3. It returns 0 when parentId
     * has no children or the query fails, so callers cannot tell those cases from a real maximum
     * of 0.
     */
    public static int getMaxOrderNumberForParentId(long parentId, Context context) {
        SQLiteDatabase readableDatabase = null;
        int orderNum = 0;
        DbOpenHelper.LOCK.lock();
        try {
            try {
                readableDatabase = DbOpenHelper.getInstance(context).getReadableDatabase();
                Cursor query = readableDatabase
                        .query("start_up_items", new String[]{"order_numer"}, "parent_id=?",
                                new String[]{"" + parentId}, null, null, "order_numer DESC", "1");
                if (query != null) {
                    if (query.moveToFirst()) {
                        orderNum = query.getInt(0);
                    }
                    query.close();
                }
            } catch (SQLException | IllegalArgumentException e) {
                SystemUiHelper.logError(TAG, "getMaxOrderNumberForParentId : db error, Exception");
            } finally {
                if (readableDatabase != null) {
                    try {
                        readableDatabase.close();
                    } catch (SQLException | IllegalArgumentException closeError) {
                        SystemUiHelper.logError(TAG, "getMaxOrderNumberForParentId : db close error, Exception");
                    }
                }
            }
            return orderNum;
        } finally {
            DbOpenHelper.LOCK.unlock();
        }
    }

    /**
     * Looks each column up by name, so it does not depend on the order of COLUMNS; a column
     * missing from the cursor gives index -1 and leaves the Builder default.
     */
    private static StartUpDataItem fromCursor(Cursor cursor) {
        Builder builder = new Builder();
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex >= 0) {
            builder.id = cursor.getInt(columnIndex);
        }
        int columnIndex2 = cursor.getColumnIndex("name");
        if (columnIndex2 >= 0) {
            builder.setName(cursor.getString(columnIndex2));
        }
        int columnIndex3 = cursor.getColumnIndex("type");
        if (columnIndex3 >= 0) {
            builder.setType(cursor.getInt(columnIndex3));
        }
        int columnIndex4 = cursor.getColumnIndex("parent_id");
        if (columnIndex4 >= 0) {
            builder.setParentId(cursor.getLong(columnIndex4));
        }
        int columnIndex5 = cursor.getColumnIndex("package_name");
        if (columnIndex5 >= 0) {
            builder.setPackageName(cursor.getString(columnIndex5));
        }
        int columnIndex6 = cursor.getColumnIndex("activity_name");
        if (columnIndex6 >= 0) {
            builder.setActivityName(cursor.getString(columnIndex6));
        }
        int columnIndex7 = cursor.getColumnIndex("order_numer");
        if (columnIndex7 >= 0) {
            builder.setOrderNumber(cursor.getInt(columnIndex7));
        }
        return builder.build();
    }

    /**
     * Returns every row with type 1, in ascending order_numer, whatever its parent.
     */
    static ArrayList<StartUpDataItem> listAllAppItems(Context context) {
        return queryItems(context, "type=?", new String[]{String.valueOf(1)});
    }

    static ArrayList<StartUpDataItem> listItemsByPackage(Context context, String packageName) {
        return queryItems(context, "type=? AND package_name=?", new String[]{"1", packageName});
    }

    /**
     * Type 1 rows whose parent_id is above 0; rows made by createItem start with parent_id 0 and
     * are excluded until their parent is changed.
     */
    static ArrayList<StartUpDataItem> listNestedItems(Context context) {
        return queryItems(context, "type=? AND parent_id>0", new String[]{"1"});
    }

    /**
     * Shared read path for every list and find method. Returns rows sorted by order_numer
     * ascending, an empty list when nothing matches, and null when the cursor is null or a
     * SQLException or IllegalArgumentException occurs, so callers must check for null as well as
     * emptiness.
     */
    private static ArrayList<StartUpDataItem> queryItems(Context context, String selection, String[] args) {
        SQLiteDatabase readableDatabase = null;
        DbOpenHelper.LOCK.lock();
        try {
            try {
                readableDatabase = DbOpenHelper.getInstance(context).getReadableDatabase();
                Cursor query =
                        readableDatabase.query("start_up_items", COLUMNS, selection, args, null, null, "order_numer ASC");
                if (query == null) {
                    return null;
                }
                // Sized to the row count so the list does not grow while filling.
                ArrayList<StartUpDataItem> arrayList = new ArrayList<>(query.getCount());
                while (query.moveToNext()) {
                    arrayList.add(fromCursor(query));
                }
                query.close();
                // Returning from inside the try still runs both finally blocks: the database
                // closes first, then the lock is released.
                return arrayList;
            } catch (SQLException | IllegalArgumentException e) {
                SystemUiHelper.logError(TAG, "listItems : db error, Exception");
                return null;
            } finally {
                if (readableDatabase != null) {
                    try {
                        readableDatabase.close();
                    } catch (SQLException | IllegalArgumentException closeError) {
                        SystemUiHelper.logError(TAG, "listItems : db close error, Exception:");
                    }
                }
            }
        } finally {
            DbOpenHelper.LOCK.unlock();
        }
    }

    /**
     * type 0 means no type filter. For example, type 0 and parentId 7 select parent_id=? with
     * {"7"}; type 1 and parentId 7 select parent_id=? AND type=? with {"7", "1"}.
     */
    public static ArrayList<StartUpDataItem> listChildItems(int type, long parentId, Context context) {
        return queryItems(context, type == 0 ? "parent_id=?" : "parent_id=? AND type=?",
                type == 0 ? new String[]{"" + parentId} : new String[]{"" + parentId, "" + type});
    }

    /**
     * Overwrites every stored column of the row whose _id equals item.itemId with the item's
     * current values; if no row has that id, nothing is written and no error is logged.
     */
    public static void updateItemById(Context context, StartUpDataItem item) {
        SQLiteDatabase writableDatabase = null;
        DbOpenHelper.LOCK.lock();
        try {
            try {
                writableDatabase = DbOpenHelper.getInstance(context).getWritableDatabase();
                writableDatabase.update("start_up_items", toContentValues(item), "_id=?", new String[]{"" + item.itemId});
            } catch (SQLException | SecurityException | IllegalArgumentException e) {
                SystemUiHelper.logError(TAG, "updateItemById : db error, Exception");
            } finally {
                if (writableDatabase != null) {
                    try {
                        writableDatabase.close();
                    } catch (SQLException | SecurityException | IllegalArgumentException closeError) {
                        SystemUiHelper.logError(TAG, "updateItemById : db close error, Exception:");
                    }
                }
            }
        } finally {
            DbOpenHelper.LOCK.unlock();
        }
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final String toString() {
        // Labels and values are joined with no separator, so id 5 and name Mail give "_ID5,
        // nameMail".
        return "_ID" + this.itemId + ", name" + this.name + ", type" + this.type + ", parentId" + this.parentId +
                ", packageName" + this.packageName + ", activityName" + this.activityName + ", orderNum" +
                this.orderNumber;
    }

    /**
     * Every column of start_up_items, passed as the projection in queryItems.
     */
    private static final String[] COLUMNS = new String[]{"_id", "name", "type", "parent_id", "package_name", "activity_name",
            "order_numer"};
}
