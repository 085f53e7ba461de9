/*
 * Base class for file operations that run through AsyncTask on a shared cached thread pool. A
 * subclass sets taskCallback in init, and startTask executes the task. onPreExecute records the
 * start time and calls onStart, doInBackground runs performAll, and onPostExecute dispatches to
 * the failure or success path. Progress arrives through the ProgressListener methods: onCollect
 * grows the total size, onPerformed grows the done size and recomputes percent, speed and
 * remaining time, and onPercent sets the percent directly. Registered ProgressMonitors receive
 * each update, and an optional LifeCycleMonitor hears the final error or finish.
 */
package app.mediafilter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;

import cancel.CancelSignal;
import app.fileops.BatchTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class FileTask extends AsyncTask implements CancelSignal, ProgressListener {
    
    /**
     * Observers of one task. When onTaskFailed returns true, the failure is not passed to the
     * monitors after this one.
     */
    public interface ProgressMonitor {
        void onPrepare(FileTask fTask);
        void onProgressChanged(FileTask fTask, int progress);
        void onProgressTips(FileTask fTask, int percent, String leftTime, String speed);
        boolean onTaskFailed(FileTask fTask, Exception e);
        void onFinish(FileTask fTask);
    }
    
    /**
     * Receives a single final notice per run: onTaskError after a failure, or onTaskFinish after
     * success or cancellation.
     */
    public interface LifeCycleMonitor {
        void onTaskError(FileTask task, ExceptionShowDialog e);
        void onTaskFinish(FileTask task);
    }
    
    /**
     * Shared by all tasks. A cached pool lets several tasks run at once instead of queuing on
     * AsyncTask's default serial executor.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    
    private static final String TAG = FileTask.class.getName(); 
    
    /**
     * Source of task ids, created on first construction; each task takes the next value, so ids
     * start at 1.
     */
    private static volatile AtomicLong sequence;
    
    private final long taskId;
    
    protected Context context;
    
    /**
     * Raw list of ProgressMonitor entries, cast back on each notification. Every callback walks it
     * in insertion order.
     */
    protected ArrayList monitors = new ArrayList(10);
    
    protected BatchTask taskCallback;
    
    /**
     * Sum of the sizes reported through onCollect; while it is zero, no size-based percent or tips
     * are computed.
     */
    private long totalSize = 0;
    
    /**
     * Running sum of the sizes passed to onPerformed, including the top-up that onPostExecute adds
     * on success.
     */
    private long doneSize = 0;
    
    private int percent = 0;
    
    private long startTime = 0l;
    
    private String speedText = "";
    
    private String leftTimeText = "";

    /**
     * Optional. It is notified after the ProgressMonitors on both the error and the finish paths.
     */
    private LifeCycleMonitor fClose;
    
    /**
     * Nothing here sets it, so getSummary falls back to getDefaultMessage while it is empty.
     */
    private String summaryText = "";
    
    protected ArrayList<String> records = new ArrayList(10);
    
    public FileTask(Context context, ProgressMonitor progressMonitor) {
        this.context = context;
        if (progressMonitor != null) {
            this.monitors.add(progressMonitor);
        }
        if (sequence == null) {
            sequence = new AtomicLong(0); 
        }
        this.taskId = sequence.incrementAndGet();
        
        // The tips start with the "calculating" text, so monitors have something to show before
        // any timing data exists.
        speedText = context.getString(R.string.in_cal);
        leftTimeText = this.context.getString(R.string.progress_left_time_tips,
            context.getString(R.string.in_cal));
    }
    
    public abstract int getItemCount();
    
    public abstract String getActionText();
    
    protected abstract String getDefaultMessage();
    
    protected abstract String getErrorMessage();
    
    public String getSubtitle() {
        return null;
    }
    
    public boolean accepts(String filePath) {
        return false;
    }
    
    /**
     * Hook used by onFail to reshape an error before monitors see it; the default returns it
     * unchanged.
     */
    protected Exception translateError(Exception ex) {
        return ex;
    }
    
    @Override
    public void onCollect(long fileSize) {
        totalSize += fileSize;
    }
    
    /**
     * Adds increment to doneSize. When a total is known and not exceeded, it recomputes percent,
     * and after more than one second it also recomputes speed and remaining time. Example: a 200
     * MB total with 50 MB done after 10 s gives percent 25, remaining time (200/50 - 1) * 10 s =
     * 30 s, and a speed of 5 MB per second. Once past the total, doneSize still grows, but percent
     * and tips stay as they were.
     */
    private void updatePercentAndTipsBySize(long increment) {
        doneSize += increment;
        
        if (totalSize != 0 && doneSize <= totalSize) {
            percent = (int) (doneSize / (double) totalSize * 100);
            
            long timeUsed = System.currentTimeMillis() - startTime;
            String leftTime = "";
            String speed = "";
            
            // During the first second both tips are blank, and the left-time text wraps an empty
            // value.
            if (timeUsed > 1000 && doneSize != 0) {
                long remainTime = (long) (((double) totalSize / (double) doneSize - 1) * timeUsed);
                leftTime = formatRemainingTime(context, remainTime);
                
                double speedNum = (double) doneSize / ((double) timeUsed / 1000);
                String fileSizeStr = FileUtils.formatSize((long) speedNum);
                
                speed = fileSizeStr + "/" + context.getString(R.string.unit_sec);
            }
            
            speedText = speed;
            leftTimeText = context.getString(R.string.progress_left_time_tips, leftTime);
        }
    }

    // Formats milliseconds as "h min", "min s" or "s", dropping zero trailing parts.
    private static String formatRemainingTime(Context context, long remainTime) {
        String text = "";
        if (context == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "fail to formatRemainingTime: context == null");
            return text;
        }
        // Seconds are truncated. For example, 3725000 ms gives 3725 s, which becomes 62 min 5 s
        // and then 1 h 2 min; once hours are present, seconds are dropped.
        long seconds = remainTime / 1000;
        long minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        long hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }
        if (hours > 0) {
            text = NumberFormat.getInstance().format(hours) + " " + context.getString(R.string.unit_hour);
            if (minutes > 0) {
                text = text + " " + NumberFormat.getInstance().format(minutes) + " "
                    + context.getString(R.string.unit_minute);
            }
        } else if (minutes > 0) {
            text = NumberFormat.getInstance().format(minutes) + " " + context.getString(R.string.unit_minute);
            if (seconds > 0) {
                text = text + " " + NumberFormat.getInstance().format(seconds) + " "
                    + context.getString(R.string.unit_sec);
            }
        } else {
            // Under a minute the seconds are always shown, so 400 ms prints as 0 seconds.
            text = NumberFormat.getInstance().format(seconds) + " " + context.getString(R.string.unit_sec);
        }
        return text;
    }

    @Override
    public void onPerformed(long size) {
        // Monitors get onProgressTips with the latest percent; that value stays unchanged when the
        // total is unknown.
        updatePercentAndTipsBySize(size);

        int len = monitors.size();
        LogUtils.logDebug(TAG, "perfromed.");
        for (int i = 0; i < len; i++) {
            ProgressMonitor pm = (ProgressMonitor) monitors.get(i);
            pm.onProgressTips(this, percent, leftTimeText, speedText);
        }
    }

    @Override
    public final void onPercent(int per) {
        // Sets percent without touching sizes or tips, and notifies through onProgressChanged
        // rather than onProgressTips.
        this.percent = per;
        int len = monitors.size();
        LogUtils.logDebug(TAG, "perfromed percent only progressing.");
        for (int i = 0; i < len; i++) {
            ProgressMonitor pm = (ProgressMonitor) monitors.get(i);
            pm.onProgressChanged(this, per);
        }
    }
    
    @Override
    public void onFail(Exception ex) {
        Exception fix = translateError(ex);
        LogUtils.logWarn(TAG, fix.getMessage());
        int len = monitors.size();
        for (int i = 0; i < len; i++) {
            ProgressMonitor pm = (ProgressMonitor) monitors.get(i);
            // Monitors are tried in order until one returns true, so an earlier monitor can claim
            // the failure and hide it from later ones.
            if (pm.onTaskFailed(this, fix)) {
                break;
            }
        }
    }
    
    public void addProfressMonitor(ProgressMonitor pm) {
        this.monitors.add(pm);
    }
    
    public void removeProfressMonitor(ProgressMonitor pm) {
        this.monitors.remove(pm);
    }
    
    public void setLifeCycleMonitor(LifeCycleMonitor cm) {
        this.fClose = cm;
    } 

    public final void startTask() {
        // Uses EXECUTOR; init must have set taskCallback beforehand or no work is performed.
        executeOnExecutor(EXECUTOR);
    }

    
    public final String getSummary() {
        return TextUtils.isEmpty(summaryText) ? getDefaultMessage() : summaryText;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        // Any Throwable from performAll, errors included, is caught and returned as the result so
        // onPostExecute can route it on the main thread; null means success.
        Throwable thw = null;
        try {
            if (taskCallback != null) {
                taskCallback.performAll();
            }
        } catch(Throwable t) {
            thw = t;
            LogUtils.logWarn("ExceptionHelper", "this is Throwable.");
        }
        return thw;
    }   
    
    public final long getTaskId() {
        return taskId;
    }
    
    public final int getPercent() {
        return percent;
    }
    
    public final String getLeftTime() {
        return leftTimeText;
    }
    
    public final String getSpeed() {
        return speedText;
    }
    
    public final long getTotalSize() {
        return totalSize;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ProgressMonitor pm;
        int len;
        int i;
        Throwable thw = (Throwable) result;
        if (thw != null) {
            // A DeleteTask in mode 1 replaces any failure with the error_recycle_fail text,
            // dropping the original cause.
            if ((this instanceof DeleteTask) && ((DeleteTask) this).mode == 1) {
                thw = new ExceptionDefBySelf(context.getString(R.string.error_recycle_fail));
            }
            ExceptionShowDialog ex = ExceptionShowDialog.fromThrowable(thw, getErrorMessage());
            // A "No space left" message from a FileOperationTask also shows a dialog at once, in
            // addition to the normal failure path.
            if (this instanceof FileOperationTask && !TextUtils.isEmpty(thw.getMessage())
                && thw.getMessage().contains("No space left")) {
                ExceptionHelper.showExceptionDialog(context, ex);
            }
            onFail(ex);
            
            if (fClose != null) { 
                // The LifeCycleMonitor gets a new ExceptionShowDialog built from the same
                // throwable, not the instance that onFail translated.
                fClose.onTaskError(this, ExceptionShowDialog.fromThrowable(thw, getErrorMessage()));
            }          
        } else { 
            // On success, a percent short of 100 is topped up: the remaining share of totalSize is
            // added to doneSize and monitors receive 100. For example, a total of 1000 bytes at
            // percent 73 adds 0.27 * 1000 = 270 bytes.
            if (totalSize > 0 && 100 > this.percent) {
                double remainPer = (100 - this.percent) / 100.0;
                long more = (long) (remainPer * totalSize);
                updatePercentAndTipsBySize(more);
                
                len = monitors.size();
                LogUtils.logDebug(TAG, "perfromed percent when progressing.");
                for (i = 0; i < len; i++) {
                    pm = (ProgressMonitor) monitors.get(i);
                    pm.onProgressTips(this, 100, leftTimeText, speedText);
                }
            }
            
            // onComplete runs before onSuccess, so subclass success handling runs after the
            // performer has completed.
            if (taskCallback != null) {
                TaskCallback callback = taskCallback;
                callback.onComplete();
            }
            
            // If doneSize still differs from totalSize, the difference goes through onPerformed,
            // so monitors get one more tips update.
            if (totalSize > 0 && totalSize != doneSize) {
                onPerformed(totalSize - doneSize);
            }
            onSuccess();
            
            len = monitors.size();
            for (i = 0; i < len; i++) {
                pm = (ProgressMonitor) monitors.get(i);
                pm.onFinish(this);
            }
            
            if (fClose != null) { 
                fClose.onTaskFinish(this);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // On cancellation the callback gets onCancel and then onComplete, each monitor gets
        // onTaskFailed with a null exception, and the LifeCycleMonitor hears onTaskFinish;
        // onSuccess does not run.
        ProgressMonitor pm;
    
        if (taskCallback != null) {
            TaskCallback callback = taskCallback;
            callback.onCancel();
            callback.onComplete();
        }
    
        int len = monitors.size();
        for (int i = 0; i < len; i++) {
            pm = (ProgressMonitor) monitors.get(i);
            pm.onTaskFailed(this, null);
        }
    
        if (fClose != null) { 
            fClose.onTaskFinish(this);
        }
    }
    
    /**
     * Hook run in onPostExecute after success, after the final progress tips and before the
     * monitors' onFinish.
     */
    protected void onSuccess() {
        LogUtils.logInfo(TAG, "onSuccess");
    }

    @Override
    protected final void onPreExecute() {
        // The start time anchors the speed and remaining-time estimates.
        startTime = System.currentTimeMillis();
        if (taskCallback != null) {
            TaskCallback callback = taskCallback;
            callback.onStart();
        }
    }
    
    /**
     * Subclasses override this to set taskCallback; DeleteTask installs its DeletePerformer here.
     */
    public void init() {
        LogUtils.logInfo(TAG, "init");
    }

    /**
     * Hooks the task calls on taskCallback: onStart before the work, and onComplete after success
     * or cancellation, with onCancel first when the task is cancelled.
     */
    public interface TaskCallback {
        void onStart();
        void onComplete();
        void onCancel();
    }
}
