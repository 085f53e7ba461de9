/*
 * Builds a FileTask off the main thread through TaskFactory, then hands it back on the UI thread.
 * On success the task is stored in the controller and started with the controller's showMode. If
 * the factory returns null, the controller shows an error dialog instead.
 */
package com.hihonor.filemanager.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import app.mediafilter.FileTask;
import app.mediafilter.TaskFactory;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;

/**
 * asynctask to load result
 *
 */
final class LoadResultTask extends AsyncTask<Void, Void, FileTask> {

    final TaskDialogController controller;
    final Bundle args;

    LoadResultTask(TaskDialogController controller, Bundle args) {
        this.controller = controller;
        this.args = args;
    }

    @Override
    protected final FileTask doInBackground(final Void... params) {
        // Runs on a worker thread and reads only the controller's context, so no UI state is
        // touched here.
        FileTask task = TaskFactory.createTask(
                controller.context, controller, args, true);
        return task;
    }

    @Override
    protected void onPostExecute(FileTask task) {
        // A null task means creation failed; the dialog uses the error_in_create_task string.
        if (task == null) {
            controller.showError(null, new ExceptionShowDialog( "", controller.context
                    .getString(R.string.error_in_create_task)));
        } else {
            controller.task = task;
            controller.startTask(controller.showMode);
        }
    }
}
