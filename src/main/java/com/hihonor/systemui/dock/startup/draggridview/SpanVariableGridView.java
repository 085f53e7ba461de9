package com.hihonor.systemui.dock.startup.draggridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Grid of equal cells filled from an adapter, one child per adapter position, laid out row by row
 * in colCount columns. Children are the cells: moving a child changes the cell it occupies.
 */
public class SpanVariableGridView extends ViewGroup {
    private BaseAdapter adapter;

    private int colCount = 1;

    private int cellWidth;

    private int cellHeight;

    // Left edge of the first column; the block of columns is centred in the width.
    private int originX;

    // Set when the adapter or its data changed: the cells are built at the next measure, once the
    // caller has finished setting up the adapter (a folder's blank cells need its back handler).
    private boolean cellsStale;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateCells();
        }

        @Override
        public void onInvalidated() {
            invalidateCells();
        }
    };

    public SpanVariableGridView(Context context) {
        super(context);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int count) {
        int newCount = Math.max(1, count);
        if (newCount != colCount) {
            colCount = newCount;
            requestLayout();
        }
    }

    public void setAdapter(BaseAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        invalidateCells();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    private void invalidateCells() {
        cellsStale = true;
        requestLayout();
        invalidate();
    }

    // Cells are always built new, so no state of an earlier binding (alpha, scale, visibility)
    // carries over.
    private void rebuildChildren() {
        cellsStale = false;
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View child = adapter.getView(i, null, this);
            if (child != null) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (!checkLayoutParams(params)) {
                    params = params == null ? generateDefaultLayoutParams() : generateLayoutParams(params);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
    }

    /**
     * Moves the child at from to index to; the children in between shift by one cell.
     *
     * @return the bounds of the cell at index to, empty when an index is out of range
     */
    public Rect moveItem(int from, int to) {
        int count = getChildCount();
        if (from < 0 || from >= count || to < 0 || to >= count) {
            return new Rect();
        }
        if (from != to) {
            View child = getChildAt(from);
            detachViewFromParent(from);
            attachViewToParent(child, to, child.getLayoutParams());
            requestLayout();
            invalidate();
        }
        return getCellBounds(to);
    }

    /**
     * Returns the index of the cell under x, y (in this view's coordinates), or -1 when no cell is
     * there or it is the cell of the dragged item itself.
     */
    public int getTargetPosition(int draggedPos, int x, int y) {
        if (cellWidth <= 0 || cellHeight <= 0 || x < originX || y < getPaddingTop()) {
            return -1;
        }
        int col = (x - originX) / cellWidth;
        int row = (y - getPaddingTop()) / cellHeight;
        if (col >= colCount) {
            return -1;
        }
        int index = row * colCount + col;
        if (index >= getChildCount() || index == draggedPos) {
            return -1;
        }
        return index;
    }

    Rect getCellBounds(int index) {
        int left = originX + (index % colCount) * cellWidth;
        int top = getPaddingTop() + (index / colCount) * cellHeight;
        return new Rect(left, top, left + cellWidth, top + cellHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cellsStale) {
            rebuildChildren();
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int columnWidth = widthMode == MeasureSpec.UNSPECIFIED ? 0 : Math.max(0, available / colCount);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(lp.width, columnWidth), childSpec(lp.height, 0));
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        cellWidth = maxWidth;
        cellHeight = maxHeight;
        int rows = (getChildCount() + colCount - 1) / colCount;
        int width = resolveSize(colCount * cellWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(rows * cellHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private static int childSpec(int size, int cellSize) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (cellSize <= 0) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(cellSize,
                size == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        originX = getPaddingLeft() + Math.max(0, (inner - colCount * cellWidth) / 2);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            Rect cell = getCellBounds(i);
            child.layout(cell.left, cell.top, cell.left + child.getMeasuredWidth(),
                    cell.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Layout parameters of one cell: its width and height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
