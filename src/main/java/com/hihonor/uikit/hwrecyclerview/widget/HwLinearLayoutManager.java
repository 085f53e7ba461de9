package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * HwLinearLayoutManager
 */
public class HwLinearLayoutManager extends LinearLayoutManager {
    private LayoutCallback callback;

    /**
     * HwLinearLayoutManager constructor
     *
     * @param context the context
     */
    public HwLinearLayoutManager(Context context) {
        // The default constructor applies scaling; pass null to the other constructor for none.
        this(context, new HwScaleLayoutCallback(context));
    }

    /**
     * HwLinearLayoutManager constructor
     * if you need no scale, set the 'null' as callback.
     *
     * @param context the context
     * @param callback callback with relayout function
     */
    public HwLinearLayoutManager(Context context, LayoutCallback callback) {
        // Always vertical and never reversed.
        super(context, VERTICAL, false);
        this.callback = callback;
    }

    private void dispatchLayoutFinished() {
        if (callback == null) {
            return;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Only children directly inside an HwRecyclerView get the callback; others are
            // skipped.
            if (child != null && child.getParent() instanceof HwRecyclerView) {
                callback.onLayoutFinished(child, (HwRecyclerView) child.getParent());
            }
        }
    }

    /**
     * Gets the LayoutCallback
     *
     * @return the instance of LayoutCallback
     */
    public LayoutCallback getLayoutCallback() {
        return this.callback;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // With no children after layout, no callback runs.
        if (getChildCount() == 0) {
            return;
        }
        dispatchLayoutFinished();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The callback runs after every scroll step, even when nothing moved, so per-child effects
        // track the new positions.
        int ret = super.scrollVerticallyBy(dy, recycler, state);
        dispatchLayoutFinished();
        return ret;
    }

    /**
     * sets the LayoutCallback
     *
     * @param callback sets the callback
     */
    public void setLayoutCallback(LayoutCallback callback) {
        // Null turns the per-child callback off.
        this.callback = callback;
    }

    /**
     * LayoutCallback
     * <p>
     * this will provide the callback onLayoutFinished.
     * it will be called for each child after the children are laid out or scrolled vertically.
     */
    public abstract static class LayoutCallback {
        /**
         * the callback of customized layout
         * do something you need here, like :
         *  "setScaleX", "setScaleY", "setElevation"...
         *
         * @param child the view have been laid out
         * @param parent the ParentView, it is always the HwRecyclerView
         */
        public abstract void onLayoutFinished(View child, HwRecyclerView parent);
    }
}
