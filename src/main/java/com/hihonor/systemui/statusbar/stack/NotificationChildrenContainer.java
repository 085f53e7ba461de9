package com.hihonor.systemui.statusbar.stack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The child rows of a notification group, stacked under the group's summary.
 */
public class NotificationChildrenContainer extends LinearLayout {
    public NotificationChildrenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Moves the child row into the container, out of any previous parent, or lays it out again when
     * it is there already; posted as DualTargetRunnable(container, child, 5).
     */
    public static void updateChildView(NotificationChildrenContainer container, View child) {
        if (child.getParent() == container) {
            child.requestLayout();
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        container.addView(child);
    }
}
