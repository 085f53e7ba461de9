/*
 * Represents a media album as a folder whose URI has the form "album#<id>://<path>", and rebuilds
 * such an object from that string in parseAlbum. The canonical path from initFromFile is kept in
 * mRawPath. listChildren uses mRawPath and the album fields to collect the image files that still
 * exist on disk, wrapping each as a ProxySdcardFile or ProxyLocalFile. delete and
 * FileSystemObject.createChild both depend on that child listing and on mRawPath.
 */
package com.hihonor.filemanager.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MediaHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.systemui.SystemUIApplication;

import cancel.CancelSignal;
import app.mediafilter.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AlbumFileSystemObject extends ProxyLocalFile {
    /**
     * When this is non-null, listChildren queries MediaStore by bucket; parseAlbum passes null, so
     * parsed albums take the category branch instead.
     */
    private String albumName = "";

    public AlbumFileSystemObject(File f, int nodeType, int albumId, String albumName2) {
        super(f);
        this.folder = true;
        this.uri = "album#" + albumId + "://" + this.path;
        this.bucketId = albumId;
        this.albumName = albumName2;
        this.readable = true;
    }

    public static AlbumFileSystemObject parseAlbum(String path) {
        if (path == null || !path.startsWith("album#")) {
            return null;
        }
        try {
            String uriPath = path.substring(6);
            int indexSeperator = uriPath.indexOf("://");
            // A separator at index 0 means no id digits, so the string is rejected.
            if (indexSeperator < 1) {
                return null;
            }
            int albumId = Integer.parseInt(uriPath.substring(0, indexSeperator));
            String realPath = uriPath.substring((albumId + "://").length());
            if (TextUtils.isEmpty(realPath)) {
                return null;
            }
            return new AlbumFileSystemObject(new File(realPath), 0, albumId, null);
        } catch (NumberFormatException e) {
            LogUtils.logWarn("ProxyAlbum", "build has NumberFormatException");
            return null;
        } catch (Exception e2) {
            LogUtils.logError("ProxyAlbum", " build has exception");
            return null;
        }
    }

    @Override
    public final List<FileSystemObject> listChildren(boolean includeHiddenFiles) {
        ArrayList<FileSystemObject> list = new ArrayList<>();
        // The MediaStore branch treats albumName as the bucket_id argument. The other branch
        // filters category paths down to files directly inside mRawPath.
        if (this.albumName != null) {
            List<String> mimeTypes = MediaHelper.PDF_MIME_TYPES;
            // A HashSet drops duplicate _data paths returned by the query.
            HashSet<String> pathlist = new HashSet<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaHelper.buildExclusionClause(true) + " and bucket_id=?";
            Cursor cursor = null;
            try {
                cursor = SystemUIApplication.getAppContext().getContentResolver()
                        .query(uri, new String[]{"_data"}, selection, new String[]{this.albumName}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        pathlist.add(cursor.getString(cursor.getColumnIndex("_data")));
                        cursor.moveToNext();
                    }
                }
            } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
                // Query failures are only logged, so the method returns an empty list rather than
                // throwing.
                LogUtils.logError("MediaHelper", " getImagesByBucketId has exception");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            HashSet<String> invalid = new HashSet<>();
            Iterator<String> iter = pathlist.iterator();
            while (iter.hasNext()) {
                String filePath = iter.next();
                File subFile = new File(filePath);
                // Rows whose file no longer exists are not listed; they are gathered and handed to
                // MediaHelper.deleteByPaths in one batch.
                if (subFile.exists()) {
                    list.add(ProxySdcardFile.isUnderGrantedTree(subFile.getPath()) ? new ProxySdcardFile(subFile) : new ProxyLocalFile(subFile));
                } else {
                    invalid.add(filePath);
                }
            }
            if (invalid.size() > 0) {
                MediaHelper.deleteByPaths((String[]) invalid.toArray(new String[invalid.size()]));
            }
        } else {
            HashSet<String> pathlist2 = MediaHelper.getPathsByCategory(this.bucketId);
            Iterator<String> iter2 = pathlist2.iterator();
            while (iter2.hasNext()) {
                String filePath2 = iter2.next();
                // Keeps only direct children, for example "/sdcard/DCIM/a.jpg" has parent
                // "/sdcard/DCIM" and matches when mRawPath is "/sdcard/DCIM".
                if (this.mRawPath.equals(FileUtils.trimTrailingSlash(FileUtils.getParentPath(filePath2)))) {
                    File subFile2 = new File(filePath2);
                    if (subFile2.exists()) {
                        list.add(ProxySdcardFile.isUnderGrantedTree(subFile2.getPath()) ? new ProxySdcardFile(subFile2) : new ProxyLocalFile(subFile2));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final String getOriginalPath() {
        return this.mRawPath;
    }

    @Override
    protected final void initFromFile(File f) {
        super.initFromFile(f);
        if (f != null) {
            try {
                // The canonical path is what createChild joins child names onto. If it throws,
                // mRawPath keeps its previous value.
                this.mRawPath = f.getCanonicalPath();
            } catch (IOException e) {
                LogUtils.logWarn("ProxyAlbum", "initFromFile getCanonicalPath has IOException");
            }
        } else {
            LogUtils.logWarn("ProxyAlbum", "fail to initFromFile: file == null");
        }
    }

    @Override
    public final void delete(CancelSignal caller, ProgressListener listener) throws Exception {
        if (caller != null && caller.isCancelled()) {
            return;
        }
        if (!this.mFile.exists()) {
            throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_node_not_exist));
        }
        Iterator<FileSystemObject> it = listChildren(true).iterator();
        while (it.hasNext()) {
            it.next().delete(caller, listener);
        }
    }
}
