/*
 * Routes a click on a task preview item to the dialog that owns it. Action type 0 brings the
 * entry's task to the front through a TaskPreviewDialog, and any other type selects the task
 * through a TaskSplitPreviewDialog. The dialog given to the constructor must be of the matching
 * class, or the cast throws.
 */
package com.hihonor.systemui.taskview;

import android.app.Dialog;
import android.view.View;

/**
 * DialogActionListener
 *
 */
public final class DialogActionListener
        implements View.OnClickListener
{
    public final int actionType;

    public final Dialog dialog;

    public final TaskLoader.TaskEntry task;

    public DialogActionListener(Dialog d, TaskLoader.TaskEntry e, int type)
    {
        actionType = type;
        dialog = d;
        task = e;
    }

    public final void onClick(View view)
    {
        switch (actionType)
        {
        default:
            TaskSplitPreviewDialog.selectTask((TaskSplitPreviewDialog) dialog, task);
            break;
        case 0:
            TaskPreviewDialog.moveTaskToFront((TaskPreviewDialog) dialog, task);
        }
    }
}
