package com.hihonor.systemui.dock.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list that shows as many of its rows as fit its height.
 */
public class AutoSizingList extends LinearLayout {
    public AutoSizingList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the leading rows that fit the list's height and hides the others; posted as
     * LayoutRunnable(list, 0).
     */
    public static void rebuildItems(AutoSizingList list) {
        int available = list.getHeight() - list.getPaddingTop() - list.getPaddingBottom();
        int used = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            used += child.getMeasuredHeight();
            child.setVisibility(used <= available ? VISIBLE : GONE);
        }
    }
}
