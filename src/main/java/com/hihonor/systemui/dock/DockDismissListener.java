package com.hihonor.systemui.dock;

import android.content.DialogInterface;
import android.view.View;

/**
 * on Dismiss listener for dialog disappearance
 */
final class DockDismissListener implements DialogInterface.OnDismissListener {

    /**
     * referenced Dock object
     */
    final Dock dock;

    /**
     * constructor
     *
     * @param dock
     *            Dock referenced
     */
    DockDismissListener(Dock dock) {
        this.dock = dock;
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        // The Dock is shown again only if it is still marked displayed. Otherwise it stays
        // INVISIBLE from DockShowListener.
        boolean needLayout = dock.dockDisplayed;
        if (!needLayout) {
            return;
        }
        dock.setVisibility(View.VISIBLE);
        // Layout is requested in a posted runnable, after this callback returns. Kind 0 means the
        // target is this listener.
        dock.post(new DockDeferredRunnable(0, this));
    }
}
