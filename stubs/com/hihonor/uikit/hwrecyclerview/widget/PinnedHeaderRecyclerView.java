// Stands in for the OEM UI kit's PinnedHeaderRecyclerView, which no registry serves: an HwRecyclerView that
// draws an optional header view pinned over its top.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws an optional header over the list's top after its children: it is measured to the padded
 * width, placed at the top-left padding corner, and skipped when null or not visible.
 */
public class PinnedHeaderRecyclerView extends HwRecyclerView {
    private View pinnedHeader;

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The header drawn pinned at the top of the list; null pins none. */
    public void setPinnedHeaderView(View header) {
        pinnedHeader = header;
        requestLayout();
    }

    public boolean isPinnedHeaderHide() {
        return pinnedHeader == null || pinnedHeader.getVisibility() != VISIBLE;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (pinnedHeader != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            pinnedHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + pinnedHeader.getMeasuredWidth(),
                    getPaddingTop() + pinnedHeader.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isPinnedHeaderHide()) {
            int saved = canvas.save();
            canvas.translate(pinnedHeader.getLeft(), pinnedHeader.getTop());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
