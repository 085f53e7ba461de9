/*
 * Subclasses the androidx FileProvider and re-declares query, insert, update, delete and getType
 * as final methods. Each passes its arguments unchanged to FileProvider, so results and exceptions
 * are FileProvider's own, and no further subclass can replace these entry points.
 */
package com.hihonor.filemanager.drag;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

public class DragContentProvider extends FileProvider {
    /**
     * FileProvider deletes the file the URI maps to, returning 1 on success and 0 otherwise.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public final String getType(Uri uri) {
        return super.getType(uri);
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, values);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, values, selection, selectionArgs);
    }
}
