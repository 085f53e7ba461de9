/*
 * The click action is chosen by a mode fixed at construction: mode 0 reports event 12 through
 * Utils.reportHiViewEvent with an empty message, and any other mode clears the search and focus of
 * the StartUpView.
 */
package com.hihonor.systemui.dock.startup;

import android.view.View;

import com.hihonor.systemui.base.Utils;

public final class StartUpClickListener implements android.view.View.OnClickListener {
    public final int mode;

    public final StartUpView view;

    public StartUpClickListener(StartUpView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                Utils.reportHiViewEvent(12, view.getContext(), "");
                break;
            default:
                StartUpView.clearSearchAndFocus(view, v);
        }
    }
}
