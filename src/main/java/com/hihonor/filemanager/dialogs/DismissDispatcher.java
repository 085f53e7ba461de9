/*
 * Routes a dialog's dismissal by the kind code. Kind 0 treats target as a Context and sends the
 * show-tips broadcast; any other kind treats target as a LauncherView and passes it the dismissed
 * dialog.
 */
package com.hihonor.filemanager.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.hihonor.launcher.views.LauncherView;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ScreenSizeSelectDialog.sendShowTipsBroadcast((Context) target);
                break;
            default:
                LauncherView.onSwitchModeDialogDismiss((LauncherView) target, dialog);
                break;
        }
    }
}
