// Stands in for the device framework's task manager extension that minimises a task on the PC
// display. Stock Android moves a task back only from inside the task, so the stand-in does what the
// PC-mode service then reports: the next running task (or none, -1) is in front.
package com.hihonor.android.app;

import android.app.ActivityManager;

import com.hihonor.android.pc.HwPCManagerEx;

public final class HwActivityTaskManager {
    private HwActivityTaskManager() {
    }

    /** Moves the task behind the other tasks. */
    public static void moveTaskBackwards(int taskId) {
        int front = -1;
        for (ActivityManager.RunningTaskInfo info : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
            if (info.id != taskId) {
                front = info.id;
                break;
            }
        }
        int frontTaskId = front;
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onTaskMovedToFront(frontTaskId));
    }
}
