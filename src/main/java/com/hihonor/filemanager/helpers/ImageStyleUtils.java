/*
 * Derives a process-wide image style flag, 0 or 1, from the default display's density and shorter
 * side; until initImageStyle runs, getImageStyle returns the initial 1.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * get image style.
 */
public final class ImageStyleUtils {
    private static int imageStyle = 1;

    public static int getImageStyle() {
        return imageStyle;
    }

    public static void initImageStyle(Context context) {
        if (context == null) {
            return;
        }
        DeviceUtils.ScaledPoint params = new DeviceUtils.ScaledPoint();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realDisplaySize = new Point(0, 0);
        // getRealSize fills the passed Point; if the reflective call fails the point stays (0, 0)
        // and the window metrics below are used instead.
        LogUtils.invokeMethodAuto(display, "getRealSize", new Object[]{
                realDisplaySize
        });
        if (realDisplaySize.x == 0) {
            realDisplaySize.x = metrics.widthPixels;
            realDisplaySize.y = metrics.heightPixels;
        }
        params.setPoint(realDisplaySize);
        params.setScale(metrics.density);
        float mDensity = params.getScale();
        int mWidth = 0;
        // Takes the shorter side in pixels, whatever the orientation.
        if (params.getPoint().x >= params.getPoint().y) {
            mWidth = params.getPoint().y;
        } else if (params.getPoint().x < params.getPoint().y) {
            mWidth = params.getPoint().x;
        } else {
            LogUtils.logWarn("ImageStyleHelper", "useless branch");
        }
        // At density 1.0 or below, a shorter side over 1000 dp gives 1 (1080 px at 1.0 is 1080 dp)
        // and smaller screens give 0 (720 px); any density above 1.0 gives 1.
        if (mDensity <= 1.0f && mWidth / mDensity > 1000.0f) {
            //手动设置imageStyle为1
            imageStyle = 1;
        } else if (mDensity <= 1.0f) {
            //手动设置imageStyle为0
            imageStyle = 0;
        } else if (mDensity > 1.0f) {
            //手动设置imageStyle为1
            imageStyle = 1;
        } else {
            LogUtils.logError("ImageStyleHelper", "initImageStyle:mDensity is not support");
        }
    }
}
