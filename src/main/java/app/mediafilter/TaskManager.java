/*
 * Process-wide tracker of file tasks that drives the background task notification. registerNewTask
 * adds a task to runningTasks; moveTaskBackground also adds it to backgroundTasks and makes this
 * manager the task's LifeCycleMonitor. The task reports back through onTaskFinish or onTaskError,
 * and both end in removeTask. removeTask broadcasts the task's records, recomputes the
 * notification from the paused flag, the error count and the background count, and releases a
 * pending cancel listener once no running task matches its key. pause and resume toggle the
 * notification, and resume also clears the saved errors.
 */
package app.mediafilter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.common.operator.RefreshNotifier;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.filemanager.tasks.BackgroundTaskNotificationService;

import cancel.CancelTarget;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskManager implements FileTask.LifeCycleMonitor {
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * manager.
     */
    private static volatile TaskManager instance;
    private static final Object lock = new Object();
    private Context appContext;
    private ArrayList<FileTask> backgroundTasks;
    /**
     * Set by cancelTasksFor and kept until removeTask finds no running task that accepts its key.
     */
    private CancelTarget cancelListener;
    /**
     * Errors since the last resume; while above zero, the notification shows only the error count.
     */
    private int errorCount;
    /**
     * Records whether a show action was sent last, so a hide action is sent once and only after a
     * show.
     */
    private boolean notificationShown;
    private boolean paused;
    private ArrayList<FileTask> runningTasks;

    private TaskManager(Context context) {
        this.paused = false;
        this.errorCount = 0;
        this.runningTasks = new ArrayList<>(10);
        this.backgroundTasks = new ArrayList<>(10);
        // Keeps the application context rather than the caller's context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static TaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskManager(context);
                }
            }
        }
        return instance;
    }

    public final void removeTask(FileTask task, int taskState) {
        // Removing from backgroundTasks before updating makes the count exclude this task: with
        // two background tasks, one finishing leaves a count of one.
        this.runningTasks.remove(task);
        this.backgroundTasks.remove(task);
        sendRefreshBroadcast(task);
        updateNotification(taskState);
        boolean shouldHideListener = true;
        // The listener is told to cancel only after every running task matching its key has left
        // the list.
        Iterator<FileTask> it = this.runningTasks.iterator();
        while (it.hasNext()) {
            FileTask task2 = it.next();
            if (task2 != null && this.cancelListener != null && task2.accepts(this.cancelListener.getKey())) {
                shouldHideListener = false;
            }
        }
        if (shouldHideListener && this.cancelListener != null) {
            this.cancelListener.onCancel();
            this.cancelListener = null;
        }
    }

    private void sendRefreshBroadcast(FileTask task) {
        // records holds result URIs; for a paste, FileOperationTask.onSuccess fills it.
        LocalBroadcasts.sendRefresh(task.records);
        RefreshNotifier.Request request = new RefreshNotifier.Request();
        request.setRecords(task.records);
        RefreshNotifier.subscribe(request);
    }

    @Override
    public final void onTaskError(FileTask task, ExceptionShowDialog exception) {
        if (task == null) {
            LogUtils.logDebug("TaskManager", "error onTaskFail: task == null");
            return;
        }
        LogUtils.logDebug("TaskManager", new StringBuilder("onTaskFail, task id: ").append(task.getTaskId()).toString());
        Context context = this.appContext;
        TaskError error = new TaskError(task, exception, task.getItemCount());
        // Errors accumulate in one preference string, each TaskError text joined by
        // #TE-OUTER_SEP#; resume clears them through TaskError.cleanSavedErrors.
        StringBuilder stringBuilder = new StringBuilder(0);
        String errorInfo = PreferenceHelper.getString(context, "pref_key_task_erros", null);
        if (!TextUtils.isEmpty(errorInfo)) {
            stringBuilder.append(errorInfo);
            stringBuilder.append("#TE-OUTER_SEP#");
        }
        stringBuilder.append(error.toString());
        PreferenceHelper.putString(context, "pref_key_task_erros", stringBuilder.toString());
        this.errorCount++;
        removeTask(task, 3);
    }

    public final ArrayList<FileTask> getBackgroundTasks() {
        return this.backgroundTasks;
    }

    public final void resume() {
        this.paused = false;
        this.errorCount = 0;
        TaskError.cleanSavedErrors(this.appContext);
        updateNotification(2);
    }

    public final void pause() {
        this.paused = true;
        updateNotification(1);
    }

    public final boolean cancelTasksFor(CancelTarget listener) {
        boolean cancelled = false;
        // Every running task that accepts the key is cancelled, and the listener is stored only
        // when at least one task matches.
        for (FileTask task : this.runningTasks) {
            if (task != null && task.accepts(listener.getKey())) {
                this.cancelListener = listener;
                task.cancel(true);
                cancelled = true;
            }
        }
        return cancelled;
    }

    /**
     * Callers pass 1 for pause, 2 for resume, 3 for an error, 4 for a finish and 5 for a move to
     * the background. Paused hides any shown notification. With errors, only a new error refreshes
     * the error text. Otherwise the background count is shown, with a ticker only for states 5 and
     * 2, or the notification is hidden once the count reaches zero.
     */
    public final void updateNotification(int taskState) {
        Intent intent;
        if (this.paused) {
            if (this.notificationShown) {
                intent = new Intent(this.appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_hide_notify");
                this.notificationShown = false;
            } else {
                intent = null;
            }
        } else if (this.errorCount > 0) {
            // Error notifications take priority over the running task notification.
            if (taskState == 3) {
                intent = new Intent(this.appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_show_notify");
                Resources resources = this.appContext.getResources();
                int count = this.errorCount;
                String quantityString = resources.getQuantityString(R.plurals.task_error_notify_text, count,
                        Integer.valueOf(count));
                intent.putExtra("extra_key_notify_msg", quantityString);
                intent.putExtra("extra_key_notify_ticker", quantityString);
                this.notificationShown = true;
            } else {
                LogUtils.logDebug("TaskManager",
                        "No need to update the notification if this is NOT a new error task action if there already has been error tasks.");
                intent = null;
            }
        } else {
            int size = this.backgroundTasks.size();
            if (size > 0) {
                intent = new Intent(this.appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_show_notify");
                String quantityString = this.appContext.getResources()
                        .getQuantityString(R.plurals.background_task_notify_text, size, Integer.valueOf(size));
                intent.putExtra("extra_key_notify_msg", quantityString);
                if (taskState == 5 || taskState == 2) {
                    intent.putExtra("extra_key_notify_ticker", quantityString);
                }
                this.notificationShown = true;
            } else if (this.notificationShown) {
                intent = new Intent(this.appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_hide_notify");
                this.notificationShown = false;
            } else {
                LogUtils.logWarn("TaskManager", "Invalid branch");
                intent = null;
            }
        }
        if (intent != null) {
            this.appContext.startService(intent);
        }
    }

    public void moveTaskBackground(FileTask task) {
        if (task == null) {
            return;
        }
        LogUtils.logDebug("TaskManager", new StringBuilder("moveTaskBackground, task id: ").append(task.getTaskId()).toString());
        // Adding a task twice is ignored, but the notification is refreshed each time.
        if (!this.backgroundTasks.contains(task)) {
            this.backgroundTasks.add(task);
            task.setLifeCycleMonitor(this);
        }
        updateNotification(5);
    }

    @Override
    public void onTaskFinish(FileTask task) {
        if (task == null) {
            LogUtils.logDebug("TaskManager", "fail to call onTaskFinish: task == null.");
            return;
        }
        LogUtils.logDebug("TaskManager", new StringBuilder("onFinish, task id: ").append(task.getTaskId()).toString());
        removeTask(task, 4);
    }

    public void registerNewTask(FileTask task) {
        StringBuilder sb = new StringBuilder("registerNewTask, ");
        String str = "task is null.";
        if (task != null) {
            str = new StringBuilder("task id:").append(task.getTaskId()).toString();
        }
        sb.append(str);
        LogUtils.logDebug("TaskManager", sb.toString());
        // A null task is logged and still added; removeTask and cancelTasksFor skip null entries
        // when matching keys.
        this.runningTasks.add(task);
    }
}
