package com.hihonor.systemui.dock.qs.tiles;

/**
 * The deferred actions of a tile that TileRunnable runs on the tile's handler.
 */
public interface TileActions {
    void refreshState();

    void launchAssistant();

    void collapsePanel();

    static void refreshState(TileActions tile) {
        tile.refreshState();
    }

    static void launchAssistant(TileActions tile) {
        tile.launchAssistant();
    }

    static void collapsePanel(TileActions tile) {
        tile.collapsePanel();
    }
}
