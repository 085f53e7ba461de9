/*
 * Animation listener that sets its view to INVISIBLE when the animation ends, so the view keeps
 * its layout space; the start and repeat callbacks do nothing.
 */
package com.hihonor.systemui.mk.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideOnEndAnimationListener implements Animation.AnimationListener {
    final View view;

    HideOnEndAnimationListener(View view2) {
        this.view = view2;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
