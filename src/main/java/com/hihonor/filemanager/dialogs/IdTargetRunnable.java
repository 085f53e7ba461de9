/*
 * Runs one of eleven deferred actions on a single stored target, chosen by an integer opcode. Most
 * cases pass the target to a static helper on its own class. Two cases act on the target directly:
 * one focuses a View from touch, the other logs and dismisses a boot window. The target is cast
 * only when run() executes, so its runtime type must match the opcode or a ClassCastException is
 * thrown.
 */
package com.hihonor.filemanager.dialogs;

import android.app.Dialog;
import android.view.View;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.launcher.activities.PermissionRequestActivity;
import com.hihonor.launcher.boot.BootWindow;
import com.hihonor.systemui.dock.qs.tiles.MultiScreenCollaborationTile;
import com.hihonor.systemui.dock.qs.tiles.ScreenRecorderTile;
import com.hihonor.systemui.dock.qs.tiles.ToggleTile;
import com.hihonor.systemui.mk.activity.ImitateActivity;
import com.hihonor.systemui.mk.lighterdrawer.LighterDrawView;
import com.hihonor.systemui.statusbar.notification.NotificationStateHelper;
import com.hihonor.systemui.topbar.TopBarView;

public final class IdTargetRunnable implements Runnable {
    /**
     * Values 0 to 10 map to specific actions; any other value falls to the TopBarView branch.
     */
    public final int opcode;

    public final Object target;

    public IdTargetRunnable(int opcode, Object target) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (opcode) {
            case 0: FilePropertyDialog.decodeResolution((FilePropertyDialog) target); break;
            // Works for any View target; requestFocusFromTouch enters touch mode if needed before
            // taking focus.
            case 1: ((View) target).requestFocusFromTouch(); break;
            case 2: ExplorerService.resumeAfterBootDelay((ExplorerService) target); break;
            case 3: PermissionRequestActivity.openManageStorageSettings((PermissionRequestActivity) target); break;
            case 4:
                // Held through the Dialog type, so dismiss() here is the standard Dialog call; the
                // info line is logged before the window goes away.
                Dialog bootWindow = (BootWindow) target;
                LogUtils.logInfo("BootWindow", "dismiss magic view in pad.");
                bootWindow.dismiss();
                break;
            case 5: ToggleTile.handleClickAction((ToggleTile) target); break;
            case 6: MultiScreenCollaborationTile.launchAssistant((MultiScreenCollaborationTile) target); break;
            case 7: ScreenRecorderTile.collapsePanel((ScreenRecorderTile) target); break;
            case 8: ImitateActivity.addLayoutListener((ImitateActivity) target); break;
            case 9: LighterDrawView.clearDrawing((LighterDrawView) target); break;
            case 10: NotificationStateHelper.updateState((NotificationStateHelper) target); break;
            // Default branch: any opcode other than 0 to 10 treats the target as a TopBarView.
            default: TopBarView.onTaskChanged((TopBarView) target); break;
        }
    }
}
