/*
 * Schedules the boot window's dismiss message once the logo animation ends: 600 ms later in PC
 * mode, 1000 ms later otherwise.
 */
package com.hihonor.launcher.boot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hihonor.filemanager.helpers.DeviceUtils;

/**
 * BootAnimatorListener
 */
final class BootAnimatorListener extends AnimatorListenerAdapter {
    final BootWindow window;

    BootAnimatorListener(BootWindow bootWindow) {
        window = bootWindow;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (DeviceUtils.isPcModeEnabled()) {
            // BootHandler treats 200 as its dismiss-window message.
            window.handler.sendEmptyMessageDelayed(200, 600L);
        } else {
            window.handler.sendEmptyMessageDelayed(200, 1000L);
        }
    }
}
