/*
 * A one-shot global layout listener. On the first layout pass it unregisters itself, then copies
 * the anchor option's measured width onto the option views through applyWidth, which skips the
 * selected view and non-positive widths.
 */
package com.hihonor.filemanager.dialogs;

import android.view.View;
import android.view.ViewTreeObserver;

final class ScreenSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScreenSizeSelectDialog owner;
    final View anchorView;
    final View largeModeView;
    final View mediumModeView;
    final View smallModeView;

    ScreenSizeLayoutListener(ScreenSizeSelectDialog owner, View anchorView,
                             View largeModeView, View mediumModeView, View smallModeView) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.largeModeView = largeModeView;
        this.mediumModeView = mediumModeView;
        this.smallModeView = smallModeView;
    }

    @Override
    public void onGlobalLayout() {
        final ViewTreeObserver viewTreeObserver = anchorView.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            // It is removed first, so the relayout caused by the width changes does not run it
            // again.
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
        int maxWidth = anchorView.getMeasuredWidth();
        ScreenSizeSelectDialog.applyWidth(owner, maxWidth, largeModeView);
        ScreenSizeSelectDialog.applyWidth(owner, maxWidth, mediumModeView);
        ScreenSizeSelectDialog.applyWidth(owner, maxWidth, smallModeView);
    }
}
