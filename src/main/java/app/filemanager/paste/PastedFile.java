/*
 * Wraps a pasted Uri as a file-system object whose metadata the constructor fills in once, and
 * whose only real operation is moving or copying its bytes out. The constructor first derives
 * name, parent, folder flag, canonical path and time from the local path behind the Uri. It then
 * refines them from MediaStore columns for "media" Uris, or from display-name and size columns for
 * other content Uris. moveTo either renames the backing file onto a free local target or falls
 * back to copyInto, which gates on the sortable flag before the inherited copyTo; bufferedCopy
 * reopens the stored content Uri through the stored resolver. Mutating operations only log, and
 * isExists always returns true.
 */
package app.filemanager.paste;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.systemui.SystemUIApplication;

import app.mediafilter.ProgressListener;

import cancel.CancelSignal;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class PastedFile extends FileSystemObject {
    /**
     * Local file view of the Uri; rebuilt from the MediaStore _data path when that lookup yields
     * one, and used as the rename source in moveTo.
     */
    private File file;
    /**
     * Original Uri kept so that bufferedCopy can open it for reading; it stays null when the
     * constructor receives a null Uri.
     */
    private Uri contentUri = null;
    /**
     * Set from the ParcelFileDescriptor during bufferedCopy and read by the FileInputStream built
     * there.
     */
    private FileDescriptor fileDescriptor = null;
    /**
     * Application content resolver captured at construction; it serves both the metadata queries
     * and the stream opened in bufferedCopy.
     */
    private ContentResolver resolver = null;

    public PastedFile(Uri uri) {
        // A null Uri returns before any field is set, so exists keeps its default as well.
        if (uri == null) {
            return;
        }
        this.contentUri = uri;
        this.uri = uri.getPath();
        File file = new File(FileUtils.convertFilePath(this.uri));
        this.file = file;
        this.name = file.getName();
        this.parentPath = this.file.getParent();
        this.folder = this.file.isDirectory();
        try {
            // If canonicalisation fails, only a warning is logged and path keeps the value the
            // superclass left there.
            this.path = this.file.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.logWarn("PastedFile", "PastedFile getCanonicalPath exception!");
        }
        this.lastModifiedTime = this.file.lastModified();
        this.category = this.folder ? MimeTypeHelper.MimeTypeCategory.FOLDER : MimeTypeHelper.getCategory(this.name);
        this.title = ResourceHelper.getStringByName(this.category.toString());
        updateIcon();
        ContentResolver contentResolver = SystemUIApplication.getAppContext().getContentResolver();
        this.resolver = contentResolver;
        // MediaStore branch: the indexed row overrides the path, size and time taken from the Uri
        // path.
        if ("media".equals(uri.getAuthority())) {
            if (this.resolver != null) {
                // _data and _size are read by position 0 and 1, so their order here matters;
                // date_modified is looked up by name.
                String[] projection = {"_data", "_size", "date_modified", "date_added"};
                Cursor cursor = null;
                try {
                    try {
                        cursor = this.resolver.query(uri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            this.path = cursor.getString(0);
                            this.size = cursor.getLong(1);
                            // date_modified is in seconds and is scaled to milliseconds, e.g. 1234
                            // becomes 1234000.
                            this.lastModifiedTime = cursor.getLong(cursor.getColumnIndex("date_modified")) * 1000;
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtils.logError("PastedFile", "getFileInfoFromContentUri IllegalArgumentException");
                    } catch (SQLiteException e) {
                        LogUtils.logError("PastedFile", "getFileInfoFromContentUri SQLiteException");
                    } catch (SecurityException e) {
                        LogUtils.logError("PastedFile", "getFileInfoFromContentUri SecurityException");
                    }
                } finally {
                    DeviceUtils.closeQuietly(cursor);
                }
            }
            LogUtils.logDebug("PastedFile", "loadMediaStoreFile");
            // The file view is rebuilt only when the row supplied a non-empty _data path;
            // otherwise the path-derived fields stay.
            if (!TextUtils.isEmpty(this.path)) {
                File mediaFile = new File(this.path);
                this.file = mediaFile;
                this.name = mediaFile.getName();
                this.parentPath = this.file.getParent();
                this.folder = this.file.isDirectory();
                this.path = this.file.getPath();
                // A zero _size falls back to the file length on disk.
                if (this.size == 0) {
                    this.size = this.file.length();
                }
                this.category = this.folder ? MimeTypeHelper.MimeTypeCategory.FOLDER : MimeTypeHelper.getCategory(this.name);
                this.title = ResourceHelper.getStringByName(this.category.toString());
                updateIcon();
            }
        } else if (uri.toString().startsWith("content://")) {
            String uriPath = this.uri;
            if (uriPath != null && !uriPath.contains("com.hihonor.desktop.systemui.fileprovider")) {
                ContentResolver providerResolver = this.resolver;
                if (providerResolver == null) {
                    LogUtils.logDebug("PastedFile", "fail to getFileInfoFromFileProvider: file == null or contentResolver == null.");
                } else {
                    Cursor cursor = null;
                    try {
                        try {
                            // A null projection returns all columns, so each column is looked up
                            // by name and used only when present (index > -1).
                            cursor = providerResolver.query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex("_display_name");
                                if (columnIndex > -1) {
                                    this.name = cursor.getString(columnIndex);
                                    LogUtils.logDebug("PastedFile", "getFileInfoFromFileProvider name");
                                }
                                int sizeIndex = cursor.getColumnIndex("_size");
                                if (sizeIndex > -1) {
                                    this.size = cursor.getLong(sizeIndex);
                                    LogUtils.logDebug("PastedFile", "getFileInfoFromFileProvider mSize:" + this.size);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            LogUtils.logError("PastedFile", "getFileInfoFromFileProvider IllegalArgumentException");
                        } catch (SQLiteException e) {
                            LogUtils.logError("PastedFile", "getFileInfoFromFileProvider SQLiteException");
                        } catch (SecurityException e) {
                            LogUtils.logError("PastedFile", "getFileInfoFromFileProvider SecurityException");
                        }
                    } finally {
                        DeviceUtils.closeQuietly(cursor);
                    }
                }
                // The category follows the provider's display name when one was returned,
                // otherwise the name taken from the Uri path.
                this.category = this.folder ? MimeTypeHelper.MimeTypeCategory.FOLDER : MimeTypeHelper.getCategory(this.name);
                this.title = ResourceHelper.getStringByName(this.category.toString());
                updateIcon();
                // folder is cleared only after the category is chosen, so a path that was a
                // directory still gets the FOLDER category here.
                this.folder = false;
            } else {
                LogUtils.logWarn("PastedFile", "PastedFile: invalid branch.");
            }
        } else {
            LogUtils.logWarn("PastedFile", "PastedFile: invalid branch.");
        }
        // Set for every non-null Uri, including both logged invalid branches.
        this.exists = true;
    }

    @Override
    public final void mkdir() {
        LogUtils.logDebug("PastedFile", "pasted mkdirs");
    }

    @Override
    public final void mkdirs() {
        LogUtils.logDebug("PastedFile", "pasted mkdirs");
    }

    @Override
    public final void createNewFile() {
        LogUtils.logDebug("PastedFile", "pasted createNewFile");
    }

    @Override
    public final void delete(CancelSignal cancelSignal, ProgressListener progressListener) {
        LogUtils.logDebug("PastedFile", "pasted delete");
    }

    @Override
    public void setLastModified(long time) {
        LogUtils.logDebug("PastedFile", "pasted setLastModified:" + time);
    }

    @Override
    public final void moveTo(FileSystemObject fileSystemObject, ConflictHelper conflictHelper, CancelSignal cancelSignal, ProgressListener progressListener) throws Exception {
        if (fileSystemObject == null) {
            return;
        }
        LogUtils.logDebug("PastedFile", "moveTo!");
        if (equals(fileSystemObject)) {
            LogUtils.logDebug("PastedFile", "moveTo equals");
            return;
        }
        // The trailing separator on folders stops a sibling such as /a/bc from counting as inside
        // /a/b.
        String path = this.folder ? getPath() + File.separator : getPath();
        // A move into itself or below itself is refused with a localized error.
        if (fileSystemObject.getPath().startsWith(FileUtils.convertFilePath(path))) {
            throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_cant_dest_child));
        }
        // A non-local target cannot be renamed into, so the move becomes a copy flagged as coming
        // from a move.
        if (!(fileSystemObject instanceof ProxyLocalFile)) {
            copyInto(fileSystemObject, conflictHelper, cancelSignal, progressListener, true);
            return;
        }
        ProxyLocalFile proxyLocalFile = (ProxyLocalFile) fileSystemObject;
        File file = proxyLocalFile.getFile();
        // A plain rename is enough when the local target is still free
        if (!file.exists() && this.file.renameTo(file)) {
            return;
        }
        // Rename failed or the target exists: take the copy path, which receives the
        // conflictHelper.
        copyInto(fileSystemObject, conflictHelper, cancelSignal, progressListener, true);
    }

    @Override
    public final void copyInto(FileSystemObject fileSystemObject, ConflictHelper conflictHelper, CancelSignal cancelSignal, ProgressListener progressListener, boolean isFromMove) throws Exception {
        LogUtils.logDebug("PastedFile", "copyTo isFromMove:" + isFromMove);
        // sortable acts as the read-permission gate here; when it is false the copy is refused
        // before any data moves.
        if (!this.sortable) {
            throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_no_read_permission));
        }
        copyTo(fileSystemObject, conflictHelper, cancelSignal, progressListener, isFromMove);
    }

    @Override
    public final InputStream openInputStream() {
        // Returns null; reading goes through the content resolver in bufferedCopy instead.
        return null;
    }

    @Override
    public final OutputStream openOutputStream() {
        return null;
    }

    @Override
    public final boolean isFolder() {
        return false;
    }

    @Override
    public final boolean isExists() {
        return true;
    }

    @Override
    public final List<FileSystemObject> listChildren(boolean flag) {
        LogUtils.logDebug("PastedFile", "pasted listFiles");
        // Returns null rather than an empty list, so callers need a null check.
        return null;
    }

    @Override
    public final void rename(String newName) {
        LogUtils.logDebug("PastedFile", "pasted rename:" + newName);
    }

    @Override
    protected final void bufferedCopy(FileSystemObject fileSystemObject, CancelSignal cancelSignal, ProgressListener progressListener) throws Exception {
        if (fileSystemObject == null) {
            LogUtils.logDebug("PastedFile", "fail to bufferedCopy: fso == null.");
            return;
        }
        LogUtils.logDebug("PastedFile", "bufferedCopy");
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            // Each copy reopens the stored content Uri read-only rather than the local file.
            parcelFileDescriptor = this.resolver.openFileDescriptor(this.contentUri, "r");
            if (parcelFileDescriptor != null) {
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            }
            fileInputStream = new FileInputStream(fileDescriptor);
            // A null target stream ends the copy without error, and finally still closes the input
            // side.
            outputStream = fileSystemObject.openOutputStream();
            if (outputStream == null) {
                return;
            }
            // Local targets are copied with a larger buffer
            int bufferSize = fileSystemObject instanceof ProxyLocalFile ? 2097152 : 1048576;
            // The buffer is 2 MiB for ProxyLocalFile targets and 1 MiB otherwise, and each read
            // fills at most that much.
            byte[] buffer = new byte[bufferSize];
            for (int read = fileInputStream.read(buffer, 0, bufferSize); read != -1; read = fileInputStream.read(buffer, 0, bufferSize)) {
                // Cancellation is checked before each write, so a chunk that was already read is
                // dropped.
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    // Discard the partly written target
                    FileSystemObject.createObject(fileSystemObject.getPath()).delete(null, null);
                    break;
                }
                outputStream.write(buffer, 0, read);
                // Progress is reported per chunk, e.g. a 3 MiB file copied to a local target
                // reports 2097152 and then 1048576.
                if (progressListener != null) {
                    progressListener.onPerformed(read);
                }
            }
        } catch (IOException e) {
            // On an I/O failure the partial target is deleted and the exception is rethrown to the
            // caller.
            FileSystemObject.createObject(fileSystemObject.getPath()).delete(null, null);
            throw e;
        } finally {
            // Both streams are closed before the descriptor they read from.
            DeviceUtils.closeQuietly(fileInputStream);
            DeviceUtils.closeQuietly(outputStream);
            DeviceUtils.closeQuietly(parcelFileDescriptor);
        }
    }

    public final Uri getContentUri() {
        return this.contentUri;
    }
}
