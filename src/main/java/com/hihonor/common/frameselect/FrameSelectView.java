/*
 * Draws a translucent blue rectangle between a start and end corner and reports it to a selection
 * listener. wrapRecyclerView moves a PRecyclerView into a new FrameSelectLayout at the same
 * position and adds this view above it. FrameSelectLayout then drives updateSelection, hitTest and
 * clearSelection from mouse drags. Coordinates of -1 mean no selection, and onDraw draws only when
 * all four are non-negative.
 */
package com.hihonor.common.frameselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hihonor.common.views.PRecyclerView;
import com.hihonor.launcher.views.LauncherView;

public class FrameSelectView extends View {
    /**
     * -1 in any corner coordinate means no active selection.
     */
    private float startX;

    private float startY;

    private float endX;

    private float endY;

    private Paint paint;

    private SelectionListener listener;

    public FrameSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startX = -1;
        startY = -1;
        endX = -1;
        endY = -1;
        paint = new Paint();
    }

    /**
     * The listener is stored even when the parent is not a ViewGroup. The layout takes the list's
     * index and LayoutParams, so sibling order and sizing stay the same, and adding this view
     * after the list draws it on top. This view must not already have a parent, or addView throws.
     */
    public final void wrapRecyclerView(PRecyclerView pRecyclerView, SelectionListener listener) {
        if (pRecyclerView == null) {
            return;
        }
        this.listener = listener;
        ViewGroup.LayoutParams params = pRecyclerView.getLayoutParams();
        ViewParent parent = pRecyclerView.getParent();
        FrameSelectLayout frameLayout = new FrameSelectLayout(this.getContext(), this);
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup realParent = (ViewGroup) parent;
        int index = realParent.indexOfChild(pRecyclerView);
        realParent.removeView(pRecyclerView);
        realParent.addView(frameLayout, index, params);
        frameLayout.addView(pRecyclerView);
        frameLayout.addView(this);
        realParent.invalidate();
    }

    /**
     * Negative values are clamped to 0 so a drag past the top or left edge still draws: an end x
     * of -20 becomes 0. The listener is cast to LauncherView.
     */
    public final void updateSelection(float prevStartX, float prevStartY, float prevEndX, float prevEndY) {
        startX = prevStartX < 0 ? 0 : prevStartX;
        startY = prevStartY < 0 ? 0 : prevStartY;
        endX = prevEndX < 0 ? 0 : prevEndX;
        endY = prevEndY < 0 ? 0 : prevEndY;
        if (listener != null) {
            ((LauncherView) listener).selectItemsInRect(startX, startY, endX, endY);
        }
        invalidate();
    }

    /**
     * Without a listener this is false, so FrameSelectLayout never takes the gesture.
     */
    public final boolean hitTest(float x, float y) {
        return listener != null && ((LauncherView) listener).isEmptyAt(x, y);
    }

    /**
     * Resetting to -1 hides the rectangle on the next draw.
     */
    public final void clearSelection() {
        startX = -1;
        startY = -1;
        endX = -1;
        endY = -1;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLUE);
        // Alpha 60 of 255 makes the fill mostly transparent.
        paint.setAlpha(60);
        if (startX >= 0 && startY >= 0 && endX >= 0 && endY >= 0) {
            // min and max of the corners allow dragging in any direction: start (200,50) and end
            // (80,120) draw the rectangle 80,50 to 200,120.
            canvas.drawRect(startX > endX ? endX : startX,
                startY > endY ? endY : startY,
                startX > endX ? startX : endX,
                startY > endY ? startY : endY,
                paint);
        }
    }

    /**
     * Methods FrameSelectView calls, through a LauncherView cast, to test the press point and
     * select the dragged area.
     */
    public interface SelectionListener {
        boolean isEmptyAt(float x, float y);

        void selectItemsInRect(float startX, float startY, float endX, float endY);
    }
}
