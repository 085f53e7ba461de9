/*
 * Shows a fixed tile for leaving desktop (PC) mode. A click switches the host's mode and then
 * broadcasts a SWITCH_MODE request to receivers holding the matching permission. The tile state is
 * always enabled and checked, and only the icon changes with the device type.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.Intent;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;

public final class PcModeTile extends QsTile {
    private QsHost host;

    public PcModeTile(QsTile.Host tileHost) {
        super(tileHost);
        if (tileHost instanceof QsHost) {
            this.host = (QsHost) tileHost;
        }
    }

    /**
     * Nothing is watched, because the tile's look never depends on outside state.
     */
    @Override
    public final void setListening(boolean listen) {
    }

    @Override
    protected final void handleClick() {
        SystemUiHelper.logDebug("PCTile", "handleClick!SwitchMode!");
        // The host's mode is switched before the broadcast is sent; this needs the tile to have
        // been built with a QsHost.
        this.host.switchMode();
        Intent intent = new Intent();
        intent.setAction("com.android.server.pc.action.SWITCH_MODE");
        this.baseContext.sendBroadcast(intent, "com.hihonor.permission.SWITCH_MODE");
    }

    @Override
    protected final void handleUpdateState(QsTile.TileState tileState, Object arg) {
        // Casting null yields null, so the null check still works. A non-null state is expected to
        // be the BooleanTileState that newState creates.
        BooleanTileState booleanState = (BooleanTileState) tileState;
        if (booleanState != null) {
            booleanState.setEnabled(true);
            booleanState.setChecked(true);
            booleanState.setExpandable(true);
            booleanState.setLabel(this.baseContext.getString(R.string.exit_desktop_mode));
            booleanState.setContentDescription(this.baseContext.getString(R.string.exit_desktop_mode));
            if (!Utils.isDesktopPad()) {
                booleanState.setIcon(QsTile.TileIcons.get(R.drawable.ic_exit_pcmode));
            } else {
                booleanState.setIcon(QsTile.TileIcons.get(R.drawable.ic_notification_pc_mode_on));
            }
        }
    }

    @Override
    protected final QsTile.TileState newState() {
        return new QsTile.BooleanTileState();
    }
}
