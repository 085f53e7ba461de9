/*
 * Routes every key event on the attached view to StartUpView.handleKeyDown for the stored view,
 * and its return value decides whether the event is consumed.
 */
package com.hihonor.systemui.dock.startup;

import android.view.KeyEvent;
import android.view.View;

public final class StartUpKeyListener implements View.OnKeyListener {
    public final StartUpView startUpView;

    public StartUpKeyListener(StartUpView startUpView) {
        this.startUpView = startUpView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return StartUpView.handleKeyDown(startUpView, keyCode, event);
    }
}
