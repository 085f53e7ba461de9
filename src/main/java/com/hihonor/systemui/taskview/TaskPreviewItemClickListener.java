package com.hihonor.systemui.taskview;

/**
 * Listener for handling click events on task items in the preview grid.
 *
 * <p>This listener is triggered when a user clicks on a task thumbnail in the preview grid.
 * It delegates the click handling to the parent dialog for further processing.
 */
final class TaskPreviewItemClickListener implements TaskThumbnailAdapter.OnTaskClickListener {
    /**
     * The dialog that owns the task list and handles the selection.
     */
    private final TaskSplitPreviewDialog dialog;

    /**
     * Constructs a TaskPreviewItemClickListener with the specified dialog.
     *
     * @param dialog The TaskSplitPreviewDialog that this listener is attached to.
     */
    TaskPreviewItemClickListener(TaskSplitPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTaskClick(int taskIndex) {
        // A grid position is only trusted while it is inside the current task list. Negative or
        // stale indices are ignored.
        if (taskIndex >= 0 && taskIndex < dialog.taskLoader.getTasks().size()) {
            TaskLoader.TaskEntry taskEntry = (TaskLoader.TaskEntry) dialog.taskLoader.getTasks().get(taskIndex);
            dialog.onTaskItemClicked(taskEntry);
        }
    }
}
