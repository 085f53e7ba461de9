/*
 * Fixed pairing of an integer slot id with a View, with a getter for each.
 */
package app.navigation;

import android.view.View;

public final class ViewSlot {
    private int slotId;
    private View view;

    public ViewSlot(int i, View view) {
        this.slotId = i;
        this.view = view;
    }

    public final int getSlotId() {
        return this.slotId;
    }

    public final View getView() {
        return this.view;
    }
}
