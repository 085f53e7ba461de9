/*
 * Forwards each global layout pass of the view tree it is attached to into
 * ImitateActivity.updateKeyboardState for the held activity.
 */
package com.hihonor.systemui.mk.activity;

import android.view.ViewTreeObserver;

public final class ImitateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImitateActivity activity;

    public ImitateLayoutListener(ImitateActivity imitateActivity) {
        this.activity = imitateActivity;
    }

    @Override
    public final void onGlobalLayout() {
        ImitateActivity.updateKeyboardState(this.activity);
    }
}
