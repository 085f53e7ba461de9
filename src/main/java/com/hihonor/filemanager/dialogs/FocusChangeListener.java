/*
 * Forwards a view's focus changes to NewFolderOrRenameDialog.updateSoftInput, passing the owning
 * dialog and whether the view now has focus.
 */
package com.hihonor.filemanager.dialogs;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final NewFolderOrRenameDialog owner;

    public FocusChangeListener(NewFolderOrRenameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean z) {
        NewFolderOrRenameDialog.updateSoftInput(this.owner, z);
    }
}
