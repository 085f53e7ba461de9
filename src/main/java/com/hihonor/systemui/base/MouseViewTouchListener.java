/*
 * Attaches to one view and turns its touch and generic motion events into mouse-style callbacks.
 * The constructor makes the view clickable, creates a TouchGestureDetector with a
 * GestureListenerAdapter pointing back here, and installs itself as both listeners on the view.
 * Raw events go into the detector, whose gesture callbacks return through the static dispatch
 * methods to the MouseViewCallback set by init. Until init is called, every dispatch returns false
 * and long presses are dropped.
 */
package com.hihonor.systemui.base;

import android.view.MotionEvent;
import android.view.View;

public final class MouseViewTouchListener implements View.OnTouchListener, View.OnGenericMotionListener {
    /**
     * Null until init. It is read on every dispatch, so it can be swapped at any time.
     */
    private MouseViewCallback callback;
    private TouchGestureDetector gestureDetector;
    private View view;

    public MouseViewTouchListener(View view) {
        this.view = view;
        view.setClickable(true);
        this.gestureDetector = new TouchGestureDetector(this.view.getContext(), new GestureListenerAdapter(this));
        // Both calls replace any listener already set on the view.
        this.view.setOnTouchListener(this);
        this.view.setOnGenericMotionListener(this);
    }

    /**
     * The static dispatch methods take the listener as an argument, giving GestureListenerAdapter
     * access to the private callback and view fields.
     */
    static boolean dispatchMouseDown(MouseViewTouchListener mouseViewTouchListener, MotionEvent motionEvent) {
        MouseViewCallback mouseViewCallback = mouseViewTouchListener.callback;
        if (mouseViewCallback != null) {
            return mouseViewCallback.onMouseDown(motionEvent, mouseViewTouchListener.view);
        }
        return false;
    }

    static boolean dispatchClick(MouseViewTouchListener mouseViewTouchListener, MotionEvent motionEvent) {
        MouseViewCallback mouseViewCallback = mouseViewTouchListener.callback;
        if (mouseViewCallback != null) {
            return mouseViewCallback.onMouseClick(motionEvent, mouseViewTouchListener.view);
        }
        return false;
    }

    static boolean dispatchScroll(MouseViewTouchListener mouseViewTouchListener, MotionEvent motionEvent) {
        MouseViewCallback mouseViewCallback = mouseViewTouchListener.callback;
        if (mouseViewCallback != null) {
            return mouseViewCallback.onMouseScroll(motionEvent, mouseViewTouchListener.view);
        }
        return false;
    }

    static boolean dispatchMouseUp(MouseViewTouchListener mouseViewTouchListener, MotionEvent motionEvent) {
        MouseViewCallback mouseViewCallback = mouseViewTouchListener.callback;
        if (mouseViewCallback != null) {
            return mouseViewCallback.onMouseUp(motionEvent, mouseViewTouchListener.view);
        }
        return false;
    }

    static boolean dispatchFling(MouseViewTouchListener mouseViewTouchListener, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        MouseViewCallback mouseViewCallback = mouseViewTouchListener.callback;
        if (mouseViewCallback != null) {
            return mouseViewCallback.onMouseFling(e1, e2, velocityX, velocityY, mouseViewTouchListener.view);
        }
        return false;
    }

    final void onMouseViewDelegateLongPress(MotionEvent event) {
        if (this.callback != null)
            this.callback.onMouseLongPress(event, this.view);
    }

    public void init(MouseViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onGenericMotion(View v, MotionEvent event) {
        if (this.gestureDetector != null) {
            // Generic motion events, such as mouse hover and scroll, go to the detector's separate
            // handler.
            return this.gestureDetector.handleGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (this.gestureDetector != null) {
            // Returning the detector's result tells the view whether the touch was consumed.
            return this.gestureDetector.onTouchEvent(event);
        }
        return false;
    }
}
