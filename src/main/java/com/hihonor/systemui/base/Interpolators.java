/*
 * Holds shared animation timing curves as static constants, built once when the class loads. Each
 * PathInterpolator is a cubic Bezier from (0,0) to (1,1) with the two control points given.
 */
package com.hihonor.systemui.base;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public final class Interpolators {
    /**
     * accelerateInterpolator and emphasizedAccelerateInterpolator use the same control points, so
     * they animate identically.
     */
    public static final PathInterpolator accelerateInterpolator = new PathInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
    public static final PathInterpolator decelerateInterpolator = new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f);
    public static final PathInterpolator emphasizedAccelerateInterpolator = new PathInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
    public static final PathInterpolator emphasizedDecelerateInterpolator = new PathInterpolator(0.0f, 0.0f, 0.8f, 1.0f);
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);

    static {
        new AccelerateDecelerateInterpolator();
        new PathInterpolator(0.4f, 0.0f, 0.2f, 1.4f);
    }
}
