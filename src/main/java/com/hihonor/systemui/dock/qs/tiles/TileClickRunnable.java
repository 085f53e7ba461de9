package com.hihonor.systemui.dock.qs.tiles;

import com.hihonor.systemui.dock.qs.QsHost;

// Runs the host action of the tile chosen by the selector after a click.
public final class TileClickRunnable implements Runnable {
    public final QsHost host;
    public final int selector;

    public TileClickRunnable(QsHost qsHost, int i) {
        selector = i;
        host = qsHost;
    }

    @Override
    public final void run() {
        // Selector 0 runs the Bluetooth host action. Any other value falls through to the shortcut
        // action.
        switch (selector) {
            case 0:
                BluetoothTile.runHostAction(host);
                return;
            default:
                ShortcutTile.runHostAction(host);
                return;
        }
    }
}
