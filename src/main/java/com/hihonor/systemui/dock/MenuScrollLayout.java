/*
 * Linear layout whose measured height is capped at half the default display height, while the
 * width spec from the parent is passed through unchanged.
 */
package com.hihonor.systemui.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MenuScrollLayout extends LinearLayout {
    private Context context;
    WindowManager windowManager;

    public MenuScrollLayout(Context context2) {
        this(context2, null);
    }

    public MenuScrollLayout(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, 0);
    }

    public MenuScrollLayout(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        this.context = context2;
    }

    // Limits the height to at most half of the display height.
    @Override // android.widget.LinearLayout, android.view.View
    protected final void onMeasure(int i, int i2) {
        // The WindowManager is looked up on the first measure and then cached in the
        // package-visible field.
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.context.getSystemService("window");
        }
        // Integer.MIN_VALUE is the AT_MOST mode bit, so the parent's height spec is discarded; on
        // a 2000-pixel-tall display the layout may be at most 1000 pixels tall.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(this.windowManager.getDefaultDisplay().getHeight() / 2, Integer.MIN_VALUE));
    }
}
