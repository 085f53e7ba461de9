/*
 * Moves recycled files back to the original paths recorded for their names. It adds each restored
 * destination to a list supplied by the caller and removes the record afterwards. setRecovered
 * must be called before the batch runs, because it supplies that list and creates the conflict
 * dialog used by the moves.
 */
package app.fileops;

import android.content.Context;
import android.text.TextUtils;

import app.db.RecycleDao;
import cancel.CancelSignal;
import runner.TaskRunner;
import app.mediafilter.ProgressListener;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class RecoverPerformer extends BatchTask {
    private ConflictHelper dialog;
    private List<FileSystemObject> recovered;

    @Override
    public final void onStart() {
        new TaskRunner(this.items, this.listener).start();
    }

    /**
     * The list is kept by reference, so the caller sees destinations as they are added. With a
     * null context the dialog text is empty.
     */
    public final void setRecovered(List<FileSystemObject> list) {
        this.recovered = list;
        this.dialog = new ConflictHelper(this.context, this.context == null ? "" : this.context.getString(R.string.in_recover));
    }

    @Override
    public final void perform(FileSystemObject obj) throws Exception {
        if (obj != null) {
            String pathByName = RecycleDao.getInstance().getPathByName(obj.name);
            // An item with no recorded original path aborts the batch with a user-facing error.
            if (TextUtils.isEmpty(pathByName)) {
                throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_cannot_recover_origin_path_dismiss));
            }
            File file = new File(pathByName);
            FileSystemObject createChild = FileSystemObject.createChild(new ProxyLocalFile(file.getParentFile()), file.getName());
            // Added before the move, so a failed move still leaves the destination in the list.
            this.recovered.add(createChild);
            obj.moveTo(createChild, this.dialog, this.task, this.listener);
            // The record is removed only after moveTo returns without throwing.
            RecycleDao.getInstance().removeByName(obj.name);
        }
    }

    public RecoverPerformer(Context context, CancelSignal cancelSignal, ProgressListener progressListener, ArrayList<FileSystemObject> arrayList) {
        super(context, cancelSignal, progressListener, arrayList);
    }
}
