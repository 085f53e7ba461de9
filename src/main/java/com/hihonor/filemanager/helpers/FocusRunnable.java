/*
 * Runnable that requests focus on the button given at construction; the button must be non-null.
 */
package com.hihonor.filemanager.helpers;

import android.view.View;

import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

final class FocusRunnable implements Runnable {
    final View view;

    FocusRunnable(HwButton hwButton) {
        this.view = hwButton;
    }

    @Override
    public final void run() {
        this.view.requestFocus();
    }
}
