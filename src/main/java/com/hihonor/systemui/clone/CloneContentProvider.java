/*
 * Serves a backup-and-restore client through call and openFile: call answers version and file-list
 * queries, and openFile hands out descriptors for the pinned-app file and the shared-preferences
 * XML. During a restore, writes through openFile go to a separate restore file under the app's
 * files directory. The backup_recover_complete call then has backupRecoverComplete fold that file
 * into the live pinned-app file and delete it. The query, insert, update, delete and getType
 * overrides only return null or zero, so all traffic goes through call and openFile.
 */
package com.hihonor.systemui.clone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.clonedata.CloneDataManager;

import com.hihonor.systemui.base.AppLabelMap;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.PinnedAppStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Clone provider class
 */
public class CloneContentProvider extends ContentProvider {
    private static final String TAG = "CloneContentProvider";
    private static final String AUTHORITY = "com.hihonor.desktop.systemui.CloneContentProvider";
    private static final String FILE_NAME = "pined_app_settings";
    private static final String FILE_NAME_RESTORE = "pined_app_settings_restore";
    private static final String FILE_DIR_NAME = "files";
    private static final String SHARE_PREFS_DIR_NAME = "shared_prefs";
    private static final String SHARE_PREFS_FILE_NAME = "PhoenixCommon.xml";
    private static final String KEY_OPENFILE_URI_LIST = "openfile_uri_list";
    private static final String KEY_VERSION = "version";
    /**
     * Same path that URI_MATCHER maps to code 1, and the only entry backupQuery and
     * backupRecoverStart list for the client to open.
     */
    private static final String OPEN_FILE_URI_STRING_FILE = "content://com.hihonor.desktop.systemui.CloneContentProvider/files";
    private static final int VALUE_OPEN_FLAG_FILE = 1;
    private static final int VALUE_OPEN_FLAG_SHARED_PREFS = 2;
    private static final String PATH_PICTURE = "wallpaper";
    private static final String PATH_PICTURE_COMMON = "PhoenixCommon.xml";
    private static final int CODE_PICTURE = 3;
    private static final int CODE_PICTURE_COMMON = 4;
    /**
     * Version reported to the client; backupRecoverStart permits a restore only when the incoming
     * version is not above this value.
     */
    private static final int BACKUP_VERSION = 1000;
    /**
     * Named only in the warning log; the permission actually enforced is whatever
     * getReadPermission returns.
     */
    private static final String PERMISSION_BACKUP_PROVIDER = "com.hihonor.desktop.systemui.READ_BACKUP_PROVIDER";
    /**
     * Codes 1 and 2 are served by openFile; the wallpaper and PhoenixCommon.xml paths match to 3
     * and 4, which reach openFile's default branch and yield null.
     */
    private static final UriMatcher URI_MATCHER =
            new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, FILE_DIR_NAME, VALUE_OPEN_FLAG_FILE);
        URI_MATCHER.addURI(AUTHORITY, SHARE_PREFS_DIR_NAME, VALUE_OPEN_FLAG_SHARED_PREFS);
        URI_MATCHER.addURI(AUTHORITY, PATH_PICTURE, CODE_PICTURE);
        URI_MATCHER.addURI(AUTHORITY, PATH_PICTURE_COMMON, CODE_PICTURE_COMMON);
    }

    public CloneContentProvider() {
        SystemUiHelper.logDebug(TAG, "CloneContentProvider init");
    }

    /**
     * get mode
     *
     * @param mode mode
     * @return int
     */
    private static int toOpenMode(final String mode) {
        // Builds ParcelFileDescriptor flags from the letters present, not from exact mode strings:
        // "rw" sets both read and write bits, and "wa" adds append to write. No create or truncate
        // bit is ever set, which is why handleFiles creates or deletes the restore file itself
        // before opening it.
        int modeToOpen = 0;
        if (mode.contains("w")) {
            modeToOpen |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains("r")) {
            // read only
            modeToOpen |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+") || mode.contains("a")) {
            // append
            modeToOpen |= ParcelFileDescriptor.MODE_APPEND;
        }
        return modeToOpen;
    }

    /**
     * Reads the caller's identity from Binder, which names the remote client only while an
     * incoming call is being handled. If the provider has no read permission set, the check is
     * skipped with a warning; otherwise enforcePermission throws SecurityException when the caller
     * lacks it.
     */
    private void checkPermission(final Context context) {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        final String permission = getReadPermission();

        if (permission == null) {
            SystemUiHelper.logWarn(TAG, "There is no readPermission:" + PERMISSION_BACKUP_PROVIDER);
            return;
        }

        context.enforcePermission(permission, pid, uid,
                "Permission Denial: reading  from pid ="
                        + Binder.getCallingPid() + ", uid =" + Binder.getCallingUid()
                        + " requires " + permission);
    }

    @Override
    public final Bundle call(final String method, String arg, Bundle extras) {
        // A null method returns before the permission check, so it never throws.
        if (method == null) {
            return null;
        }

        // Every named method below is reached only after this check passes, because
        // enforcePermission throws instead of returning a result.
        checkPermission(getContext());

        if ("backup_start".equals(method)) {
            // Default version 1000
            SystemUiHelper.logDebug(TAG, "backup_start,arg:" + arg);
            // Only the "restore" argument gets an answer here, and it carries the version as a
            // String, whereas backupQuery and backupRecoverStart store it as an int, so readers
            // must use the matching getter.
            return "restore".equals(arg) ? startRestore() : null;
        }

        if ("backup_complete".equals(method)) {
            SystemUiHelper.logDebug(TAG, "backup_complete,arg:" + arg);
            // ContentProvider's base call returns null, so completion needs no work here.
            return super.call(method, arg, extras);
        } else if ("backup_query".equals(method)) {
            SystemUiHelper.logDebug(TAG, "backupQuery begin:" + arg);
            // The no-argument backupQuery adds the list of openable files; the one-argument form
            // answers "restore" with the version alone and any other argument with null.
            if ("backup".equals(arg)) {
                return backupQuery();
            }
            return backupQuery(arg);
        } else if ("backup_recover_start".equals(method)) {
            return backupRecoverStart(extras);
        } else if ("backup_recover_complete".equals(method)) {
            // The merge into pined_app_settings runs first; after it, the current PhoenixCommon
            // preferences are copied into a HashMap and handed on before recoverDesktopFiles runs.
            backupRecoverComplete();
            // The restored desktop files go back, with the restored slot order merged in.
            CloneDataManager cloneData = new CloneDataManager();
            cloneData.setBackupPreferenceValue(getContext(),
                    new HashMap<>(getContext().getSharedPreferences("PhoenixCommon", 0).getAll()));
            cloneData.recoverDesktopFiles(getContext());
            return null;
        }
        SystemUiHelper.logWarn(TAG, "call: no match any condition");
        // Unknown methods fall through to the base implementation.
        return super.call(method, arg, extras);
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        // Unmatched URIs give UriMatcher.NO_MATCH and land in the default branch.
        int uriCode = URI_MATCHER.match(uri);
        SystemUiHelper.logDebug(TAG, "openFile, uri: " + uri + ", mode: " + mode + "code" + uriCode);
        switch (uriCode) {
            case VALUE_OPEN_FLAG_FILE:
                return handleFiles(mode);
            case VALUE_OPEN_FLAG_SHARED_PREFS:
                return handleExtraSharedFiles(mode);
            default:
                return null;
        }
    }

    private ParcelFileDescriptor handleExtraSharedFiles(final String mode) {
        // only handle backup operation now
        SystemUiHelper.logDebug(TAG, "start to handleExtraSharedFiles");
        int fileMode = toOpenMode(mode);
        try {
            // Only the exact mode "r" is served, so "rw" or "w" return null; this path exposes the
            // preferences XML for reading and never accepts a write.
            if ("r".equals(mode)) {
                // read only in backup condition
                File file = new File(new File(getContext().getDataDir(), SHARE_PREFS_DIR_NAME),
                        SHARE_PREFS_FILE_NAME);
                boolean isFileExist = file.exists();
                if (isFileExist) {
                    SystemUiHelper.logDebug(TAG, "file exist: " + file.getName());

                    // A file that disappears between exists and open lands in the
                    // FileNotFoundException catch and yields null.
                    return ParcelFileDescriptor.open(file, fileMode);
                } else {
                    SystemUiHelper.logError(TAG, "file is not exist");
                }
            }
        } catch (FileNotFoundException e) {
            SystemUiHelper.logError(TAG, "handleExtraSharedFiles occur FileNotFoundException");
        }
        return null;
    }

    private ParcelFileDescriptor handleFiles(final String mode) {
        File file;
        SystemUiHelper.logDebug(TAG, "handleFiles start");
        int fileMode = toOpenMode(mode);
        try {
            // Only exact "r" reads the live pined_app_settings; any other mode string, "rw"
            // included, takes the write branch below.
            if ("r".equals(mode)) {
                // read only in backup condition
                file = new File(new File(getContext().getDataDir(), FILE_DIR_NAME), FILE_NAME);
                boolean isFileExist = file.exists();
                if (isFileExist) {
                    SystemUiHelper.logDebug(TAG, "read backup file exist");
                    return ParcelFileDescriptor.open(file, fileMode);
                }
            } else {
                // write restore file
                file = new File(getContext().getDataDir(), FILE_DIR_NAME);
                // exists is checked first because mkdirs returns false for a directory that is
                // already there.
                boolean isFolderExist = file.exists() || file.mkdirs();
                if (isFolderExist) {
                    File restoreFile = new File(file, FILE_NAME_RESTORE);
                    // Append modes keep any existing restore content and only create the file when
                    // it is absent, since the open flags carry no create bit.
                    if (mode.contains("+") || mode.contains("a")) {
                        if (!restoreFile.exists() && !restoreFile.createNewFile()) {
                            SystemUiHelper.logWarn(TAG,
                                "restore failed. file doesn't exist and can't create new file in append mode");
                            return null;
                        }
                    } else if (mode.contains("w")) {
                        // With no truncate flag, writing into an old file would leave stale bytes
                        // past the new end, so an existing file is deleted and recreated; if the
                        // delete fails, the open is refused.
                        if (restoreFile.exists()) {
                            if (restoreFile.delete()) {
                                SystemUiHelper.logDebug(TAG, "when restoreFile is existed. delete file and create new file: "
                                                + restoreFile.createNewFile());
                            } else {
                                SystemUiHelper.logDebug(TAG, "restoreFile delete failed");
                                return null;
                            }
                        } else {
                            SystemUiHelper.logDebug(TAG, "when restoreFile doesn't exist. create new file: "
                                    + restoreFile.createNewFile());
                        }
                    } else {
                        // Modes with no write or append letter get no file preparation: nothing is
                        // created or cleared before the open.
                        SystemUiHelper.logVerbose(TAG, "handleFiles : no match mode");
                    }

                    return ParcelFileDescriptor.open(restoreFile, fileMode);
                } else {
                    SystemUiHelper.logWarn(TAG,
                        "restore failed. folder doesn't exist and can't create shared_prefs");
                }
            }
        } catch (FileNotFoundException e) {
            // Failures from open or createNewFile are logged and turn into a null descriptor for
            // the caller.
            SystemUiHelper.logError(TAG, "file not found in ParcelFileDescriptor!");
        } catch (IOException e) {
            SystemUiHelper.logError(TAG, "IOException in ParcelFileDescriptor");
        }

        return null;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // No cursor-based access is offered; clients use call and openFile instead.
        return null;
    }

    @Override
    public final String getType(final Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    /**
     * backup start
     *
     * @return bundle
     */
    private Bundle startRestore() {
        Bundle result = new Bundle();
        result.putString(KEY_VERSION, String.valueOf(BACKUP_VERSION));
        return result;
    }

    private Bundle backupQuery() {
        Bundle result = null;

        // Capacity 10 is only an initial size; the list holds the single files URI, which openFile
        // serves from the live pinned-app file when it is opened with mode "r".
        ArrayList<String> fileUris = new ArrayList<>(10);
        fileUris.add(OPEN_FILE_URI_STRING_FILE);
        result = new Bundle();
        result.putInt(KEY_VERSION, BACKUP_VERSION);
        result.putStringArrayList(KEY_OPENFILE_URI_LIST, fileUris);
        SystemUiHelper.logDebug(TAG, "backupQuery end:backup");

        return result;
    }

    private Bundle backupQuery(String arg) {
        Bundle result = null;
        if ("restore".equals(arg)) {
            result = new Bundle();
            result.putInt(KEY_VERSION, BACKUP_VERSION);
        } else {
            SystemUiHelper.logDebug(TAG, "nothing will be return in backupQuery restore");
        }
        return result;
    }

    private Bundle backupRecoverStart(Bundle extras) {
        SystemUiHelper.logDebug(TAG, "backupRecoverStart begin!");
        // Null extras give null, not a bundle that denies the restore.
        if (extras == null) {
            SystemUiHelper.logWarn(TAG, "backupRecoverStart, extras is null");
            return null;
        }
        Bundle result = new Bundle();
        // getInt returns 0 when the key is absent, so a missing version is permitted. Example:
        // 1000 gives permit true plus the URI list and version, while 1001 gives a bundle holding
        // only permit false.
        boolean permit = extras.getInt(KEY_VERSION) <= BACKUP_VERSION;
        result.putBoolean("permit", permit);
        if (permit) {
            ArrayList<String> fileUris = new ArrayList<>(10);
            fileUris.add(OPEN_FILE_URI_STRING_FILE);
            result.putStringArrayList(KEY_OPENFILE_URI_LIST, fileUris);
            result.putInt(KEY_VERSION, BACKUP_VERSION);
        }
        SystemUiHelper.logDebug(TAG, "backupRecoverStart end!");
        return result;
    }

    /**
     * Merges the restore file into the live pinned-app list in one of three ways: with no restore
     * file nothing changes; with no live file the restore file is renamed into place; otherwise
     * the two lists are combined and saved to the live file. The restore file is deleted at the
     * end.
     */
    private void backupRecoverComplete() {
        SystemUiHelper.logDebug(TAG, "backupRecoverComplete");
        File dir = new File(getContext().getDataDir(), FILE_DIR_NAME);
        File restoreFile = new File(dir, FILE_NAME_RESTORE);
        File backupFile = new File(dir, FILE_NAME);
        SystemUiHelper.logDebug(TAG, "restorePrefsFile del:" + FILE_NAME);
        if (!restoreFile.exists()) {
            SystemUiHelper.logWarn(TAG, "PINED_APP_SETTINGS_FILE_RESTORE doesn't exist.");
            return;
        }

        if (backupFile.exists()) {
            ArrayList<String> curAppList = PinnedAppStore.loadFromFile(backupFile);
            // An empty current list is treated like a missing one: the restored list replaces it
            // wholesale, with no mapping check.
            if (curAppList.size() == 0) {
                // Saved below in place of the empty current list.
                curAppList.addAll(PinnedAppStore.loadFromFile(restoreFile));
                boolean del = backupFile.delete();
                if (!restoreFile.renameTo(backupFile)) {
                    SystemUiHelper.logWarn(TAG, "pined_app_settings_restore rename fail.");
                }
                SystemUiHelper.logDebug(TAG, "delete current file and rename restore file ,result:" + del);
            } else {
                // Current entries keep their order, and restored packages not already represented
                // are appended in restore order.
                ArrayList<String> restoreAppList = PinnedAppStore.loadFromFile(restoreFile);
                for (String pkg : restoreAppList) {
                    if (TextUtils.isEmpty(pkg)) {
                        continue;
                    }
                    String convertedPkg = "";
                    // Looks for a counterpart of pkg in APP_LABEL_MAP in both directions, key to
                    // value and value to key; the loop has no break, so when several entries
                    // match, the last one visited wins.
                    for (Map.Entry<String, String> entry : AppLabelMap.APP_LABEL_MAP.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (key.equals(pkg)) {
                            convertedPkg = value;
                        }
                        if (value.equals(pkg)) {
                            convertedPkg = key;
                        }
                    }
                    // While two package are mapped, restore current mapped one
                    if (!TextUtils.isEmpty(convertedPkg) && curAppList.contains(convertedPkg)) {
                        continue;
                    }
                    if (curAppList.contains(pkg)) {
                        continue;
                    }
                    curAppList.add(pkg);
                    SystemUiHelper.logDebug(TAG, "add other pined app:" + pkg);
                }
            }
            // Written in both the empty case and the merge case, so the live file ends up holding
            // curAppList.
            PinnedAppStore.saveToFile(backupFile, curAppList);
        } else {
            if (!restoreFile.renameTo(backupFile)) {
                SystemUiHelper.logWarn(TAG, "pined_app_settings_restore rename fail.");
            }
            SystemUiHelper.logDebug(TAG, "rename restore file end.");
        }

        // After a successful rename nothing is left here and the delete returns false; in the
        // merge branch, or after a failed rename, it removes the leftover restore file.
        boolean del = restoreFile.delete();
        SystemUiHelper.logDebug(TAG, "delete pined_app_settings_restore,result:" + del);
    }
}
