/*
 * Handles dragging app icons inside the dock's app panel. startDrag copies the pressed icon into
 * an image view held in a full-screen overlay window. onDragTouch moves that image with the finger
 * and, on release, drops it into the slot held by the hidden child. While it moves,
 * updateHoverTarget and HoverScrollTask reorder children under the image, and hovering over a
 * visible arrow scrolls the dock after a delay. onIndexChanged, the IndexListener callback, adds
 * and removes a pinned placeholder for a pointer entering or leaving the panel. sourceIndex,
 * targetIndex, dragView and the pending-task flags are shared across these paths, and the drop
 * saves the pinned order through PinnedAppStore.
 */
package com.hihonor.systemui.dock;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwhorizontalscrollview.widget.HwHorizontalScrollView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;

/**
 * 程序坞里arrows中间拖拽区域的响应事件及算法处理类
 */
final class DockDragDelegate implements IndexListener {
    private static final String TAG = "DragViewDelegate";

    /**
     * Milliseconds startDrag waits before hiding the source icon; the hide is skipped if
     * showAllChildren ran in between.
     */
    private static final int DELAY_DISPLAY = 2;

    private static final float ALPHA_S0 = 1.0f;
    /**
     * Scale given to the lifted drag image: resetDragViewScale sets it on both axes, and the drop
     * animation shrinks from it to BOOSTING_PROPERTY.
     */
    private static final float TOP_ALPHA = 1.8f;
    private static final float FOOTER_ALPHA = 1.0f;
    private static final float BOOSTING_PROPERTY = 1.0f;
    /**
     * Duration in milliseconds of both the neighbour slide in reorderChild and the drop
     * AnimatorSet.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Milliseconds the pointer must stay over an arrow zone before the dock scrolls one step.
     */
    private static final int SCROLL_DELAY = 600;

    private DockArrowController dock;
    private HwHorizontalScrollView scrollView;
    AppPanel panel;
    /**
     * Bounds, in panel coordinates, of the slot the dragged icon holds; refreshed on down and
     * move, after each hover reorder, and at drop.
     */
    Rect dragSourceRect;
    private ViewGroup parentView;
    private WindowManager windowManager;

    private HwImageView dragView;

    private FrameLayout overlayLayout;
    private FrameLayout appPanelLayout;

    private int lastRawX;
    private int lastRawY;
    /**
     * Grab point inside the icon at drag start. It is subtracted from later pointer positions so
     * the image keeps the same point under the finger, and a value of 0 turns off the centring
     * step in the hover test.
     */
    int touchOffsetX;
    int touchOffsetY;
    private int itemWidth;
    private float downX;
    /**
     * True while a pointer reported through onIndexChanged is inside the panel and a pinned
     * placeholder was added for it.
     */
    private boolean inPanel = false;
    /**
     * Set once the touch travels more than 30 px horizontally from downX or goes above y 0;
     * cleared on release.
     */
    private boolean moved = false;
    /**
     * Each flag is true while its scroll runnable is posted, so the same scroll is never queued
     * twice and the opposite one can be cancelled.
     */
    private boolean scrollLeftPending = false;
    private boolean scrollRightPending = false;
    /**
     * Index of the dragged child and of the chosen drop slot; -1 means none.
     */
    int sourceIndex = -1;
    int targetIndex = -1;
    /**
     * Latest HoverScrollTask posted on the panel; replaced whenever the hovered child changes.
     */
    Runnable hoverRunnable;
    /**
     * Guard for the delayed hide in startDrag; it is false from startDrag until showAllChildren
     * runs.
     */
    private boolean childrenVisible = false;
    private Context context;
    private View dragSourceView;

    /**
     * Child last scheduled for a hover reorder. prepareDrag sets it to -2, which no index can
     * equal, so the next hovered child is always scheduled.
     */
    private int lastHoverIndex = -1;

    /**
     * Runs after SCROLL_DELAY. It clears its flag before scrolling, then reruns the hover test at
     * the last position, so a pointer still over the arrow posts another scroll and the dock steps
     * every 600 ms.
     */
    private Runnable scrollLeftRunnable = new Runnable() {
        @Override
        public void run() {
            scrollLeftPending = false;
            dock.scrollLeft();
            updateHoverTarget(lastRawX, lastRawY);
        }
    };

    /**
     * Right-hand counterpart of scrollLeftRunnable, with the same clear, scroll, retest order.
     */
    private Runnable scrollRightRunnable = new Runnable() {
        @Override
        public void run() {
            scrollRightPending = false;
            dock.scrollRight();
            updateHoverTarget(lastRawX, lastRawY);
        }
    };

    /**
     * Only captures the context and window manager. The panel, scroll view and dock arrive through
     * init, setHorizontalScrollView and setDock, and must be set before a drag starts.
     */
    DockDragDelegate(ViewGroup parentView) {
        this.context = parentView.getContext();
        this.parentView = parentView;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayLayout = new FrameLayout(context);
        // A touch reaching the overlay while the image is attached ends the drag at once: the
        // image and window are removed and hidden children shown. Returning false leaves the event
        // unconsumed.
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dragView != null && dragView.getParent() != null) {
                    moved = false;
                    removeDragView();
                    showAllChildren();
                }
                return false;
            }
        });
    }

    /**
     * Returns the first child in index order whose hit rect contains (x, y), skipping
     * excludeIndex, or -1 when none does. Coordinates are in the panel's own space, because hit
     * rects are relative to the parent. Passing -1 tests every child.
     */
    final int findTargetIndex(int excludeIndex, int x, int y) {
        Rect frame = new Rect();
        int count = this.panel.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != excludeIndex) {
                View child = this.panel.getChildAt(i);
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Left edge of the app panel layout within its parent; looked up by id on first use and then
     * cached.
     */
    private int getPanelLeft() {
        if (this.appPanelLayout == null) {
            this.appPanelLayout = this.parentView.findViewById(R.id.dock_panel_app_panel_layout);
        }
        return this.appPanelLayout.getLeft();
    }

    /**
     * Screen y of the panel's top edge. Before init it falls back to the display height, so
     * isDragViewAbovePanel then compares against the bottom of the screen.
     */
    private int getPanelScreenY() {
        if (panel != null) {
            int[] location2 = new int[2];
            panel.getLocationOnScreen(location2);
            return location2[1];
        }
        return windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Moves the child at iSource to targetIndex2 and returns that view's new bounds, or null when
     * no child is at iSource. Slots stay fixed: every child's hit rect is captured first, and each
     * child is then laid out in the rect its new index names. For example, moving 0 to 2 puts old
     * child 1 at index 0; it starts one slot to the right and slides left over 200 ms. Equal
     * indices skip the move and return the current bounds.
     */
    final Rect reorderChild(int iSource, int targetIndex2) {
        View v = panel.getChildAt(iSource);
        if (v == null) {
            return null;
        }
        panel.dismissAll();
        Rect targetRect = new Rect();
        v.getHitRect(targetRect);
        ArrayList<Rect> frames = new ArrayList();
        if (iSource != targetIndex2) {
            int count = panel.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = panel.getChildAt(i);
                Rect r = new Rect();
                view.getHitRect(r);
                frames.add(r);
            }
            // Removing in layout avoids a layout request for the removal; positions are set by
            // hand below.
            panel.removeViewInLayout(v);
            panel.addView(v, targetIndex2, v.getLayoutParams());
            panel.invalidate();
            for (int i2 = 0; i2 < count; i2++) {
                View view2 = panel.getChildAt(i2);
                // Read before the layout call, so this is still where the view was drawn; it
                // becomes the animation's start offset.
                Point point = new Point(view2.getLeft(), view2.getTop());
                Rect frame = frames.get(i2);
                if (i2 == targetIndex2) {
                    view2.layout(frame.left, frame.top, frame.right, frame.bottom);
                } else {
                    view2.layout(frame.left, frame.top, frame.right, frame.bottom);
                    Point end = new Point(frame.left, frame.top);
                    // Type 0 is Animation.ABSOLUTE, so the view starts offset by its old position
                    // minus its new slot and slides to zero.
                    Animation bm = new TranslateAnimation(0, (float) (-end.x + point.x), 0, 0.0f, 0, (float) (point.y - end.y), 0, 0.0f);
                    bm.setDuration((long) ANIMATION_DURATION);
                    // The translation is not kept after it ends; the real position is the layout
                    // just set.
                    bm.setFillEnabled(false);
                    bm.setFillAfter(false);
                    view2.clearAnimation();
                    view2.startAnimation(bm);
                }
            }
        }
        frames.clear();
        View moved2 = panel.getChildAt(targetIndex2);
        return new Rect(moved2.getLeft(), moved2.getTop(), moved2.getRight(), moved2.getBottom());
    }

    /**
     * Also sets childrenVisible, so the delayed hide in startDrag does nothing if it runs later.
     */
    public final void showAllChildren() {
        childrenVisible = true;
        int length = panel.getChildCount();
        for (int i = 0; i < length; i++) {
            panel.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the image's bottom edge (top plus height) lies above the panel's top on screen;
     * false when there is no image.
     */
    public final boolean isDragViewAbovePanel() {
        return dragView != null && dragView.getTop() < getPanelScreenY() - dragView.getHeight();
    }

    /**
     * Restores the lifted look: unpressed, scale 1.8 on both axes, full opacity.
     */
    public final void resetDragViewScale() {
        View view2 = dragView;
        if (view2 != null) {
            view2.setPressed(false);
            view2.setScaleX(TOP_ALPHA);
            view2.setScaleY(TOP_ALPHA);
            view2.setAlpha(FOOTER_ALPHA);
        }
    }

    /**
     * The overlay window added here is removed only in removeDragView. Each drag must therefore
     * end there before the next starts, because adding an already attached view to the window
     * manager throws.
     */
    public final void startDrag(MotionEvent event, View view) {
        childrenVisible = false;
        dragSourceView = view;
        FrameLayout overlay = overlayLayout;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManagerEx.LayoutParamsEx.getTypeNavigationBarPanel();
        // -2 is PixelFormat.TRANSPARENT, and -1 sizes are MATCH_PARENT, so the overlay covers the
        // whole screen.
        params.format = -2;
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.width = -1;
        params.height = -1;
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (ActivityManagerEx.isHighEndGfx()) {
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        windowManager.addView(overlay, params);
        view.setPressed(false);
        // Rebuilds the drawing cache so the snapshot below shows the unpressed state set just
        // above.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        HwImageView hivd = new HwImageView(panel.getContext());
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        if (bm != null) {
            bm.setDensity(Utils.getDensityDpi(context));
        }
        hivd.setImageBitmap(bm);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(-1, -1);
        fl.width = view.getWidth();
        fl.height = view.getHeight();
        // Places the image over the icon: icon left minus horizontal scroll plus panel layout
        // left, e.g. 300 - 120 + 40 = 220. In RTL the scroll view's left is added as well.
        int leftMargin = (view.getLeft() - scrollView.getScrollX()) + getPanelLeft();
        if (Utils.isLayoutRtl(panel.getContext())) {
            leftMargin += scrollView.getLeft();
        }
        fl.leftMargin = leftMargin;
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (appPanelLayout == null) {
            appPanelLayout = this.parentView.findViewById(R.id.dock_panel_app_panel_layout);
        }
        // Top margin is the display height minus the panel layout's top.
        fl.topMargin = screenHeight - appPanelLayout.getTop();
        fl.gravity = Gravity.START;
        overlayLayout.addView(hivd, fl);
        dragView = hivd;
        int i = fl.leftMargin;
        int i2 = fl.topMargin;
        // Lays the image out at the margin position now, without waiting for a layout pass.
        hivd.layout(i, i2, dragView.getWidth() + i, fl.topMargin + dragView.getHeight());
        // Event coordinates kept as the grab offset used by onDragTouch and the hover test.
        touchOffsetX = (int) event.getX();
        touchOffsetY = (int) event.getY();
        // Hides the source icon so only the floating image shows; skipped if showAllChildren
        // already ran.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!childrenVisible) {
                    SystemUiHelper.logDebug(TAG, "startDrag() the AppIcon well be Invisible");
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }, (long) DELAY_DISPLAY);
    }

    /**
     * Receives pointer positions in screen coordinates. Leaving the panel, or an up or cancel,
     * removes the placeholder and resets the indices, but only if one was added. Entering over a
     * child adds a placeholder at that index and records it as the source; entering over empty
     * space adds nothing. Moves while inside drive updateHoverTarget with a panel-relative y.
     */
    @Override
    public final void onIndexChanged(int rawX, int rawY, int eventAction) {
        if (panel != null) {
            int[] location = new int[2];
            panel.getLocationOnScreen(location);
            Rect rc = new Rect(location[0], location[1], location[0] + panel.getWidth(), location[1] + panel.getHeight());
            if (!rc.contains(rawX, rawY) || eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                if (inPanel) {
                    panel.removePinedAppIcon();
                    inPanel = false;
                    sourceIndex = -1;
                    targetIndex = -1;
                }
            } else if (!inPanel) {
                // Converts to panel-local coordinates for findTargetIndex; -1 excludes no child.
                int index = findTargetIndex(-1, rawX - location[0], rawY - location[1]);
                if (index >= 0) {
                    panel.addPinedAppIcon(index);
                    panel.requestLayout();
                    inPanel = true;
                    sourceIndex = index;
                }
            } else {
                // x stays raw because updateHoverTarget subtracts the panel left itself.
                updateHoverTarget(rawX, rawY - location[1]);
            }
        }
    }

    /**
     * Binds the panel and caches the first child's width, used as the hover-test width when no
     * image exists. An empty panel leaves itemWidth unchanged, and a null argument is ignored.
     */
    public void init(AppPanel panel2) {
        if (panel2 != null) {
            panel = panel2;
            context = panel2.getContext();
            View item = panel2.getChildAt(0);
            if (item != null) {
                itemWidth = item.getWidth();
            }
        }
    }

    public void setDock(DockArrowController dock2) {
        dock = dock2;
    }

    public void setHorizontalScrollView(HwHorizontalScrollView scrollView2) {
        scrollView = scrollView2;
    }

    /**
     * Stops the image's animation, detaches it and removes the overlay window if it is still
     * attached, recycles its bitmap, and drops the reference. A second call does nothing because
     * dragView is then null.
     */
    public final void removeDragView() {
        View view = dragView;
        if (view != null) {
            view.clearAnimation();
            dragView.setVisibility(View.GONE);
            if (dragView.getParent() != null) {
                overlayLayout.removeView(dragView);
                windowManager.removeView(overlayLayout);
            }
            Drawable d = dragView.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) d).getBitmap();
                if (!(bm == null || bm.isRecycled())) {
                    bm.recycle();
                }
            }
            dragView.setImageDrawable(null);
            dragView = null;
        }
    }

    /**
     * Near a visible arrow this only schedules a dock scroll. Otherwise it finds the child under
     * the image's centre and posts a HoverScrollTask to move the source there after 100 ms.
     */
    public final void updateHoverTarget(int rawX, int rawY) {
        // Stored so the scroll runnables can retest the same position after the content moves.
        lastRawX = rawX;
        lastRawY = rawY;
        Rect arrowLeft = new Rect();
        Rect arrowRight = new Rect();
        dock.getLeftArrow().getHitRect(arrowLeft);
        dock.getRightArrow().getHitRect(arrowRight);
        boolean isOnArrow = false;
        // x is taken relative to the panel layout and compared with each arrow's hit rect.
        // Entering one zone cancels the other's pending scroll, and leaving both cancels both.
        if (rawX - getPanelLeft() <= arrowLeft.right && dock.getLeftArrow().getVisibility() == View.VISIBLE) {
            if (!scrollLeftPending) {
                scrollLeftPending = true;
                panel.postDelayed(scrollLeftRunnable, (long) SCROLL_DELAY);
            }
            if (scrollRightPending) {
                panel.removeCallbacks(scrollRightRunnable);
                scrollRightPending = false;
            }
            isOnArrow = true;
        } else if (rawX - getPanelLeft() >= arrowRight.left && dock.getRightArrow().getVisibility() == View.VISIBLE) {
            if (!scrollRightPending) {
                scrollRightPending = true;
                panel.postDelayed(scrollRightRunnable, (long) SCROLL_DELAY);
            }
            if (scrollLeftPending) {
                panel.removeCallbacks(scrollLeftRunnable);
                scrollLeftPending = false;
            }
            isOnArrow = true;
        } else {
            if (scrollLeftPending) {
                panel.removeCallbacks(scrollLeftRunnable);
                scrollLeftPending = false;
            }
            if (scrollRightPending) {
                panel.removeCallbacks(scrollRightRunnable);
                scrollRightPending = false;
            }
        }
        if (isOnArrow) {
            return;
        }
        // Converts to content x in the scrolled panel, e.g. rawX 500 + scrollX 200 - panel left 40
        // = 660; RTL also subtracts the scroll view's left.
        int curIndex = (scrollView.getScrollX() + rawX) - getPanelLeft();
        if (Utils.isLayoutRtl(panel.getContext())) {
            curIndex -= scrollView.getLeft();
        }
        int childWidth = dragView != null ? dragView.getWidth() : itemWidth;
        // Tests the image centre rather than the finger: with touchOffsetX 30 and width 80, 660 -
        // 30 + 40 = 670. The y test also adds half the width.
        int inspectX = touchOffsetX > 0 ? (curIndex - touchOffsetX) + (childWidth / 2) : curIndex;
        int inspectY = touchOffsetY > 0 ? (rawY - touchOffsetY) + (childWidth / 2) : rawY;
        // The source's own slot is excluded, so hovering over it never triggers a move.
        int inspectChild = findTargetIndex(sourceIndex, inspectX, inspectY);
        // Nothing is scheduled when the hit is the current target, misses every child, or repeats
        // the child already scheduled. A new child replaces any pending task.
        if (targetIndex != inspectChild && inspectChild != -1) {
            if (lastHoverIndex == inspectChild) {
                return;
            }
            lastHoverIndex = inspectChild;
            panel.removeCallbacks(hoverRunnable);
            hoverRunnable = new HoverScrollTask(this, inspectChild, curIndex, childWidth, rawY);
            panel.postDelayed(hoverRunnable, 100);
        }
    }

    /**
     * Returns false only with no event or no image. Down (0) and move (2) reset lastHoverIndex,
     * store downX, and find the source view's index and bounds. Up (1) and cancel (3) cancel the
     * long press and end the drag. Other action values, including pointer actions with index bits,
     * return true and change nothing.
     */
    public final boolean prepareDrag(MotionEvent event) {
        if (event == null || dragView == null) {
            return false;
        }
        int rawX = (int) event.getX();
        int action = event.getAction();
        if (action == 0 || action == 2) {
            lastHoverIndex = -2;
            downX = rawX;
            int count2 = panel.getChildCount();
            for (int i = 0; i < count2; i++) {
                View v = panel.getChildAt(i);
                if (v == dragSourceView) {
                    sourceIndex = i;
                    dragSourceRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
            }
            return true;
        } else if (action == 1) {
            panel.cancelLongPress();
            removeDragView();
            showAllChildren();
            return true;
        } else if (action != 3) {
            return true;
        } else {
            panel.cancelLongPress();
            removeDragView();
            showAllChildren();
            return true;
        }
    }

    /**
     * Moves the image during the gesture and completes the drop on up or cancel; returns false
     * only when there is no image.
     */
    public final boolean onDragTouch(MotionEvent event) {
        if (dragView == null) {
            return false;
        }
        int action = event.getAction();
        if (action == 0 || action == 2) {
            // 30 px of horizontal travel from downX, or a y above 0, marks the gesture as a drag
            // and cancels the panel's long press.
            if (!moved && Math.abs(event.getX() - downX) > 30.0f) {
                moved = true;
                panel.dismissAll();
                panel.cancelLongPress();
            } else if (event.getY() < 0.0f) {
                moved = true;
                panel.dismissAll();
                panel.cancelLongPress();
            }
            int rawX = (int) event.getX();
            int rawY = (int) event.getY();
            // Keeps the grab point under the finger: top is panel screen y plus y minus the
            // offset, e.g. 1000 + (-50) - 20 = 930.
            int left = rawX - touchOffsetX;
            int top = getPanelScreenY() + rawY - touchOffsetY;
            if (dragView != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                lp.width = dragView.getWidth();
                lp.height = dragView.getHeight();
                lp.leftMargin = left;
                lp.topMargin = top;
                lp.gravity = Gravity.START;
                dragView.setLayoutParams(lp);
            }
            // No reorder is tested while the image is above the panel.
            if (!isDragViewAbovePanel()) {
                updateHoverTarget(rawX, rawY);
            }
            return true;
        } else if (action == 1 || action == 3) {
            moved = false;
            // Captured before the image is snapped back; it decides the exit click at the end.
            boolean resetAll = isDragViewAbovePanel();
            panel.cancelLongPress();
            // Pending scroll and hover tasks are removed so no reorder happens after the drop.
            panel.removeCallbacks(scrollLeftRunnable);
            panel.removeCallbacks(scrollRightRunnable);
            panel.removeCallbacks(hoverRunnable);
            int count = panel.getChildCount();
            SystemUiHelper.logDebug(TAG, "Total number of applications: " + count);
            int j = 0;
            // The first INVISIBLE (4) child is the hidden slot and becomes the target; if there is
            // none, targetIndex keeps its earlier value.
            while (true) {
                if (j >= count) {
                    break;
                } else if (panel.getChildAt(j).getVisibility() == 4) {
                    targetIndex = j;
                    break;
                } else {
                    j++;
                }
            }
            View moveTo = panel.getChildAt(targetIndex);
            // With no slot to return to, the drag is torn down without animating or saving.
            if (moveTo == null) {
                View view = dragView;
                if (view != null && view.getParent() != null) {
                    moved = false;
                    removeDragView();
                    showAllChildren();
                }
            } else {
                dragSourceRect = new Rect(moveTo.getLeft(), moveTo.getTop(), moveTo.getRight(), moveTo.getBottom());
                // The slot's left in overlay coordinates, computed as in startDrag.
                int viewLeft = (dragSourceRect.left - scrollView.getScrollX()) + getPanelLeft();
                if (Utils.isLayoutRtl(panel.getContext())) {
                    viewLeft += scrollView.getLeft();
                }
                int panelTop2 = getPanelScreenY();
                Point screenPoint = new Point(viewLeft, dragSourceRect.top);
                int dx = 0;
                int dy = 0;
                if (dragView != null) {
                    dx = dragView.getLeft();
                    dy = dragView.getTop();
                }
                Point prePoint = new Point(dx, dy);
                if (dragView != null) {
                    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-1, -1);
                    lp2.width = dragView.getWidth();
                    lp2.height = dragView.getHeight();
                    lp2.leftMargin = screenPoint.x;
                    if (appPanelLayout == null) {
                        appPanelLayout = parentView.findViewById(R.id.dock_panel_app_panel_layout);
                    }
                    lp2.topMargin = panelTop2 - appPanelLayout.getTop();
                    lp2.gravity = Gravity.START;
                    dragView.setLayoutParams(lp2);
                }
                View validDragView = dragView;
                int panelMarginTop = getPanelScreenY();
                // Dropped above the panel with an unpinned AppIcon: its slot moves to the last
                // index and the image is removed without animation. Otherwise the image animates
                // into the slot and DropAnimationListener finishes the cleanup.
                if (isDragViewAbovePanel() && dragSourceView instanceof AppIcon
                    && !((AppIcon) dragSourceView).isPinedApp()) {
                    reorderChild(targetIndex, panel.getChildCount() - 1);
                    removeDragView();
                } else if (validDragView == null) {
                    SystemUiHelper.logWarn(TAG, "dropItemAnim v is null");
                } else {
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(validDragView, "alpha",
                            new float[]{validDragView.getAlpha(), DockDragDelegate.ALPHA_S0});
                    // Starts at the image's old position relative to the slot, e.g. 400 - 220 =
                    // 180, and slides to 0. Meanwhile scale goes from 1.8 to 1 and alpha to 1 over
                    // 200 ms.
                    ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(validDragView, "translationX",
                            new float[]{(float) (prePoint.x - screenPoint.x), 0.0f});
                    ObjectAnimator translateYAnim =
                            ObjectAnimator.ofFloat(validDragView, "translationY", new float[]{(float) (prePoint.y
                            - panelMarginTop), 0.0f});
                    ObjectAnimator scaleX =
                            ObjectAnimator.ofFloat(validDragView, "scaleX", new float[]{TOP_ALPHA, DockDragDelegate.BOOSTING_PROPERTY});
                    ObjectAnimator scaleY =
                            ObjectAnimator.ofFloat(validDragView, "scaleY", new float[]{TOP_ALPHA, DockDragDelegate.BOOSTING_PROPERTY});
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration((long) ANIMATION_DURATION);
                    set.addListener(new DropAnimationListener(this));
                    set.playTogether(alphaAnim, translateXAnim, translateYAnim, scaleX, scaleY);
                    set.start();
                }
                sourceIndex = -1;
                targetIndex = -1;
                // Saves pinned apps in the current child order. A non-zero user id is appended
                // after '#', so user 10 gives pkg#10; unpinned and non-AppIcon children are
                // skipped.
                ArrayList<String> pinedPkgList = new ArrayList<>();
                for (int j2 = 0; j2 < count; j2++) {
                    View child = panel.getChildAt(j2);
                    if (child instanceof AppIcon) {
                        AppIcon child2 = (AppIcon) child;
                        if (child2.isPinedApp()) {
                            if (child2.getUserId() != 0) {
                                pinedPkgList.add(child2.getPackageName() + "#" + child2.getUserId());
                            } else {
                                pinedPkgList.add(child2.getPackageName());
                            }
                        }
                    }
                }
                PinnedAppStore.getInstance().savePinedApps(context, pinedPkgList);
            }
            // If the image was above the panel at release, the source icon is passed to the
            // panel's exit click handler.
            if (resetAll) {
                panel.menuItemClickListener.onExitClick((AppIcon) dragSourceView);
            }
            return true;
        } else {
            return true;
        }
    }
}
