package com.hihonor.filemanager.core;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.filemanager.helpers.StorageManagerHelper;
import com.hihonor.systemui.SystemUIApplication;

import cancel.CancelSignal;
import app.mediafilter.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SD Card file wrapper class
 */
public final class ProxySdcardFile extends ProxyLocalFile {
    // granted tree Uris, loaded once from the persisted Uri permissions
    // instead of for every child Sdcard object being constructed through this class
    static ArrayList<TreeUriEntry> treeEntries = new ArrayList<>();
    /**
     * a granted tree Uri with the disk name and relative path of its tree document id
     */
    public static final class TreeUriEntry {
        /**
         * Tree Uri taken from a persisted permission; never null for an entry in treeEntries.
         */
        public Uri uri;
        /**
         * Text before the first ':' of the tree document id; left null when the id could not be
         * read or has no ':' past index 0.
         */
        public String diskName;
        /**
         * Text after that ':'; empty for a tree at the disk root, and such an entry counts as
         * covering every path in isUnderGrantedTree.
         */
        public String relativePath;
    }

    /** Constructor to initialise attributes
     * @param file :  file object to initialise parent constructor
     */
    public ProxySdcardFile(final File file) {
        super(file);
    }

    // In our file system, paths are based on a logical structure while Android's DocumentFile API
    // is based on a tree structure. So this method compares the path against the granted tree Uris and
    // returns the matching DocumentFile if matched, creating missing parts when asked to
    private DocumentFile resolveDocumentFile(boolean shouldCreate, boolean isFolder) {
        DocumentFile targetDocumentFile = null;
        String storageRootPath = StorageManagerHelper.getStorageRoot(path);
        // check if tree storage access has been granted to any directory
        if (Config.getFolderHistory() == null || Config.getFolderHistory().size() == 0) {
            // A null result makes rename, delete and openOutputStream fall back to the
            // File-based implementation.
            return targetDocumentFile;
        }
        // check the storage root path. If empty, return
        if (TextUtils.isEmpty(storageRootPath)) {
            return targetDocumentFile;
        }
        // Worked example: path "/storage/X/DCIM/a.jpg" with root "/storage/X" leaves
        // "/DCIM/a.jpg", then "DCIM/a.jpg" once the leading slashes are stripped.
        String optimizedSdcardRelPath = path.substring(storageRootPath.length()); // sd card root relative path
        if (optimizedSdcardRelPath != null) {
            // eliminate the first char if it is '/' (Root)
            optimizedSdcardRelPath = optimizedSdcardRelPath.replaceFirst("^/*", "");
        }
        optimizedSdcardRelPath = FileUtils.trimTrailingSlash(optimizedSdcardRelPath);

        // Labelled so the segment loop inside can end the whole search. Only the first tree whose
        // saved path is a prefix of path is ever tried, whether or not the walk below succeeds.
        tree:
        for (TreeUriEntry entry : treeEntries) {
            // look up the saved path of the granted tree by its disk name
            String contentUriPath = PreferenceHelper.getString(SystemUIApplication.getAppContext(), entry.diskName + ":", null);
            // The saved path is read under the disk name followed by ':'; an empty or missing
            // value skips this tree.
            if (!TextUtils.isEmpty(contentUriPath) && path.startsWith(contentUriPath)) { // tree and file is in the saved granted tree

                DocumentFile documentFile = DocumentFile.fromTreeUri(SystemUIApplication.getAppContext(),
                        entry.uri); // start from matched tree

                // if more depth is wanted, resolve path
                String optimizedContentRelPath = entry.relativePath;
                // get path against sd card relative path excluding granted tree path
                if (optimizedContentRelPath != null && optimizedContentRelPath.length() > 0
                        && optimizedContentRelPath.length() <= optimizedSdcardRelPath.length()) {
                    // Strips the tree's own relative path so only the part below the tree root
                    // remains, e.g. tree "DCIM" and "DCIM/a.jpg" give "a.jpg". The length check
                    // keeps substring in range.
                    optimizedSdcardRelPath =
                            optimizedSdcardRelPath.substring(optimizedContentRelPath.length());
                    if (optimizedSdcardRelPath != null) {
                        optimizedSdcardRelPath =
                                optimizedSdcardRelPath.replaceFirst("^/*", "");
                    } else {
                        optimizedSdcardRelPath = "";
                    }
                }

                // The path is the tree root itself, so the start object is returned without
                // walking.
                if (TextUtils.isEmpty(optimizedSdcardRelPath)) {
                    // if it is granted Uri, then return
                    targetDocumentFile = documentFile;
                    break tree;
                }

                // for every depth of path, fetches the child with its name
                String[] sep = {File.separator};
                // String.split takes a regex, so a backslash separator has to be escaped.
                if (File.separatorChar == '\\') {
                    sep[0] = "\\\\";
                }
                String[] elements = optimizedSdcardRelPath.split(sep[0]);
                String child;
                for (int j = 0; j < elements.length; j++) {
                    child = elements[j];
                    DocumentFile[] documentFiles = documentFile.listFiles();
                    int len = documentFiles.length;
                    // Reset for each segment so a match from the level above is never taken for
                    // this one. After the scan it holds the child whose name equals the segment, or
                    // null.
                    targetDocumentFile = null;
                    for (int k = 0; k < len; k++) { // filter out the matched DocumentFile
                        targetDocumentFile = documentFiles[k];
                        if (child.equals(targetDocumentFile.getName())) {
                            break;
                        }
                        targetDocumentFile = null;
                    }
                    // if on the way to finding targetDocumentFile is found to be null, call for path creation of the final path
                    if ((targetDocumentFile == null) && shouldCreate) {
                        boolean lastSegment = (j == elements.length - 1);
                        if (lastSegment && !isFolder) {
                            targetDocumentFile = documentFile.createFile("application/octet-stream", elements[j]);
                        } else {
                            targetDocumentFile = documentFile.createDirectory(elements[j]);
                        }
                    }
                    // A segment that is neither found nor created ends the search with null.
                    if (targetDocumentFile == null) {
                        break tree; // leave the tree search
                    }
                    documentFile = targetDocumentFile; // using the ref of next tree found
                }
                // The matching tree has been handled, so no later tree is tried.
                break tree;
            }
        }
        return targetDocumentFile;
    }

    /**
     * method to load the granted tree uris from the persisted Uri permissions
     */
    private static void loadPersistedTreeUris(List<?> persistedUriPermissions) {
        Uri uri;
        TreeUriEntry entry;
        String treePath;
        if (persistedUriPermissions == null || persistedUriPermissions.size() == 0) {
            return;
        }

        for (Object persistedUriPermission : persistedUriPermissions) {

            if (!(LogUtils.invokeMethodAuto(persistedUriPermission, "getUri", null) instanceof Uri)) {
                return;
            }

            uri = (Uri) LogUtils.invokeMethodAuto(persistedUriPermission, "getUri", null);
            if (uri == null) {
                continue;
            }

            entry = new TreeUriEntry();
            entry.uri = uri;

            // Stays empty if the reflective call fails. The entry is then added with diskName and
            // relativePath left null.
            treePath = "";
            try {
                Method callMethodGetTreeDocumentId = documentsContractClass.getMethod("getTreeDocumentId", Uri.class);
                treePath = String.valueOf(callMethodGetTreeDocumentId.invoke(null, (Uri) uri));
            } catch(NoSuchMethodException e) {
                LogUtils.logError("ProxySdcardFile", " callMethodGetTreeDocumentId has NoSuchMethodException");
            } catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                LogUtils.logError("ProxySdcardFile", " invoke method error");
            }catch (Exception e) {
                LogUtils.logError("ProxySdcardFile", " callMethodGetTreeDocumentId has unknown Exception");
            }

            if(!TextUtils.isEmpty(treePath)) {
                // Document ids have the form "disk:relative", e.g. "X:DCIM" gives disk "X" and
                // relative "DCIM". index > 0 rejects an id that starts with ':'.
                int index = treePath.indexOf(":");
                if (index > 0) {
                    entry.diskName = treePath.substring(0, index);   // fetch disk name
                    entry.relativePath = treePath.substring(index + 1);  // fetch relative path
                    // The storage root is saved under "disk:", the key resolveDocumentFile reads,
                    // so a tree granted on a subfolder finds it too.
                    PreferenceHelper.putString(SystemUIApplication.getAppContext(), entry.diskName + ":", (String) Config.getFolderHistory().get(entry.diskName + ":"));
                }
            }
            treeEntries.add(entry);

        }
    }
    /**
     * method to store documentFile info such as, name, modified time, size etc. to file instance
     */
    private void initFromDocumentFile(DocumentFile documentFile) {
        // A null input leaves every attribute unchanged, so the object keeps its File-based
        // values.
        if (documentFile == null) {
            LogUtils.logWarn("ProxySdcardFile", "initFromDocumentFile df is null");
            return;
        }

        exists = true;
        name = documentFile.getName();
        folder = documentFile.isDirectory();
        size = documentFile.length();
        lastModifiedTime = documentFile.lastModified();

        // Only files get a category from their name; folders always get FOLDER.
        category = folder ? MimeTypeHelper.MimeTypeCategory.FOLDER
                : MimeTypeHelper.getCategory(name);
        title = ResourceHelper.getStringByName(category.toString());
        updateIcon();
    }
    /**
     * method to check if a folder is granted tree Uri
     * @param path : path of a folder to be checked
     * @return : true if granted tree Uri, otherwise false
     */
    public static boolean isUnderGrantedTree(String path) {
        String storageRootPath = StorageManagerHelper.getStorageRoot(path);
        if (Config.getFolderHistory() == null || Config.getFolderHistory().size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(storageRootPath)) {
            return false;
        }
        if (path == null) {
            return false;
        }
        String optimizedSdcardRelPath = path.substring(storageRootPath.length()); // sd card root relative path
        if (optimizedSdcardRelPath != null) {
            // eliminate the first char if it is '/' (Root)
            optimizedSdcardRelPath = optimizedSdcardRelPath.replaceFirst("^/*", "");
        }
        optimizedSdcardRelPath = FileUtils.trimTrailingSlash(optimizedSdcardRelPath);
        for (TreeUriEntry entry : treeEntries) {
            // tree without relative path
            // or path is in the granted tree
            String optimizedContentRelPath = entry.relativePath;
            // An entry without a relative path matches any path. Otherwise this is a plain string
            // prefix test on the root-relative path.
            if ((TextUtils.isEmpty(optimizedContentRelPath)) ||
                    optimizedSdcardRelPath.startsWith(optimizedContentRelPath)) {
                return true;
            }
        }
        return false;
    }
    private static String documentsContractName = "android.provider.DocumentsContract";
    private static Class<?> documentsContractClass;
    private static ContentResolver resolver =
            SystemUIApplication.getAppContext().getContentResolver();
    static {
        try {
            documentsContractClass = Class.forName(documentsContractName);


            // Any result that is not a List is passed on as null, which adds no entries.
            Object persistedUriPermissions = LogUtils.invokeMethodAuto(resolver, "getPersistedUriPermissions", null);
            if (persistedUriPermissions instanceof List) {
                loadPersistedTreeUris((List<?>) persistedUriPermissions);
            } else {
                loadPersistedTreeUris(null);
            }
        } catch (ClassNotFoundException e) {
            // On any failure treeEntries stays empty, so resolveDocumentFile finds no tree and
            // callers use File operations.
            LogUtils.logError("ProxySdcardFile", " ClassNotFoundException");
        } catch (Exception e) {
            LogUtils.logError("ProxySdcardFile", " static block has some unknown Exception.");
        }
    }

    /**
     * clears the granted trees and releases every persisted Uri permission
     */
    public static void releaseAllPermissions() {
            // Cleared first, so resolveDocumentFile sees no trees even if a release below fails or
            // the loop stops early.
            treeEntries.clear();

            if (!(LogUtils.invokeMethodAuto(resolver, "getPersistedUriPermissions", null) instanceof List)) {
                return;
            }

            List persistedUriPermissions = (List) LogUtils.invokeMethodAuto(resolver, "getPersistedUriPermissions", null);
            if (persistedUriPermissions != null && persistedUriPermissions.size() != 0) {
                for (Object persistedUriPermission : persistedUriPermissions) {

                    if(!(LogUtils.invokeMethodAuto(persistedUriPermission, "getUri", null) instanceof Uri)) {
                        return;
                    }

                    Uri uri = (Uri) LogUtils.invokeMethodAuto(persistedUriPermission, "getUri", null);
                    if (uri == null) {
                        continue;
                    }

                    Class[] clazz = new Class[2];
                    clazz[0] = Uri.class;
                    clazz[1] = int.class;

                    // Releases both the read and the write grant. The parameter types are needed
                    // to find the (Uri, int) method reflectively.
                    LogUtils.invokeMethod(resolver, "releasePersistableUriPermission", clazz, new Object[]{uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION});
                }
            }

    }

    @Override
    public List<FileSystemObject> listChildren(boolean shouldLoadTags) throws ExceptionDefBySelf {
        List<FileSystemObject> result = new ArrayList<>();
        File nativeFile = this.mFile;
        // Children are listed through File, not the tree Uri. A null result means the folder could
        // not be read and is reported as an error instead of an empty list.
        File[] files = nativeFile.listFiles();
        if (files == null) {
            throw new ExceptionDefBySelf("Permission Deny");
        }
        for (File f : files) {
            // Children stay ProxySdcardFile so their own operations try the granted trees first.
            result.add(new ProxySdcardFile(f));
        }
        return result;
    }
    @Override
    public void mkdir() {
        DocumentFile documentFile = resolveDocumentFile(true, true);
        initFromDocumentFile(documentFile);
    }
    @Override
    public void mkdirs() {
        mkdir();
    }
    @Override
    public void rename(String name) throws ExceptionDefBySelf, IOException {
        // Nothing is created for a rename. If the path does not resolve, the File-based rename is
        // used.
        DocumentFile documentFile = resolveDocumentFile(false, false);
        if (documentFile == null) {
            super.rename(name);
            return;
        }

        String oldPath = this.path, newPath = this.path;
        // path, file and the attributes change only when renameTo(name) returns true.
        if (documentFile.renameTo(name)) {
            newPath = parentPath + File.separator + name;
            this.path = newPath;
            this.mFile = new File(path);
            initFromDocumentFile(documentFile);
        }
        // The broadcast is sent only when the path really changed.
        if (!newPath.equals(oldPath)) {
            sendRenameBroadcast(oldPath, newPath);
        }

    }
    @Override
    public void createNewFile() {
        // shouldCreate is true, so a missing path under a granted tree is created, with its last
        // segment made through createFile().
        DocumentFile documentFile = resolveDocumentFile(true, false);
        initFromDocumentFile(documentFile);
    }
    @Override
    public void delete(CancelSignal signal, ProgressListener listener)
            throws Exception {
        DocumentFile documentFile = resolveDocumentFile(false, false);
        if (documentFile == null) {
            super.delete(signal, listener);
            return;
        }
        // The File-based delete is used only when no tree matches.
        documentFile.delete();
    }
    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        // Missing segments are created so the stream has a target. Without a matching tree the
        // File stream is returned.
        DocumentFile documentFile = resolveDocumentFile(true, false);
        if (documentFile == null) {
            return super.openOutputStream();
        }
        ContentResolver resolver = SystemUIApplication.getAppContext().getContentResolver();
        return resolver.openOutputStream(documentFile.getUri());
    }
}
