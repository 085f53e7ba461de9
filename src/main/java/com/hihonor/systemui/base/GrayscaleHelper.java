/*
 * Builds a color filter that turns pixels gray and then inverts each RGB channel, and applies or
 * removes it on each view added through addView. Only views already in the list when setGrayscale
 * runs are changed, so a view added later stays unfiltered until the next call.
 */
package com.hihonor.systemui.base;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Applies an inverted grayscale color filter to the registered views.
 */
public final class GrayscaleHelper {
    private final Paint paint = new Paint();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ArrayList<View> views = new ArrayList<>();

    public GrayscaleHelper(View rootView) {
        this();
        rootView.getContext();
        addView(rootView);
    }

    public GrayscaleHelper() {}

    public void addView(View view) {
        views.add(view);
    }

    public void clearViews() {
        views.clear();
    }

    public void setGrayscale(boolean grayscale) {
        if (grayscale) {
            float grayRatio = 1.0f;
            // This matrix maps each color channel c to 255 - c and leaves alpha unchanged. For
            // example, red 200 becomes 55.
            colorMatrix.set(new float[] {
                    -grayRatio, 0, 0, 0, 255,
                    0, -grayRatio, 0, 0, 255,
                    0, 0, -grayRatio, 0, 255,
                    0, 0, 0, 1, 0
            });
            saturationMatrix.setSaturation(0);
            // With preConcat, the saturation matrix acts on the pixel first and the inversion
            // second. A pixel is turned gray, say level 40, and then becomes 215.
            colorMatrix.preConcat(saturationMatrix);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            for (View view : views) {
                // The paint's color filter is applied when the hardware layer is drawn to the
                // screen.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            }
        } else {
            for (View view : views) {
                // Removing the layer also drops the filtering paint.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }
}
