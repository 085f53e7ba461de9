package com.hihonor.systemui.base;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The constructor casts the listener to GestureListenerAdapter, so any other listener type fails
 * with ClassCastException.
 */
public final class TouchGestureDetector extends HwGestureDetector {
    TouchGestureDetector(Context context, HwGestureDetector.OnGestureListener onGestureListener) {
        super(context, (HwGestureDetector.GestureListenerAdapter) onGestureListener);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
