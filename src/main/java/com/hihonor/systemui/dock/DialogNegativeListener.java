/*
 * Negative-button handler for the audio device dialog; a press calls
 * DockAudioWindow.dismissDialog, which closes the dialog and clears its builder and showing flag.
 */
package com.hihonor.systemui.dock;

import android.content.DialogInterface;

final class DialogNegativeListener implements DialogInterface.OnClickListener {

    final DockAudioWindow audioWindow;

    DialogNegativeListener(final DockAudioWindow device) {
        this.audioWindow = device;
    }

    @Override
    public final void onClick(DialogInterface d, int i) {
        audioWindow.dismissDialog();
    }
}
