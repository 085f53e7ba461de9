/*
 * Collects the running tasks to show in the task view into a reusable list of TaskEntry objects.
 * Each entry pairs a task's info with a launch intent and an optional thumbnail. loadTasks
 * rebuilds the list in place from at most 100 running tasks, filtering by root task, by package
 * and, on request, by resizability. getTasks hands out that same list, so callers see it change on
 * the next loadTasks or clearTasks.
 */
package com.hihonor.systemui.taskview;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.systemui.base.AppLabelMap;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

import app.brarilia.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskLoader
 *
 */
final class TaskLoader
{
    static
    {
        BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
        sBitmapOptions.inMutable = true;
    }

    private ArrayList<TaskEntry> tasks = new ArrayList<>();

    private boolean thumbnailsEnabled = false;

    /**
     * Fetches the thumbnail for a task id; if the remote call throws a RemoteException, it logs a
     * warning and returns null.
     */
    static Bitmap loadThumbnail(int id)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = HwPCManagerEx.getTaskThumbnailEx(id);
        } catch (RemoteException exception)
        {
            SystemUiHelper.logWarn("TaskLoader", "RemoteException on getThumbnail");
        }
        return bitmap;
    }

    final ArrayList<TaskEntry> getTasks()
    {
        return tasks;
    }

    final void loadTasks(int judgeResizeable, int taskId)
    {
        List runningTasks = ActivityManagerEx.getTasks(100);

        tasks.clear();
        int count = runningTasks.size();
        for (int i = 0; i < count; i++)
        {
            ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) runningTasks.get(i);
            // Keeps only tasks whose root task id is nonzero and reported as a PC dynamic stack.
            if ((HwPCUtilsEx.isPcDynamicStack(ActivityManagerEx.getRootTaskId(task))) &&
                    (ActivityManagerEx.getRootTaskId(task) != 0))
            {
                String packageName = task.topActivity.getPackageName();
                if ((Utils.isDesktopPad()) && (AppLabelMap.excludedPackages.contains(packageName)))
                {
                    SystemUiHelper.logVerbose("TaskLoader", "com.android.incallui can not be add.");
                } else
                {
                    // When judgeResizeable is nonzero, the task matching a nonzero taskId is
                    // skipped and every other task must be resizable. If the resizability query
                    // throws, the task is kept. For example, taskId 42 drops task 42 and checks
                    // the rest, while taskId 0 checks them all.
                    if (judgeResizeable != 0)
                    {
                        if ((taskId == 0) || (taskId != task.id))
                        {
                            try
                            {
                                boolean isResizeable = CommonUtils.isResizable(
                                        HwPCManagerEx.getHwRecentTaskInfo(task.id).getWindowState());
                                if (!isResizeable)
                                {
                                    continue;
                                }
                            } catch (RemoteException exception)
                            {
                                SystemUiHelper.logWarn("TaskLoader", "judge isWindowResizeable failed");
                            }
                        } else
                        {
                            continue;
                        }
                    }

                    Intent intent = new Intent();
                    if (task.baseActivity != null)
                    {
                        intent.setComponent(task.baseActivity);
                    }
                    // Clears only the 0x200000 bit of the intent flags and keeps all the others.
                    intent.setFlags(intent.getFlags() & (0xFFFFFFFF ^ 0x200000));
                    TaskEntry taskEntry = new TaskEntry(task, intent);
                    if (thumbnailsEnabled)
                    {
                        taskEntry.setThumbnail(loadThumbnail(task.id));
                    }
                    tasks.add(taskEntry);
                }
            }
        }
    }

    final void clearTasks()
    {
        tasks.clear();
    }

    final void disableThumbnails()
    {
        thumbnailsEnabled = false;
    }

    /**
     * Holds one task's RunningTaskInfo and an intent whose component is the task's base activity,
     * when it has one. It also holds a thumbnail that stays null unless one is set.
     */
    static final class TaskEntry
    {
        ActivityManager.RunningTaskInfo taskInfo;

        private Bitmap thumbnail;

        private Intent intent;

        TaskEntry(ActivityManager.RunningTaskInfo info, Intent i)
        {
            taskInfo = info;
            intent = i;
        }

        public final Intent getIntent()
        {
            return intent;
        }

        final Bitmap getThumbnail()
        {
            return thumbnail;
        }

        final void setThumbnail(Bitmap bitmap)
        {
            thumbnail = bitmap;
        }
    }
}
