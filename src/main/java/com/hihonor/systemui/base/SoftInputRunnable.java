/*
 * Runnable that shows or hides the soft keyboard for an edit text when run, using values fixed at
 * construction.
 */
package com.hihonor.systemui.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

/**
 * Shows or hides the soft keyboard for the given view.
 */
public final class SoftInputRunnable implements Runnable {
    public final Context context;
    public final boolean show;
    public final View view;

    /**
     * constructor
     */
    public SoftInputRunnable(Context context, HwEditText view, boolean show) {
        this.context = context;
        this.show = show;
        this.view = view;
    }

    @Override
    public void run() {
        // If the service is unavailable, the call does nothing.
        InputMethodManager im = context.getSystemService(InputMethodManager.class);
        if (im != null) {
            if (show) {
                // SHOW_FORCED asks the input method to show the keyboard even without an explicit
                // user request.
                im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                // Hiding works through the view's window token rather than the view itself.
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
