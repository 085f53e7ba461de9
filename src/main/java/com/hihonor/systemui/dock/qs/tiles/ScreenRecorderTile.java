/*
 * Offers a tile that starts screen recording through the screen recorder app's service on the
 * current default display. The tile is enabled only while that app's package is installed, and it
 * never shows an active look. A click posts a runnable to the tile handler. Then, if the recorder
 * service permission is granted, it reports an event and starts the service through the host's
 * context.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.hihonor.android.app.HiViewEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;
import androidx.core.content.PermissionChecker;

public final class ScreenRecorderTile extends QsTile<QsTile.TileState> {
    private QsHost host;

    /**
     * Hides the notification center through the host's panel, so the tile must have been built
     * with a QsHost that has a panel.
     */
    public static void collapsePanel(ScreenRecorderTile tile) {
        tile.host.getPanel().hideNotificationCenter();
    }

    public ScreenRecorderTile(QsTile.Host tileHost) {
        super(tileHost);
        if (tileHost instanceof QsHost) {
            this.host = (QsHost) tileHost;
        }

        // host is assigned before this call because handleUpdateState reads it for the install
        // check.
        this.refreshState();
    }

    public static boolean isRecorderInstalled(Context context) {
        if (context == null) {
            SystemUiHelper.logWarn("RecordingScreenTile", "context is null");
            return false;
        } else {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = null;

            // getPackageInfo throws NameNotFoundException for a missing package. The exception is
            // swallowed, so info stays null and the method returns false.
            try {
                info = packageManager.getPackageInfo("com.hihonor.screenrecorder", 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (info == null) {
                SystemUiHelper.logVerbose("RecordingScreenTile", "HwScreenRecorder app is not install");
                return false;
            } else {
                SystemUiHelper.logVerbose("RecordingScreenTile", "HwScreenRecorder install");
                return true;
            }
        }
    }

    @Override
    public final void setListening(boolean listen) {
        SystemUiHelper.logVerbose("RecordingScreenTile", "setListening:" + listen);
    }

    @Override
    protected final String getTileLabel() {
        return this.baseContext.getString(R.string.screen_recorder);
    }

    @Override
    protected final void handleClick() {
        // The runnable is posted before the permission check, so it runs even when recording is
        // then refused.
        this.handler.post(new IdTargetRunnable(7, this));
        int permissionResult = PermissionChecker.checkSelfPermission(this.baseContext,
                "com.hihonor.screenrecorder.permission.SCREENRECORDER_SERVICE_PERMISSION");
        // PermissionChecker reports a granted permission as 0; any other result stops here without
        // starting the recorder.
        if (permissionResult != 0) {
            SystemUiHelper.logInfo("RecordingScreenTile", "no screenrecoder service permission, return.");
        } else {
            HiViewEx.report(HiViewEx.byJson(990740071, ""));
            WindowManager windowManager = (WindowManager)this.baseContext.getSystemService("window");
            // Display 0 is used when no window manager is available. Otherwise the default
            // display's id is passed to the service as the displayId extra.
            int displayId = 0;
            if (windowManager != null) {
                displayId = windowManager.getDefaultDisplay().getDisplayId();
            }

            Intent intent = new Intent();
            intent.setAction("com.hihonor.screenrecorder.Start");
            intent.setClassName("com.hihonor.screenrecorder", "com.hihonor.screenrecorder.ScreenRecordService");
            intent.putExtra("displayId", displayId);
            this.host.getContext().startService(intent);
        }
    }

    @Override
    protected final void handleUpdateState(QsTile.TileState tileState, Object arg) {
        if (tileState == null) {
            SystemUiHelper.logWarn("RecordingScreenTile", "handleUpdateState state is null");
        } else {
            // The enabled flag is recomputed from the package lookup on every update, so
            // installing or removing the app shows on the next refresh.
            if (isRecorderInstalled(this.host.getContext())) {
                tileState.setEnabled(true);
            } else {
                tileState.setEnabled(false);
            }

            tileState.refresh();
            tileState.setExpandable(false);
            tileState.setActive(false);
            tileState.setLabel(this.baseContext.getString(R.string.screen_recorder));
            tileState.setContentDescription(this.baseContext.getString(R.string.screen_recorder));
            tileState.setIcon(QsTile.TileIcons.get(R.drawable.cz_panel_screen_recording_off));
        }
    }

    @Override
    protected final QsTile.TileState newState() {
        return new QsTile.BooleanTileState();
    }
}
