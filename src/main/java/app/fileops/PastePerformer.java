/*
 * Copies or moves each item of a batch into the target folder set by prepare. prepare must run
 * before the batch, because it also builds the conflict dialog that transfers use and that
 * onCancel dismisses. The clipboard operation ordinal picks a move (0) or a copy (1 to 3). A copy
 * whose destination equals its source gets a unique name, and each copy destination is collected
 * in results.
 */
package app.fileops;

import android.content.Context;
import android.os.StatFs;

import runner.TaskRunner;
import app.mediafilter.FileTask;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.models.Clipboard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PastePerformer extends BatchTask {
    private Clipboard.OpType opType;
    private ConflictHelper dialog;
    private FileSystemObject target;
    /**
     * Destinations of copied items in processing order; moved items are not added.
     */
    private ArrayList results = new ArrayList(10);

    /**
     * Hands the item list and progress listener to a TaskRunner when the batch starts.
     */
    @Override
    public final void onStart() {
        new TaskRunner(this.items, this.listener).start();
    }

    public final ArrayList getResults() {
        return this.results;
    }

    /**
     * i is a string resource id whose text is shown by the conflict dialog.
     */
    public final void prepare(FileSystemObject fileSystemObject, Clipboard.OpType opType, int i) {
        this.dialog = new ConflictHelper(this.context, this.context.getString(i));
        this.opType = opType;
        this.target = fileSystemObject;
    }

    @Override
    public final void onCancel() {
        this.dialog.dismiss();
    }

    @Override
    public final void perform(FileSystemObject obj) throws Exception {
        if (obj != null && this.target != null) {
            // Fails before transferring when the target exists and its file system has fewer free
            // bytes than the item's size. A missing target skips the check.
            if (this.target.isExists() && new StatFs(this.target.getPath()).getAvailableBytes() < obj.getSize()) {
                throw new IOException("No space left");
            }
            // Ordinal 0 moves, ordinals 1 to 3 copy, and any higher ordinal does nothing.
            int i = this.opType.ordinal();
            if (i != 0) {
                if (i == 1 || i == 2 || i == 3) {
                    // Folder children get a trailing slash on their name.
                    FileSystemObject createChild = obj.isFolder() ? FileSystemObject.createChild(this.target, obj.name + "/") : FileSystemObject.createChild(this.target, obj.name);
                    // Pasting onto itself: pick a unique name in the target folder.
                    if (createChild.getPath().equals(obj.getPath())) {
                        if (this.target.getChildPaths() != null) {
                            createChild = FileSystemObject.createChild(this.target, FileUtils.genUniqueName(obj.name, this.target.getChildPaths()));
                        } else {
                            LogUtils.logWarn("PerformerPaste", "This is a useless branch");
                        }
                    }
                    // The destination is recorded before copying, so it stays in results even if
                    // copyInto then throws.
                    this.results.add(createChild);
                    obj.copyInto(createChild, this.dialog, this.task, this.listener, false);
                    return;
                }
                return;
            }
            obj.moveTo(FileSystemObject.createChild(this.target, obj.name), this.dialog, this.task, this.listener);
        }
    }

    public PastePerformer(Context context, FileTask fileTask, FileTask progressTask, List<FileSystemObject> list) {
        super(context, fileTask, progressTask, list);
    }
}
