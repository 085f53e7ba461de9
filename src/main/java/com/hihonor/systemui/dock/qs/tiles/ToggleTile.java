package com.hihonor.systemui.dock.qs.tiles;

import com.hihonor.systemui.dock.qs.QsTile;

/**
 * A tile with an on/off value whose click is posted as IdTargetRunnable(5, tile).
 */
public abstract class ToggleTile extends QsTile<QsTile.BooleanTileState> {
    protected ToggleTile(QsTile.Host host) {
        super(host);
    }

    /**
     * Refreshes the tile with the opposite of its value as the requested state.
     */
    public static void handleClickAction(ToggleTile tile) {
        tile.refreshState(!tile.tileState.isValue());
    }
}
