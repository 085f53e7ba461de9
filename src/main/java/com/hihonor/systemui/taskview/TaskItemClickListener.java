/*
 * Turns a grid item tap into a switch to that task: the adapter's position is checked against the
 * current cache size before the entry goes to onTaskItemClicked, so a stale position is ignored.
 */
package com.hihonor.systemui.taskview;

import com.hihonor.systemui.taskview.TaskLoader.TaskEntry;

/**
 * TaskItemClickListener
 *
 * @hide
 */
final class TaskItemClickListener implements TaskThumbnailAdapter.OnTaskClickListener {
    private final TaskPreviewDialog dialog;

    TaskItemClickListener(TaskPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTaskClick(int position) {
        if (position >= 0 && position < dialog.taskCache.getTasks().size()) {
            TaskEntry task = dialog.taskCache.getTasks().get(position);
            dialog.onTaskItemClicked(task);
        }
    }
}
