/*
 * Runs the keyword search against the MediaStore files table instead of walking directories. A SQL
 * selection does the coarse filtering in the provider, and searchCursor rechecks each returned
 * path before tagging matches with MimeTypeHelper. doInBackground builds the query, runs it, scans
 * the cursor and always closes it. onPostExecute delivers the list the same way as the directory
 * search. The provider returns at most 1000 rows, newest modification first, and matches keep that
 * order.
 */
package com.hihonor.systemui.dock.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.AppSearchWatcher;
import com.hihonor.systemui.dock.startup.SearchCallbackAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class MediaSearchTask extends AsyncTask {
    private WeakReference<Context> contextRef;
    private SearchResultCallback callback;
    private String keyword;

    public MediaSearchTask(Context context, SearchCallbackAdapter searchCallbackAdapter) {
        this.contextRef = new WeakReference<>(context);
        this.callback = searchCallbackAdapter;
    }

    /**
     * The match is tested on the file name only, not the whole path, ignoring case. Paths
     * containing "/." are dropped even if the provider returned them. The loop stops as soon as
     * the task is cancelled, leaving a partial list.
     */
    private void searchCursor(ArrayList arrayList, Cursor cursor, String str) {
        Context context = this.contextRef.get();
        if (context == null) {
            SystemUiHelper.logWarn("FileSearchHelper", "context is null");
            return;
        }
        // moveToFirst returns false for an empty cursor, which yields no results.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast() && !isCancelled()) {
                String string = cursor.getString(cursor.getColumnIndex("_data"));
                FileProxy fileProxy = new FileProxy(new File(string));
                if (fileProxy.getName().toLowerCase(Locale.ENGLISH).contains(str.toLowerCase(
                        Locale.ENGLISH)) && string.indexOf("/.") == -1) {
                    String category = MimeTypeHelper.getCategory(context, fileProxy.getName())
                            .toString();
                    fileProxy.setTypeName(
                            context.getString(context.getResources().getIdentifier(category,
                                    "string", context.getPackageName())));
                    int iconResId = MimeTypeHelper.getIconResId(context, fileProxy.getName());
                    fileProxy.setTypeId(iconResId);
                    arrayList.add(fileProxy);
                }
                // Advancing the cursor is what ends the loop through isAfterLast.
                cursor.moveToNext();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        Object obj = objArr[0];
        if (obj instanceof String) {
            this.keyword = (String) obj;
        }
        ArrayList arrayList = new ArrayList();
        // Only the _data path column is fetched; searchCursor reads it by that name.
        String[] strArr = {"_data"};
        // These bind in order to the eleven "?" placeholders: entries 0-3 to the first clause, 4-7
        // to the second and 8-10 to the third. The keyword is wrapped in "%" for a substring LIKE,
        // so "rep" becomes "%rep%".
        String[] strArr2 = {String.valueOf(12289), "", "%/.%",
                new StringBuilder("%").append(this.keyword).append("%").toString(),
                String.valueOf(12289),
                new StringBuilder("%/").append(Utils.getDesktopSuffix()).append("/%").toString(),
                "%applink%",
                new StringBuilder("%").append(this.keyword).append("%").toString(),
                String.valueOf(12289), "%/.%",
                new StringBuilder("%").append(this.keyword).append("%").toString()};
        Context context = this.contextRef.get();
        Optional<Cursor> empty;
        if (context == null) {
            empty = Optional.empty();
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            Bundle bundle = new Bundle();
            // AND binds tighter than OR, so a row matches if any of three clauses holds. First:
            // non-empty mime type, no "/." in the path, and keyword in the path. Second: path
            // under the desktop-suffix folder, not containing "applink", with the keyword. Third:
            // non-null mime type, no "/.", and keyword in the display name. Each clause excludes
            // the same format value.
            bundle.putString("android:query-arg-sql-selection",
                    "format != ? and mime_type != ? and _data not like ? and _data like ? or format != ? and _data like ? and _data not like ? and _data like ? or format != ? and mime_type not null and _data not like ? and _display_name like ?");
            bundle.putStringArray("android:query-arg-sql-selection-args", strArr2);
            bundle.putString("android:query-arg-sql-sort-order", "date_modified desc");
            // The 1000-row cap combines with the date_modified descending sort, so the newest 1000
            // rows are the ones kept.
            bundle.putInt("android:query-arg-limit", 1000);
            try {
                // ContentResolver.query may return null, which becomes an empty Optional here.
                empty = Optional.ofNullable(contentResolver.query(contentUri, strArr, bundle,
                        null));
            } catch (SQLException e) {
                SystemUiHelper.logError("FileSearchHelper", "SQLException");
                empty = Optional.empty();
            } catch (IllegalArgumentException e2) {
                SystemUiHelper.logError("FileSearchHelper", "IllegalArgumentException");
                empty = Optional.empty();
            }
        }
        Cursor cursor = (Cursor) empty.orElse(null);
        if (cursor != null) {
            try {
                searchCursor(arrayList, cursor, this.keyword);
            } catch (SQLException | IllegalArgumentException e3) {
                SystemUiHelper.logWarn("FileSearchHelper", "SQLException or IllegalArgumentException " +
                        "happen");
            } finally {
                try {
                    // The close in finally runs whether or not scanning threw.
                    cursor.close();
                } catch (SQLException e4) {
                    SystemUiHelper.logWarn("FileSearchHelper", "SQLException happen");
                }
            }
        }
        return arrayList;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        List errorCustomize = (List) obj;
        super.onPostExecute(errorCustomize);
        SearchCallbackAdapter adapter = (SearchCallbackAdapter) this.callback;
        // Same dispatch as the directory search: kind 0 goes to onAppResults, any other kind to
        // onFileResults.
        switch (adapter.kind) {
            case 0:
                AppSearchWatcher.onAppResults(adapter.target, errorCustomize, this.keyword);
                break;
            default:
                AppSearchWatcher.onFileResults(adapter.target, errorCustomize, this.keyword);
                break;
        }
    }

    public interface SearchResultCallback {
    }
}
