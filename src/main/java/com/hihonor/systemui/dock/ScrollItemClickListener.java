package com.hihonor.systemui.dock;

import android.view.View;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.systemui.SystemUIApplication;

/**
 * Click on a task row of a ContextMenuWindow: the row's Integer tag is the task id, which is
 * brought to front before the menu closes.
 */
public final class ScrollItemClickListener implements View.OnClickListener {
    public final ContextMenuWindow menuWindow;

    public ScrollItemClickListener(ContextMenuWindow menuWindow1) {
        menuWindow = menuWindow1;
    }

    @Override
    public final void onClick(View view) {
        // Rows without an Integer tag are ignored, as in TaskListPanel.
        if (view != null && (view.getTag() instanceof Integer)) {
            int taskId = ((Integer) view.getTag()).intValue();
            ActivityManagerEx.moveTaskByType(menuWindow.context, taskId, 0, null, 1);
            ((SystemUIApplication) menuWindow.context.getApplicationContext()).removeActiveId(taskId);
            menuWindow.dismiss();
        }
    }
}
