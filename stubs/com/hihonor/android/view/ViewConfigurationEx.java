// Stands in for the device framework's ViewConfiguration extension, over the hidden stock calls.
package com.hihonor.android.view;

import android.view.ViewConfiguration;

public final class ViewConfigurationEx {
    private ViewConfigurationEx() {
    }

    public static int getDoubleTapMinTime() {
        return ViewConfiguration.getDoubleTapMinTime();
    }

    public static int getDoubleTapSlop() {
        return ViewConfiguration.getDoubleTapSlop();
    }

    public static int getScaledDoubleTapTouchSlop(ViewConfiguration configuration) {
        return configuration.getScaledDoubleTapTouchSlop();
    }
}
