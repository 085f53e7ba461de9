/*
 * On losing focus, the wrapped edit text is made unfocusable by touch, and on desktop pads its
 * focus is also cleared, so only a later touch that re-enables touch focus can focus it again.
 */
package com.hihonor.systemui.dock.startup;

import android.view.View;

import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

public final class EditTextFocusListener implements android.view.View.OnFocusChangeListener {
    public final HwEditText editText;

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        if (!isFocus) {
            editText.setFocusableInTouchMode(false);
            if (Utils.isDesktopPad()) {
                editText.clearFocus();
            }
        }
    }

    public EditTextFocusListener(HwEditText editText) {
        this.editText = editText;
    }

}
