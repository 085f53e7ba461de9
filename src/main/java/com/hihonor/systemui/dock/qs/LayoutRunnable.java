/*
 * Posts deferred layout work: depending on kind, it either rebuilds the items of an auto-sizing
 * list or refreshes the text of a dual tile label.
 */
package com.hihonor.systemui.dock.qs;

import android.widget.LinearLayout;

public final class LayoutRunnable implements Runnable {
    public final int kind;
    public final LinearLayout layout;

    public LayoutRunnable(LinearLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        // The layout is cast by kind, so kind 0 needs an AutoSizingList and any other kind needs a
        // QsDualTileLabel; a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                AutoSizingList.rebuildItems((AutoSizingList) layout);
                break;
            default:
                QsDualTileLabel.updateText((QsDualTileLabel) layout);
        }
    }
}
