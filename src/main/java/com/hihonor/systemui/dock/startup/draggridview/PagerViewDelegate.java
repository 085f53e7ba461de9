package com.hihonor.systemui.dock.startup.draggridview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.dock.startup.AppBrowseView;
import com.hihonor.systemui.dock.startup.StartUpViewPager;
import com.hihonor.systemui.dock.startup.data.AppDisplayItem;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag engine of one pager of grids (the top level or one folder). It feeds the drag to the grid
 * of the current page, turns the page when the pointer rests beside the grid, and on drop stores
 * the new order, moves an app into a folder or makes a folder of two apps.
 */
public final class PagerViewDelegate implements GridViewDelegate.DragAndDropListener {
    private static final long PAGE_FLIP_DELAY = 600L;

    private static final long ANIMATION_TIME = 300L;

    private AppBrowseView browseView;

    private StartUpViewPager pager;

    private GridViewDelegate[] grids;

    private List<DisplayItem> items;

    private int itemsPerPage;

    private int pageCount;

    private Context context;

    private AppBrowseView.NavBackHandler navBackHandler;

    private Runnable onDragFinished;

    private int gridLeft;

    private int gridTop;

    private boolean dragging;

    // Row id of the dragged item; display items are rebuilt on reloads, their rows stay.
    private long draggedId = -1L;

    private boolean draggedIsApp;

    private DragSource dragSource;

    private boolean animating;

    private int flipDirection;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable endAnimation = new Runnable() {
        @Override
        public void run() {
            animating = false;
        }
    };

    private final Runnable flipPage = new Runnable() {
        @Override
        public void run() {
            int direction = flipDirection;
            flipDirection = 0;
            turnPage(pager.getCurrentItem() + direction);
        }
    };

    public void setup(AppBrowseView view, StartUpViewPager viewPager, GridViewDelegate[] pageGrids,
            List<DisplayItem> displayItems, int perPage) {
        browseView = view;
        pager = viewPager;
        grids = pageGrids;
        items = displayItems;
        itemsPerPage = perPage;
        pageCount = pageGrids.length;
        for (GridViewDelegate grid : pageGrids) {
            grid.setDragAndDropListener(this);
        }
        if (dragging) {
            resumeDrag();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNavBackHandler(AppBrowseView.NavBackHandler handler) {
        navBackHandler = handler;
    }

    public void setPageCount(int count) {
        pageCount = count;
    }

    public void setOnPageChangeListener(HwViewPager.OnPageChangeListener listener) {
        if (pager != null && listener != null) {
            pager.removeOnPageChangeListener(listener);
            pager.addOnPageChangeListener(listener);
        }
    }

    public void setOnDragFinished(Runnable runnable) {
        onDragFinished = runnable;
    }

    /**
     * @param left left of the grids in the start view, without this view's padding
     * @param top top of this view in the start view
     * @param screenX left of the start view on the screen
     * @param screenY top of the start view on the screen
     */
    public void setOffsets(int left, int top, int screenX, int screenY) {
        gridLeft = left;
        gridTop = top;
    }

    public boolean isInitialized() {
        return grids != null && grids.length > 0 && pager != null;
    }

    public boolean isAnimating() {
        return animating;
    }

    public View getDragImageView() {
        return dragSource != null ? dragSource.getDragView() : null;
    }

    public void focusFirstItem() {
        GridViewDelegate grid = currentGrid();
        if (grid != null && grid.getChildCount() > 0) {
            grid.getChildAt(0).requestFocus();
        }
    }

    /**
     * Starts dragging the given cell of one of the grids; the cell is hidden until the drop.
     */
    public void startDragFromTouch(View cell, DragSource source) {
        if (grids == null || cell == null) {
            return;
        }
        DisplayItem item = source != null ? source.getDisplayItem() : null;
        if (item == null && cell.getTag() instanceof DisplayItem) {
            item = (DisplayItem) cell.getTag();
        }
        if (item == null || item.getItem() == null) {
            return;
        }
        for (int page = 0; page < grids.length; page++) {
            int position = grids[page].indexOfChild(cell);
            if (position >= 0) {
                dragSource = source;
                draggedId = item.getItem().getId();
                draggedIsApp = item instanceof AppDisplayItem;
                GridViewDelegate.DragItem dragItem = new GridViewDelegate.DragItem();
                dragItem.sourceIndex = page * itemsPerPage + position;
                dragItem.position = position;
                grids[page].startDrag(dragItem);
                onDragItem(dragItem);
                return;
            }
        }
    }

    /**
     * Takes over an item dragged out of a closed folder: it moves to this level and the drag
     * goes on from the cell under the point (in the start view's coordinates).
     */
    public void acceptDroppedItem(Point point, DragSource source) {
        DisplayItem item = source.getDisplayItem();
        source.setDropPoint(null);
        if (!isInitialized() || isFolderLevel() || item == null || item.getItem() == null
                || source.getDragView() == null) {
            return;
        }
        StartUpDataItem data = item.getItem();
        long oldParent = data.getParentId();
        data.setParentId(0L);
        data.setOrderNumber(StartUpDataItem.getMaxOrderNumberForParentId(0L, context) + 1);
        StartUpDataItem.updateItemById(context, data);
        if (oldParent > 0) {
            FolderDisplayItem.deleteIconFile(context, oldParent);
        }
        Point gridPoint = toGridPoint(point.x, point.y);
        int cell = currentGrid().getTargetPosition(-1, gridPoint.x, gridPoint.y);
        List<DisplayItem> fresh = StartUpDataManager.getInstance(context).reloadDisplayItems();
        dragSource = source;
        draggedId = data.getId();
        draggedIsApp = item instanceof AppDisplayItem;
        items = fresh;
        int index = indexOfDragged();
        if (index < 0) {
            return;
        }
        DisplayItem moved = fresh.remove(index);
        int start = pager.getCurrentItem() * itemsPerPage;
        fresh.add(Math.min(start + (cell >= 0 ? cell : itemsPerPage - 1), fresh.size()), moved);
        persistOrder();
        dragging = true;
        browseView.updateItems(fresh);
    }

    /**
     * Feeds a touch event of the start view to the drag. Returns true while dragging.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (!dragging || !isInitialized()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(toGridPoint((int) event.getX(), (int) event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drop(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Ends the drag when the start view takes an up or cancel event from its children.
     */
    public void handleTouchUp(MotionEvent event) {
        int action = event.getAction();
        if (dragging && isInitialized()
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            drop(event);
        }
    }

    /**
     * Drops any drag without storing it and shows every cell again.
     */
    public void resetDragState() {
        handler.removeCallbacks(flipPage);
        flipDirection = 0;
        if (grids != null) {
            for (GridViewDelegate grid : grids) {
                grid.resetDragState();
            }
        }
        if (dragging) {
            dragging = false;
            browseView.updateItems(items);
        }
    }

    @Override
    public void onDragItem(GridViewDelegate.DragItem item) {
        dragging = true;
        animating = false;
    }

    @Override
    public void onDropFinished() {
        animating = false;
    }

    @Override
    public void onShiftFinished() {
        animating = false;
    }

    @Override
    public void prepareAnimation() {
        animating = true;
        handler.removeCallbacks(endAnimation);
        handler.postDelayed(endAnimation, ANIMATION_TIME);
    }

    /**
     * A folder takes the dragged item in; the grid scales it up rather than opening a new folder.
     */
    @Override
    public boolean isOccupied(int sourceIndex, int targetIndex) {
        return itemAt(targetIndex) instanceof FolderDisplayItem;
    }

    /**
     * Only an app may be dropped onto another item, and only at the top level.
     */
    @Override
    public boolean canDropAt(int sourceIndex, int targetIndex) {
        DisplayItem target = itemAt(targetIndex);
        return !isFolderLevel() && draggedIsApp && target != null && target.getItem() != null
                && target.getItem().getId() != draggedId;
    }

    // The browse view lays itself out as a folder when it sits in a LinearLayout; a folder level
    // gets the back handler as well.
    private boolean isFolderLevel() {
        return navBackHandler != null && browseView.getLayoutParams() instanceof LinearLayout.LayoutParams;
    }

    private GridViewDelegate currentGrid() {
        if (!isInitialized()) {
            return null;
        }
        int page = pager.getCurrentItem();
        return page >= 0 && page < grids.length ? grids[page] : null;
    }

    private DisplayItem itemAt(int position) {
        GridViewDelegate grid = currentGrid();
        View cell = grid != null ? grid.getChildAt(position) : null;
        return cell != null && cell.getTag() instanceof DisplayItem ? (DisplayItem) cell.getTag() : null;
    }

    // From the start view's coordinates to the current grid's; a mirrored pager mirrors x.
    private Point toGridPoint(int x, int y) {
        Rect delta = browseView.getSpaceDelta();
        Point point = new Point(x - gridLeft - delta.left, y - gridTop - delta.top);
        GridViewDelegate grid = currentGrid();
        if (grid != null && pager.getRotationY() == 180f) {
            point.x = grid.getWidth() - point.x;
        }
        return point;
    }

    private void dragTo(Point point) {
        GridViewDelegate grid = currentGrid();
        if (grid == null) {
            return;
        }
        int page = pager.getCurrentItem();
        int direction = 0;
        if (point.y >= 0 && point.y < grid.getHeight()) {
            if (point.x < 0 && page > 0) {
                direction = -1;
            } else if (point.x >= grid.getWidth() && page < pageCount - 1) {
                direction = 1;
            }
        }
        if (direction != flipDirection) {
            handler.removeCallbacks(flipPage);
            flipDirection = direction;
            if (direction != 0) {
                handler.postDelayed(flipPage, PAGE_FLIP_DELAY);
            }
        }
        grid.onDragHover(point);
    }

    // Moves the dragged item to the near end of the target page and shows that page.
    private void turnPage(int target) {
        GridViewDelegate grid = currentGrid();
        if (!dragging || grid == null || target < 0 || target >= grids.length) {
            return;
        }
        int page = pager.getCurrentItem();
        applyGridOrder(page, grid);
        grid.resetDragState();
        int index = indexOfDragged();
        if (index < 0) {
            return;
        }
        DisplayItem moved = items.remove(index);
        int to = target > page ? Math.min(target * itemsPerPage, items.size())
                : (target + 1) * itemsPerPage - 1;
        items.add(to, moved);
        persistOrder();
        pager.setCurrentItem(target, true);
        browseView.updateItems(items);
    }

    private void drop(MotionEvent event) {
        handler.removeCallbacks(flipPage);
        flipDirection = 0;
        dragging = false;
        GridViewDelegate grid = currentGrid();
        Point point = toGridPoint((int) event.getX(), (int) event.getY());
        boolean inside = grid != null && point.x >= 0 && point.y >= 0
                && point.x < grid.getWidth() && point.y < grid.getHeight();
        GridViewDelegate.DragItem result = inside ? grid.finishDrag(point) : null;
        int index = indexOfDragged();
        if (result == null || index < 0) {
            // Outside the grid nothing changes here; the cells are shown as they were.
            if (grid != null) {
                grid.resetDragState();
            }
            browseView.updateItems(items);
            return;
        }
        DisplayItem dragged = items.get(index);
        DisplayItem target = itemAt(result.position);
        if (result.region == 0 && result.canDrop && target != null && target != dragged) {
            if (result.occupied) {
                moveIntoFolder(dragged, target);
            } else {
                createFolder(dragged, target);
            }
            browseView.updateItems(StartUpDataManager.getInstance(context).reloadDisplayItems());
        } else {
            applyGridOrder(pager.getCurrentItem(), grid);
            persistOrder();
            browseView.updateItems(items);
        }
        if (onDragFinished != null) {
            onDragFinished.run();
        }
    }

    // Picks the dragged item up again after the grids were rebuilt.
    private void resumeDrag() {
        for (GridViewDelegate grid : grids) {
            grid.resetDragState();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (cell.getTag() != null) {
                    cell.setVisibility(View.VISIBLE);
                }
            }
        }
        int index = indexOfDragged();
        int page = itemsPerPage > 0 ? index / itemsPerPage : -1;
        if (index < 0 || page != pager.getCurrentItem() || page >= grids.length) {
            dragging = false;
            return;
        }
        GridViewDelegate.DragItem dragItem = new GridViewDelegate.DragItem();
        dragItem.sourceIndex = index;
        dragItem.position = index - page * itemsPerPage;
        grids[page].startDrag(dragItem);
        onDragItem(dragItem);
    }

    // Takes the order of the page's cells, which the grid rearranged while dragging, into items.
    private void applyGridOrder(int page, GridViewDelegate grid) {
        List<DisplayItem> order = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof DisplayItem) {
                order.add((DisplayItem) tag);
            }
        }
        int start = page * itemsPerPage;
        if (start + order.size() > items.size()) {
            return;
        }
        for (int i = 0; i < order.size(); i++) {
            items.set(start + i, order.get(i));
        }
    }

    // Numbers the level's rows 1..n in list order, writing only rows that change.
    private void persistOrder() {
        for (int i = 0; i < items.size(); i++) {
            StartUpDataItem data = items.get(i).getItem();
            if (data != null && data.getOrderNumber() != i + 1) {
                data.setOrderNumber(i + 1);
                StartUpDataItem.updateItemById(context, data);
            }
        }
    }

    private int indexOfDragged() {
        for (int i = 0; i < items.size(); i++) {
            StartUpDataItem data = items.get(i).getItem();
            if (data != null && data.getId() == draggedId) {
                return i;
            }
        }
        return -1;
    }

    private void moveIntoFolder(DisplayItem dragged, DisplayItem folder) {
        StartUpDataItem data = dragged.getItem();
        long folderId = folder.getItem().getId();
        data.setParentId(folderId);
        data.setOrderNumber(StartUpDataItem.getMaxOrderNumberForParentId(folderId, context) + 1);
        StartUpDataItem.updateItemById(context, data);
        FolderDisplayItem.deleteIconFile(context, folderId);
    }

    // The new folder takes the target's place and holds the target, then the dragged app.
    private void createFolder(DisplayItem dragged, DisplayItem target) {
        StartUpDataItem targetData = target.getItem();
        StartUpDataItem folder = StartUpDataItem.createItem(context.getString(R.string.new_folder_name));
        folder.setOrderNumber(targetData.getOrderNumber());
        long folderId = StartUpDataItem.addItem(context, folder);
        if (folderId == -1L) {
            return;
        }
        FolderDisplayItem.deleteIconFile(context, folderId);
        targetData.setParentId(folderId);
        targetData.setOrderNumber(1);
        StartUpDataItem.updateItemById(context, targetData);
        StartUpDataItem data = dragged.getItem();
        data.setParentId(folderId);
        data.setOrderNumber(2);
        StartUpDataItem.updateItemById(context, data);
    }
}
