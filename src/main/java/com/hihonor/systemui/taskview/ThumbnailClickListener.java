package com.hihonor.systemui.taskview;

import android.view.View;

/**
 * Per-thumbnail click listener. Two modes are dispatched on the same
 * integer marker: mode 0 is a click on the thumbnail item, any other
 * mode a click on its close button. The adapter is passed in so the
 * right callback (task vs close listener) is consulted at click-time,
 * after the listener has been installed.
 */
public final class ThumbnailClickListener implements View.OnClickListener {

    /**
     * Adapter read at click time, so listeners set after binding still apply.
     */
    public final TaskThumbnailAdapter adapter;

    /**
     * Item position in mode 0, task id in any other mode.
     */
    public final int position;

    /**
     * 0 for the item click; any other value counts as a close click.
     */
    public final int mode;

    /**
     * Build a click listener for a single thumbnail slot.
     *
     * @param host      the adapter holding the callbacks
     * @param index     the item position for mode 0, the task id for the close button
     * @param modeFlag  0 for item click, 1 for close-button click
     */
    public ThumbnailClickListener(TaskThumbnailAdapter host, int index, int modeFlag) {
        mode = modeFlag;
        adapter = host;
        position = index;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is checked, so every non-zero mode goes to the close path.
        switch (mode) {
            case 0:
                TaskThumbnailAdapter.dispatchTaskClick(adapter, position);
                break;
            default:
                TaskThumbnailAdapter.dispatchCloseClick(adapter, position);
                break;
        }
    }
}
