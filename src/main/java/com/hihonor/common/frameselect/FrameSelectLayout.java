/*
 * Container that holds a list and a FrameSelectView and turns a primary-mouse drag that starts on
 * empty space into a rubber-band selection. onInterceptTouchEvent saves the press point in downX
 * and downY and takes the gesture from the children once it moves far enough. onTouchEvent then
 * feeds each move to the select view and clears it on release.
 */
package com.hihonor.common.frameselect;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameSelectLayout extends FrameLayout {
    /**
     * Threshold in raw pixels, not scaled by density.
     */
    private static final float D_40F = 40.0F;

    FrameSelectView selectView;

    float downX;

    float downY;

    public FrameSelectLayout(Context context, FrameSelectView selectView) {
        super(context);
        this.selectView = selectView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean isMouseEvent = ev != null
            && ev.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE
            && ev.getButtonState() == MotionEvent.BUTTON_PRIMARY;
        if (!isMouseEvent) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Takes over only if the press point is empty per hitTest and the pointer moved
                // over 40 px on either axis: down at (100,100) and move to (150,110) gives 50 >
                // 40, so it intercepts.
                if ((selectView != null && selectView.hitTest(downX, downY))
                    && (Math.abs(downX - (int) ev.getX()) > D_40F
                    || Math.abs(downY - (int) ev.getY()) > D_40F)) {
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isMouseEvent = event != null
            &&  event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE
            && event.getButtonState() == MotionEvent.BUTTON_PRIMARY;
        // Events that are not primary-mouse go to the parent, except ACTION_UP, which from any
        // tool clears the rectangle.
        if (!isMouseEvent && event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                selectView.updateSelection(downX, downY, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                selectView.clearSelection();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }
}
