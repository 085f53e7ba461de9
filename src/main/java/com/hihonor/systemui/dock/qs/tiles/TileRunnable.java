/*
 * Runs one action on a TileActions target, chosen by the extra code: 0 refreshes state, 1 launches
 * the assistant, and any other value collapses the panel.
 */
package com.hihonor.systemui.dock.qs.tiles;

public final class TileRunnable implements Runnable {
    public final int extra;
    public final TileActions tile;

    public TileRunnable(TileActions tile, int extra) {
        this.extra = extra;
        this.tile = tile;
    }

    @Override
    public final void run() {
        switch (this.extra) {
            case 0:
                TileActions.refreshState(this.tile);
                return;
            case 1:
                TileActions.launchAssistant(this.tile);
                return;
            default:
                TileActions.collapsePanel(this.tile);
                return;
        }
    }
}
