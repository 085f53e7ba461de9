package com.hihonor.systemui.dock;

/**
 * a Runnable to layout the Dock
 */
public final class DockLayoutRunnable implements Runnable {

    /**
     * kind of runnable
     */
    public final int kind;

    /**
     * referenced class object
     */
    public final Dock dock;

    /**
     * constructor
     *
     * @param view
     *            referenced object
     * @param kind
     *            kind of runnable
     */
    public DockLayoutRunnable(Dock view, int kind) {
        this.kind = kind;
        dock = view;
    }

    @Override
    public final void run() {
        // Both kinds end in the same requestLayout() call; kind 0 and any other value behave
        // alike.
        if (kind == 0) {
            int unused = Dock.defaultValue;
            dock.requestLayout();
        } else {
            int unused = Dock.defaultValue;
            dock.requestLayout();
        }
    }
}
