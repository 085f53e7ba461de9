// Stands in for the device framework's grid view: a stock GridView that can grow to show all its
// rows (for a grid inside a scrolling parent).
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HwGridView extends GridView {
    private boolean extensible;

    public HwGridView(Context context) {
        super(context);
    }

    public HwGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True makes the grid as tall as all its rows instead of scrolling them. */
    public void setExtensible(boolean extensible) {
        this.extensible = extensible;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, extensible
                ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
