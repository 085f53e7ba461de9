/*
 * Frame layout that hands all dragging of dock icons to a DockDragDelegate created in the
 * constructor. Touch interception asks the delegate whether a drag should begin. Once the gesture
 * is intercepted, each touch event goes to the delegate first. The setters and init only pass the
 * scroll view, arrow controller and owning AppPanel on to the delegate.
 */
package com.hihonor.systemui.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hihonor.uikit.phone.hwhorizontalscrollview.widget.HwHorizontalScrollView;

public class DragAppPanel extends FrameLayout {
    private DockDragDelegate delegate;

    public DragAppPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.delegate = new DockDragDelegate(this);
    }

    public final void cancelDrag() {
        DockDragDelegate dockDragDelegate = this.delegate;
        if (dockDragDelegate != null) {
            dockDragDelegate.showAllChildren();
            this.delegate.removeDragView();
        }
    }

    public final void resetDragViewScale() {
        DockDragDelegate dockDragDelegate = this.delegate;
        if (dockDragDelegate != null) {
            dockDragDelegate.resetDragViewScale();
        }
    }

    public final void startIconDrag(MotionEvent motionEvent, View view) {
        this.delegate.startDrag(motionEvent, view);
    }

    public DockDragDelegate getDragViewDelegate() {
        return this.delegate;
    }

    public void init(AppPanel appPanel) {
        this.delegate.init(appPanel);
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true when the delegate reports a drag is ready takes the gesture away from the
        // child icons, so the rest of it arrives in onTouchEvent.
        if (this.delegate.prepareDrag(motionEvent)) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // FrameLayout handling runs only when the delegate does not consume the event.
        if (this.delegate.onDragTouch(motionEvent)) {
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setHorizontalScrollView(HwHorizontalScrollView hwHorizontalScrollView) {
        this.delegate.setHorizontalScrollView(hwHorizontalScrollView);
    }

    public void setScroller(DockArrowController dockArrowController) {
        this.delegate.setDock(dockArrowController);
    }
}
