package com.hihonor.filemanager.dialogs;

import android.view.View;

/**
 * OnClickListener for the uninstall button: runs the dialog's action, then dismisses it
 */
final class UninstallClickListener implements View.OnClickListener {
    final UninstallConfirmDialog owner;

    UninstallClickListener(UninstallConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.controller != null) {
            owner.controller.onAction();
        }
        owner.dialog.dismiss();
    }
}
