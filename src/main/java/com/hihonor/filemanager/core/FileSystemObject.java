/*
 * Abstract base for every node the file manager shows, holding display and state flags that
 * subclasses fill in. createObject turns a path string into the matching concrete type by checking
 * its prefix. copyTo is the shared copy and move routine: it resolves name conflicts and then
 * sends folders through copyDirectory, which recurses into children built by createChild, and
 * sends files through bufferedCopy. When asked, copyTo then removes the source. Equality and
 * hashing depend only on the runtime class name and uri.
 */
package com.hihonor.filemanager.core;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.filemanager.imageloader.ImageLoader;

import app.filemanager.paste.PastedFile;
import app.mediafilter.ProgressListener;
import hashing.CacheKeys;
import cancel.CancelSignal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class FileSystemObject implements View.OnClickListener {
    public int bucketId = 0;
    public String name = "";
    /**
     * copyTo checks this on the target to decide whether a cached bitmap must be evicted before
     * overwriting.
     */
    protected MimeTypeHelper.MimeTypeCategory category = MimeTypeHelper.MimeTypeCategory.NONE;
    protected boolean checked;
    protected boolean enabled = true;
    protected boolean exists;
    protected boolean folder;
    protected boolean writable = true;
    protected boolean selected = false;
    protected boolean pending = false;
    protected String parentPath = "";
    protected long lastModifiedTime;
    protected String path = "";
    protected String uri = "";
    protected String title = "";
    protected long size = 0;
    protected int iconRes = R.drawable.file_large;
    protected boolean readable = true;
    protected boolean shown = true;
    protected boolean sortable = true;
    protected boolean shareable = true;
    protected boolean renamable = true;
    protected boolean canCheck = true;
    /**
     * setMenuItems always appends a CacheKeys entry after any supplied items.
     */
    protected ArrayList menuItems = new ArrayList();
    private List<String> childPaths;

    /**
     * Prepares the target directory, then copies each child into a same-named child of the target.
     * A target that exists as a plain file is deleted and replaced with a freshly created
     * directory object at the same path.
     */
    private void copyDirectory(FileSystemObject fsoTo, ConflictHelper iConflictHandler, CancelSignal signal, ProgressListener progress, boolean removeSpecailFSO) throws Exception {
        if (!fsoTo.isExists()) {
            fsoTo.mkdir();
        } else if (!fsoTo.isFolder()) {
            fsoTo.delete(signal, progress);
            FileSystemObject specailFSO = createObject(fsoTo.path);
            specailFSO.mkdir();
        }
        List<FileSystemObject> children = listChildren(true);
        // A null listing, as NullFileSystemObject returns, ends the copy with only the target
        // directory created.
        if (children == null) {
            return;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            FileSystemObject child = children.get(i);
            // Recursion goes through copyTo, so each child gets its own conflict handling and
            // optional source removal.
            child.copyTo(createChild(fsoTo, children.get(i).name), iConflictHandler, signal, progress, removeSpecailFSO);
        }
    }

    public static FileSystemObject createChild(FileSystemObject fso, String name) {
        if (fso instanceof AlbumFileSystemObject) {
            return createObject(((AlbumFileSystemObject) fso).mRawPath + File.separator + name);
        }
        if (fso != null) {
            return createObject(FileUtils.trimTrailingSlash(fso.getUri()) + File.separator + name);
        }
        LogUtils.logInfo("FileSystemObject", "fail to createObject: fso == null.");
        return null;
    }

    /**
     * Returns null for a null or empty path, a non-numeric category id, or any thrown error. The
     * branch order matters: "#category:" is tested before the exact "#", and the granted-tree
     * check runs before the personal-space and plain local cases.
     */
    public static FileSystemObject createObject(String path) {
        FileSystemObject fso = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("#category:")) {
                    // The text after the 10-character "#category:" prefix must be an integer, for
                    // example "#category:5" gives category 5.
                    fso = new CategoryNode(Integer.parseInt(path.substring(10)));
                } else if (path.startsWith("album#")) {
                    fso = AlbumFileSystemObject.parseAlbum(path);
                } else if ("#".equals(path)) {
                    fso = new RootCategory();
                } else if (ProxySdcardFile.isUnderGrantedTree(path)) {
                    fso = new ProxySdcardFile(new File(path));
                } else if (path.equals(Config.personalSpacePath)) {
                    fso = new UserSpaceRoot(true);
                } else if (path.equals("#3")) {
                    fso = new EmptyNode();
                } else if (path.startsWith("content://")) {
                    fso = new PastedFile(Uri.parse(path));
                } else {
                    fso = new ProxyLocalFile(new File(path));
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.logWarn("FileSystemObject", "createObject has NumberFormatException");
        } catch (Exception e2) {
            ExceptionHelper.print(e2);
        } catch (Throwable th) {
            LogUtils.logWarn("ExceptionHelper", "this is Throwable.");
        }
        return fso;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    public final long getSize() {
        return this.size;
    }

    public void setLastChangedTime(long createdTime2) {
    }

    public abstract List<FileSystemObject> listChildren(boolean z) throws ExceptionDefBySelf;

    public abstract void mkdir();

    public abstract void mkdirs() throws Exception;

    public abstract void moveTo(FileSystemObject fileSystemObject, ConflictHelper conflictHelper, CancelSignal cancelSignal, ProgressListener progressListener) throws Exception;

    public abstract void rename(String str) throws Exception;

    public abstract void copyInto(FileSystemObject fileSystemObject, ConflictHelper conflictHelper, CancelSignal cancelSignal, ProgressListener progressListener, boolean z) throws Exception;

    public abstract void createNewFile();

    public abstract void delete(CancelSignal cancelSignal, ProgressListener progressListener) throws Exception;

    public final void setChildPaths(ArrayList<String> list) {
        this.childPaths = list;
    }

    public final void clearPending() {
        this.pending = false;
    }

    public final void setMenuItems(ArrayList menuItems2) {
        this.menuItems.clear();
        // A null or empty list still leaves the CacheKeys entry, so the list always has at least
        // one item.
        if (menuItems2 != null && menuItems2.size() > 0) {
            this.menuItems.addAll(menuItems2);
        }
        this.menuItems.add(new CacheKeys());
    }

    public void setLastAccessedTime(long accessedTime2) {
    }

    @Override
    public final void onClick(View v) {
    }

    protected final void updateIcon() {
        if (this.folder) {
            this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getSizedIconName("folder"));
        } else {
            this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName(this.name));
        }
    }

    public final void setSelected(boolean b) {
        this.selected = b;
    }

    /**
     * Streams the bytes of this object into fsoTo and reports each chunk's byte count to the
     * listener. If either stream is null, it returns without copying and without error.
     */
    protected void bufferedCopy(FileSystemObject fsoTo, CancelSignal signal, ProgressListener progressListener) throws Exception {
        if (fsoTo == null) {
            LogUtils.logInfo("FileSystemObject", "fail to bufferedCopy: fso == null.");
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInputStream();
            out = fsoTo.openOutputStream();
            if (out == null || in == null) {
                return;
            }
            // Copies between two local files use a larger buffer
            int bufferSize = (fsoTo instanceof ProxyLocalFile && this instanceof ProxyLocalFile) ? 2097152 : 1048576;
            byte[] buffer = new byte[bufferSize];
            for (int read = in.read(buffer, 0, bufferSize); read != -1; read = in.read(buffer, 0, bufferSize)) {
                // Cancellation is checked before each write. The partly written target is deleted
                // through a fresh object for its path, and the method returns normally instead of
                // throwing.
                if (signal != null && signal.isCancelled()) {
                    createObject(fsoTo.path).delete(null, null);
                    break;
                }
                out.write(buffer, 0, read);
                if (progressListener != null) {
                    progressListener.onPerformed(read);
                }
            }
        } catch (Exception e) {
            // The original exception is rethrown after delete runs on the target path. A
            // failure inside that cleanup is only logged.
            try {
                createObject(fsoTo.path).delete(null, null);
            } catch (Exception e2) {
                LogUtils.logError("FileSystemObject", " bufferedCopy has Exception");
            }
            throw e;
        } finally {
            // Both streams are closed on every exit path, including the early return for a null
            // stream.
            DeviceUtils.closeQuietly(in);
            DeviceUtils.closeQuietly(out);
        }
    }

    public final MimeTypeHelper.MimeTypeCategory getCategory() {
        return this.category;
    }

    public String getUri() {
        return this.uri;
    }

    public final boolean isVisible() {
        // Visible only when the node is both writable and shown.
        return this.writable && this.shown;
    }

    public final boolean isSortable() {
        return this.sortable;
    }

    public final boolean isRenamable() {
        return this.renamable;
    }

    public final boolean isShareable() {
        return this.shareable;
    }

    /**
     * Copies this node onto fsoTo and, when removeSpecailFSO is true, deletes the source
     * afterwards so the call acts as a move. It returns silently if the signal is already
     * cancelled or the target is null.
     */
    protected final void copyTo(FileSystemObject fsoTo, ConflictHelper iConflictHandler, CancelSignal signal, ProgressListener progressListener, boolean removeSpecailFSO) throws Exception {
        if (signal != null && signal.isCancelled()) {
            return;
        }
        if (fsoTo == null) {
            return;
        }
        if (fsoTo.isExists()) {
            // Conflicts can only be resolved when both a handler and a signal are present;
            // otherwise an existing target is an error.
            if (iConflictHandler == null || signal == null) {
                throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_file_already_exist));
            }
            // Keep asking until the conflict is resolved or the copy is abandoned
            while (true) {
                // A result of 0 proceeds and overwrites, and 2 hands the pair to
                // handleConflictAsync and asks again after 500 ms. Any other value skips this node
                // entirely.
                int conflictValue = iConflictHandler.handleConflict(isFolder(), signal);
                if (conflictValue == 0) {
                    break;
                }
                if (conflictValue != 2) {
                    return;
                }
                iConflictHandler.handleConflictAsync(this, fsoTo);
                Thread.sleep(500);
            }
        }
        if (isFolder()) {
            copyDirectory(fsoTo, iConflictHandler, signal, progressListener, removeSpecailFSO);
        } else {
            // An existing image target is deleted and evicted from the ImageLoader memory cache,
            // so the old bitmap is not shown for the new bytes. It is then rebuilt from its path
            // so its cached state reflects the deletion.
            if (fsoTo.isExists() && fsoTo.category == MimeTypeHelper.MimeTypeCategory.IMAGE) {
                fsoTo.delete(signal, progressListener);
                ImageLoader.getInstance().removeBitmapFromMemory(fsoTo.path);
                fsoTo = createObject(fsoTo.path);
            } else if (fsoTo.isExists() && fsoTo.isFolder()) {
                fsoTo.delete(signal, progressListener);
                fsoTo = createObject(fsoTo.path);
            } else {
                String parentFolderPath = fsoTo.parentPath;
                // For a new target, missing parent directories are created first so the output
                // stream can be opened.
                if (!TextUtils.isEmpty(parentFolderPath)) {
                    FileSystemObject parent = createObject(parentFolderPath);
                    if (parent != null && !parent.isExists()) {
                        parent.mkdirs();
                    }
                }
            }
            bufferedCopy(fsoTo, signal, progressListener);
        }
        // Source removal needs a non-null, uncancelled signal. Folders are deleted only when now
        // empty and never when they are albums, while files are always deleted.
        if (removeSpecailFSO && signal != null && !signal.isCancelled()) {
            if (isFolder()) {
                List<FileSystemObject> fsolist = listChildren(true);
                if (!(this instanceof AlbumFileSystemObject) && (fsolist == null || fsolist.size() == 0)) {
                    delete(null, null);
                }
            } else {
                delete(null, null);
            }
        }
    }

    /**
     * A null argument is only logged. A missing node or one without read permission throws with
     * the matching message.
     */
    protected void checkOpenable(FileSystemObject fsoToOpen) throws ExceptionDefBySelf {
        if (fsoToOpen == null) {
            LogUtils.logInfo("FileSystemObject", "checkOpenable error: fsoToOpen == null");
        } else if (!fsoToOpen.isExists()) {
            throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_node_gone));
        } else if (!fsoToOpen.readable) {
            throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_no_read_permission));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof FileSystemObject)) {
            return false;
        }
        FileSystemObject other = null;
        try {
            other = (FileSystemObject) o;
        } catch (ClassCastException e) {
            LogUtils.logWarn("FileSystemObject", "equals has ClassCastException ");
        }
        // Objects are equal only when their runtime class names match and their uri strings are
        // equal, with two null uris counting as equal.
        if (!getClass().getName().equals(o.getClass().getName())) {
            return false;
        }
        if (this.uri == null) {
            if (other != null && other.uri != null) {
                return false;
            }
        } else if (other != null && !this.uri.equals(other.uri)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only uri, matching equals, so equal objects share a hash.
        return this.uri == null ? 0 : this.uri.hashCode();
    }

    public abstract InputStream openInputStream() throws IOException;

    public abstract OutputStream openOutputStream() throws IOException;

    public abstract void setLastModified(long j);

    /**
     * Returns the flag a subclass stored, not a fresh check on disk. This is why copyTo recreates
     * targets after deleting them.
     */
    public boolean isExists() {
        return this.exists;
    }

    public final List<String> getChildPaths() {
        return this.childPaths;
    }

    public final String getFilePath() {
        return this.path;
    }

    public final String getName() {
        return this.name;
    }

    public final String getParentPath() {
        return this.parentPath;
    }

    public final String getParentFolderPath() {
        return this.parentPath;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final String getTitle() {
        return this.title;
    }

    public void setLastModifiedTime(long createdTime2) {
        this.lastModifiedTime = createdTime2;
    }

    public boolean isFolder() {
        return this.folder;
    }
}
