/*
 * Shows one progress row per background file task and one row per saved failure while the activity
 * is in front. onResume pauses TaskManager, builds the rows and registers the activity as each
 * task's progress monitor. onPause undoes all of it and resumes TaskManager, so each visit starts
 * from a fresh list. Task callbacks arrive on worker threads, move to the UI thread and find their
 * row by the task's index in two parallel lists.
 */
package com.hihonor.filemanager.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.mediafilter.FileTask;
import app.mediafilter.TaskError;
import app.mediafilter.TaskManager;
import app.progress.ProgressView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.PreferenceHelper;

import java.util.ArrayList;

/**
 * Opened from the background-task notification: lists the file tasks running in the background,
 * each with its progress and a cancel button, and the tasks that failed. While it is shown the
 * notification is hidden; leaving it clears the failures.
 */
public class RunningTasksActivity extends Activity implements FileTask.ProgressMonitor,
        ProgressView.ProgressActionListener {
    private LinearLayout listView;
    /**
     * These lists run in parallel: the view at index i shows the task at index i. viewOf and
     * onAbortTask depend on this, so both lists are filled and cleared together.
     */
    private final ArrayList<FileTask> shownTasks = new ArrayList<>();
    private final ArrayList<ProgressView> taskViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.running_tasks);
        listView = new LinearLayout(this);
        listView.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listView);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the resume in onPause, so each visit pauses and resumes TaskManager once.
        TaskManager.getInstance(this).pause();
        for (FileTask task : TaskManager.getInstance(this).getBackgroundTasks()) {
            ProgressView view = new ProgressView(this, R.layout.dialog_task_progress, null);
            view.setDismissHandler(this);
            view.setTitle(task.getActionText());
            view.setMessage(task.getSummary(), task.getSubtitle());
            setIcon(view, task.getItemCount());
            view.updateProgress(task.getLeftTime(), task.getSpeed(), task.getPercent());
            // These tasks already run in the background, so the move-to-background button is
            // hidden.
            view.getRootView().findViewById(R.id.btn_move_task_to_bg).setVisibility(View.GONE);
            task.addProfressMonitor(this);
            shownTasks.add(task);
            taskViews.add(view);
            listView.addView(view.getRootView());
        }
        // Failures are stored as one preference string whose entries are split on the separator
        // below. Entries that TaskError.parse cannot read come back null and are skipped.
        String saved = PreferenceHelper.getString(this, "pref_key_task_erros", null);
        if (!TextUtils.isEmpty(saved)) {
            for (String entry : saved.split("#TE-OUTER_SEP#")) {
                TaskError error = TaskError.parse(entry);
                if (error != null) {
                    addErrorView(error);
                }
            }
        }
    }

    private void addErrorView(TaskError error) {
        ProgressView view = new ProgressView(this, R.layout.dialog_task_progress, null);
        view.setTitle(error.getErrorMessage());
        view.setMessage(error.getMessage(), null);
        setIcon(view, error.getIconRes());
        view.setProgress(error.getPercent());
        view.getRootView().findViewById(R.id.btn_move_task_to_bg).setVisibility(View.GONE);
        // Failure rows are not in taskViews and have no dismiss handler, so both buttons are
        // hidden and no abort can reach them.
        view.getRootView().findViewById(R.id.btn_abort_task).setVisibility(View.GONE);
        listView.addView(view.getRootView());
    }

    private static void setIcon(ProgressView view, int iconRes) {
        // A value of zero or less means no icon, and the layout's default stays.
        if (iconRes > 0) {
            view.setIconResource(iconRes);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (FileTask task : shownTasks) {
            task.removeProfressMonitor(this);
        }
        shownTasks.clear();
        taskViews.clear();
        // This also drops the failure rows. onResume rebuilds every row, so none is shown twice
        // after returning.
        listView.removeAllViews();
        // The failures have been seen; the notification comes back for the running tasks.
        TaskManager.getInstance(this).resume();
    }

    private ProgressView viewOf(FileTask task) {
        // After onPause has cleared the lists, or for a task never listed, the index is -1 and
        // null comes back, so late callbacks change nothing.
        int index = shownTasks.indexOf(task);
        return index < 0 ? null : taskViews.get(index);
    }

    /**
     * The task keeps this monitor until onPause: it is calling its monitors right now.
     */
    private void removeTaskView(FileTask task) {
        // The task and its view stay in the lists, which keeps the indexes aligned; only the row
        // leaves the layout.
        ProgressView view = viewOf(task);
        if (view != null) {
            listView.removeView(view.getRootView());
        }
    }

    @Override
    public void onPrepare(FileTask fTask) {
    }

    /**
     * Progress comes from the task's worker thread.
     */
    @Override
    public void onProgressChanged(FileTask fTask, int progress) {
        runOnUiThread(() -> {
            ProgressView view = viewOf(fTask);
            if (view != null) {
                view.setProgress(progress);
            }
        });
    }

    @Override
    public void onProgressTips(FileTask fTask, int percent, String leftTime, String speed) {
        runOnUiThread(() -> {
            ProgressView view = viewOf(fTask);
            if (view != null) {
                view.updateProgress(leftTime, speed, percent);
            }
        });
    }

    @Override
    public boolean onTaskFailed(FileTask fTask, Exception e) {
        removeTaskView(fTask);
        return false;
    }

    @Override
    public void onFinish(FileTask fTask) {
        removeTaskView(fTask);
    }

    @Override
    public void onAbortTask(ProgressView progressView) {
        int index = taskViews.indexOf(progressView);
        if (index >= 0) {
            // The row is not removed here; it goes when the task reports back through onTaskFailed
            // or onFinish.
            shownTasks.get(index).cancel(true);
        }
    }

    @Override
    public void onMoveToBackground(ProgressView progressView) {
    }
}
