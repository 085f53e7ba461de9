/*
 * Handles taps on the three screen-size option views. It reads the option index from the tapped
 * view's tag, saves the matching overscan mode through PcModeHelper and marks the tapped option as
 * the only selected one. Tapping the option that is already selected does nothing.
 */
package com.hihonor.filemanager.dialogs;

import android.view.View;

import com.hihonor.filemanager.helpers.PcModeHelper;

public final class ScreenModeClickListener implements View.OnClickListener {
    public final View largeModeView;
    public final View mediumModeView;
    public final View smallModeView;

    public ScreenModeClickListener(View largeModeView, View mediumModeView, View smallModeView) {
        this.largeModeView = largeModeView;
        this.mediumModeView = mediumModeView;
        this.smallModeView = smallModeView;
    }

    @Override
    public void onClick(View view) {
        if (view.isSelected()) {
            return;
        }
        if (view.getTag() instanceof Integer) {
            int index = (Integer) view.getTag();
            // mode ids 1006..1008 belong to the large, medium and small option
            switch (index) {
                case 0:
                    PcModeHelper.saveOverScanMode(1006);
                    break;
                case 1:
                    PcModeHelper.saveOverScanMode(1007);
                    break;
                case 2:
                    PcModeHelper.saveOverScanMode(1008);
                    break;
            }
            // All three views are updated, so one of them stays selected. A tag outside 0..2 saves
            // no mode and clears all three.
            largeModeView.setSelected(index == 0);
            mediumModeView.setSelected(index == 1);
            smallModeView.setSelected(index == 2);
        }
    }
}
