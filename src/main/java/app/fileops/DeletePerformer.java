/*
 * Deletes each file in a batch and reports a percentage after each item. Mode 1 moves local files
 * into a recycle folder and records each file's original path, while other items and modes are
 * deleted outright. In mode 2, a batch that completes without cancellation also clears the recycle
 * records.
 */
package app.fileops;

import android.content.Context;

import app.db.RecycleDao;
import app.mediafilter.FileTask;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.AlbumFileSystemObject;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;

import java.io.File;
import java.util.List;

public final class DeletePerformer extends BatchTask {
    private int processedCount;
    private int mode;

    @Override
    public final void onComplete() {
        // The recycle store is cleared only when mode is 2 and the batch was not cancelled.
        if (this.mode == 2 && !this.task.isCancelled()) {
            RecycleDao.getInstance().clearRecycle();
        }
    }

    @Override
    public void perform(FileSystemObject obj) throws Exception {
        int size;
        if (obj == null) {
            LogUtils.logWarn("PerformerDelete", " fso is null.");
            return;
        }
        // Mode 1 moves local files into the recycle folder and records their original path.
        if (this.mode == 1 && (obj instanceof ProxyLocalFile)) {
            String originalPath = obj instanceof AlbumFileSystemObject ? ((AlbumFileSystemObject) obj).getOriginalPath() : obj.getPath();
            String path = Config.recyclePath;
            // genNewName receives the full candidate path inside the recycle folder, and its
            // result serves both as the child name and as the recycle record key.
            String genNewName = FileUtils.genNewName(path + File.separator + obj.name);
            File file = new File(path);
            // Creates the recycle folder on first use, and a failed mkdirs does not stop the move.
            if (!file.exists() && file.mkdirs()) {
                LogUtils.logInfo("PerformerDelete", "perform recycleDir.mkdirs success .");
            }
            FileSystemObject createChild = FileSystemObject.createChild(new ProxyLocalFile(file), genNewName);
            // The record is written before the move, and a failure to record is swallowed, so the
            // file is still moved.
            try {
                RecycleDao.getInstance().addToRecycle(genNewName, originalPath);
            } catch (Exception unused) {
            }
            obj.moveTo(createChild, null, this.task, null);
        } else {
            obj.delete(this.task, null);
        }
        // Percent is the processed count over the batch size, truncated: the second of three items
        // gives 2/3*100 = 66. The zero-size guard avoids dividing by zero, and null items return
        // early without counting.
        if (this.items.size() == 0) {
            size = 0;
        } else {
            size = (int) ((double) ++this.processedCount / this.items.size() * 100.0d);
        }
        this.listener.onPercent(size);
    }

    /**
     * mode selects the behaviour: 1 recycles local files, 2 deletes and clears the recycle store
     * on completion, and any other value just deletes.
     */
    public DeletePerformer(Context context, FileTask fileTask, FileTask progressTask, List<FileSystemObject> list, int i) {
        super(context, fileTask, progressTask, list);
        this.mode = i;
    }
}
