// Stands in for the device framework's record of a task on the PC display, built from a stock
// ActivityManager.RunningTaskInfo and the window state the PC-mode stand-in keeps for the task.
package com.hihonor.android.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

public class HwRecentTaskInfoEx {
    /** The task; read by reflection, with the user id two classes up (TaskInfo.userId). */
    private final RecentTask mRecentTaskInfo;
    private final int rootTaskId;
    private final int windowState;

    /** The task record as the system keeps it. */
    private static final class RecentTask extends ActivityManager.RecentTaskInfo {
    }

    /** A record of the running task, or an empty record for null. */
    public HwRecentTaskInfoEx(ActivityManager.RunningTaskInfo info, int rootTaskId, int windowState) {
        this.rootTaskId = rootTaskId;
        this.windowState = windowState;
        if (info == null) {
            mRecentTaskInfo = null;
            return;
        }
        mRecentTaskInfo = new RecentTask();
        mRecentTaskInfo.id = info.id;
        mRecentTaskInfo.persistentId = info.id;
        mRecentTaskInfo.taskId = info.taskId;
        mRecentTaskInfo.userId = info.userId;
        mRecentTaskInfo.displayId = info.displayId;
        mRecentTaskInfo.description = info.description;
        mRecentTaskInfo.baseIntent = info.baseIntent;
        mRecentTaskInfo.baseActivity = info.baseActivity;
        mRecentTaskInfo.topActivity = info.topActivity;
        mRecentTaskInfo.origActivity = info.origActivity;
        mRecentTaskInfo.realActivity = info.realActivity;
    }

    public boolean isEmpty() {
        return mRecentTaskInfo == null;
    }

    public int getId() {
        return isEmpty() ? -1 : mRecentTaskInfo.id;
    }

    public int getRootTaskId() {
        return rootTaskId;
    }

    public int getWindowState() {
        return windowState;
    }

    public CharSequence getDescription() {
        return isEmpty() ? null : mRecentTaskInfo.description;
    }

    public Intent getBaseIntent() {
        return isEmpty() ? null : mRecentTaskInfo.baseIntent;
    }

    public ComponentName getRealActivity() {
        return isEmpty() ? null : mRecentTaskInfo.realActivity;
    }

    public ComponentName getOrigActivity() {
        return isEmpty() ? null : mRecentTaskInfo.origActivity;
    }

    public ComponentName getTopActivity() {
        return isEmpty() ? null : mRecentTaskInfo.topActivity;
    }
}
