/*
 * On each touch-down, touch focus is re-enabled on the edit text, focus is requested at once and
 * Utils is asked to focus it again after a delay; this undoes what the focus listener does when
 * focus is lost.
 */
package com.hihonor.systemui.dock.startup;

import android.view.MotionEvent;
import android.view.View;

import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

final class EditTextTouchListener implements View.OnTouchListener {
    final StartUpView view;

    final HwEditText editText;

    EditTextTouchListener(StartUpView view, HwEditText editText) {
        this.view = view;
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            Utils.focusEditTextDelayed(view.getContext(), editText, true);
        }
        // Returning false leaves the event unconsumed, so the edit text still receives and handles
        // the touch itself.
        return false;
    }
}
