/*
 * Cancel listener that sends a dialog cancel, such as a back press or an outside touch, to
 * DockAudioWindow.dismissDialog so the window's dialog state is reset.
 */
package com.hihonor.systemui.dock;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final DockAudioWindow audioWindow;

    DialogCancelListener(final DockAudioWindow device) {
        this.audioWindow = device;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        audioWindow.dismissDialog();
    }
}
