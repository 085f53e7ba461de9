// Stands in for the device framework's wrapper of the hidden stock InputEventConsistencyVerifier.
package com.hihonor.android.view;

import android.view.InputEvent;
import android.view.InputEventConsistencyVerifier;
import android.view.MotionEvent;

public class InputEventConsistencyVerifierEx {
    private final InputEventConsistencyVerifier verifier;

    public InputEventConsistencyVerifierEx(Object caller, int flags) {
        verifier = new InputEventConsistencyVerifier(caller, flags);
    }

    public static boolean isInstrumentationEnabled() {
        return InputEventConsistencyVerifier.isInstrumentationEnabled();
    }

    public void onTouchEvent(MotionEvent event, int nestingLevel) {
        verifier.onTouchEvent(event, nestingLevel);
    }

    public void onGenericMotionEvent(MotionEvent event, int nestingLevel) {
        verifier.onGenericMotionEvent(event, nestingLevel);
    }

    public void onUnhandledEvent(InputEvent event, int nestingLevel) {
        verifier.onUnhandledEvent(event, nestingLevel);
    }
}
