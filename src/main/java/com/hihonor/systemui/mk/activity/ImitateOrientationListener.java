/*
 * Orientation sensor listener, created with rate 3, that asks its ImitateActivity to adjust
 * gesture padding on each orientation change. It does this only on devices whose board name
 * matches one of the two listed, ignoring case.
 */
package com.hihonor.systemui.mk.activity;

import android.content.Context;
import android.os.Build;
import android.view.OrientationEventListener;

import com.hihonor.systemui.base.Utils;

final class ImitateOrientationListener extends OrientationEventListener {
    final ImitateActivity activity;

    ImitateOrientationListener(ImitateActivity activity, Context context) {
        super(context, 3);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        String str = Utils.WORKS_PACKAGE_NAME;
        boolean equalsIgnoreCase = "PCT".equalsIgnoreCase(Build.BOARD) | "VCE".equalsIgnoreCase(Build.BOARD);
        if (equalsIgnoreCase) {
            this.activity.adjustGesturesPadding();
        }
    }
}
