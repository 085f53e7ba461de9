package com.hihonor.systemui.dock;

/**
 * a Runnable for Dock and the DockNotificationView Deferred actions
 */
public final class DockDeferredRunnable implements Runnable {

    /**
     * kind of runnable
     */
    public final int kind;

    /**
     * referenced class object
     */
    public final Object target;

    /**
     * constructor
     *
     * @param kind
     *            kind of runnable
     * @param target
     *            referenced object
     */
    public DockDeferredRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 requires a DockDismissListener target, and any other kind a DockNotificationView.
        // A mismatch throws ClassCastException.
        if (kind == 0) {
            ((DockDismissListener) target).dock.requestLayout();
        } else {
            DockNotificationView.adaptNotchView((DockNotificationView) target);
        }
    }
}
