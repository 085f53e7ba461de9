/*
 * Forwards a dialog button click, with the panel, label, index and checkbox captured at
 * construction, to AppPanel.confirmRelaunch.
 */
package com.hihonor.systemui.dock;

import android.content.DialogInterface;

import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final AppPanel panel;
    public final String label;
    public final int index;
    public final HwCheckBox checkBox;

    public ConfirmClickListener(AppPanel panel, String label, int index, HwCheckBox checkBox) {
        this.panel = panel;
        this.label = label;
        this.index = index;
        this.checkBox = checkBox;
    }

    /**
     * Both dialog and which are ignored, so every button wired to this listener makes the same
     * call.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPanel.confirmRelaunch(panel, label, index, checkBox);
    }
}
