/*
 * Clears the pressed state of the given view when posted and run.
 */
package com.hihonor.systemui.dock.startup;

import android.view.View;

final class PressResetRunnable implements Runnable {
    final View view;

    PressResetRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setPressed(false);
    }
}
