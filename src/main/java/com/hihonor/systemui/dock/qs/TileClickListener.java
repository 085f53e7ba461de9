package com.hihonor.systemui.dock.qs;

import android.view.View;

/**
 * Hands a click on a tile view (or its label) to the tile.
 */
public final class TileClickListener implements View.OnClickListener {
    private final QsTile<?> tile;

    public TileClickListener(QsTile<?> tile) {
        this.tile = tile;
    }

    @Override
    public void onClick(View v) {
        tile.handleClick();
    }
}
