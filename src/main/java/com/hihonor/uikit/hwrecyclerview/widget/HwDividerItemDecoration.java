package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * HwDividerItemDecoration
 */
public class HwDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "HwDividerItemDecoration";

    private static final int HORIZONTAL = 0;

    private static final int VERTICAL = 1;

    /**
     * A single theme attribute, read at index 0 by both constructors.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private static final int MAX_ALPHA = 255;

    private Drawable divider;

    /**
     * Used when drawing for each child's delete-animation alpha, so it must be set before the
     * first draw.
     */
    private HwRecyclerView recyclerView;

    private int orientation;

    private boolean showLastDivider = true;

    /**
     * Default divider will be used constructor
     *
     * @param context Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be a orientation flag.
     * @param recyclerView HwRecyclerView should not null
     */
    public HwDividerItemDecoration(Context context, int orientation, HwRecyclerView recyclerView) {
        final TypedArray val = context.obtainStyledAttributes(ATTRS);
        divider = val.getDrawable(0);
        val.recycle();
        setOrientation(orientation);
        this.recyclerView = recyclerView;
    }

    /**
     * Custom drawable to be used as divider constructor
     *
     * @param context Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be a orientation flag.
     * @param recyclerView HwRecyclerView.
     * @param divider is the split line, set to null when use the default spilt line
     * @param showLastDivider whether the last spilt line will be drawn
     */
    public HwDividerItemDecoration(Context context, int orientation, HwRecyclerView recyclerView, Drawable divider,
        boolean showLastDivider) {
        if (divider == null) {
            final TypedArray val = context.obtainStyledAttributes(ATTRS);
            this.divider = val.getDrawable(0);
            val.recycle();
        } else {
            this.divider = divider;
        }
        setOrientation(orientation);
        this.recyclerView = recyclerView;
        this.showLastDivider = showLastDivider;
    }

    /**
     * Check setting orientation and setting.
     *
     * @param orien Divider orientation. Should be a orientation flag.
     */
    private void setOrientation(int orien) {
        // Invalid values are logged and ignored. A new instance then keeps the field default 0,
        // which is HORIZONTAL.
        if (orien != HORIZONTAL && orien != VERTICAL) {
            Log.w(TAG, "setOrientation: invalid orientation");
            return;
        }
        this.orientation = orien;
    }

    /**
     * draw divider
     *
     * @param cas The Canvas onto which the dividers will be drawn
     * @param parent The RecyclerView to which the dividers are being added
     */
    private void drawVertical(Canvas cas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Counts only attached children. The skipped divider is under the last visible child, not
        // necessarily the last adapter item. With no children the count becomes -1 and nothing is
        // drawn.
        int count = childCount;
        if (!showLastDivider) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof RecyclerView.LayoutParams) {
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) params;
                // Translation is added so the divider follows items while they animate. For
                // example, a bottom of 300 with translationY 10.4 gives 310; with a 2px drawable
                // the line spans 308 to 310, inside the child.
                final int bottom = child.getBottom() + layoutParams.bottomMargin
                    + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                // The fraction maps to 0 to 255. For example, 0.5 gives (int) 127.5 = 127.
                float alpha = recyclerView.getDividerAlphaWhenDeleting(child, 1.0f);
                divider.setAlpha((int) (alpha * MAX_ALPHA));
                divider.draw(cas);
                // One drawable is shared by all children and frames, so full opacity is restored
                // after each draw.
                divider.setAlpha(MAX_ALPHA);
            }
        }
    }

    @Override
    public void onDraw(Canvas cas, RecyclerView parent, RecyclerView.State state) {
        // VERTICAL draws horizontal lines under rows. Any other value draws vertical lines beside
        // columns.
        if (orientation == VERTICAL) {
            drawVertical(cas, parent);
        } else {
            drawHorizontal(cas, parent);
        }
    }

    /**
     * draw divider
     *
     * @param child The Canvas onto which the dividers will be drawn
     * @param parent The RecyclerView to which the dividers are being added
     */
    private void drawHorizontal(Canvas child, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        int count = childCount;
        if (!showLastDivider) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            final View param = parent.getChildAt(i);
            final ViewGroup.LayoutParams viewParams = param.getLayoutParams();
            if (viewParams instanceof RecyclerView.LayoutParams) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewParams;
                // `left` holds the child's right edge. The bounds run from that edge minus the
                // drawable's intrinsic height back to it, so the intrinsic height serves as the
                // line width here.
                final int left = param.getRight() + params.rightMargin + Math.round(param.getTranslationX());
                final int right = left - divider.getIntrinsicHeight();
                divider.setBounds(right, top, left, bottom);
                float alpha = recyclerView.getDividerAlphaWhenDeleting(param, 1.0f);
                divider.setAlpha((int) (alpha * MAX_ALPHA));
                divider.draw(child);
                divider.setAlpha(MAX_ALPHA);
            }
        }
    }
}
