package runner;

import app.mediafilter.ProgressListener;

import cancel.CancelSignal;

import com.hihonor.filemanager.core.FileSystemObject;

import filesize.FileSizeCalculator;

import java.util.List;

/**
 * Collects the total size of a task's items in the background and hands it to the task's
 * progress listener in increments (onCollect), so that its percent and time estimates have a
 * total. It stops when the listener is a cancelled task.
 */
public final class TaskRunner implements FileSizeCalculator.SizeCalculatorListener {
    private final FileSizeCalculator calculator;
    private final ProgressListener listener;
    private long reported;

    public TaskRunner(List<FileSystemObject> items, ProgressListener listener) {
        this.calculator = new FileSizeCalculator(items, this);
        this.listener = listener;
    }

    public void start() {
        calculator.start();
    }

    @Override
    public void onUpdate(long size) {
        listener.onCollect(size - reported);
        reported = size;
    }

    @Override
    public void onEnd(long size) {
        onUpdate(size);
    }

    @Override
    public boolean isCancelled() {
        return listener instanceof CancelSignal && ((CancelSignal) listener).isCancelled();
    }
}
