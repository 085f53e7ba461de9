package com.hihonor.systemui.taskview;

import com.hihonor.systemui.taskview.TaskLoader.TaskEntry;

import java.util.ArrayList;

/**
 * Loads the thumbnail of one task on the preview dialog's pool; the dialog posts the bitmap back
 * to its handler, which fills the entry at the same index.
 */
final class ThumbnailLoadTask implements Runnable {
    private final TaskPreviewDialog dialog;

    private final ArrayList<TaskEntry> tasks;

    private final int index;

    ThumbnailLoadTask(TaskPreviewDialog dialog, ArrayList<TaskEntry> tasks, int index) {
        this.dialog = dialog;
        this.tasks = tasks;
        this.index = index;
    }

    @Override
    public void run() {
        TaskPreviewDialog.loadThumbnail(dialog, tasks, index);
    }
}
