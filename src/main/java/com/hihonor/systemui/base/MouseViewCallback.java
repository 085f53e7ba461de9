/*
 * Receives mouse and touch gestures from MouseViewTouchListener together with the view that
 * produced them. The boolean results travel back to the gesture detector as its handled flag.
 */
package com.hihonor.systemui.base;

import android.view.MotionEvent;
import android.view.View;

public interface MouseViewCallback {
    boolean onMouseClick(MotionEvent event, View view);

    boolean onMouseDown(MotionEvent event, View view);

    boolean onMouseFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, View view);

    void onMouseLongPress(MotionEvent event, View view);

    boolean onMouseScroll(MotionEvent event, View view);

    boolean onMouseUp(MotionEvent event, View view);
}
