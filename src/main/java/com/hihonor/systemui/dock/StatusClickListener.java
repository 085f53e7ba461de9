/*
 * Click handler that refreshes the notification entry of the DockStatusView it was built with,
 * through the static DockStatusView.refreshNotifyEntry.
 */
package com.hihonor.systemui.dock;

import android.view.View;

public final class StatusClickListener implements View.OnClickListener {
    public final DockStatusView statusView;

    public StatusClickListener(DockStatusView statusView1) {
        statusView = statusView1;
    }

    @Override
    public final void onClick(View view) {
        DockStatusView.refreshNotifyEntry(statusView);
    }
}
