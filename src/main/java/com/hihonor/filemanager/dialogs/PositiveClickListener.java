/*
 * Turns a HideNotifyDialog and its callback into a click listener; each click hands both to
 * HideNotifyDialog.onPositiveClick, which runs the callback and then dismisses the dialog.
 */
package com.hihonor.filemanager.dialogs;

import android.view.View;

import callbacks.ActionHandler;

public final class PositiveClickListener implements View.OnClickListener {

    public final HideNotifyDialog dialog;

    public final ActionHandler callback;

    public PositiveClickListener(HideNotifyDialog dialog, ActionHandler callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        HideNotifyDialog.onPositiveClick(this.dialog, this.callback);
    }
}
