// Stands in for the OEM UI kit's HwScaleLayoutCallback, which no registry serves: shrinks list items as
// they leave the visible area.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.View;

public class HwScaleLayoutCallback extends HwLinearLayoutManager.LayoutCallback {
    private static final float MIN_SCALE = 0.9f;

    public HwScaleLayoutCallback(Context context) {
    }

    /** A fully shown child keeps scale 1; one half cut off by the padded edge gets 0.95. */
    @Override
    public void onLayoutFinished(View child, HwRecyclerView parent) {
        int height = child.getHeight();
        if (height == 0) {
            return;
        }
        int shown = Math.min(child.getBottom(), parent.getHeight() - parent.getPaddingBottom())
                - Math.max(child.getTop(), parent.getPaddingTop());
        float fraction = Math.max(0f, Math.min(1f, shown / (float) height));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * fraction;
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
