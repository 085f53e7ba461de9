// Stands in for the device framework's InputManager extension, forwarding to the hidden stock calls.
package com.hihonor.android.hardware.input;

import android.hardware.input.InputManager;
import android.view.InputEvent;

public final class InputManagerEx {
    private InputManagerEx() {
    }

    public static boolean injectInputEvent(InputManager inputManager, InputEvent event, int mode) {
        return inputManager.injectInputEvent(event, mode);
    }

    public static int getInjectInputEventModeAsync() {
        return InputManager.INJECT_INPUT_EVENT_MODE_ASYNC;
    }
}
