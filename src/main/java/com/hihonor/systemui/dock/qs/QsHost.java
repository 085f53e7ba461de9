package com.hihonor.systemui.dock.qs;

import android.content.Context;

import com.hihonor.systemui.HwPCStatusBar;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.NotificationCenterHelper;
import com.hihonor.systemui.dock.qs.tiles.AirSharingTile;
import com.hihonor.systemui.dock.qs.tiles.BluetoothTile;
import com.hihonor.systemui.dock.qs.tiles.DataSwitchTile;
import com.hihonor.systemui.dock.qs.tiles.MultiScreenCollaborationTile;
import com.hihonor.systemui.dock.qs.tiles.PcModeTile;
import com.hihonor.systemui.dock.qs.tiles.ScreenRecorderTile;
import com.hihonor.systemui.dock.qs.tiles.VolumeMuteTile;
import com.hihonor.systemui.statusbar.policy.BluetoothController;
import com.hihonor.systemui.statusbar.policy.NetworkControllerImpl;
import com.hihonor.systemui.statusbar.policy.StatusBarPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick settings host: it builds the tiles of the notification center and gives them the
 * controllers they read and the panel they collapse.
 */
public class QsHost implements QsTile.Host {
    private final Context context;
    private final HwPCStatusBar statusBar;
    private final StatusBarPolicy policy;
    private final NetworkControllerImpl networkController;
    private final NotificationCenterHelper panelController;
    private List<QsTile<?>> tiles;

    public QsHost(Context context, HwPCStatusBar statusBar, StatusBarPolicy policy,
            NetworkControllerImpl networkController, NotificationCenterHelper panelController) {
        this.context = context;
        this.statusBar = statusBar;
        this.policy = policy;
        this.networkController = networkController;
        this.panelController = panelController;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The tiles, built on the first call: Bluetooth, mobile data, wireless projection,
     * multi-screen collaboration, screen recorder, mute and exit desktop mode.
     */
    public List<QsTile<?>> getTiles() {
        if (tiles == null) {
            tiles = new ArrayList<>();
            tiles.add(new BluetoothTile(this));
            tiles.add(new DataSwitchTile(this));
            tiles.add(new AirSharingTile(this));
            tiles.add(new MultiScreenCollaborationTile(this));
            tiles.add(new ScreenRecorderTile(this));
            tiles.add(new VolumeMuteTile(this));
            tiles.add(new PcModeTile(this));
        }
        return tiles;
    }

    public BluetoothController getBluetoothController() {
        return policy == null ? null : policy.getBluetoothController();
    }

    public NetworkControllerImpl getNetworkController() {
        return networkController;
    }

    /** The notification center that holds the quick settings. */
    public NotificationCenterHelper getPanel() {
        return panelController;
    }

    public NotificationCenterHelper getPanelController() {
        return panelController;
    }

    public void hidePanel() {
        panelController.hideNotificationCenter();
    }

    /**
     * Leaving desktop mode: the notification center and the task previews close first.
     */
    public void switchMode() {
        SystemUiHelper.logInfo("QsHost", "switchMode");
        hidePanel();
        statusBar.dismissPreviewAndDialogs();
    }

    public void destroy() {
        if (tiles != null) {
            for (QsTile<?> tile : tiles) {
                tile.destroy();
            }
        }
    }
}
