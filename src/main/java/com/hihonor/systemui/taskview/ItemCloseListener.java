/*
 * Forwards a close tap from the thumbnail grid adapter to TaskPreviewDialog.removeTask, which
 * closes the task by id and refreshes whichever thumbnail view is showing.
 */
package com.hihonor.systemui.taskview;

/**
 * ItemCloseListener
 *
 * @hide
 */
final class ItemCloseListener implements TaskThumbnailAdapter.OnCloseClickListener {
    private final TaskPreviewDialog dialog;

    ItemCloseListener(TaskPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCloseClick(int taskId) {
        TaskPreviewDialog.removeTask(dialog, taskId);
    }
}
