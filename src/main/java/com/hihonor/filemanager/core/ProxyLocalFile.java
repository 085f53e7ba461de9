/*
 * Wraps a java.io.File as a FileSystemObject and keeps the inherited fields (path, name, flags,
 * size, category, title) in step with the file on disk. The constructor fills those fields from a
 * missing file directly, or from an existing one through initFromFile. Later operations (list,
 * mkdir, move, rename, copy, delete, create) act on mFile and then call initFromFile again to
 * refresh the fields. For folders, moves, renames and deletes also keep ViewTypeDBHelper rows
 * keyed by path in step, and a rename notifies BackgroundMediaDBService with the old and new
 * paths.
 */
package com.hihonor.filemanager.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.database.ViewTypeDBHelper;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.filemanager.helpers.StorageManagerHelper;
import com.hihonor.filemanager.tasks.BackgroundMediaDBService;
import com.hihonor.systemui.SystemUIApplication;
import cancel.CancelSignal;
import app.mediafilter.ProgressListener;
import eventbus.EventBus;
import hashing.RenameEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProxyLocalFile extends FileSystemObject {
    /**
     * The file every operation acts on. The constructor keeps the caller's File under
     * /storage/emulated and otherwise rebuilds it from the resolved path; rename replaces it with
     * the destination file.
     */
    protected File mFile;

    /**
     * Canonical path, falling back to the absolute path; in this class it is assigned only in the
     * constructor's branch for a missing file.
     */
    protected String mRawPath;

    /**
     * Preference key prefix; the storage root path is appended so each volume caches its own probe
     * result, either "can" or "can't".
     */
    private String IS_CAN_WRITE_TO_SD_CARD = "IS_CAN_WRITE_TO_SD_CARD";

    /**
     * A null or missing file gets exists=false and folder=true as defaults, then, if not null,
     * path-derived fields from its canonical path with the absolute path as fallback; an existing
     * file goes through initFromFile.
     */
    public ProxyLocalFile(File file) {
        if (file == null || !file.exists()) {
            exists = false;
            folder = true;
            if (file != null) {
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    LogUtils.logWarn("ProxyLocalFile","ProxyLocalFile getCanonicalPath has IOException");
                    path = file.getAbsolutePath();
                }
                uri = path;
                name = file.getName();
                parentPath = file.getParent();
                try {
                    mRawPath = file.getCanonicalPath();
                } catch (IOException e) {
                    LogUtils.logWarn("ProxyLocalFile","ProxyLocalFile mRawPath getCanonicalPath has IOException");
                    mRawPath = file.getAbsolutePath();
                }
                // For a missing file isDirectory() returns false, so the default folder=true set
                // above only survives when file is null.
                folder = file.isDirectory();
                category = folder ? MimeTypeHelper.MimeTypeCategory.FOLDER :
                        MimeTypeHelper.getCategory(name);
                title = ResourceHelper.getStringByName(category.toString());
                updateIcon();
            }
        } else {
            initFromFile(file);
        }
        // The write probe runs for existing and missing files alike, and only after path,
        // parentPath and folder are set, because checkSdCardWritable builds its temp file from
        // them.
        if (file != null) {
            try {
                checkSdCardWritable(file.getCanonicalPath());
            } catch (IOException e) {
                LogUtils.logWarn("ProxyLocalFile","ProxyLocalFile mCanWriteSdCard getCanonicalPath has IOException");
            }
        }
        // Outside /storage/emulated a fresh File is built from the resolved path, so later
        // operations work on the canonical location rather than the path as given.
        mFile = path.startsWith("/storage/emulated") ? file : new File(path);
    }

    /**
     * Probes write access at most once per storage root while folder history is non-empty: no
     * cached preference and a path on external storage trigger the probe; otherwise nothing is
     * written.
     */
    private void checkSdCardWritable(String path) {
        if (Config.getFolderHistory() == null || Config.getFolderHistory().size() == 0) {
            return;
        }
        String rootPath = StorageManagerHelper.getStorageRoot(path);
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        String canWrite = PreferenceHelper.getString(SystemUIApplication.getAppContext(),
                IS_CAN_WRITE_TO_SD_CARD + rootPath, "");
        if (TextUtils.isEmpty(canWrite)) {
            if (StorageManagerHelper.isInExternalStorage(path)) {
                // probe write access with a temporary file
                File tempFile = new File(folder ? this.path : parentPath, "." + new Date().getTime());
                try {
                    // Only a successful create and delete stores "can"; a false result, such as a
                    // name already taken, stores nothing, so the probe repeats on the next
                    // construction.
                    if (tempFile.createNewFile() && tempFile.delete()) {
                        PreferenceHelper.putString(SystemUIApplication.getAppContext(),
                                IS_CAN_WRITE_TO_SD_CARD + rootPath, "can");
                    }
                } catch (IOException e) {
                    PreferenceHelper.putString(SystemUIApplication.getAppContext(),
                            IS_CAN_WRITE_TO_SD_CARD + rootPath, "can't");
                    LogUtils.logWarn("ProxyLocalFile","isSDCardCanWrite has IOException ");
                }
            }
        } else {
            canWrite.equals("can");
        }
    }

    /**
     * Throws when the directory is gone, or when listFiles returns null. Children become
     * ProxyAppLink, ProxySdcardFile (under a granted tree) or ProxyLocalFile, each sharing this
     * object's menuItems; app links go first, then the others in listing order.
     */
    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) throws ExceptionDefBySelf {
        if (!mFile.exists()) {
            LogUtils.logInfo("ProxyLocalFile","File not Found");
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_folder_gone));
        }
        List<FileSystemObject> result = new ArrayList<>();
        List<FileSystemObject> previewList = new ArrayList<>();
        // get the original system file object
        File[] files = showHidden ? mFile.listFiles()
                : mFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // With showHidden false, both entries the OS reports as hidden and names
                        // starting with a dot are dropped.
                        return !(file != null && (file.isHidden() || file.getName().startsWith(".")));
                    }
        });
        // when permisssion deny, may result null
        if (files == null) {
            LogUtils.logInfo("ProxyLocalFile","files is null ");
            throw new ExceptionDefBySelf("Permission Deny");
        }
        List<FileSystemObject> protectedList = new ArrayList<>();

        for (File f : files) {
            // skip desktop folders
            try {
                // Paths are compared case-insensitively; if resolving the canonical path throws,
                // the entry is logged and not skipped by this check.
                if (Config.desktopPadPath.equalsIgnoreCase(f.getCanonicalPath())) {
                    LogUtils.logInfo("ProxyLocalFile","is desktop_pad folder ,do not show!");
                    continue;
                }
            } catch (IOException e) {
                LogUtils.logInfo("ProxyLocalFile","IOException in f.getCanonicalPath pad");
            }
            try {
                if (Config.desktopPhonePath.equalsIgnoreCase(f.getCanonicalPath())) {
                    LogUtils.logInfo("ProxyLocalFile","is desktop_phone folder ,do not show!");
                    continue;
                }
            } catch (IOException e) {
                LogUtils.logInfo("ProxyLocalFile","IOException in f.getCanonicalPath phone");
            }
            if (ProxyAppLink.isAppLink(f.getName())) {
                ProxyAppLink appLink = new ProxyAppLink(f);
                appLink.setMenuItems(this.menuItems);
                previewList.add(appLink);
                continue;
            }
            ProxyLocalFile localFile = ProxySdcardFile.isUnderGrantedTree(f.getPath()) ?
                    new ProxySdcardFile(f) : new ProxyLocalFile(f);
            localFile.setMenuItems(this.menuItems);
            result.add(localFile);
        }
        if (previewList.size() > 0) {
            LogUtils.logInfo("ProxyLocalFile","preview list size >0,so add to the all list");
            // Inserting at index 0 puts every app link ahead of the regular entries while keeping
            // their own relative order.
            result.addAll(0, previewList);
        }
        if (protectedList.size() != 0 && protectedList.size() < FileUtils.PROTECTED_NAMES.size()) {
            result.addAll(protectedList);
        }
        try {
            // Only when listing the picture directory is the camera directory appended at the end,
            // and only if it resolves to an existing ProxyLocalFile.
            if (mFile.getCanonicalPath().equals(Config.picturePath)) {
                String tempPath = Config.cameraPath;
                FileSystemObject cameraFile = FileSystemObject.createObject(tempPath);
                if (cameraFile instanceof ProxyLocalFile) {
                    LogUtils.logInfo("ProxyLocalFile","File is picture dir");
                    cameraFile = FileSystemObject.createObject(tempPath);
                    if (((ProxyLocalFile) cameraFile).isExists()) {
                        LogUtils.logInfo("ProxyLocalFile","file has existed ,so add to the all list");
                        result.add(((ProxyLocalFile) cameraFile));
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.logInfo("ProxyLocalFile","IOException in mFile.getCanonicalPath");
        }
        return result;
    }

    /**
     * Creates only the last path level; a false result becomes ExceptionDefBySelf, which is
     * printed and rethrown, and sneakyThrow lets checked exceptions leave without a throws clause.
     * On success the fields are refreshed from disk.
     */
    @Override
    public void mkdir() {
        try {
            try {
                if (!mFile.mkdir()) {
                    throw new ExceptionDefBySelf(ResourceHelper
                            .getString(R.string.error_mkdir_fail));
                }
            } catch (Exception e) {
                ExceptionHelper.print(e);
                throw e;
            }
            initFromFile(mFile);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * An existing directory just refreshes the fields with no error; otherwise all missing parents
     * are created, and a false result throws error_create_fail.
     */
    @Override
    public void mkdirs() throws ExceptionDefBySelf {
        if (mFile.exists()) {
            initFromFile(mFile);
        } else {
            try {
                if (!mFile.mkdirs()) {
                    throw new ExceptionDefBySelf(ResourceHelper
                            .getString(R.string.error_create_fail));
                }
            } catch (Exception e) {
                ExceptionHelper.print(e);
                throw e;
            }
            initFromFile(mFile);
        }
    }

    /**
     * Refuses a missing source and a destination inside this folder, and does nothing when the
     * destination equals this object. A local destination that does not yet exist is tried with
     * renameTo first; any other case, or a failed rename such as one across volumes, falls back to
     * copyInto with override true.
     */
    @Override
    public void moveTo(FileSystemObject object, ConflictHelper conflictHelper,
                       CancelSignal signal, ProgressListener listener) throws Exception {
        if (!isExists()) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_node_not_exist));
        }

        if (this.equals(object)) {
            return;
        }

        // The separator is appended for folders so siblings sharing a prefix pass: with folder
        // /a/b, curPath is "/a/b/", so /a/bc is allowed and /a/b/c is rejected.
        final String curPath = this.folder ? this.path + File.separator : this.path;
        if (null != object && (object.path.startsWith(curPath))) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_cant_dest_child));
        }

        if (object instanceof ProxyLocalFile) {
            final File file = ((ProxyLocalFile) object).getFile();
            if (!file.exists() && mFile.renameTo(file)) {
                final String curPathPrefix = path;
                final String destPathPrefix = object.path;
                // update database
                if (folder) {
                    ViewTypeDBHelper.getInstance(SystemUIApplication.getAppContext())
                            .updatePathPrefix(curPathPrefix, destPathPrefix);
                }
                return;
            }
        }
        copyInto(object, conflictHelper,signal, listener, true);
    }

    /**
     * Needs renamable (set from write access in initFromFile). An empty name or one longer than
     * 255 characters is rejected with a message given 255 as its argument; e.g. a 256-character
     * name yields error_too_long_name_new formatted with "255". It then checks existence, refuses
     * an existing target in the same parent, and renames.
     */
    @Override
    public void rename(String newName) throws ExceptionDefBySelf, IOException {
        if (!renamable) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_node_cant_rename));
        }
        // validate name, file exist, rename fail
        String name = DeviceUtils.worksPackage;
        int errorRes = -1;
        if (TextUtils.isEmpty(newName)) {
            errorRes = R.string.error_empty_name;
        } else if (newName.length() > 255) {
            errorRes = R.string.error_too_long_name_new;
        }
        if (errorRes != -1) {
            final String s = ResourceHelper.getFormattedString(errorRes,
                    NumberFormat.getNumberInstance().format(255L));
            throw new ExceptionDefBySelf(s);
        }
        if (!isExists()) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_node_not_exist));
        }
        final File destFile = new File(mFile.getParentFile(), newName);
        if (destFile.exists()) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_file_already_exist));
        }
        if (!mFile.renameTo(destFile)) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_rename_fail));
        }
        // The old path must be read before initFromFile overwrites path; the DB update and the
        // service call both depend on it.
        final String oldPath = this.getOriginalPath();
        final String newPath = destFile.getCanonicalPath();
        if (folder) {
            ViewTypeDBHelper.getInstance(SystemUIApplication.getAppContext())
                    .updatePathPrefix(oldPath, newPath);
        }
        // Runs before initFromFile, so the isDir flag reflects the folder state read before the
        // rename.
        sendRenameBroadcast(oldPath, newPath);
        this.mFile = destFile;
        initFromFile(destFile);
        // post a rename event for files in the desktop dir
        if (parentPath.equalsIgnoreCase(Config.desktopDir)) {
            EventBus.getInstance().post(new RenameEvent(oldPath, newPath));
        }
    }
    /**
     * Returns the live mFile, which rename replaces, so callers holding an earlier result keep the
     * old File.
     */
    public final File getFile() {
        return mFile;
    }

    /**
     * Protected and non-final, so subclasses can change the old path rename reports; here it is
     * the canonical path.
     */
    protected String getOriginalPath() {
        return path;
    }

    public final String getRawPath() {
        return mRawPath;
    }

    /**
     * Sets exists=true without checking the disk. If resolving the canonical path throws, path
     * keeps its previous value. Write access gives shown; renamable and shareable follow from it,
     * and sortable needs read access and a path other than "/".
     */
    protected void initFromFile(final File file) {
        if (file == null) {
            LogUtils.logWarn("ProxyLocalFile","initFromFile  file is null,return");
            return;
        }
        exists = true;
        parentPath = file.getParent();
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.logWarn("ProxyLocalFile","initFromFile getCanonicalPath has IOException");
        }
        uri = path;
        if (path != null) {
            // Well-known directories get a localized display name instead of File.getName(); e.g.
            // "/" would otherwise give an empty name.
            if (path.equals("/")) {
                name = ResourceHelper.getString(R.string.root_dir);
            } else if (path.equals(Config.personalSpacePath)) {
                name = ResourceHelper.getString(R.string.user_space);
            } else if (path.equals(Config.picturePath)) {
                name = ResourceHelper.getString(R.string.picture);
            } else if (path.equals(Config.documentsPath)) {
                name = ResourceHelper.getString(R.string.documents);
            } else if (path.equals(Config.downloadPath)) {
                name = ResourceHelper.getString(R.string.download);
            } else {
                name = file.getName();
            }
        }
        // below codes are used to set read and write permisssion for file
        readable = file.canRead();
        // sdcard check
        if (path == null) {
            return;
        }
        // Paths on external storage are marked writable without calling canWrite.
        if (StorageManagerHelper.isInExternalStorage(path)) {
            shown = true;
        } else {
            // check path permission
            if (path.startsWith("/storage/emulated")) {
                shown = file.canWrite();
            } else {
                File tmpFile = new File(path);
                shown = tmpFile.canWrite();
            }
        }
        renamable = shown;
        // sortable gates copyInto, so the root "/" and unreadable files can never be copied.
        sortable = readable && !"/".equals(path);
        shareable = readable && shown;
        folder = file.isDirectory();
        size = file.length();
        lastModifiedTime = file.lastModified();
        category = folder ? MimeTypeHelper.MimeTypeCategory.FOLDER :
                MimeTypeHelper.getCategory(name);
        final String fileExtension = FileUtils.getFileExtension(name);
        // m4a format audio/video certification, MediaStore.Files.getContentUri can
        // query to video_audio
        if ("m4a".equals(fileExtension)) {
            // Stays 0 when the query fails or finds no row, which matches neither media type below
            // and falls back to the category title.
            int mediaType = 0;
            ContentResolver contentResolver = SystemUIApplication.getAppContext().getContentResolver();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            LogUtils.logDebug("MediaHelper", "_data= ?");
            Cursor cursor = null;
            try {
                // Looks up the MediaStore row whose _data column equals getPath() to learn whether
                // this m4a is indexed as audio or as video.
                cursor = contentResolver.query(contentUri, new String[]{"media_type"}, "_data= ?",
                        new String[]{getPath()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                }
            } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
                LogUtils.logError("MediaHelper", " getFileMediaType has exception");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                // use the audio title
                title = ResourceHelper.getStringByName("AUDIO");
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                title = ResourceHelper.getStringByName("VIDEO");
            } else {
                title = ResourceHelper.getStringByName(category.toString());
            }
        } else {
            title = ResourceHelper.getStringByName(category.toString());
        }
        updateIcon();

        if (folder && !TextUtils.isEmpty(parentPath)) {
            parentPath.equals(Config.desktopDir);
        }
    }

    /**
     * Despite its name, this starts BackgroundMediaDBService with action action.rename.files,
     * passing oldPath, newPath and an isDir flag taken from isFolder() at call time.
     */
    protected final void sendRenameBroadcast(String oldPath, String newPath) {
        final Context appContext = SystemUIApplication.getAppContext();
        Intent intent = new Intent(appContext, BackgroundMediaDBService.class);
        intent.putExtra("oldPath", oldPath);
        intent.putExtra("newPath", newPath);
        if (isFolder()) {
            intent.putExtra("isDir", true);
        } else {
            intent.putExtra("isDir", false);
        }
        intent.setAction("action.rename.files");
        IntentExEx.addHwFlags(intent, 16);
        appContext.startService(intent);
    }

    /**
     * Requires sortable (so unreadable files and "/" fail with error_no_read_permission) and an
     * existing mFile. For a folder, trailing separators are trimmed before the prefix test, so
     * copying /a/b into /a/b/c is refused. The copy itself is delegated to copyTo.
     */
    @Override
    public void copyInto(FileSystemObject object, ConflictHelper conflictHelper,
                         CancelSignal signal, ProgressListener listener, boolean override)
                         throws Exception {
        if (!sortable) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_no_read_permission));
        }
        if (mFile != null && !mFile.exists()) {
            throw new ExceptionDefBySelf(
                    ResourceHelper.getString(R.string.error_node_not_exist));
        }
        if (null != object && folder) {
            String srcPath = FileUtils.trimTrailingSeparators(path);
            String dstPath = FileUtils.trimTrailingSeparators(object.path);
            if (dstPath.startsWith(srcPath)) {
                throw new ExceptionDefBySelf(ResourceHelper.getString(
                        R.string.error_cant_dest_child));
            }
        }
        copyTo(object, conflictHelper, signal, listener, override);
    }

    /**
     * A false result from createNewFile, meaning the file already exists, becomes
     * ExceptionDefBySelf; both that and any IOException leave unchecked through sneakyThrow, and
     * success refreshes the fields.
     */
    @Override
    public void createNewFile() {
        try {
            if (!mFile.createNewFile()) {
                throw new ExceptionDefBySelf(
                        ResourceHelper.getString(R.string.error_create_new_file_fail));
            }
            initFromFile(mFile);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A request cancelled before starting returns without error or deletion. Folders are removed
     * through FileUtils.deleteFolder with the same signal and listener, and their view-type rows
     * are dropped only after that succeeds.
     */
    @Override
    public void delete(CancelSignal signal, ProgressListener listener)
                              throws Exception {
        if (signal != null && signal.isCancelled()) {
            return;
        }
        if (!mFile.exists()) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_node_not_exist));
        }
        if (folder) {
            if (!FileUtils.deleteFolder(mFile, signal, listener)) {
                throw new ExceptionDefBySelf(ResourceHelper
                        .getString(R.string.error_delete_fail));
            }
            ViewTypeDBHelper.getInstance(SystemUIApplication.getAppContext())
                    .deleteByPath(path);
        } else {
            if (!mFile.delete()) {
                throw new ExceptionDefBySelf(ResourceHelper
                        .getString(R.string.error_delete_fail));
            }
        }
    }

    /**
     * Reads the disk each time, unlike the exists field, which initFromFile sets to true without
     * checking.
     */
    @Override
    public final boolean isExists() {
        return null != mFile && mFile.exists();
    }

    /**
     * Buffers reads in 1048576-byte chunks (1 MiB).
     */
    @Override
    public final InputStream openInputStream() throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(mFile), 1048576);
    }

    /**
     * Creates or truncates mFile, with the same 1 MiB buffer as openInputStream.
     */
    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(mFile), 1048576);
    }

    /**
     * The cached lastModifiedTime is updated even when mFile is null.
     */
    @Override
    public void setLastModified(long time) {
        if (null != mFile) {
            mFile.setLastModified(time);
        }
        lastModifiedTime = time;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates
        // unchanged; the method never returns, and its RuntimeException return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
