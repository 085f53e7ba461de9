/*
 * Reorders the items of a grid by drag and drop, keeping the dragged cell hidden while other cells
 * move around it. startDrag stores the starting item and the drag starts there. onDragHover waits
 * 50 ms after each move and then posts one of three runnables: one highlights an empty target, one
 * enlarges an occupied target, and one reorders cells through moveItem. finishDrag applies the
 * final outcome and returns a copy of the drag state. The runnables and the drop logic share the
 * hover fields and dropRegion, so onDragHover, finishDrag and resetDragState cancel pending
 * runnables before touching that state. A DragAndDropListener must be set before hovering, because
 * the hover path calls it without a null check.
 */
package com.hihonor.systemui.dock.startup.draggridview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.startup.FolderGridAdapter;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * Grid view that handles drag-and-drop reordering of its items.
 */
public class GridViewDelegate extends SpanVariableGridView {
    private DragItem dragFrom; // The drag position from which the drag originates

    /**
     * Working copy of the drag. Its position follows the dragged item as moveItem relocates it,
     * while dragFrom keeps the start. Both are null when no drag is active, and the handlers check
     * that first.
     */
    private DragItem dragState;

    /**
     * Bounds of the slot the hidden dragged view occupies. They are taken from that view at start
     * or when it is re-added, or returned by moveItem. finishDrag lays the dropped view into them.
     */
    private Rect placeholderBounds;

    /**
     * Target computed by adjustTargetIndex in onDragHover and consumed by reorderRunnable.
     */
    private int dropIndex;

    /**
     * Pointer position of the latest hover. reorderRunnable dereferences it, so it must be set
     * before that runnable is posted.
     */
    private Point lastTouchPoint;

    /**
     * The default is 16. The two hover runnables set it to 0, and finishDrag then treats the drop
     * as region 0 even if the final point gives another region. Every onDragHover call sets it
     * back to 16.
     */
    private int dropRegion = 16;

    private int hoverIndex;

    /**
     * Index of the view animated by animateItemShift, or -1. While it is non-negative, onLayout is
     * skipped so the manual placement survives.
     */
    private int shiftingIndex = -1;

    /**
     * Occupied target enlarged by scaleUpRunnable. It is restored to normal scale when the pointer
     * moves off or the drop lands.
     */
    private View scaledView;

    /**
     * Empty target whose app_icon_bg is shown and which is enlarged by showIconBgRunnable.
     */
    private View highlightedView;

    private DragAndDropListener dragListener = null;

    private Animation.AnimationListener shiftAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (dragListener != null) {
                dragListener.onShiftFinished();
            }
            // Clearing the index lets onLayout run normally again.
            shiftingIndex = -1;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Runnable reorderRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 50 ms after onDragHover unless cancelled. It does nothing once the drag has
            // been finished or reset.
            if (dragFrom != null && dragState != null) {
                dragListener.prepareAnimation();
                int di = dropIndex;
                placeholderBounds = moveItem(dragState.position, di);

                int dropX = lastTouchPoint.x;
                int dropY = lastTouchPoint.y;

                // The position takes the new index only when getTargetPosition finds no target for
                // the stored hover index and last point.
                int hi = getTargetPosition(hoverIndex, dropX, dropY);
                if (hi==-1) {
                    dragState.position = di;
                }

                // Clears the hover state so a stale point is not reused. dropIndex ends at -1
                // because it copies the cleared hoverIndex.
                dropRegion = 16;
                lastTouchPoint = null;
                hoverIndex = -1;
                dropIndex = hoverIndex;
            }
        }
    };

    private Runnable showIconBgRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragFrom != null && dragState != null) {
                dragListener.prepareAnimation();
                highlightedView = getChildAt(hoverIndex);
                // getChildAt gives null when hoverIndex is out of range, for example -1.
                if (highlightedView != null) {
                    ((HwImageView) highlightedView.findViewById(R.id.app_icon_bg)).setVisibility(View.VISIBLE);
                    highlightedView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start();

                    // Setting the region to 0 records that the highlight is showing, and
                    // finishDrag falls back to it.
                    dropRegion = 0;
                    lastTouchPoint = null;
                    hoverIndex = -1;
                } else {
                    SystemUiHelper.logWarn("GridViewDelegate", "This branch is useless. ");
                }
            }
        }
    };

    private Runnable scaleUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragFrom != null && dragState != null) {
                dragListener.prepareAnimation();
                scaledView = getChildAt(hoverIndex);
                if (scaledView != null) {
                    scaledView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start();

                    // Region 0 lets finishDrag merge into this occupied cell even if the release
                    // point gives another region.
                    dropRegion = 0;
                    lastTouchPoint = null;
                    hoverIndex = -1;
                } else {
                    SystemUiHelper.logWarn("GridViewDelegate", "This branch is useless. ");
                }
            }
        }
    };

    public GridViewDelegate(Context context) {
        super(context);
        // Needed so the framework consults getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    public GridViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public GridViewDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Moves the target index one step towards the dragged item according to the region flags.
     */
    private int adjustTargetIndex(int position, int targetIndex, int region) {
        // When the dragged item lies before the target, bit 1 moves back one cell and bit 2 moves
        // back one row. When it lies after, bit 4 moves forward one cell and bit 8 moves forward
        // one row. Lower bits win. Candidates outside 0 to childCount-1 are dropped and the target
        // is kept. Example with 4 columns: position 2, target 9 and region 2 give 5. Position 10,
        // target 1, region 8 and 6 children give 5.
        if (position < targetIndex) {
            int candidate;
            if ((region & 1) > 0) {
                candidate = targetIndex - 1;
            } else if ((region & 2) > 0) {
                candidate = targetIndex - super.getColCount();
            } else {
                SystemUiHelper.logInfo("GridViewDelegate", "Other condition.");
                candidate = targetIndex;
            }
            if (candidate >= 0) {
                targetIndex = candidate;
            }
        } else if (position > targetIndex) {
            int candidate;
            if ((region & 4) > 0) {
                candidate = targetIndex + 1;
            } else if ((region & 8) > 0) {
                candidate = super.getColCount() + targetIndex;
            } else {
                SystemUiHelper.logInfo("GridViewDelegate", "Other condition.");
                candidate = targetIndex;
            }
            if (candidate < getChildCount()) {
                targetIndex = candidate;
            }
        } else {
            // An equal position returns the target unchanged.
            SystemUiHelper.logWarn("GridViewDelegate", "This branch is useless. ");
        }
        return targetIndex;
    }

    /**
     * 拖拽状态重置。
     */
    public final void resetDragState() {
        // Any runnable that is not removed finds dragFrom and dragState null once this returns, so
        // it does nothing.
        this.removeCallbacks(scaleUpRunnable);
        this.removeCallbacks(showIconBgRunnable);
        this.removeCallbacks(reorderRunnable);

        dragState = null;
        dragFrom = null;
        placeholderBounds = null;
        dropRegion = 16;
        hoverIndex = -1;
        lastTouchPoint = null;
        scaledView = null;
        highlightedView = null;
    }

    /**
     * Updates the hover state while dragging over the given point.
     *
     * @param point current drag position
     */
    public final void onDragHover(final Point point) {
        // Cancelling every pending runnable means only a hover held for 50 ms without another call
        // triggers an action.
        this.removeCallbacks(reorderRunnable);
        this.removeCallbacks(scaleUpRunnable);
        this.removeCallbacks(showIconBgRunnable);
        dropRegion = 16;
        if (dragFrom == null || dragState == null) {
            return;
        }

        final int x = point.x;
        final int y = point.y;
        // Resolves the cell under the point relative to the dragged item's current index. -1 means
        // none.
        hoverIndex = getTargetPosition(dragState.position, x, y);
        lastTouchPoint = point;
        if (hoverIndex == -1) {
            return;
        }
        View v = this.getChildAt(hoverIndex);
        boolean occupied = dragListener.isOccupied(dragFrom.sourceIndex, hoverIndex); // 当前位置是否已经占了的。
        boolean canDrop = dragListener.canDropAt(dragFrom.sourceIndex, hoverIndex); // 在当前位置是否能drop的。

        int region = DropRegionHelper.getDropRegion(v, x, y);
        // A view without a tag is treated as an empty cell.
        if (v != null && v.getTag() == null) {
            // Empty cells always use the default region
            region = 16;
        }

        // Region 0 with an allowed drop chooses between highlighting an empty target and enlarging
        // an occupied one. Any other case undoes those effects and schedules a reorder.
        if (region == 0 && !occupied && canDrop) {
            this.postDelayed(showIconBgRunnable, 50);
        } else if (region == 0 && occupied && canDrop) {
            this.postDelayed(scaleUpRunnable, 50);
        } else {
            if (scaledView != null) {
                scaledView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                scaledView = null;
            }
            if (highlightedView != null) {
                ((HwImageView) highlightedView.findViewById(R.id.app_icon_bg)).setVisibility(View.INVISIBLE);
                highlightedView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                highlightedView = null;
            }
            dropIndex = adjustTargetIndex(dragState.position, hoverIndex, region);
            this.postDelayed(reorderRunnable, 50);
        }
    }

    /**
     * Finishes the drag at the given point and returns the resulting drag state.
     *
     * @param point drop position
     */
    public final DragItem finishDrag(final Point point) {
        this.removeCallbacks(scaleUpRunnable);
        this.removeCallbacks(showIconBgRunnable);
        this.removeCallbacks(reorderRunnable);
        if (dragFrom == null || dragState == null) {
            return null;
        }

        final int x = point.x;
        final int y = point.y;
        // With no target under the point, the drop stays at the dragged item's current index.
        int newPos = getTargetPosition(dragState.position, x, y);
        if (newPos == -1) {
            newPos = dragState.position;
        }
        View v = this.getChildAt(newPos);
        int region = DropRegionHelper.getDropRegion(v, x, y);
        if (v != null && v.getTag() == null) {
            // Empty cells always use the default region
            region = 16;
        }
        // Fall back to the region stored by the hover runnables
        if (region != 0 && dropRegion == 0) {
            region = dropRegion;
        }

        // 在当前位置是否已经占了的。
        boolean occupiedTmp = dragListener.isOccupied(dragFrom.sourceIndex, newPos);
        // 在当前位置是否能drop的。
        boolean canDropTmp = dragListener.canDropAt(dragFrom.sourceIndex, newPos);

        // Stored so the caller can read the outcome from the returned copy.
        dragState.occupied = occupiedTmp;
        dragState.canDrop = canDropTmp;
        dragState.region = region;

        // The adapter must be a FolderGridAdapter. lastIndex is its last slot, and getCount may
        // exceed getDataSize.
        FolderGridAdapter mAdapter = (FolderGridAdapter) getAdapter();
        int lastIndex = mAdapter.getCount() - 1;
        boolean toLeft = false;
        // Region-0 drop onto an occupied cell: the dragged item moves to the last slot, and
        // position becomes the target's index after that removal. Position 2 onto 5 gives 4, and
        // position 7 onto 3 gives 3.
        if (occupiedTmp && region == 0 && canDropTmp) {
            if (scaledView != null) {
                scaledView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                scaledView = null;
            }
            toLeft = dragState.position < newPos;
            moveItem(dragState.position, lastIndex);
            if (toLeft) {
                dragState.position = newPos - 1;
            } else {
                dragState.position = newPos;
            }
        } else if (!occupiedTmp && region == 0 && canDropTmp) {
            if (highlightedView != null) {
                highlightedView.findViewById(R.id.app_icon_bg).setVisibility(View.INVISIBLE);
                highlightedView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                highlightedView = null;
            }
            // Dereferenced without a null check, so newPos must name an existing child here.
            View targetView = getChildAt(newPos);
            View appIconBgView = targetView.findViewById(R.id.app_icon_bg);
            appIconBgView.animate().cancel();
            appIconBgView.setAlpha(1f);
            appIconBgView.setScaleX(1F);
            appIconBgView.setScaleY(1F);

            HwTextView hwNametv = targetView.findViewById(R.id.app_name);
            hwNametv.setVisibility(View.INVISIBLE);
            View imageView = targetView.findViewById(R.id.app_icon);
            imageView.animate().scaleX(0.1f).scaleY(0.1f).alpha(0.1f)
                    .setDuration(300).start();
            toLeft = dragState.position < newPos;
            moveItem(dragState.position, lastIndex);
            if (toLeft) {
                dragState.position = newPos - 1;
            } else {
                dragState.position = newPos;
            }
        } else {
            // Plain reorder: the drop index is adjusted by region, and the item moves only if that
            // changes its place.
            final int dataSize = mAdapter.getDataSize();
            int idx = adjustTargetIndex(dragState.position, newPos, region);
            if (idx != dragState.position) {
                placeholderBounds = moveItem(dragState.position, idx);
            }
            // Inside the data, the view at idx is laid into the placeholder and hidden. In the
            // extra slots after the data, the position clamps to the last data item: data size 6,
            // count 8 and idx 7 give 5.
            if (idx >= 0 && idx < dataSize) {
                if (placeholderBounds != null && !placeholderBounds.isEmpty()) {
                    final View target = getChildAt(idx);
                    final Point placeholderPos = new Point(placeholderBounds.left, placeholderBounds.top);
                    if (target != null) {
                        target.layout(placeholderPos.x, placeholderPos.y,
                                placeholderPos.x + target.getWidth(), placeholderPos.y + target.getHeight());
                        target.setVisibility(View.INVISIBLE);
                    }
                }
                dragState.position = idx;
            } else if (dataSize <= idx && idx < lastIndex + 1) {
                dragState.position = dataSize - 1;
            } else {
                SystemUiHelper.logWarn("GridViewDelegate", "This branch is useless. ");
            }
        }
        // Tells the listener once the outcome has been applied.
        if (dragListener != null && newPos != -1) {
            dragListener.onDropFinished();
        }

        // Reset
        DragItem itr = new DragItem(dragState);
        // The copy is taken first because resetDragState nulls dragState.
        resetDragState();
        return itr;
    }

    /**
     * Moves the item at toIndex by one cell width and animates it from its old place.
     *
     * @param fromIndex index the item moves away from
     * @param toIndex index of the item being shifted
     */
    public final void animateItemShift(int fromIndex, int toIndex) {
        // Moves the item at toIndex to fromIndex, then lays its view out one cell width to the
        // side. That is left when fromIndex is greater, otherwise right.
        boolean toLeft = fromIndex > toIndex;
        View firstView = this.getChildAt(toIndex);
        if (firstView != null) {
            int fromLeft = firstView.getLeft();
            int fromTop = firstView.getTop();
            moveItem(toIndex, fromIndex);
            int horizontalSign = 1;
            if (toLeft) {
                horizontalSign = -1;
            }
            Point fromPoint = new Point(fromLeft, fromTop);
            Point toPoint = new Point(fromLeft + firstView.getWidth() * horizontalSign, fromTop);
            firstView.layout(toPoint.x, toPoint.y,
                    toPoint.x + firstView.getWidth(), toPoint.y + firstView.getHeight());
            // The translation runs from the old offset back to 0, so the view appears to slide
            // from its old spot. Left 100 and width 80 moving right give layout at 180, animating
            // from -80 to 0.
            TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, -toPoint.x + fromPoint.x,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -toPoint.y + fromPoint.y,
                    Animation.ABSOLUTE, 0);
            translate.setDuration(300);
            // The listener clears shiftingIndex and calls onShiftFinished when the 300 ms slide
            // ends.
            translate.setAnimationListener(shiftAnimationListener);
            translate.setFillEnabled(false);
            translate.setFillAfter(false);
            firstView.clearAnimation();
            firstView.startAnimation(translate);
            // Set after layout, so onLayout stays blocked until the animation ends.
            shiftingIndex = toIndex;
        }
    }

    /**
     * Starts a drag from the given item and hides its view.
     *
     * @param pos drag item to start from
     */
    public final void startDrag(DragItem pos) {
        // Two separate copies: dragFrom keeps the start, and dragState changes as items move.
        dragFrom = new DragItem(pos);
        dragState = new DragItem(pos);
        View firstView = this.getChildAt(pos.position);
        if (firstView != null) {
            firstView.setVisibility(View.INVISIBLE);
            // No bounds are recorded when no view exists at that position.
            placeholderBounds = new Rect(firstView.getLeft(), firstView.getTop(),
                    firstView.getRight(), firstView.getBottom());
        }
    }

    /**
     * Returns the item the drag started from
     *
     * @return DragItem
     */
    public DragItem getFromSource() {
        return dragFrom;
    }

    // Draws the dragged view last so that it stays on top of the others
    @Override
    protected final int getChildDrawingOrder(int childCount, int i) {
        // The dragged view is drawn last and later indices shift down by one. With 5 children and
        // position 1, the draw order is 0, 2, 3, 4, 1.
        if (dragState == null) {
            return i;
        } else if (dragState.position == -1) {
            return i;
        } else if (i == childCount - 1) {
            // We always place the view being dragged at the end
            return dragState.position;
        } else if (i >= dragState.position) {
            // Views after the dragged one move up by one in draw order
            return i + 1;
        } else {
            // Indices before the dragged item keep their own order.
            SystemUiHelper.logWarn("GridViewDelegate", "Invalid branch.");
            return i;
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is suspended while a shift animation is running.
        if (shiftingIndex < 0) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public final void onViewAdded(View child) {
        // When the drag source view is added again, keep it hidden and remember its bounds
        if (dragFrom != null && dragState != null && this.getChildAt(dragFrom.position) == child) {
            // Matches the view at the drag's starting index, so a view re-created there stays
            // hidden and refreshes the placeholder bounds.
            placeholderBounds = new Rect(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom());
            child.setVisibility(View.INVISIBLE);
        }
        super.onViewAdded(child);
    }

    /**
     * Set the listener for drag and drop process.
     *
     * @param listener instance of DragAndDropListener
     */
    public void setDragAndDropListener(DragAndDropListener listener) {
        dragListener = listener;
    }

    /**
     * Interface callback for drag and drop.
     */
    interface DragAndDropListener {
        void onDragItem(DragItem item);

        /**
         * Called at the end of finishDrag.
         */
        void onDropFinished();

        /**
         * Called when an animateItemShift slide ends.
         */
        void onShiftFinished();

        /**
         * Called before each hover runnable acts.
         */
        void prepareAnimation();

        /**
         * sourceIndex comes from dragFrom. targetIndex is the hovered or dropped cell.
         */
        boolean isOccupied(int sourceIndex, int targetIndex);

        /**
         * Together with isOccupied and region 0, decides between highlight, merge and reorder.
         */
        boolean canDropAt(int sourceIndex, int targetIndex);
    }

    /**
     * Class for drag state data
     */
    static final class DragItem {
        /**
         * Starting index handed to the listener's checks.
         */
        int sourceIndex;

        /**
         * Current grid index of the dragged item, or -1.
         */
        int position;

        boolean canDrop;

        boolean occupied;

        /**
         * Drop region flags. The default 16 is also forced for empty cells, and 0 selects the
         * merge or highlight outcomes.
         */
        int region;

        /**
         * Copies every field, so later changes to the source don't alter the snapshot.
         */
        DragItem(DragItem other) {
            sourceIndex = other.sourceIndex;
            position = other.position;
            canDrop = other.canDrop;
            occupied = other.occupied;
            region = other.region;
        }

        DragItem() {
            sourceIndex = -1;
            position = -1;
            canDrop = false;
            occupied = false;
            region = 16;
        }
    }
}
