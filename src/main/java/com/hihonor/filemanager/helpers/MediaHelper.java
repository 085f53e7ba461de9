/*
 * Queries and maintains the external MediaStore files table by the app's category codes 1 to 6.
 * queryByCategory turns a category into a selection prefixed by buildExclusionClause, so files
 * under Config.recyclePath are left out, and getPathsByCategory collects the _data paths.
 * updateMimeTypes fills null mime_type rows with a path-derived code in one batch, and
 * deleteByPaths removes rows by exact path, all through the application context's ContentResolver.
 */
package com.hihonor.filemanager.helpers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class MediaHelper {
    private static final String EMULATED_STORAGE_SOURCE = System.getenv("EMULATED_STORAGE_SOURCE");
    private static final String EMULATED_STORAGE_TARGET = System.getenv("EMULATED_STORAGE_TARGET");
    private static final String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");
    /**
     * Exact MIME types that category 5 also matches; each entry adds one equality test to that
     * selection.
     */
    public static final List<String> PDF_MIME_TYPES = Collections.unmodifiableList(Arrays.asList("application/pdf"));
    private static final String TAG = "MediaHelper";
    /**
     * Codes updateMimeTypes may write; a derived code outside this list leaves the row's mime_type
     * untouched.
     */
    public static final List<Integer> ALL_MEDIA_TYPES = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4, 5, 6));
    public static final List<Integer> FIRST_GROUP_TYPES = Collections.unmodifiableList(Arrays.asList(1, 2, 3));
    public static final List<Integer> SECOND_GROUP_TYPES = Collections.unmodifiableList(Arrays.asList(6, 5, 4));
    private static final Uri AUDIO_MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO_ALBUM_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

    /**
     * Returns the distinct non-empty paths for category i, hidden files included because the
     * clause is built with z = true; a failed query gives an empty set, and the cursor is closed
     * whenever it was opened.
     */
    public static HashSet getPathsByCategory(int i) {
        Cursor queryByCategory = queryByCategory(i, true);
        HashSet hashSet = new HashSet();
        if (queryByCategory != null) {
            if (queryByCategory.moveToFirst()) {
                while (!queryByCategory.isAfterLast()) {
                    String string = queryByCategory.getString(queryByCategory.getColumnIndex("_data"));
                    if (!TextUtils.isEmpty(string)) {
                        hashSet.add(string);
                    }
                    queryByCategory.moveToNext();
                }
            }
            if (!queryByCategory.isClosed()) {
                queryByCategory.close();
            }
        }
        return hashSet;
    }

    /**
     * z = false also drops hidden names. Returns null when the provider throws, so callers must
     * null-check and close the cursor. Example: category 2 with z = true gives "_data not like '"
     * + recyclePath + "/%' and media_type = 2".
     */
    public static Cursor queryByCategory(int i, boolean z) {
        ContentResolver contentResolver = SystemUIApplication.getAppContext().getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        StringBuilder sb = new StringBuilder();
        sb.append(buildExclusionClause(z));
        String sb2 = sb.toString();
        switch (i) {
            case 1:
                sb = new StringBuilder();
                sb.append(sb2);
                sb.append(" and media_type = 1");
                sb2 = sb.toString();
                break;
            case 2:
                sb = new StringBuilder();
                sb.append(sb2);
                sb.append(" and media_type = 2");
                sb2 = sb.toString();
                break;
            case 3:
                sb = new StringBuilder();
                sb.append(sb2);
                // Also matches rows whose mime_type holds the code itself, which is how
                // updateMimeTypes writes it.
                sb.append(" and (media_type = 3 or mime_type = '3')");
                sb2 = sb.toString();
                break;
            // For category 5 this yields " and (mime_type = '5' or mime_type like 'text/%' or
            // mime_type = 'application/pdf')", one extra equality per PDF_MIME_TYPES entry.
            case 5:
                StringBuffer stringBuffer = new StringBuffer(" and (");
                stringBuffer.append("mime_type");
                stringBuffer.append(" = '");
                stringBuffer.append("5");
                stringBuffer.append("'");
                stringBuffer.append(" or ");
                stringBuffer.append("mime_type");
                stringBuffer.append(" like 'text/");
                stringBuffer.append("%'");
                for (String str : PDF_MIME_TYPES) {
                    stringBuffer.append(" or ");
                    stringBuffer.append("mime_type");
                    stringBuffer.append(" = '");
                    stringBuffer.append(str);
                    stringBuffer.append("'");
                }
                stringBuffer.append(")");
                sb = new StringBuilder();
                sb.append(sb2);
                sb.append(stringBuffer.toString());
                sb2 = sb.toString();
                break;
            case 6:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(sb2);
                stringBuilder.append(" and (");
                stringBuilder.append("mime_type");
                stringBuilder.append(" = '");
                stringBuilder.append("6");
                stringBuilder.append("'");
                stringBuilder.append(" or ");
                stringBuilder.append("mime_type");
                stringBuilder.append(" = '");
                stringBuilder.append("application/vnd.android.package-archive");
                stringBuilder.append("'");
                stringBuilder.append(")");
                sb2 = stringBuilder.toString();
                break;
            // Category 4 and any unknown code land here; "0 != 0" lets the query run but return no
            // rows.
            default:
                stringBuilder = new StringBuilder();
                stringBuilder.append(sb2);
                stringBuilder.append(" and 0 != 0");
                sb2 = stringBuilder.toString();
                break;
        }
        LogUtils.logDebug(TAG, sb2);
        try {
            // Only _data is projected; the three listed exceptions become a null cursor, others
            // propagate.
            return contentResolver.query(contentUri, new String[]{"_data"}, sb2, null, null);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.logError(TAG, "getCursorByCategory has exception");
            return null;
        }
    }

    /**
     * For rows with a null mime_type (one format value excluded), derives a category from the path
     * with MimeTypeHelper.getCategory and a code with MediaScanHelper.getMediaType, queueing an
     * update when the code is in ALL_MEDIA_TYPES. Failures are logged and swallowed.
     */
    public static void updateMimeTypes() {
        int media_type;
        ContentResolver contentResolver = SystemUIApplication.getAppContext().getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor;
        try {
            cursor = contentResolver.query(contentUri, new String[]{"_id", "_data", "mime_type"}, "mime_type is null and format != ?", new String[]{"12289"}, null);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            cursor = null;
            LogUtils.logInfo(TAG, "updateMimeTypeForAllFiles has Exception when exec r.query.");
        }
        if (cursor == null) return;
        ArrayList arrayList = new ArrayList();
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int i2 = cursor.getInt(cursor.getColumnIndex("_id"));
                    String string = cursor.getString(cursor.getColumnIndex("_data"));
                    String string2 = cursor.getString(cursor.getColumnIndex("mime_type"));
                    media_type = MediaScanHelper.getMediaType(MimeTypeHelper.getCategory(string));
                    if (ALL_MEDIA_TYPES.contains(Integer.valueOf(media_type))) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("update mime_type(");
                        sb.append(string2);
                        sb.append(") to ");
                        sb.append(media_type);
                        LogUtils.logDebug(TAG, sb.toString());
                        // Keyed by the row's _id, not its path, and writes the integer code into
                        // the mime_type column.
                        arrayList.add(ContentProviderOperation.newUpdate(contentUri).withSelection("_id = ?", new String[]{String.valueOf(i2)}).withValue("mime_type", Integer.valueOf(media_type)).build());
                    }
                    cursor.moveToNext();
                }
            }
        } catch (IllegalStateException e) {
            LogUtils.logWarn(TAG, "updateMimeTypeForAllFiles has IllegalStateException");
        } finally {
            cursor.close();
        }
        // The batch runs only when at least one row qualified, and notifyChange follows only a
        // successful applyBatch so observers of the files URI reload after the write.
        if (arrayList.size() > 0) {
            try {
                contentResolver.applyBatch(contentUri.getAuthority(), arrayList);
                contentResolver.notifyChange(contentUri, null);
            } catch (RemoteException | OperationApplicationException e) {
                LogUtils.logError(TAG, "applyBatch has RemoteException or OperationApplicationException");
            } catch (Exception e) {
                ExceptionHelper.print(e);
            }
        }
    }

    /**
     * strArr must be non-null and non-empty: one "?" is always emitted and the loop adds one per
     * extra path, so three paths give "_data in (?,?,?)". Provider exceptions are not caught.
     */
    public static void deleteByPaths(String[] strArr) {
        ContentResolver contentResolver = SystemUIApplication.getAppContext().getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        StringBuffer stringBuffer = new StringBuffer("?");
        for (int i = 1; i < strArr.length; i++) {
            stringBuffer.append(",?");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("_data");
        sb.append(" in (");
        sb.append(stringBuffer.toString());
        sb.append(")");
        contentResolver.delete(contentUri, sb.toString(), strArr);
    }

    /**
     * Base WHERE clause shared by every category query. With z = false the hidden test uses or, so
     * a row is dropped only when both its display name and its title start with a dot.
     */
    public static String buildExclusionClause(boolean z) {
        StringBuilder sb = new StringBuilder();
        sb.append("_data not like '");
        sb.append(Config.recyclePath);
        sb.append(File.separator);
        sb.append("%'");
        String sb2 = sb.toString();
        if (!z) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(sb2);
            sb3.append(" and (_display_name not like '.%' or title not like '.%')");
            sb2 = sb3.toString();
        }
        return sb2;
    }
}
