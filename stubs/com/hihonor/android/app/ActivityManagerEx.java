// Stands in for the device framework's ActivityManager extension, done over the stock (also
// hidden) ActivityManager and ActivityTaskManager calls.
package com.hihonor.android.app;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.android.pc.HwPCManagerEx;

import java.util.Collections;
import java.util.List;

public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static boolean isHighEndGfx() {
        return ActivityManager.isHighEndGfx();
    }

    public static void resumeAppSwitches() throws RemoteException {
        ActivityManager.resumeAppSwitches();
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    /** The running tasks, most recent first. */
    public static List<ActivityManager.RunningTaskInfo> getTasks(int maxNum) {
        Application app = ActivityThread.currentApplication();
        List<ActivityManager.RunningTaskInfo> tasks = app == null ? null
                : app.getSystemService(ActivityManager.class).getRunningTasks(maxNum);
        return tasks == null ? Collections.emptyList() : tasks;
    }

    /** The root task holding this task: its organizer-made parent, or the task itself. */
    public static int getRootTaskId(ActivityManager.RunningTaskInfo info) {
        return info.parentTaskId > 0 ? info.parentTaskId : info.id;
    }

    /**
     * Type 1 brings the task to the front, type 2 removes it; the PC-mode service then reports the
     * change.
     */
    public static void moveTaskByType(Context context, int taskId, int flags, Bundle options, int type) {
        if (type == 1) {
            context.getSystemService(ActivityManager.class).moveTaskToFront(taskId, flags, options);
            HwPCManagerEx.deliverRemoteEvent(cb -> cb.onTaskMovedToFront(taskId));
        } else if (type == 2) {
            ActivityTaskManager.getInstance().removeTask(taskId);
            HwPCManagerEx.deliverRemoteEvent(cb -> cb.onTaskRemoved(taskId));
        }
    }
}
