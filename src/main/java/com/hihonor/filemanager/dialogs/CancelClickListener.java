package com.hihonor.filemanager.dialogs;

import android.view.View;

/**
 * OnClickListener for cancel
 */
final class CancelClickListener implements View.OnClickListener {
    final UninstallConfirmDialog owner;

    CancelClickListener(UninstallConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A user cancelled, just dismiss the dialog
        owner.dialog.dismiss();
    }
}
