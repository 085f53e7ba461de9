/*
 * Runs one paste of a list of source entries into a destination folder, built by TaskFactory,
 * which fills sources, opType and fromCommandStack right after construction. init hands the
 * sources to a PastePerformer that becomes the task callback and does the copying or moving. The
 * string getters supply progress and error text, accepts lets TaskManager match a cancel key, and
 * translateError reshapes failures. onSuccess records the result URIs, starts media database
 * updates and pushes undo commands. opType must be set before init, getActionText or onSuccess
 * runs, since each reads its ordinal.
 */
package app.mediafilter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.exceptions.ExceptionTryRedoCommand;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.StorageManagerHelper;
import com.hihonor.filemanager.models.Clipboard;

import app.fileops.PastePerformer;
import app.filemanager.paste.PastedFile;
import app.undo.BuildPathsCommand;
import app.undo.CollectNamesCommand;
import app.undo.ShowFilesDialogCommand;
import app.undo.UndoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FileOperationTask extends FileTask {
    FileSystemObject destination;
    /**
     * True when the task replays a command from the undo stack; it turns off error translation and
     * every undo push in onSuccess.
     */
    boolean fromCommandStack;
    /**
     * Null until the factory assigns it; ordinal 0 selects move wording, move progress text and
     * the BuildPathsCommand path in onSuccess.
     */
    Clipboard.OpType opType;
    /**
     * Synchronized wrapper with initial capacity 10; TaskFactory fills it with addAll right after
     * construction.
     */
    List<FileSystemObject> sources = Collections.synchronizedList(new ArrayList(10));

    FileOperationTask(Context context, ProgressMonitor notifier, FileSystemObject dst) {
        super(context, notifier);
        dst.getUri();
        this.destination = dst;
    }

    @Override
    protected final String getErrorMessage() {
        // Gives the empty string when there is no first entry to name. Two or more sources give a
        // generic message, and one source gives a message naming it and the destination.
        String title = "";
        List<FileSystemObject> list = this.sources;
        if (list == null || list.size() < 1 || this.sources.get(0) == null) {
            return title;
        }
        if (this.sources.size() > 1) {
            return this.context.getString(R.string.copy_error_msg_multiple_file);
        }
        return this.context.getString(R.string.copy_error_msg_single_file, this.sources.get(0).name, this.destination.name);
    }

    @Override
    public final int getItemCount() {
        return LogUtils.getListIcon(this.sources);
    }

    @Override
    public final String getDefaultMessage() {
        if (this.sources.size() < 1) {
            return null;
        }
        if (this.sources.get(0) != null) {
            return this.context.getString(R.string.from, this.sources.get(0).getParentPath());
        }
        return null;
    }

    @Override
    public final String getSubtitle() {
        return this.context.getString(R.string.to, this.destination.getPath());
    }

    @Override
    public final String getActionText() {
        // Three sources give the plural unit text for 3, and one source gives its name; name stays
        // null when the only entry is null.
        String name = null;
        if (this.sources.size() > 1) {
            name = this.context.getResources().getQuantityString(R.plurals.unit_item, this.sources.size(), Integer.valueOf(this.sources.size()));
        } else if (this.sources.size() == 1 && this.sources.get(0) != null) {
            name = this.sources.get(0).name;
        }
        // Ordinal 0 selects the move title and ordinal 2 the download title; every other ordinal
        // keeps the copy title.
        int resId = R.string.copy_title;
        int ordinal = this.opType.ordinal();
        if (ordinal == 0) {
            resId = R.string.move_title;
        } else if (ordinal == 2) {
            resId = R.string.download_title;
        }
        return this.context.getString(resId, name);
    }

    @Override
    public final void init() {
        // The performer becomes taskCallback, which onSuccess checks before reading its results;
        // the progress text is in_copy for every ordinal except 0.
        PastePerformer performer = new PastePerformer(this.context, this, this, this.sources);
        this.taskCallback = performer;
        performer.prepare(this.destination, this.opType, this.opType.ordinal() != 0 ? R.string.in_copy : R.string.in_move);
    }

    @Override
    public final boolean accepts(String key) {
        // Matches a cancel key only when the first source is a PastedFile whose content URI
        // authority contains the key. Later entries are never inspected.
        if (this.sources.isEmpty()) {
            return false;
        }
        FileSystemObject file = this.sources.get(0);
        boolean equals = false;
        if (file instanceof PastedFile) {
            Uri uri = ((PastedFile) file).getContentUri();
            if (uri != null) {
                if (uri.getAuthority() != null) {
                    equals = uri.getAuthority().contains(key);
                }
            } else {
                return false;
            }
        }
        return equals;
    }

    @Override
    protected final Exception translateError(Exception e) {
        Exception error = e;
        // Replayed commands keep their original error.
        if (this.fromCommandStack) {
            return error;
        }
        // Translation applies only when the destination is on external storage and the message
        // reports Permission denied.
        boolean permitted = true;
        if (!StorageManagerHelper.isInExternalStorage(this.destination.getPath()) || !e.getMessage().contains("Permission denied")) {
            permitted = false;
        }
        if (permitted) {
            Intent selectExternalRootIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // With no app able to open the document tree picker, the user gets a dialog. Otherwise
            // a CollectNamesCommand over the same sources and destination is pushed as redo and
            // redo is disabled. The task then raises ExceptionTryRedoCommand with the original
            // message.
            if (!DeviceUtils.isIntentResolvable(this.context, selectExternalRootIntent)) {
                error = new ExceptionShowDialog(this.context.getString(R.string.error_need_root_or_update), this.context.getString(R.string.error_delete_fail));
            } else {
                String message = e.getMessage();
                Exception error2 = new ExceptionTryRedoCommand(message);
                List<FileSystemObject> list = this.sources;
                FileSystemObject fileSystemObject = this.destination;
                this.opType.ordinal();
                UndoManager.pushRedoCommandUncheck(new CollectNamesCommand(fileSystemObject, list));
                UndoManager.disableRedo();
                error = error2;
            }
        }
        return error;
    }

    @Override
    protected final void onSuccess() {
        // Result URIs go into records, which TaskManager broadcasts as refresh data when the task
        // is removed.
        if (this.taskCallback != null && (this.taskCallback instanceof PastePerformer)) {
            Iterator<FileSystemObject> it = ((PastePerformer) this.taskCallback).getResults().iterator();
            while (it.hasNext()) {
                this.records.add(it.next().getUri());
            }
        }
        // Moves send their source and destination paths to the media service on a separate thread,
        // even for replayed commands.
        if (this.opType == Clipboard.OpType.OP_MOVE) {
            new MediaDbMoveThread(this.sources, this.destination).start();
        }
        if (this.fromCommandStack) {
            return;
        }
        // A non-zero ordinal with a PastePerformer callback pushes a ShowFilesDialogCommand over
        // the results; a ProxyLocalFile destination also gets a media update for those results.
        // Ordinal 0 pushes BuildPathsCommand and clears the clipboard.
        if (this.opType.ordinal() != 0) {
            if (!(this.destination instanceof ProxyLocalFile) || this.taskCallback == null || !(this.taskCallback instanceof PastePerformer)) {
                if (this.taskCallback != null && (this.taskCallback instanceof PastePerformer)) {
                    UndoManager.push(new ShowFilesDialogCommand(((PastePerformer) this.taskCallback).getResults(), this.destination));
                }
            } else {
                new MediaDbUpdateThread(((PastePerformer) this.taskCallback).getResults()).start();
                if (this.taskCallback != null) {
                    UndoManager.push(new ShowFilesDialogCommand(((PastePerformer) this.taskCallback).getResults(), this.destination));
                }
            }
        } else {
            UndoManager.push(new BuildPathsCommand(this.sources, this.destination));
            Clipboard.clear();
        }
    }
}
