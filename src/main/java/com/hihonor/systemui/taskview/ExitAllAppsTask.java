/*
 * Runnable that closes every task in the dialog's task cache in list order. For each one it moves
 * the task by id through ActivityManagerEx, reports an exit event with the top activity's package,
 * and removes the id from the application's active ids.
 */
package com.hihonor.systemui.taskview;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.taskview.TaskLoader.TaskEntry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * ExitAllAppsTask
 *
 * @hide
 */
final class ExitAllAppsTask implements Runnable {
    private final TaskPreviewDialog dialog;

    ExitAllAppsTask(TaskPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ArrayList<TaskEntry> taskList = dialog.taskCache.getTasks();
        // The size is read once before the loop, so if the cache list shrinks while this runs,
        // get(i) throws IndexOutOfBoundsException.
        for (int i = 0, size = taskList.size(); i < size; i++) {
            ActivityManagerEx.moveTaskByType((SystemUIApplication) dialog.getContext().getApplicationContext(),
                    taskList.get(i).taskInfo.id, 0, null, 2);
            final String msg = String.format(Locale.ROOT, "{exitApp:%s}", taskList.get(i).taskInfo.topActivity.getPackageName());
            Utils.reportHiViewEvent(16, dialog.getContext(), msg);
            ((SystemUIApplication) dialog.getContext().getApplicationContext()).removeActiveId(taskList.get(i).taskInfo.id);
        }
    }
}
