package com.hihonor.systemui.dock.startup.draggridview;

import android.graphics.Point;
import android.view.View;

import com.hihonor.systemui.dock.startup.data.DisplayItem;

/**
 * The item being dragged in the start window: its data, the floating view that follows the
 * pointer, and a drop that waits for the next folder level to show.
 */
public final class DragSource {
    private DisplayItem displayItem;

    private View dragView;

    private Point dropPoint;

    public DisplayItem getDisplayItem() {
        return displayItem;
    }

    public View getDragView() {
        return dragView;
    }

    /**
     * Point in the start view where the item left a folder; the level shown next takes the item
     * there. Null when no such drop is pending.
     */
    public Point getDropPoint() {
        return dropPoint;
    }

    public void clear() {
        displayItem = null;
        dragView = null;
        dropPoint = null;
    }

    void setDisplayItem(DisplayItem item) {
        displayItem = item;
    }

    void setDragView(View view) {
        dragView = view;
    }

    void setDropPoint(Point point) {
        dropPoint = point;
    }
}
