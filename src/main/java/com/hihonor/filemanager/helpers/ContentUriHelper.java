/*
 * Maps between file paths and content URIs for a file manager. getParentPathFromUri turns a
 * content URI into the parent directory of its file. It first reads the _data column through the
 * ContentResolver. Failing that, it finds an installed FileProvider with the URI's authority and
 * resolves the file through its path strategy by reflection. getFilePathFromContentUri reads the
 * _data column of a URI and falls back to the URI string. getFileUri goes the other way: for a
 * local file it looks up, or inserts, a MediaStore row keyed by canonical path in the images,
 * video or audio collection by category, then falls back to the generic files collection. All
 * methods are static and keep no state beyond constants, and each cursor is closed by the method
 * that uses it.
 */
package com.hihonor.filemanager.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class is used to handle URI
 */
public final class ContentUriHelper {
    /**
     * Log tag passed to every LogUtils call in the class.
     */
    private static final String TAG = "ContentURIHelper";

    /**
     * MediaStore column holding a row's absolute file path; it is both read back and used as the
     * selection key when matching a file to its row.
     */
    private static final String COLUMN_DATA = "_data";

    /**
     * Row id column, read from cursors and appended to a collection URI to build a per-item URI.
     */
    private static final String COLUMN_ID = "_id";

    private static final String IMAGE_URI = "content://media/external/images/media";

    /**
     * Method for get parent path from content uri
     *
     * @param context Context
     * @param uri content uri
     * @return parent path from the content uri
     */
    public static String getParentPathFromUri(Context context, Uri uri) {
        // Resolves a path in stages, each tried only while data is still null: a scheme-less URI
        // is taken as a plain path, a URI with a scheme is queried for _data, and otherwise
        // FileProvider declarations are searched. The parent of that path is returned, or "" for
        // null input or an empty path; File.getParent yields null when the path has no separator.
        LogUtils.logInfo(TAG, "getAbsoluteFilePath");
        if (context == null || uri == null) {
            LogUtils.logError(TAG, "context or uri is null.");
            return "";
        }
        String data = null;

        // A URI parsed from a bare path such as /sdcard/a.txt has no scheme, so its path is used
        // directly and no provider is queried.
        if (uri.getScheme() == null) {
            LogUtils.logError(TAG, "scheme is null.");
            data = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                String[] projection = { COLUMN_DATA };
                // Only _data is projected; a provider that does not support it either throws,
                // caught below, or returns a cursor without that column, which leaves data null.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columIndex = cursor.getColumnIndex(COLUMN_DATA);
                    // getColumnIndex returns -1 when the column is absent; only the first row is
                    // ever read.
                    if (columIndex > -1) {
                        data = cursor.getString(columIndex);
                    }
                }
            } catch (IllegalArgumentException e) {
                LogUtils.logError(TAG, "get file path got IllegalArgumentException");
            } catch (SQLiteException e) {
                LogUtils.logError(TAG, "get file path got something wrong with database");
            } catch (SecurityException e) {
                LogUtils.logError(TAG, "get file path got something wrong unsafe");
            } catch (IllegalStateException e) {
                LogUtils.logError(TAG, "get file path got IllegalStateException");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Fallback: collect the packages of apps with a launcher activity, so only providers
        // declared by launchable packages are considered.
        if (data == null) {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = null;
            if (packageManager != null) {
                resolveInfos = packageManager.queryIntentActivities(launchIntent, 0);
            }

            if (resolveInfos != null) {
                ArrayList<PackageInfo> packageInfos = new ArrayList<>();
                // A package with several launcher activities is fetched and added once per
                // activity; the first matching provider still ends the search.
                for (ResolveInfo resolveInfo : resolveInfos) {
                    String activityPkg = resolveInfo.activityInfo.packageName;
                    try {
                        // GET_PROVIDERS fills PackageInfo.providers, which stays null for packages
                        // declaring none; those are skipped below.
                        packageInfos.add(packageManager.getPackageInfo(activityPkg,
                                PackageManager.GET_PROVIDERS));
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.logError(TAG, "packageName Not Found Exception");
                    }
                }
                // Providers are matched by class name, case-insensitively, so a subclass of
                // FileProvider registered under its own name does not match.
                String providerName = FileProvider.class.getName();
                // Labelled so that a match can leave both the package loop and the provider loop
                // at once.
                searchProviders:
                for (PackageInfo packageInfo : packageInfos) {
                    ProviderInfo[] providers = packageInfo.providers;
                    if (providers == null) {
                        continue;
                    }
                    for (ProviderInfo providerInfo : providers) {
                        // The provider's authority must equal the URI's and its class must be
                        // FileProvider itself; every other provider is skipped.
                        if (!Objects.equals(uri.getAuthority(), providerInfo.authority)
                                || !providerInfo.name.equalsIgnoreCase(providerName)) {
                            continue;
                        }
                        // Resolve the file through the FileProvider's path strategy
                        try {
                            // getPathStrategy is looked up by name and made accessible, so
                            // any exception here falls through to the raw URI string below.
                            Method method = FileProvider.class.getDeclaredMethod("getPathStrategy",
                                    Context.class, String.class, int.class);
                            method.setAccessible(true);
                            Object strategy = method.invoke(null, context, uri.getAuthority(), 0);
                            // A null strategy ends the search with the raw URI string as the path.
                            if (strategy == null) {
                                data = uri.toString();
                                break searchProviders;
                            }
                            Method invokePath = Class.forName(FileProvider.class.getName()
                                    + "$PathStrategy")
                                    .getDeclaredMethod("getFileForUri", Uri.class);
                            invokePath.setAccessible(true);
                            // getFileForUri maps the URI's path onto a File under one of the
                            // provider's configured roots.
                            Object file = invokePath.invoke(strategy, uri);
                            if (file instanceof File) {
                                // getCanonicalPath resolves symlinks and . or .. segments, giving
                                // the path whose parent is returned.
                                data = ((File) file).getCanonicalPath();
                                break searchProviders;
                            }
                        } catch (NoSuchMethodException | ClassNotFoundException e) {
                            LogUtils.logError(TAG, "No such method or class not found.");
                        } catch (InvocationTargetException | IllegalAccessException e) {
                            LogUtils.logError(TAG, "InvocationTarget or IllegalAccess Exception");
                        } catch (IOException e) {
                            LogUtils.logError(TAG, "getCanonicalPath happened IOException");
                        }
                        // Reached after any reflection failure or a non-File result; the first
                        // matching provider decides the outcome, so later packages are not tried.
                        data = uri.toString();
                        break searchProviders;
                    }
                }
                // No launcher package declared a FileProvider with this authority.
                if (data == null) {
                    data = uri.toString();
                }
            } else {
                LogUtils.logError(TAG, "resolveInfos list is null.");
                data = uri.toString();
            }
        }

        // Example: data /storage/emulated/0/DCIM/a.jpg returns /storage/emulated/0/DCIM.
        if (data == null || data.length() == 0) {
            return "";
        }
        return new File(data).getParent();
    }

    /**
     * Method for get file path from content uri
     *
     * @param selectedVideoUri content uri
     * @param contentResolver ContentResolver
     * @return file path from the content uri
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
        ContentResolver contentResolver) {
        // Unlike getParentPathFromUri, this queries with a null projection so all columns come
        // back, then finds _data by name. Every failure path, including a missing column or an
        // empty cursor, returns the URI's own string instead of a path; a null argument yields "".
        if (selectedVideoUri == null || contentResolver == null) {
            LogUtils.logInfo(TAG,
                "fail to getFilePathFromContentUri: selectedVideoUri == null or contentResolver == null.");
            return "";
        }
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(selectedVideoUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(filePathColumn[0]);
                if (idx < 0) {
                    LogUtils.logError(TAG, "getFilePathFromContentUri: no _data column.");
                    return selectedVideoUri.toString();
                }
                // Returns the stored value of the first row, which Cursor gives as null when the
                // column holds NULL.
                return cursor.getString(idx);
            } else {
                LogUtils.logError(TAG, "cursor is null or move to first fail.");
                return selectedVideoUri.toString();
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "getFilePathFromContentUri happened IllegalArgumentException");
            return selectedVideoUri.toString();
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "getFilePathFromContentUri happened SQLiteException");
            return selectedVideoUri.toString();
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "getFilePathFromContentUri happened SecurityException");
            return selectedVideoUri.toString();
        } catch (IllegalStateException e) {
            LogUtils.logError(TAG, "getFilePathFromContentUri happened IllegalStateException");
            return selectedVideoUri.toString();
        } finally {
            // The finally runs after each return above, so the cursor is closed before the string
            // reaches the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Method for get content uri of fileObject
     *
     * @param context Context
     * @param fileObject FileSystemObject
     * @return content uri of fileObject
     */
    public static Uri getFileUri(Context context, FileSystemObject fileObject) {
        // Only ProxyLocalFile objects are handled; any other object, including null, returns null.
        // Image, video and audio files are matched to their own MediaStore collection by canonical
        // path, reusing an existing row's id or inserting a row when the file exists; every other
        // category goes to the files collection. Any branch that ends with a null URI gets one
        // more attempt through getFilesContentUri.
        if (context == null) {
            LogUtils.logError(TAG, "getFileUri context is null");
            return null;
        }
        Uri fileUri = null;
        if (fileObject instanceof ProxyLocalFile) {
            File file = null;
            Cursor cursor = null;
            if (fileObject.getCategory() == MimeTypeHelper.MimeTypeCategory.IMAGE) {
                file = ((ProxyLocalFile) fileObject).getFile();
                // The returned cursor is owned here and closed in both branches below.
                cursor = getImageContentUriCursor(context, file);
                if ((cursor != null) && cursor.moveToFirst()) {
                    try {
                        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        Uri baseUri = Uri.parse(IMAGE_URI);
                        if (baseUri != null) {
                            fileUri = Uri.withAppendedPath(baseUri, "" + id);
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtils.logError(TAG, "getImageContentUri happened IllegalArgumentException");
                    } catch (SQLiteException e) {
                        LogUtils.logError(TAG, "getImageContentUri happened SQLiteException");
                    } catch (SecurityException e) {
                        LogUtils.logError(TAG, "getImageContentUri happened SecurityException");
                    } finally {
                        DeviceUtils.closeQuietly(cursor);
                    }
                } else {
                    // No matching row: the cursor is closed first, then the file's canonical path
                    // is inserted as a new image row; insert returns the new item's URI or null.
                    DeviceUtils.closeQuietly(cursor);
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        try {
                            // getCanonicalPath can throw IOException, so the insert is nested
                            // inside that try.
                            values.put(MediaStore.Images.Media.DATA, file.getCanonicalPath());
                            try {
                                fileUri = context.getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (SecurityException | IllegalArgumentException | SQLException e) {
                                LogUtils.logError(TAG, "getImageContentUri: Catch Exception!");
                            }
                        } catch (IOException e) {
                            LogUtils.logError(TAG, "getImageContentUri has IOException");
                        }
                    }
                }
            } else if (fileObject.getCategory() == MimeTypeHelper.MimeTypeCategory.VIDEO) {
                file = ((ProxyLocalFile) fileObject).getFile();
                try {
                    // The canonical path is both the selection argument and the value inserted, so
                    // a later lookup for the same file matches a row this code inserted.
                    String path = file.getCanonicalPath();
                    // The path is bound as a ? argument, so its characters are never read as SQL.
                    cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                                    COLUMN_ID
                            },
                            COLUMN_DATA + "=? ", new String[] {
                                    path
                            }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The found id is appended to the video collection URI, e.g. id 7 gives
                        // that collection's URI followed by /7.
                        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        if (baseUri != null) {
                            fileUri = Uri.withAppendedPath(baseUri, "" + id);
                        }
                    } else {
                        // Only existing files get a new row; a missing file leaves fileUri null
                        // for the files fallback below.
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(COLUMN_DATA, path);
                            try {
                                fileUri = context.getContentResolver().insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (SecurityException | IllegalArgumentException | SQLException e) {
                                LogUtils.logError(TAG, "getVideoContentUri: Catch Exception!");
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtils.logError(TAG, "getVideoContentUri happened IOException");
                } catch (IllegalArgumentException e) {
                    LogUtils.logError(TAG, "getVideoContentUri happened IllegalArgumentException");
                } catch (SQLiteException e) {
                    LogUtils.logError(TAG, "getVideoContentUri happened SQLiteException");
                } catch (SecurityException e) {
                    LogUtils.logError(TAG, "getVideoContentUri happened SecurityException");
                } finally {
                    // Covers both the found and the insert paths; cursor is still null if the path
                    // lookup or query threw.
                    DeviceUtils.closeQuietly(cursor);
                }
            } else if (fileObject.getCategory() == MimeTypeHelper.MimeTypeCategory.AUDIO) {
                file = ((ProxyLocalFile) fileObject).getFile();
                try {
                    // Same lookup-or-insert as the video branch, against the audio collection.
                    String path = file.getCanonicalPath();
                    cursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                                    COLUMN_ID
                            },
                            COLUMN_DATA + "=? ", new String[] {
                                    path
                            }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        if (baseUri != null) {
                            // String.valueOf(id) gives the same text as the "" + id used in the
                            // other branches.
                            fileUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                        }
                    } else {
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(COLUMN_DATA, path);
                            try {
                                fileUri = context.getContentResolver().insert(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (SecurityException | IllegalArgumentException | SQLException e) {
                                LogUtils.logError(TAG, "getAudioContentUri: Catch Exception!");
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtils.logError(TAG, "getAudioContentUri happened IOException");
                } catch (IllegalArgumentException e) {
                    LogUtils.logError(TAG, "getAudioContentUri happened IllegalArgumentException");
                } catch (SQLiteException e) {
                    LogUtils.logError(TAG, "getAudioContentUri happened SQLiteException");
                } catch (SecurityException e) {
                    LogUtils.logError(TAG, "getAudioContentUri happened SecurityException");
                } finally {
                    DeviceUtils.closeQuietly(cursor);
                }
            } else {
                // Categories other than image, video and audio go straight to the files
                // collection.
                fileUri = getFilesContentUri(context, ((ProxyLocalFile) fileObject).getFile());
            }
            // A non-null URI from any branch is returned as is; only a null result reaches the
            // files collection.
            if (fileUri != null) {
                return fileUri;
            }
            // For the files branch above this is a second identical attempt.
            fileUri = getFilesContentUri(context, ((ProxyLocalFile) fileObject).getFile());
        }
        return fileUri;
    }

    /**
     * Queries the images collection for rows whose _data equals the file's canonical path,
     * projecting only _id. Returns null for null arguments or when the canonical path cannot be
     * computed; otherwise the caller owns the cursor and must close it.
     */
    private static Cursor getImageContentUriCursor(Context context, File imageFile) {
        if (context == null || imageFile == null) {
            LogUtils.logInfo(TAG,
                    "fail to getImageContentUriCursor: context == null or imageFile == null.");
            return null;
        }
        try {
            String filePath = imageFile.getCanonicalPath();
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Images.Media._ID
                    },
                    MediaStore.Images.Media.DATA + "=? ", new String[] {
                            filePath
                    }, null);
        } catch (IOException e) {
            LogUtils.logWarn(TAG, "getImageContentUriCursor getCanonicalPath has IOException");
            return null;
        }
    }

    /**
     * Looks up the file in the external files collection by canonical path and returns its item
     * URI, or inserts a row when none exists and the file is present. Returns null when no row is
     * found and the file is missing, or on any caught failure.
     */
    private static Uri getFilesContentUri(Context context, File file) {
        Uri fileUri = null;
        Cursor cursor = null;
        try {
            String path = file.getCanonicalPath();
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {
                            COLUMN_ID
                    }, COLUMN_DATA + "=? ",
                    new String[] {
                            path
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                Uri baseUri = MediaStore.Files.getContentUri("external");
                if (baseUri != null) {
                    fileUri = Uri.withAppendedPath(baseUri, "" + id);
                }
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_DATA, path);
                    // Directories are tagged with MTP's association format, which marks a folder;
                    // plain files leave the format unset.
                    if (file.isDirectory()) {
                        values.put(MediaStore.Files.FileColumns.FORMAT,
                                MtpConstants.FORMAT_ASSOCIATION);
                    }
                    try {
                        fileUri = context.getContentResolver().insert(
                                MediaStore.Files.getContentUri("external"), values);
                    } catch (SecurityException | IllegalArgumentException | SQLException e) {
                        LogUtils.logError(TAG, "getFilesContentUri: Catch Exception!");
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "getFilesContentUri happened IOException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "getFilesContentUri happened IllegalArgumentException");
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "getFilesContentUri happened SQLiteException");
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "getFilesContentUri happened SecurityException");
        } finally {
            // Runs whether the path lookup, query or insert failed, and tolerates a cursor that
            // was never opened.
            DeviceUtils.closeQuietly(cursor);
        }
        return fileUri;
    }
}
