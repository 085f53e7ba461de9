package com.hihonor.systemui.taskview;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.systemui.SystemUIApplication;

/**
 * Moves the given task by type, reloads the dialog's task list and
 * removes the task id from the application's active ids.
 */
final class TaskMoveCallback implements TaskSwitchAdapter.TaskCloseListener {

    /**
     * Owning dialog; its adapter is reloaded after each move.
     */
    final TaskSwitchDialog owner;

    TaskMoveCallback(TaskSwitchDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void moveTask(int taskId) {
        // Does nothing unless the application context is a SystemUIApplication, which the move
        // call needs.
        if (owner.getContext().getApplicationContext() instanceof SystemUIApplication) {
            SystemUIApplication app =
                    (SystemUIApplication) owner.getContext().getApplicationContext();
            ActivityManagerEx.moveTaskByType(
                    app, taskId, 0, null, 2);
            // The list is reloaded before the id leaves the active ids.
            owner.taskAdapter.reloadTasks();
            app.removeActiveId(taskId);
        }
    }
}
