/*
 * Holds its own copy of a list of file objects and runs an abstract per-item action over them in
 * order. It checks a shared cancel signal before each item. Subclasses supply perform and may
 * override the empty start, complete and cancel callbacks, and they use the stored context and
 * progress listener.
 */
package app.fileops;

import android.content.Context;

import cancel.CancelSignal;
import app.mediafilter.FileTask;
import app.mediafilter.ProgressListener;

import com.hihonor.filemanager.core.FileSystemObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BatchTask implements FileTask.TaskCallback {
    ArrayList items;
    CancelSignal task;
    Context context;
    ProgressListener listener;

    /**
     * Returns at the first item checked after cancellation, and calls no further callbacks. An
     * exception from perform stops the loop and propagates to the caller.
     */
    public final void performAll() throws Exception {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            FileSystemObject fileSystemObject = (FileSystemObject) it.next();
            if (this.task.isCancelled()) {
                return;
            } else {
                perform(fileSystemObject);
            }
        }
    }

    public abstract void perform(FileSystemObject obj) throws Exception;

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onStart() {
    }

    /**
     * Copies the given list, so later changes to the caller's list do not change the batch.
     */
    public BatchTask(Context context, CancelSignal cancelSignal, ProgressListener progressListener, List<FileSystemObject> list) {
        ArrayList<FileSystemObject> arrayList = new ArrayList<>();
        this.items = arrayList;
        arrayList.clear();
        this.items.addAll(list);
        this.task = cancelSignal;
        this.context = context;
        this.listener = progressListener;
    }
}
