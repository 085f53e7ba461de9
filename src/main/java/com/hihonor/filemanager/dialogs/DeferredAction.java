/*
 * Wraps one postponed call as an ActionHandler; kind picks the call when onAction runs: 0 creates
 * an item in a NewFolderOrRenameDialog from a String, 1 uninstalls a FileSystemObject through
 * LauncherOperator, and any other kind shows a String message through LauncherOperator. Note the
 * constructor takes first and second before the kind.
 */
package com.hihonor.filemanager.dialogs;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.launcher.presenters.LauncherOperator;

import callbacks.ActionHandler;

public final class DeferredAction implements ActionHandler {

    public final int kind;

    public final Object first;

    public final Object second;

    public DeferredAction(Object first, Object second, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onAction() {
        switch(kind) {
            case 0:
                NewFolderOrRenameDialog.createItem((NewFolderOrRenameDialog) first, (String) second);
                break;
            case 1:
                LauncherOperator.uninstallApp((LauncherOperator) first, (FileSystemObject) second);
                break;
            default:
                LauncherOperator.showMessage((LauncherOperator) first, (String) second);
                break;
        }

    }
}
