/*
 * Hover listener for an AppIcon's image that mirrors pointer enter and exit into the icon's hover
 * status bit, redraws the anchor, and forwards the event to the panel's HoverListener.
 */
package com.hihonor.systemui.dock;

import android.view.MotionEvent;
import android.view.View;

import com.hihonor.systemui.base.SystemUiHelper;

/**
 * hover handler
 *
 */
final class HoverHandler implements View.OnHoverListener {
    final AppIcon appIcon;

    final View rootView;

    HoverHandler(View view, AppIcon appIcon) {
        this.appIcon = appIcon;
        rootView = view;
    }

    @Override
    public final boolean onHover(View view, MotionEvent motionEvent) {
        // rootView is the view returned by inflating into the AppIcon, so it is that same AppIcon;
        // any other view is ignored.
        if (!(rootView instanceof AppIcon)) {
            return false;
        }
        if (motionEvent == null) {
            return false;
        }
        AppIcon childAt = (AppIcon) rootView;
        // Action 9 sets bit 256 and reports enter, action 10 clears it and reports exit, and every
        // other action only logs.
        if (motionEvent.getAction() == 9) {
            appIcon.status = appIcon.status | 256;
            appIcon.updateAnchorView();
            if (appIcon.panelListener != null) {
                appIcon.panelListener.onHoverEnter(childAt);
            }
        } else if (motionEvent.getAction() == 10) {
            appIcon.status = appIcon.status & ~256;
            appIcon.updateAnchorView();
            if (appIcon.panelListener != null) {
                appIcon.panelListener.onHoverExit(childAt);
            }
        } else {
            SystemUiHelper.logWarn("AppIcon", "onHover: no match any condition");
        }
        // Always returns false, so the event is never consumed here.
        return false;
    }
}
