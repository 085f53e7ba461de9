/*
 * Keeps the MediaStore files table on the external volume in step with file operations named by
 * the started intent's action: deletes, copies, moves, renames, new directories and trash
 * recovery. Paths to add are gathered into the pendingDirs and pendingFiles lists, by
 * collectChildFiles walking a tree or by a TaskConsumer over the intent's dstPaths, and
 * flushPendingMedia then inserts the directories, passes each file to ContentUriHelper.getFileUri
 * and clears both lists. Most operations end with the package-local
 * INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE broadcast. The lists are instance state shared across
 * commands, so an operation relies on them being empty or cleared before it fills them.
 */
package com.hihonor.filemanager.tasks;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.IBinder;
import android.provider.MediaStore;

import app.mediafilter.NonNullPredicate;
import app.mediafilter.TaskConsumer;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.ContentUriHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

public class BackgroundMediaDBService extends Service {
    /**
     * Also serves as the literal 0 for loop starts and for the zero-length array given to toArray.
     */
    public static final int DEFAULT_FLAG = 0;
    private Context context;
    /**
     * Canonical directory paths waiting for flushPendingMedia; filled by collectChildFiles and
     * emptied after each flush.
     */
    private ArrayList pendingDirs;
    /**
     * Canonical file paths waiting for flushPendingMedia, emptied together with pendingDirs.
     */
    private ArrayList pendingFiles;

    public BackgroundMediaDBService() {
        super();
        this.pendingFiles = new ArrayList(10);
        this.pendingDirs = new ArrayList(10);
        // The application context, used when passing pending files to ContentUriHelper.getFileUri.
        this.context = SystemUIApplication.getAppContext();
    }

    /**
     * Directories are inserted before files are handled; the value getFileUri returns is
     * discarded. The refresh broadcast goes out even when both lists were empty, and the clear at
     * the end keeps the next operation from re-adding these paths.
     */
    private void flushPendingMedia() {
        // toArray with a zero-length array returns a new String[] sized to the list, so two
        // pending dirs give a two-element array.
        this.insertDirs((String[])this.pendingDirs.toArray(new String[BackgroundMediaDBService.DEFAULT_FLAG]));
        int count = this.pendingFiles.size();
        int index = BackgroundMediaDBService.DEFAULT_FLAG;
        while(index < count) {
            ContentUriHelper.getFileUri(this.context, FileSystemObject.createObject(((String)this.pendingFiles.get(index))));
            ++index;
        }

        this.sendRefreshBroadcast();
        this.pendingFiles.clear();
        this.pendingDirs.clear();
    }

    /**
     * Inserts one row per path with _data set to the path and format 12289; a null array does
     * nothing. A failing insert is logged and skipped, so later paths are still tried, and no
     * broadcast is sent here.
     */
    private void insertDirs(String[] paths) {
        if(paths == null) {
            return;
        }
    
        int count = paths.length;
        int index;
        for(index = BackgroundMediaDBService.DEFAULT_FLAG; index < count; ++index) {
            ContentValues values = new ContentValues();
            values.put("_data", paths[index]);
            values.put("format", 12289);
            try {
                this.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            }
            catch(IllegalArgumentException | SecurityException | SQLException e) {
                LogUtils.logError("MediaDBService", "insertDirs: Catch Exception!");
            }
        }
    
    }

    /**
     * Each non-null path is deleted in two passes and null entries are skipped. A
     * SecurityException skips only the remaining pass for that path. The refresh broadcast is sent
     * afterwards even if nothing matched.
     */
    private void deleteFromMedia(String[] paths) {
        if(paths == null) {
            return;
        }

        int count = paths.length;
        for(int index = BackgroundMediaDBService.DEFAULT_FLAG; index < count; ++index) {
            String path = paths[index];
            if(path != null) {
                // Prefix match removes the entry together with everything below it
                String[] selectionArgs = {path + "%"};
                try {
                    this.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data like ?", selectionArgs);
                    // A folder comes with a trailing separator, which the prefix above keeps from
                    // matching the folder's own row.
                    this.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data = ?",
                            new String[] {FileUtils.trimTrailingSlash(path)});
                }
                catch(SecurityException e) {
                    LogUtils.logError("MediaDBService", "performTotallyDeleteFiles got SecurityException");
                }
            }
        }

        this.sendRefreshBroadcast();
    }

    /**
     * A null intent or an absent dstPaths extra returns without touching the pending lists;
     * otherwise each non-null entry goes to a TaskConsumer bound to this service. An
     * ArrayIndexOutOfBoundsException from reading the extra or from the consumer is logged and
     * stops the remaining entries.
     */
    private void initListToDb(Intent intent) {
        if(intent == null) {
            LogUtils.logDebug("MediaDBService", "initListToDb intent is null.");
            return;
        }
    
        try {
            if(!SystemUiHelper.getStringArrayExtra(intent, "dstPaths").isPresent()) {
                LogUtils.logDebug("MediaDBService", "dstPaths in intent is null.");
                return;
            }
    
            Optional dstPaths = SystemUiHelper.getStringArrayExtra(intent, "dstPaths");
            if(!dstPaths.isPresent()) {
                return;
            }
    
            Arrays.stream(((String[])dstPaths.get())).filter(new NonNullPredicate()).forEach(new TaskConsumer(this, 0));
            return;
        }
        catch(ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn("MediaDBService", "initListToDb has exception.");
            return;
        }
    }

    /**
     * Queues dstPaths and flushes; because the flush always broadcasts, a refresh goes out even
     * when nothing was queued.
     */
    private void performCopy(Intent intent) {
        this.initListToDb(intent);
        this.flushPendingMedia();
    }

    /**
     * Inserts the paths extra as directory rows; an absent extra becomes null, which insertDirs
     * ignores. Unlike the other operations it sends no refresh broadcast.
     */
    private void performCreateDir(Intent intent) {
        if(intent == null) {
            return;
        }

        try {
            this.insertDirs(((String[])SystemUiHelper.getStringArrayExtra(intent, "paths").orElse(null)));
        }
        catch(ArrayIndexOutOfBoundsException e) {
            LogUtils.logDebug("MediaDBService", "fail tp performCreateDir: ArrayIndexOutOfBoundsException.");
        }
    }

    private void performMove(Intent intent) {
        if(intent == null) {
            return;
        }

        // A missing extra gives -1. Part 1 only deletes the sourcePaths rows; part 2 and every
        // other value, -1 included, queue dstPaths and flush.
        int part = SystemUiHelper.getIntExtra(intent, "which_part_to_perform_to_media", -1);
        if(part == 1) {
            try {
                this.deleteFromMedia(((String[])SystemUiHelper.getStringArrayExtra(intent, "sourcePaths").orElse(null)));
            }
            catch(ArrayIndexOutOfBoundsException e) {
                LogUtils.logWarn("MediaDBService", " action = 1\uff0cperformMove has exception.");
            }
        } else if(part == 2) {
            this.initListToDb(intent);
            this.flushPendingMedia();
        } else {
            this.initListToDb(intent);
            this.flushPendingMedia();
        }
    }

    private void performRecover(Intent intent) {
        this.initListToDb(intent);
        this.flushPendingMedia();
    }

    /**
     * A null newPath returns at once, and a null oldPath skips all work including the broadcast.
     * Otherwise the old rows are deleted and the new location added: a non-empty directory is
     * walked into the pending lists and flushed, an empty one is inserted alone, and a file goes
     * to ContentUriHelper.getFileUri.
     */
    private void performRenameFile(Intent intent) {
        if(intent == null) {
            return;
        }

        String oldPath = SystemUiHelper.getStringExtra(intent, "oldPath");
        String newPath = SystemUiHelper.getStringExtra(intent, "newPath");
        if(newPath == null) {
            return;
        }

        if(oldPath != null) {
            boolean isDir = SystemUiHelper.getBooleanExtra(intent, "isDir");
            String[] selectionArgs = {oldPath};
            try {
                // The exact match removes the row for oldPath itself, and for a directory the
                // prefix match removes the rows below it.
                this.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data = ?", selectionArgs);
                if(isDir) {
                    this.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data like ?",
                            new String[] {FileUtils.trimTrailingSlash(oldPath) + "/%"});
                }
            }
            catch(SecurityException e) {
                LogUtils.logError("MediaDBService", "performRenameFile got SecurityException");
            }

            if(isDir) {
                File newDir = new File(newPath);
                if(newDir.exists()) {
                    String[] children = newDir.list();
                    // A directory that cannot be listed gives null here and is treated like an
                    // empty one.
                    if(children != null && children.length != 0) {
                        // Leftovers from an earlier command are dropped so they aren't flushed
                        // with this rename.
                        this.pendingFiles.clear();
                        this.pendingDirs.clear();
                        this.collectChildFiles(newDir);
                        this.flushPendingMedia();
                    } else {
                        try {
                            this.insertDirs(new String[]{newDir.getCanonicalPath()});
                        }
                        catch(IOException e) {
                            LogUtils.logWarn("MediaDBService", "updateDataInsideDir getCanonicalPath IOException");
                        }
                    }
                }
            } else {
                FileSystemObject fileObject = FileSystemObject.createObject(newPath);
                if(fileObject != null) {
                    ContentUriHelper.getFileUri(this.context, fileObject);
                }
            }

            // Sent even when newPath no longer exists; for a non-empty directory the flush above
            // has already sent one, so two broadcasts go out.
            this.sendRefreshBroadcast();
        }
    }

    /**
     * Depth-first walk that adds each directory's canonical path to pendingDirs before its
     * children, and each non-directory's to pendingFiles. For d holding f and e/g, pendingDirs
     * gets d then e, and pendingFiles gets f and g in listFiles order. A path whose canonical form
     * fails is logged and left out while the walk goes on.
     */
    public final void collectChildFiles(File file) {
        if(file == null) {
            return;
        }

        if(file.isDirectory()) {
            try {
                this.pendingDirs.add(file.getCanonicalPath());
            }
            catch(IOException e) {
                LogUtils.logWarn("MediaDBService", " getChildFiles file getCanonicalPath IOException");
            }

            File[] children = file.listFiles();
            if(children != null) {
                int count = children.length;
                int index = 0;
                while(index < count) {
                    this.collectChildFiles(children[index]);
                    ++index;
                }
            }

            return;
        }

        try {
            this.pendingFiles.add(file.getCanonicalPath());
        }
        catch(IOException e) {
            LogUtils.logWarn("MediaDBService", "getChildFiles getCanonicalPath IOException");
        }
    }

    public final void sendRefreshBroadcast() {
        LogUtils.logError("MediaDBService", "updateDataBaseComplete");
        Intent refreshIntent = new Intent("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
        // setPackage limits delivery to receivers in this app's package.
        refreshIntent.setPackage(this.getPackageName());
        this.sendBroadcast(refreshIntent);
    }

    @Override  // android.app.Service
    public IBinder onBind(Intent intent) {
        LogUtils.logInfo("MediaDBService", "onBind");
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override  // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null) {
            // The same value 2 is returned when the action is missing and when create.new.files
            // has no paths.
            return 2;
        }

        String action = intent.getAction();
        if(action == null) {
            return 2;
        }

        if(action.equals("action.totally.delete.files")) {
            try {
                this.deleteFromMedia(((String[])SystemUiHelper.getStringArrayExtra(intent, "files").orElse(null)));
            }
            catch(ArrayIndexOutOfBoundsException e) {
                LogUtils.logWarn("MediaDBService", "onStartCommand delete.files has exception.");
            }
        }
        else {
            // Only checks that the paths extra is present, then broadcasts; no rows are written
            // here. If the check throws, the exception is logged and the broadcast still goes out.
            if(action.equals("action.create.new.files")) {
                try {
                    if(!SystemUiHelper.getStringArrayExtra(intent, "paths").isPresent()) {
                        LogUtils.logDebug("MediaDBService", "int ACTION_CREATE_NEW_FILES action paths is null.");
                        return 2;
                    }
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    LogUtils.logWarn("MediaDBService", "onStartCommand has exception.");
                }

                this.sendRefreshBroadcast();
            }
            else if(action.equals("action.paste.file.by.copy")) {
                this.performCopy(intent);
            }
            else if(action.equals("action.paste.file.by.move")) {
                this.performMove(intent);
            }
            else if(action.equals("action.rename.files")) {
                this.performRenameFile(intent);
            }
            else if(action.equals("action.create.new.directory")) {
                this.performCreateDir(intent);
            }
            else if(action.equals("action.recover.files.from.trash")) {
                this.performRecover(intent);
            }
        }

        // Any unrecognized action also reaches here having done nothing.
        return 3;
    }
}
