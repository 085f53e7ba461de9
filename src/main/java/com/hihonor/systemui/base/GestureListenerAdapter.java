/*
 * Bridges HwGestureDetector gesture callbacks to a MouseViewTouchListener. Each override passes
 * its events to one of the owner's static dispatch methods, which call the owner's
 * MouseViewCallback with its view. Results are false while no callback is set.
 */
package com.hihonor.systemui.base;

import android.view.MotionEvent;

final class GestureListenerAdapter extends HwGestureDetector.GestureListenerAdapter {
    /**
     * Set once in the constructor, so one adapter serves exactly one listener.
     */
    final MouseViewTouchListener owner;

    GestureListenerAdapter(MouseViewTouchListener mouseViewTouchListener) {
        super();
        this.owner = mouseViewTouchListener;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return MouseViewTouchListener.dispatchFling(this.owner, e1, e2, velocityX, velocityY);
    }

    @Override
    public final boolean onMouseButtonPress(MotionEvent motionEvent) {
        return MouseViewTouchListener.dispatchMouseUp(this.owner, motionEvent);
    }

    @Override
    public final boolean onMouseDoubleTapDown(MotionEvent motionEvent) {
        return MouseViewTouchListener.dispatchMouseDown(this.owner, motionEvent);
    }

    @Override
    public final boolean onMouseSingleTapUp(MotionEvent motionEvent) {
        return MouseViewTouchListener.dispatchScroll(this.owner, motionEvent);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        this.owner.onMouseViewDelegateLongPress(e);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return MouseViewTouchListener.dispatchClick(this.owner, motionEvent);
    }
}
