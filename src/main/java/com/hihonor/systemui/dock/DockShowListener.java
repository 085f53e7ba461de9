package com.hihonor.systemui.dock;

import android.content.DialogInterface;
import android.view.View;

/**
 * on show listener for dialog appearance
 */
final class DockShowListener implements DialogInterface.OnShowListener {

    /**
     * referenced Dock object
     */
    final Dock dock;

    /**
     * constructor
     *
     * @param dock
     *            Dock referenced for appearance
     */
    DockShowListener(Dock dock) {
        this.dock = dock;
    }

    @Override
    public void onShow(DialogInterface paramDialogInterface) {
        // Hides the Dock while the dialog shows. INVISIBLE keeps its layout space, and
        // DockDismissListener brings it back.
        dock.setVisibility(View.INVISIBLE);
    }
}
