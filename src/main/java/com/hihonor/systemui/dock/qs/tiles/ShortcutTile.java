package com.hihonor.systemui.dock.qs.tiles;

import com.hihonor.systemui.dock.qs.QsHost;

/**
 * The host action of a shortcut tile (such as the screenshot), run as TileClickRunnable(host, 1)
 * after its click: the notification center closes so that the shortcut's result is seen.
 */
public final class ShortcutTile {
    private ShortcutTile() {
    }

    public static void runHostAction(QsHost host) {
        host.hidePanel();
    }
}
