// Stands in for the OEM UI kit's HwWidgetCompat, which no registry serves: theme wrapping over stock Android.
package com.hihonor.uikit.hwresources.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class HwWidgetCompat {
    private HwWidgetCompat() {
    }

    /**
     * Returns the context as is when its theme defines the style attribute, otherwise the context
     * wrapped in the given theme, which supplies it.
     */
    public static Context wrapContext(Context context, int defStyleAttr, int themeRes) {
        TypedValue value = new TypedValue();
        if (defStyleAttr == 0 || context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
            return context;
        }
        return new ContextThemeWrapper(context, themeRes);
    }
}
