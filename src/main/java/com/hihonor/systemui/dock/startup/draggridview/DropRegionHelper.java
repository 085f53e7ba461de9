package com.hihonor.systemui.dock.startup.draggridview;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells which part of a grid cell a drag point is over: bit 1 the left edge, 2 the top edge, 4
 * the right edge, 8 the bottom edge, 0 the centre and 16 no cell at all.
 */
final class DropRegionHelper {
    // Share of the cell width that counts as its left or right edge.
    private static final float SIDE_EDGE = 0.3f;

    // Share of the cell height that counts as its top or bottom edge.
    private static final float END_EDGE = 0.1f;

    private DropRegionHelper() {
    }

    /**
     * @param cell the cell under the point, in the same coordinates as x and y
     */
    static int getDropRegion(View cell, int x, int y) {
        if (cell == null) {
            return 16;
        }
        // The cell's slot, not the view's current bounds, which lag behind a move until the next
        // layout.
        Rect bounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        if (cell.getParent() instanceof SpanVariableGridView) {
            SpanVariableGridView grid = (SpanVariableGridView) cell.getParent();
            bounds = grid.getCellBounds(grid.indexOfChild(cell));
        }
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return 16;
        }
        float fx = (x - bounds.left) / (float) bounds.width();
        float fy = (y - bounds.top) / (float) bounds.height();
        if (fx < 0 || fx > 1 || fy < 0 || fy > 1) {
            return 16;
        }
        int region = 0;
        if (fx < SIDE_EDGE) {
            region |= 1;
        } else if (fx > 1 - SIDE_EDGE) {
            region |= 4;
        }
        if (fy < END_EDGE) {
            region |= 2;
        } else if (fy > 1 - END_EDGE) {
            region |= 8;
        }
        return region;
    }
}
