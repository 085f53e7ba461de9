/*
 * When the view tree leaves touch mode, focus moves to the search edit text unless that field
 * already has focus or the name field of the last folder view in folderViews is focused.
 */
package com.hihonor.systemui.dock.startup;

import android.view.View;
import android.view.ViewTreeObserver;

import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

final class EditTextTouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
    final StartUpView view;

    final HwEditText editText;

    EditTextTouchModeListener(StartUpView view, HwEditText editText) {
        this.view = view;
        this.editText = editText;
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (editText.isFocused()) {
            return;
        }
        if (view.folderViews != null && !view.folderViews.isEmpty()) {
            int length = view.folderViews.size();
            // Only the last entry of folderViews is checked, and the cast requires that entry to
            // be a FolderBrowseView.
            FolderBrowseView folderBrowseView = (FolderBrowseView) view.folderViews.get(length - 1);
            if (folderBrowseView != null) {
                View mFolderNameEditText = folderBrowseView.getFolderNameEditText();
                if (mFolderNameEditText != null && mFolderNameEditText.isFocused()) {
                    return;
                }
            }
        }

        // Entering touch mode changes nothing; only a switch to non-touch input pulls focus to the
        // edit text.
        if (!isInTouchMode) {
            editText.requestFocus();
        }
    }
}
