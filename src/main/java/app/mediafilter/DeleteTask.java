/*
 * Runs a delete over a list of FileSystemObject entries as a FileTask: init installs a
 * DeletePerformer as the background work, and the base class runs it and then calls onSuccess or
 * routes the failure through translateError. The mode value, fixed at construction, selects the
 * follow-up work. Modes 0 and 2 clear the undo history, and mode 1 pushes a ListSnapshotCommand of
 * paths under Config.recyclePath. Only mode 0 posts a RefreshTask on the EventBus.
 * getDefaultMessage builds the progress summary and shows an app's resolved name when the single
 * item's name parses as an applink URI.
 */
package app.mediafilter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.exceptions.ExceptionTryRedoCommand;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.StorageManagerHelper;

import app.fileops.DeletePerformer;
import app.undo.ListSnapshotCommand;
import app.undo.ShowFilesDialogCommand;
import app.undo.UndoManager;
import hashing.CacheKeys;
import hashing.RefreshTask;
import eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeleteTask extends FileTask {

    /**
     * Items to delete, held by reference and shared with the DeletePerformer created in init and
     * with the media DB threads and undo command built in onSuccess.
     */
    List<FileSystemObject> files;

    /**
     * Chooses the success handling in onSuccess, and FileTask.onPostExecute also reads it to pick
     * the failure text when it is 1; any value other than 0, 1 or 2 only logs an error on success.
     */
    int mode;

    public DeleteTask(final Context context, final FileTask.ProgressMonitor progressMonitor, final List<FileSystemObject> files, final int mode) {
        super(context, progressMonitor);
        this.files = files;
        this.mode = mode;
    }

    @Override
    protected final String getErrorMessage() {
        // A list of size one yields the message naming its only item; larger lists use the generic
        // multiple-file text.
        return files != null && files.size() <= 1 ? context.getString(R.string.delete_error_msg_single_file, files.get(0).name) : context.getString(R.string.delete_error_msg_multiple_file);
    }

    @Override
    public final int getItemCount() {
        return LogUtils.getListIcon(files);
    }

    @Override
    public final String getDefaultMessage() {
        // A null or empty list gives an empty string. More than one item uses a plural resource
        // whose quantity and format argument are both the list size, so 3 files selects the plural
        // form and prints 3.
        if (files != null && files.size() >= 1) {
            if (files.size() > 1) {
                return context.getResources().getQuantityString(R.plurals.delete_msg_multiple_file, files.size(), files.size());
            }

            Context context = this.context;
            int msg = R.string.delete_msg_single_file;
            String singleMsg = files.get(0).name;
            // The single item's name may encode an app link; when it parses with scheme applink
            // (in any letter case), the message shows the app's display name instead of the raw
            // name.
            Uri uri = ProxyAppLink.parseAppLinkUri(singleMsg);
            
            if (uri !=null && !TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().equalsIgnoreCase("applink")) {               
                String host = uri.getHost();
                String cls = CacheKeys.getQueryParam(uri, "cls");
                String user = CacheKeys.getQueryParam(uri, "user");
                // userId stays 0 when the user query parameter is absent or not an integer, so the
                // lookup falls back to user 0.
                int userId = 0;
                if (user != null) {
                    try {
                        userId = Integer.parseInt(user);
                    } catch (NumberFormatException e) {
                        userId = 0;
                        LogUtils.logWarn("TaskDelete", "warning: ProxyAppLink NumberFormatException");
                    }
                }
                
                // Host and cls select the app; when the resolver returns an empty name, the raw
                // item name is kept.
                AppResolver.AppInfo info = AppResolver.getAppInfoAsUser(this.context, host, cls, userId);
                if (!TextUtils.isEmpty(info.getName())) {
                    singleMsg = info.getName();
                }
            } else {
                LogUtils.logWarn("TaskDelete", " convert applink to uri failed,name:" + singleMsg); 
            } 
            return context.getString(msg, singleMsg);
        }

        return "";
    }

    @Override
    public final String getActionText() {
        return context.getString(R.string.in_delete);
    }

    @Override
    public final void init() {
        // Must run before startTask. doInBackground only performs work when taskCallback is set,
        // so a task that was never initialised finishes with no work done and still reaches
        // onSuccess.
        taskCallback = new DeletePerformer(context, this, this, files, mode);
    }

    @Override
    protected final Exception translateError(Exception e) {
        // Only failures where the first item's path lies in external storage are reshaped; all
        // others pass through unchanged. If no activity handles OPEN_DOCUMENT_TREE, the error
        // becomes a dialog. Otherwise it becomes an ExceptionTryRedoCommand, and a
        // ShowFilesDialogCommand is pushed as the redo step before redo is disabled.
        if (StorageManagerHelper.isInExternalStorage(files.get(0).getPath())) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            if (!DeviceUtils.isIntentResolvable(context, intent)) {
                e = new ExceptionShowDialog(context.getString(R.string.error_need_root_or_update), context.getString(R.string.error_delete_fail));
            } else {
                e = new ExceptionTryRedoCommand(e.getMessage());
                UndoManager.pushRedoCommandUncheck(new ShowFilesDialogCommand(files, null));
                UndoManager.disableRedo();
            }
        }

        return e;
    }

    @Override
    protected final void onSuccess() {
        // Nothing happens for a null or empty list. The first item's type decides the
        // media-database handling for the whole list.
        if (files != null && files.size() >= 1) {
            final FileSystemObject firstObject = files.get(0);
            int mode = this.mode;
            if (mode == 2 || mode == 0) {
                UndoManager.clearUndo();
                if (files.get(0) instanceof ProxyLocalFile) {
                    new MediaDbUpdateThread(files).start();
                }
            } else {
                if (mode == 1 && firstObject instanceof ProxyLocalFile) {
                    // Each item maps to recyclePath plus separator plus its name, so an item named
                    // a.jpg becomes recyclePath/a.jpg; the list of these paths is pushed as one
                    // undo step.
                    ArrayList<String> newList = new ArrayList<String>(10);
                    for (FileSystemObject fso : files) {
                        newList.add(Config.recyclePath + File.separator + fso.name);
                    }
                    new MediaDbMoveThread(files).start();
                    UndoManager.push(new ListSnapshotCommand(newList));
                } else {
                    LogUtils.logError("TaskDelete", "mType Invalid ");
                }
            }

            // A single "#" entry is appended to the base-class records on every success with a
            // non-empty list, whatever the mode.
            records.add("#");
            if (mode == 0) {
                EventBus.getInstance().post(new RefreshTask());
            }
        }
    }
}
