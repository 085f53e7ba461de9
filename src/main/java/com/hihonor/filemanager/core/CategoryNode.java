/*
 * Models one media category as a read-only virtual folder keyed by an integer bucket id, with
 * children built from MediaStore queries. For bucket ids in mediaCategoryTypes, listChildren
 * groups image rows by album and returns one AlbumFileSystemObject for each album folder that
 * still exists on disk. For other ids, it turns the paths from MediaHelper.getPathsByCategory into
 * proxy files. In both branches, entries whose files are gone are collected during the scan and
 * deleted from the media index afterwards. Every mutating operation refuses with a "Permission
 * Deny" exception, except setLastModified, which does nothing.
 */
package com.hihonor.filemanager.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MediaHelper;
import com.hihonor.filemanager.helpers.MediaScanHelper;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.systemui.SystemUIApplication;

import cancel.CancelSignal;
import app.navigation.BucketInfo;
import app.mediafilter.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class CategoryNode extends FileSystemObject {
    /**
     * Bucket ids whose children are listed as image albums rather than as single files. It holds
     * only 1, so every other id, including 3, takes the per-file branch of listChildren.
     */
    public static final List<Integer> mediaCategoryTypes =
        Collections.unmodifiableList(Arrays.asList(1));

    static {
        Collections.unmodifiableList(Arrays.asList(1, 3));
        Collections.unmodifiableList(Arrays.asList(6, 5));
    }

    /**
     * The path and uri become "#category:" plus the id, so bucket 5 gives "#category:5". Ids 1, 2,
     * 3, 5, 6 and 7 each pick their own label and icon. Any other id, such as 4, gets the unknown
     * label and the generic file icon.
     */
    public CategoryNode(int bucketId) {
        super();
        this.bucketId = bucketId;
        int defaultValue = MediaScanHelper.DEFAULT_VALUE;
        this.path = "#category:" + bucketId;
        switch (bucketId) {
            case 1:
                this.name = ResourceHelper.getString(R.string.category_image);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("category_photo"));
                break;
            case 2:
                this.name = ResourceHelper.getString(R.string.category_audio);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("category_music"));
                break;
            case 3:
                this.name = ResourceHelper.getString(R.string.category_video);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("category_video"));
                break;
            case 5:
                this.name = ResourceHelper.getString(R.string.category_document);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("category_file"));
                break;
            case 6:
                this.name = ResourceHelper.getString(R.string.category_apk);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("category_apk"));
                break;
            case 7:
                this.name = ResourceHelper.getString(R.string.phone_category_pic_vid);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("file"));
                break;
            default:
                this.name = ResourceHelper.getString(R.string.unknown);
                this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("file"));
                break;
        }
        this.uri = this.path;
        // These flags mark the node as an existing, readable, sortable folder that cannot be
        // written, shared or checked, and that is not shown.
        this.folder = true;
        this.exists = true;
        this.readable = true;
        this.writable = false;
        this.shown = false;
        this.sortable = true;
        this.shareable = false;
        this.canCheck = false;
    }
    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) {
        List<FileSystemObject> fsoList = new ArrayList<>();
        if (mediaCategoryTypes.contains(bucketId)) {
            List<BucketInfo> bucketInfos = new ArrayList<>();
            // count(_id) is column 5 of this projection and is read by position below, so adding
            // or reordering columns before it changes which value is taken as the album count.
            String[] projection = {"_id", "bucket_id", "bucket_display_name", "_display_name", "_data",
                    "count(_id)"};
            // Groups the image rows by album folder
            String selection = MediaHelper.buildExclusionClause(true) + ") group by bucket_id --(";
            ContentResolver resolver = SystemUIApplication.getAppContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                        null, "");
                // Each grouped row describes one album. Its display name is set to
                // FileUtils.getParentPath of the row's _data path, and the existence check below
                // tests that directory.
                while (cursor != null && cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    int count = cursor.getInt(5);
                    BucketInfo bucketInfo = new BucketInfo();
                    bucketInfo.setCount(count);
                    bucketInfo.reset(data);
                    bucketInfo.setDisplayName(FileUtils.getParentPath(data));
                    bucketInfo.setBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
                    LogUtils.logDebug("MediaHelper", bucketInfo.toString());
                    bucketInfos.add(bucketInfo);
                }
            } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
                LogUtils.logError("MediaHelper", " getPhotoAlbums has exception");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Albums whose folder no longer exists are skipped. Their bucket ids are gathered,
            // without duplicates, for one bulk delete.
            HashSet<String> invalidPaths = new HashSet<>();
            for (BucketInfo bucketInfo : bucketInfos) {
                File file = new File(bucketInfo.getDisplayName());
                if (file.exists()) {
                    FileSystemObject fso = new AlbumFileSystemObject(
                            file, bucketInfo.getCount(), bucketId, bucketInfo.getBucketId());
                    fsoList.add(fso);
                } else {
                    invalidPaths.add(bucketInfo.getBucketId());
                }
            }
            if (invalidPaths.size() > 0) {
                String[] paths = invalidPaths.toArray(new String[invalidPaths.size()]);
                ContentResolver contentResolver = SystemUIApplication
                        .getAppContext().getContentResolver();
                // Writes one placeholder per id so the ids travel as selection arguments; three
                // ids give "bucket_id in (?,?,?)". The set is non-empty here, so at least one "?"
                // is always written.
                StringBuffer sb = new StringBuffer();
                sb.append("?");
                for (int i = 1; i < paths.length; i++) {
                    sb.append(",").append("?");
                }
                String condition = new StringBuilder("bucket_id in (").append(sb.toString()).
                        append(")").toString();
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        condition, paths);
            }
        } else {
            // Non-album categories: each path becomes a ProxySdcardFile when it lies under a
            // granted tree, otherwise a ProxyLocalFile.
            HashSet<String> paths = MediaHelper.getPathsByCategory(bucketId);
            HashSet<String> invalidPaths = new HashSet<>();
            for (String p : paths) {
                File file = new File(p);
                if (file.exists()) {
                    FileSystemObject fso;
                    if (ProxySdcardFile.isUnderGrantedTree(file.getPath())) {
                        fso = new ProxySdcardFile(file);
                    } else {
                        fso = new ProxyLocalFile(file);
                    }
                    // Entries of bucket 6 start out checked.
                    if (bucketId == 6) {
                        fso.checked = true;
                    }
                    fsoList.add(fso);
                } else {
                    invalidPaths.add(p);
                }
            }
            // Stale paths are removed from the media index in a single call after the listing is
            // built.
            if (invalidPaths.size() > 0) {
                MediaHelper.deleteByPaths(invalidPaths.toArray(new String[invalidPaths.size()]));
            }
        }
        return fsoList;
    }
    @Override
    public void mkdir() {
        // mkdir() declares no checked exception, so sneakyThrow lets it throw the checked
        // Exception anyway; callers catching only RuntimeException will not catch it.
        throw sneakyThrow(new Exception("Permission Deny"));
    }
    /**
     * Unlike mkdir and createNewFile, this method and the remaining mutators declare their
     * exception. The same refusal therefore arrives as a checked Exception, or as an IOException
     * for the stream methods.
     */
    @Override
    public void mkdirs() throws Exception {
        throw new Exception("Permission Deny");
    }
    @Override
    public void setLastModified(long timeInMillis) {
    }
    @Override
    public void moveTo(FileSystemObject target, ConflictHelper conflictHelper,
                       CancelSignal signal, ProgressListener progressListener) throws Exception {
        throw new Exception("Permission Deny");
    }
    @Override
    public void rename(String newName) throws Exception {
        throw new Exception("Permission Deny");
    }
    @Override
    public void copyInto(
            FileSystemObject folder,
            ConflictHelper conflictHelper,
            CancelSignal signal,
            ProgressListener progressListener,
            boolean clearSrcDir) throws Exception {
        throw new Exception("Permission Deny");
    }
    @Override
    public void createNewFile() {
        // Like mkdir(), throws a checked Exception through a method that does not declare one.
        throw sneakyThrow(new Exception("Permission Deny"));
    }
    @Override
    public void delete(CancelSignal signal, ProgressListener progressListener)
            throws Exception {
        throw new Exception("Permission Deny");
    }
    @Override
    public InputStream openInputStream() throws IOException {
        throw new IOException("Permission Deny");
    }
    @Override
    public OutputStream openOutputStream() throws IOException {
        throw new IOException("Permission Deny");
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the given Throwable is rethrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }
}
