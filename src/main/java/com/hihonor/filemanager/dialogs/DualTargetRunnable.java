/*
 * Runs one of several deferred actions picked by an integer opcode, passing the two stored objects
 * to a static helper or, in one case, straight to InputMethodManager. The opcode and both targets
 * are fixed at construction. Each target is cast only inside run(), so the target types must match
 * the opcode.
 */
package com.hihonor.filemanager.dialogs;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hihonor.launcher.presenters.LauncherPresenter;
import com.hihonor.systemui.mk.activity.ImitateActivity;
import com.hihonor.systemui.statusbar.policy.RemoteInputView;
import com.hihonor.systemui.statusbar.stack.NotificationChildrenContainer;

public final class DualTargetRunnable implements Runnable {
    /**
     * Values 0 to 4 select a specific action; every other value, including negatives, takes the
     * default branch.
     */
    public final int opcode;

    public final Object target1;

    public final Object target2;

    public DualTargetRunnable(Object target1, Object target2, int opcode) {
        this.opcode = opcode;
        this.target1 = target1;
        this.target2 = target2;
    }

    @Override
    public final void run() {
        // Each case casts both targets to the types its helper needs; a mismatched pair fails here
        // with a ClassCastException, not at construction.
        switch (opcode) {
            case 0: FilePropertyDialog.setResolutionText((FilePropertyDialog) target1, (String) target2); break;
            case 1: LauncherPresenter.copyPictureTask((LauncherPresenter) target1, (SharedPreferences) target2); break;
            case 2: LauncherPresenter.backupWallpaper((LauncherPresenter) target1, (Bitmap) target2); break;
            case 3: ImitateActivity.fadeOutView((ImitateActivity) target1, (View) target2); break;
            case 4:
                RemoteInputView.RemoteEditText remoteEditText = (RemoteInputView.RemoteEditText) target1;
                InputMethodManager imm = (InputMethodManager) target2;
                // The editor is first reported to the input method as clicked, then the soft
                // keyboard is asked to show for it with no flags.
                imm.viewClicked(remoteEditText);
                imm.showSoftInput(remoteEditText, 0);
                break;
            // Reached for any opcode outside 0 to 4, so an unexpected code still runs this action
            // instead of doing nothing.
            default: NotificationChildrenContainer.updateChildView((NotificationChildrenContainer) target1, (View) target2); break;
        }
    }
}
