/*
 * Turns a Bundle of cached keys, or a saved TransferTask record, into a ready FileTask. createTask
 * reads KEY:TASK:TYPE and dispatches: 2 builds a paste task, 3 a delete task and 4 a recover task,
 * and any other value gives null. Each builder resolves path strings into FileSystemObject
 * entries, drops paths that createObject cannot resolve, and returns null for a missing bundle.
 * Paste tasks get sources, opType and fromCommandStack assigned after construction, which
 * FileOperationTask needs before init runs.
 */
package app.mediafilter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.filemanager.models.TransferTask;

import hashing.CacheKeys;

import java.util.ArrayList;
import java.util.List;

public final class TaskFactory {
    /**
     * Delete type 2 deletes every child of the recycle folder, and other types take the cached
     * source list. A failed listing is printed and leaves the empty list, so an empty DeleteTask
     * is returned; a null listing returns null.
     */
    private static DeleteTask createDeleteTask(Context appContext, FileTask.ProgressMonitor progressMonitor, Bundle bundle) {
        if (bundle == null) {
            LogUtils.logWarn("TaskFactory", " null bundle");
            return null;
        }
        int deleteType = CacheKeys.getInt(bundle, "KEY:DELETE:TYPE", 0);
        String rootPath = "";
        List<FileSystemObject> tempSrcFiles = new ArrayList(10);
        List<FileSystemObject> files = tempSrcFiles;
        if (deleteType == 2) {
            try {
                files = FileSystemObject.createObject(Config.recyclePath).listChildren(true);
            } catch (Exception e) {
                ExceptionHelper.print(e);
            }
        } else {
            String[] srcList = null;
            try {
                // An out-of-bounds read of the cached list is logged and treated like a missing
                // list, which yields a task with no files.
                srcList = (String[]) CacheKeys.getSourceList(bundle).orElse(null);
            } catch (ArrayIndexOutOfBoundsException e2) {
                LogUtils.logDebug("TaskFactory", "fail to get srcList: ArrayIndexOutOfBoundsException.");
            }
            if (srcList == null) {
                LogUtils.logDebug("TaskFactory", "delete srcList is null.");
            } else {
                for (String src : srcList) {
                    FileSystemObject temp = FileSystemObject.createObject(src);
                    if (temp != null) {
                        tempSrcFiles.add(temp);
                    }
                }
            }
            if (!TextUtils.isEmpty(rootPath)) {
                FileSystemObject rootTempSrcFile = FileSystemObject.createObject(rootPath);
                if (rootTempSrcFile != null) {
                    tempSrcFiles.add(rootTempSrcFile);
                }
            }
        }
        if (files == null) {
            return null;
        }
        return new DeleteTask(appContext, progressMonitor, files, deleteType);
    }

    /**
     * Returns null when no source path resolves or the destination cannot be created from
     * KEY:SINGLE:DST.
     */
    private static FileOperationTask createPasteTask(Context appContext, FileTask.ProgressMonitor progressMonitor, Bundle bundle) {
        String[] srcList;
        if (bundle == null) {
            LogUtils.logWarn("TaskFactory", " bundle is null");
            return null;
        }
        try {
            srcList = (String[]) CacheKeys.getSourceList(bundle).orElse(null);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logInfo("TaskFactory",
                    "catch IndexOutOfBoundsException on createPasteTaskAsync: IndexOutOfBoundsException");
            srcList = null;
        }
        List<FileSystemObject> srcObjects = new ArrayList(10);
        if (srcList != null) {
            for (String src : srcList) {
                FileSystemObject temp = FileSystemObject.createObject(src);
                if (temp != null) {
                    srcObjects.add(temp);
                }
            }
        } else {
            LogUtils.logDebug("TaskFactory", "paste srcList is null.");
        }
        // KEY:PASTE:TYPE indexes the OpType values and defaults to ordinal 0; an out-of-range
        // value throws, and createTask catches it and returns null.
        Clipboard.OpType opType = Clipboard.OpType.values()[CacheKeys.getInt(bundle, "KEY:PASTE:TYPE", 0)];
        String dstPath;
        try {
            dstPath = bundle.getString("KEY:SINGLE:DST", null);
        } catch (Exception e) {
            LogUtils.logError("BundleUtils", "getString: Catch Exception!");
            dstPath = null;
        }
        FileSystemObject dst = FileSystemObject.createObject(dstPath);
        if (srcObjects.size() == 0 || dst == null) {
            return null;
        }
        // A failing read leaves the flag false, so errors are translated and undo commands are
        // pushed.
        boolean isFromCommandStack = false;
        try {
            isFromCommandStack = bundle.getBoolean("KEY:IS:FROM:CMD:STACK", false);
        } catch (Exception e) {
            LogUtils.logError("BundleUtils", "getBoolean: Catch Exception!");
        }
        FileOperationTask task = new FileOperationTask(appContext, progressMonitor, dst);
        task.sources.addAll(srcObjects);
        task.opType = opType;
        task.fromCommandStack = isFromCommandStack;
        return task;
    }

    /**
     * Unlike the paste builder, this one still returns a RecoverTask with no sources when
     * KEY:MULTI:SRC is empty or missing.
     */
    private static RecoverTask createRecoverTask(Context appContext, FileTask.ProgressMonitor progressMonitor, Bundle bundle) {
        String[] srcList = null;
        if (bundle == null) {
            LogUtils.logWarn("TaskFactory", " null bundle");
            return null;
        }
        List<FileSystemObject> srcObjects = new ArrayList(10);
        try {
            srcList = bundle.getStringArray("KEY:MULTI:SRC");
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logInfo("TaskFactory", "fail to get KEY_MULTI_SRC from bundle: ArrayIndexOutOfBoundsException.");
        }
        if (srcList == null) {
            LogUtils.logDebug("TaskFactory", "recover srcList is null.");
        } else {
            for (String src : srcList) {
                FileSystemObject temp = FileSystemObject.createObject(src);
                if (temp != null) {
                    srcObjects.add(temp);
                }
            }
        }
        return new RecoverTask(appContext, progressMonitor, srcObjects);
    }

    /**
     * isAsync gates only paste and delete: a synchronous request for type 2 or 3 returns null,
     * while type 4 is built either way. Exceptions from any builder are printed and give null.
     */
    public static FileTask createTask(Context appContext, FileTask.ProgressMonitor progressMonitor, Bundle bundle, boolean isAsync) {
        if (bundle == null) {
            return null;
        }
        int taskType = CacheKeys.getInt(bundle, "KEY:TASK:TYPE", -1);
        if (taskType != 2) {
            if (taskType != 3) {
                if (taskType != 4) {
                    return null;
                }
                try {
                    return createRecoverTask(appContext, progressMonitor, bundle);
                } catch (Exception e) {
                    ExceptionHelper.print(e);
                    return null;
                }
            } else {
                try {
                    if (isAsync) {
                        return createDeleteTask(appContext, progressMonitor, bundle);
                    }
                    return null;
                } catch (Exception e) {
                    ExceptionHelper.print(e);
                    return null;
                }
            }
        } else {
            try {
                if (isAsync) {
                    return createPasteTask(appContext, progressMonitor, bundle);
                }
                return null;
            } catch (Exception e) {
                ExceptionHelper.print(e);
                return null;
            }
        }
    }

    /**
     * Only records with status 2, at least one file and a destination are resumed; the rebuilt
     * task is never treated as a command stack replay.
     */
    public static FileOperationTask createTaskFromRecord(Context appContext, FileTask.ProgressMonitor progressMonitor, TransferTask record) {
        int status = record.getStatus();
        List<FileSystemObject> files = record.getFiles();
        FileSystemObject dst = record.getDst();
        Clipboard.OpType opType = record.getOpType();
        if (status != 2 || files.size() == 0 || dst == null) {
            return null;
        }
        FileOperationTask task = new FileOperationTask(appContext, progressMonitor, dst);
        task.sources.addAll(files);
        task.opType = opType;
        task.fromCommandStack = false;
        return task;
    }
}
