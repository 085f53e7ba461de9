/*
 * Chooses a process-wide icon size style from the default display's real size and density: 0 means
 * small icons, 1 means large. MimeTypeHelper reads it to pick "_small" or "_large" drawable names.
 * initImageStyle must run first; until then, or if it gets a null context, the style stays at 1.
 */
package com.hihonor.systemui.dock.search;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hihonor.systemui.base.SystemUiHelper;

import java.lang.reflect.InvocationTargetException;

public final class ImageStyle {
    private static int iconStyle = 1;

    static int getIconStyle() {
        return iconStyle;
    }

    public static void initImageStyle(Context context) {
        if (context != null) {
            new StyleToken(null);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            Display defaultDisplay =
                    ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point(0, 0);
            // The parameter types are taken from the argument objects, so reflection looks up
            // getRealSize(Point).
            Class[] clsArr = new Class[1];
            Object[] objArr = {point};
            for (int i = 0; i < 1; i++) {
                clsArr[i] = objArr[i].getClass();
            }
            if (defaultDisplay != null) {
                try {
                    // On success the point is filled with the full display size in pixels. On any
                    // reflection failure it stays at 0,0.
                    defaultDisplay.getClass().getMethod("getRealSize", clsArr).invoke(defaultDisplay
                            , objArr);
                } catch (NoSuchMethodException | IllegalAccessException
                        | InvocationTargetException e) {
                    SystemUiHelper.logWarn("ObjectHelper", "An Exception happen");
                }
            }
            // A zero width means the reflective call failed, so the DisplayMetrics size is used
            // instead.
            if (point.x == 0) {
                point.x = displayMetrics.widthPixels;
                point.y = displayMetrics.heightPixels;
            }
            float f = displayMetrics.density;
            int i2 = point.x;
            int i3 = point.y;
            // Small icons are chosen only when density is at most 1 and the shorter side, in dp,
            // is at most 1000. For example, 1280x800 at density 1.0 gives 800 and style 0.
            // 1920x1080 at 1.0 gives 1080 > 1000 and style 1. Any density above 1 gives style 1.
            if (f <= 1.0f && (i2 >= i3 ? i3 : i2) / f > 1000.0f) {
                iconStyle = 1;
            } else if (f <= 1.0f) {
                iconStyle = 0;
            } else {
                iconStyle = 1;
            }
        }
    }

    private static final class StyleToken {
        StyleToken(Object obj) {
        }
    }
}
