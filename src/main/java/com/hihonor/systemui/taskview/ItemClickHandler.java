package com.hihonor.systemui.taskview;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handler for task row clicks: switches to the clicked task and
 * dismisses the parent dialog.
 */
final class ItemClickHandler implements AdapterView.OnItemClickListener {

    /**
     * Dialog whose task list the clicked positions index into.
     */
    final TaskSwitchDialog owner;

    ItemClickHandler(TaskSwitchDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switch first, then dismiss, so the switch runs while the dialog is still open.
        owner.switchToTask(position);
        owner.dismiss();
    }
}
