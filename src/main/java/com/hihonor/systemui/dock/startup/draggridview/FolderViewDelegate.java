package com.hihonor.systemui.dock.startup.draggridview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.dock.startup.StartUpView;
import com.hihonor.systemui.dock.startup.data.DisplayItem;

/**
 * Owns the floating image of a dragged cell in the start view. It moves the image with the
 * pointer, closes the open folder when the pointer leaves the folder's grid, and reports once
 * when the pointer leaves the window.
 */
public final class FolderViewDelegate {
    private final StartUpView host;

    private final Runnable popFolder;

    private final Runnable ready;

    private final DragSource dragSource = new DragSource();

    // Grid bounds of the open folder, null when no folder is open: left and right in the host's
    // coordinates, top and bottom in those of the browse container, which the folder fills.
    private Rect bounds;

    // Set by setBounds and consumed by attach, which drops bounds that were not set just before.
    private boolean boundsFresh;

    // Width at the host's right edge that is outside the window (its shadow padding). The host
    // clamps a dragged folder to the window by the same measure, so a folder never leaves it.
    private int edgeInset;

    private boolean readySent;

    /**
     * @param host the start view the drag image is added to
     * @param popFolder closes the top folder level
     * @param ready run once the pointer leaves the window
     */
    public FolderViewDelegate(StartUpView host, Runnable popFolder, Runnable ready) {
        this.host = host;
        this.popFolder = popFolder;
        this.ready = ready;
    }

    public DragSource getDragSource() {
        return dragSource;
    }

    public void setBounds(Rect rect) {
        bounds = rect;
        boundsFresh = true;
    }

    public void attach(int inset, StartUpView view) {
        if (!boundsFresh) {
            bounds = null;
        }
        boundsFresh = false;
        edgeInset = Math.max(0, inset);
    }

    /**
     * Places a snapshot of the cell at the given screen position and starts following the
     * pointer with it.
     */
    public void moveDragView(View cell, int rawLeft, int rawTop) {
        removeDragView();
        int width = cell.getWidth();
        int height = cell.getHeight();
        ImageView image = new ImageView(host.getContext());
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(bitmap));
            image.setImageBitmap(bitmap);
        }
        int[] location = new int[2];
        host.getLocationOnScreen(location);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = rawLeft - location[0] - host.getPaddingLeft();
        params.topMargin = rawTop - location[1] - host.getPaddingTop();
        host.addView(image, params);
        dragSource.setDragView(image);
        Object tag = cell.getTag();
        dragSource.setDisplayItem(tag instanceof DisplayItem ? (DisplayItem) tag : null);
        dragSource.setDropPoint(null);
        readySent = false;
    }

    /**
     * Moves the drag image with the event. Returns true while a drag is in progress, including
     * for the up or cancel event that ends it.
     */
    public boolean dispatchTouch(MotionEvent event, boolean animating) {
        View dragView = dragSource.getDragView();
        if (dragView == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int left = x - dragView.getWidth() / 2;
                int top = y - dragView.getHeight() / 2;
                dragView.layout(left, top, left + dragView.getWidth(), top + dragView.getHeight());
                // Kept in the params too, so a relayout of the host leaves the image in place.
                if (dragView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                    params.leftMargin = left - host.getPaddingLeft();
                    params.topMargin = top - host.getPaddingTop();
                }
                if (!animating) {
                    if (bounds != null && !bounds.contains(x, y - containerTop())) {
                        bounds = null;
                        dragSource.setDropPoint(new Point(x, y));
                        popFolder.run();
                    } else if (!readySent && isOutsideWindow(x, y)) {
                        readySent = true;
                        ready.run();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True while a drag is in progress, so the host takes the events from its children. An up or
     * cancel taken this way never reaches dispatchTouch, so it ends the drag here.
     */
    public boolean shouldIntercept(MotionEvent event) {
        if (dragSource.getDragView() == null) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        return true;
    }

    public void cancel() {
        removeDragView();
        dragSource.clear();
        bounds = null;
        readySent = false;
    }

    // The item stays in the source after a drop outside the window, where the host makes a
    // shortcut of it later; otherwise the drag is over.
    private void endDrag() {
        removeDragView();
        if (!readySent) {
            dragSource.clear();
        }
        dragSource.setDropPoint(null);
        bounds = null;
        readySent = false;
    }

    private void removeDragView() {
        View dragView = dragSource.getDragView();
        if (dragView != null) {
            host.removeView(dragView);
            dragSource.setDragView(null);
        }
    }

    private int containerTop() {
        View container = host.findViewById(R.id.browse_view_container);
        return container != null ? container.getTop() : 0;
    }

    private boolean isOutsideWindow(int x, int y) {
        return x < 0 || y < 0 || x > host.getWidth() - edgeInset || y > host.getHeight();
    }
}
