package app.mediafilter;

import android.content.Context;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.helpers.LogUtils;

import app.fileops.RecoverPerformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves items of the recycle folder back to the paths they were deleted from.
 */
public final class RecoverTask extends FileTask {
    private final List<FileSystemObject> files;

    /**
     * The restored destinations, in the order of files; filled by the performer.
     */
    private final ArrayList<FileSystemObject> recovered = new ArrayList<>(10);

    public RecoverTask(Context context, ProgressMonitor progressMonitor, List<FileSystemObject> files) {
        super(context, progressMonitor);
        this.files = files;
    }

    @Override
    public final int getItemCount() {
        return LogUtils.getListIcon(files);
    }

    @Override
    public final String getActionText() {
        return context.getString(R.string.in_recover);
    }

    @Override
    protected final String getDefaultMessage() {
        return files.isEmpty() ? "" : context.getString(R.string.from, files.get(0).getParentPath());
    }

    @Override
    protected final String getErrorMessage() {
        return context.getString(R.string.error_option_fail);
    }

    @Override
    public final void init() {
        RecoverPerformer performer = new RecoverPerformer(context, this, this, new ArrayList<>(files));
        performer.setRecovered(recovered);
        taskCallback = performer;
    }

    @Override
    protected final void onSuccess() {
        for (FileSystemObject file : recovered) {
            records.add(file.getUri());
        }
        // The media store learns of the move from the recycle folder back to each original path.
        if (!recovered.isEmpty() && files.get(0) instanceof ProxyLocalFile) {
            new MediaDbMoveThread(files, recovered).start();
        }
    }
}
