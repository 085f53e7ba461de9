/*
 * Click handler for the close icon of one item in the small container view, bound to its task
 * entry when addThumbnails builds the item. On click it moves the task by id, removes that id from
 * the cache list, rebuilds the container and reports an exit event with the package name.
 */
package com.hihonor.systemui.taskview;

import android.view.View;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.taskview.TaskLoader.TaskEntry;

import java.util.Locale;

/**
 * TaskCloseClickListener
 *
 * @hide
 */
final class TaskCloseClickListener implements View.OnClickListener {
    private final TaskPreviewDialog dialog;
    private final TaskEntry entry;

    TaskCloseClickListener(TaskPreviewDialog dialog, TaskEntry task) {
        this.dialog = dialog;
        this.entry = task;
    }

    @Override
    public void onClick(View view) {
        ActivityManagerEx.moveTaskByType((SystemUIApplication) dialog.getContext().getApplicationContext(),
                entry.taskInfo.id, 0, null, 2);
        TaskPreviewDialog.removeFromList(dialog, dialog.taskCache.getTasks(), entry.taskInfo.id);
        // Only the container is rebuilt, since these items exist only while fewer than four tasks
        // are listed and a removal keeps it that way.
        dialog.addThumbnails(dialog.taskCache.getTasks());
        final String msg = String.format(Locale.ROOT, "{exitApp:%s}", entry.taskInfo.topActivity.getPackageName());
        Utils.reportHiViewEvent(16, dialog.getContext(), msg);
    }
}
