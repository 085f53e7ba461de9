/*
 * Handles clicks on a preview dialog's close controls. Action type 0 queues an ExitAllAppsTask for
 * the dialog on the shared StartupExecutor and then dismisses the task view menu. Any other type
 * only dismisses the dialog itself.
 */
package com.hihonor.systemui.taskview;

import android.view.View;

import com.hihonor.systemui.dock.startup.StartupExecutor;

/**
 * DialogDismissListener
 *
 */
public final class DialogDismissListener
        implements View.OnClickListener
{
    public final int actionType;

    public final TaskPreviewDialog dialog;

    public DialogDismissListener(TaskPreviewDialog d, int type)
    {
        actionType = type;
        dialog = d;
    }

    public final void onClick(View view)
    {
        switch (actionType)
        {
        default:
            dialog.dismiss();
            break;
        case 0:
            StartupExecutor.getInstance().execute(new ExitAllAppsTask(dialog));
            TaskViewManager.getInstance().dismissMenu();
            return;
        }
    }
}
