/*
 * Turns mouse-wheel scroll events on a view into single left or right steps of the app panel's
 * scroller. A timestamp field on the panel throttles the steps.
 */
package com.hihonor.systemui.dock;

import android.view.MotionEvent;
import android.view.View;

final class ScrollWheelListener implements View.OnGenericMotionListener {
    final AppPanel appPanel;

    ScrollWheelListener(AppPanel appPanel) {
        this.appPanel = appPanel;
    }

    @Override // android.view.View.OnGenericMotionListener
    public final boolean onGenericMotion(View view, MotionEvent motionEvent) {
        long currentTimeMillis;
        // Pointer scroll events, handled at most once every 300 ms.
        if (((motionEvent.getSource() & 2) != 0) && motionEvent.getAction() == 8 && (currentTimeMillis = System.currentTimeMillis()) - this.appPanel.lastClickTime > 300) {
            // Axis 9 is the vertical scroll axis. A positive value steps left, and zero or
            // negative steps right.
            boolean isUp = motionEvent.getAxisValue(9) > 0.0f;
            if (isUp) {
                this.appPanel.scroller.scrollLeft();
            } else {
                this.appPanel.scroller.scrollRight();
            }
            this.appPanel.lastClickTime = currentTimeMillis;
        }
        // Returns false even after a step, so the event still reaches other handlers.
        return false;
    }
}
