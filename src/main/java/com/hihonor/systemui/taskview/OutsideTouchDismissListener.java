package com.hihonor.systemui.taskview;

import android.view.MotionEvent;

/**
 * Listener for handling touch events that occur outside of the valid task items in the grid view.
 *
 * <p>This listener is triggered when a user clicks on an area of the grid view that does not contain
 * a valid task item. If the user lifts their finger (ACTION_UP) outside the valid region, the dialog
 * will be dismissed.
 */
final class OutsideTouchDismissListener implements ThumbnailGridView.TouchInvalidPositionListener {
    /**
     * The dialog dismissed when an empty area is touched.
     */
    private final TaskSplitPreviewDialog dialog;

    /**
     * Constructs an OutsideTouchDismissListener with a reference to the dialog.
     *
     * @param dialog The TaskSplitPreviewDialog instance to manage.
     */
    OutsideTouchDismissListener(TaskSplitPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTouchInvalidPosition(MotionEvent event) {
        // Only the finger lift dismisses, so a down or move in an empty area leaves the dialog
        // open.
        if (event.getAction() == MotionEvent.ACTION_UP) { // finger lift
            dialog.dismiss();
        }
    }
}
