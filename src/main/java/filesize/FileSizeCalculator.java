package filesize;

import android.os.SystemClock;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds up the size of files and folder trees on a background thread. The listener gets the running
 * total now and then and the final total at the end, unless it reports itself cancelled first.
 */
public final class FileSizeCalculator {
    private static final String TAG = "FileSizeCalculator";
    private static final long UPDATE_INTERVAL_MS = 300;

    private final List<FileSystemObject> items;
    private final SizeCalculatorListener listener;
    private long total;
    private long lastUpdate;

    public FileSizeCalculator(List<FileSystemObject> items, SizeCalculatorListener listener) {
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    public FileSizeCalculator(FileSystemObject item, SizeCalculatorListener listener) {
        this(Collections.singletonList(item), listener);
    }

    public void start() {
        new Thread(this::calculate, TAG).start();
    }

    private void calculate() {
        for (FileSystemObject item : items) {
            add(item);
        }
        if (!listener.isCancelled()) {
            listener.onEnd(total);
        }
    }

    private void add(FileSystemObject fso) {
        if (fso == null || listener.isCancelled()) {
            return;
        }
        if (!fso.isFolder()) {
            total += fso.getSize();
            long now = SystemClock.uptimeMillis();
            if (now - lastUpdate >= UPDATE_INTERVAL_MS) {
                lastUpdate = now;
                listener.onUpdate(total);
            }
            return;
        }
        List<FileSystemObject> children;
        try {
            children = fso.listChildren(true);
        } catch (Exception e) {
            // An unreadable folder counts as empty.
            LogUtils.logWarn(TAG, "cannot list a folder: " + e.getMessage());
            return;
        }
        if (children != null) {
            for (FileSystemObject child : children) {
                add(child);
            }
        }
    }

    /**
     * Receives the sizes; onUpdate and onEnd are called on the calculating thread.
     */
    public interface SizeCalculatorListener {
        void onUpdate(long size);

        void onEnd(long size);

        boolean isCancelled();
    }
}
