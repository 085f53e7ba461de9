/*
 * Dismisses the dialog when a touch that the thumbnail grid reports as landing on no valid item
 * ends with ACTION_UP; a null event or any other action is ignored.
 */
package com.hihonor.systemui.taskview;

import android.view.MotionEvent;

/**
 * TouchInvalidListener
 *
 * @hide
 */
final class TouchInvalidListener implements ThumbnailGridView.TouchInvalidPositionListener {
    private final TaskPreviewDialog dialog;

    TouchInvalidListener(TaskPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTouchInvalidPosition(MotionEvent event) {
        if (event == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dialog.dismiss();
        }
    }
}
