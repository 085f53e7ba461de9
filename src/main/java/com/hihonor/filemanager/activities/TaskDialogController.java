package com.hihonor.filemanager.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import app.mediafilter.FileTask;
import app.mediafilter.TaskFactory;
import app.mediafilter.TaskManager;
import app.progress.ProgressView;

import callback.ScanRunnable;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.models.TransferTask;

/**
 * Builds a file task, registers it with TaskManager, runs it and shows its progress in a dialog
 * until it ends or the user moves it to the background. Errors of a foreground task open an
 * error dialog.
 */
public final class TaskDialogController implements FileTask.ProgressMonitor,
        ProgressView.ProgressActionListener {
    private static final String TAG = "TaskDialogController";

    /**
     * A window cast still in progress: more drops follow, so the task shows no dialog.
     */
    private static final int SHOW_MODE_CASTING = 1;

    final Context context;
    FileTask task;
    int showMode;
    private ScanRunnable scanRunnable;
    private Dialog dialog;
    private ProgressView progressView;
    private boolean inBackground;
    /**
     * Progress comes from the task's worker thread; the dialog is updated on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the task from the intent's extras (KEY:TASK:TYPE and its keys) off the UI thread.
     */
    public TaskDialogController(Context context, Intent intent) {
        this.context = context;
        new LoadResultTask(this, intent == null ? null : intent.getExtras()).execute();
    }

    /**
     * Runs a paste of the record's files; scanRunnable runs once the paste has succeeded.
     */
    public TaskDialogController(Context context, TransferTask record, int showMode,
            ScanRunnable scanRunnable) {
        this.context = context;
        this.showMode = showMode;
        this.scanRunnable = scanRunnable;
        task = TaskFactory.createTaskFromRecord(context, this, record);
        if (task == null) {
            showError(null, new ExceptionShowDialog("", context.getString(R.string.error_in_create_task)));
            return;
        }
        startTask(showMode);
    }

    void startTask(int mode) {
        TaskManager.getInstance(context).registerNewTask(task);
        // init sets up the task's performer, which must exist before it runs.
        task.init();
        if (mode != SHOW_MODE_CASTING) {
            showProgressDialog();
        }
        task.startTask();
    }

    private void showProgressDialog() {
        dialog = new Dialog(DeviceUtils.wrapWithMagicTheme(context), R.style.ThemeDialogDefault);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressView = new ProgressView(context, R.layout.dialog_task_progress, dialog);
        progressView.setDismissHandler(this);
        progressView.setTitle(task.getActionText());
        progressView.setMessage(task.getSummary(), task.getSubtitle());
        int icon = task.getItemCount();
        if (icon > 0) {
            progressView.setIconResource(icon);
        }
        dialog.setContentView(progressView.getRootView());
        dialog.setCancelable(false);
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        }
        dialog.show();
    }

    /**
     * Shows the error and ends this controller. failedTask is null when no task could be built.
     */
    void showError(FileTask failedTask, ExceptionShowDialog error) {
        LogUtils.logWarn(TAG, "task failed: " + (failedTask == null ? "not created" : failedTask.getTaskId()));
        // An Activity host finishes below, so the dialog goes to the application context.
        Context dialogContext = context instanceof Activity ? context.getApplicationContext() : context;
        ExceptionHelper.showExceptionDialog(dialogContext, error);
        release();
    }

    /**
     * Closes the progress dialog and the hosting TaskActivity, if any.
     */
    private void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        progressView = null;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * A background task is removed by TaskManager itself, as the task's life-cycle monitor.
     */
    private void unregister(FileTask fTask) {
        if (!inBackground) {
            TaskManager.getInstance(context).removeTask(fTask, 4);
        }
    }

    @Override
    public void onPrepare(FileTask fTask) {
        uiHandler.post(() -> {
            if (progressView != null) {
                progressView.setMessage(fTask.getSummary(), fTask.getSubtitle());
            }
        });
    }

    @Override
    public void onProgressChanged(FileTask fTask, int progress) {
        uiHandler.post(() -> {
            if (progressView != null) {
                progressView.setProgress(progress);
            }
        });
    }

    @Override
    public void onProgressTips(FileTask fTask, int percent, String leftTime, String speed) {
        uiHandler.post(() -> {
            if (progressView != null) {
                progressView.updateProgress(leftTime, speed, percent);
            }
        });
    }

    /**
     * e is null when the task was cancelled.
     */
    @Override
    public boolean onTaskFailed(FileTask fTask, Exception e) {
        unregister(fTask);
        if (e == null || inBackground) {
            release();
        } else {
            showError(fTask, e instanceof ExceptionShowDialog ? (ExceptionShowDialog) e
                    : ExceptionShowDialog.fromThrowable(e, context.getString(R.string.error)));
        }
        return false;
    }

    @Override
    public void onFinish(FileTask fTask) {
        unregister(fTask);
        release();
        if (scanRunnable != null) {
            scanRunnable.run();
        }
    }

    @Override
    public void onAbortTask(ProgressView progressView) {
        task.cancel(true);
        release();
    }

    @Override
    public void onMoveToBackground(ProgressView progressView) {
        inBackground = true;
        TaskManager.getInstance(context).moveTaskBackground(task);
        release();
    }
}
