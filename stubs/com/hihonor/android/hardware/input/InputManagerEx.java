// Stands in for the device framework's InputManager extension, forwarding to the hidden stock calls.
// The host's input system takes injected events without a trace, so the stand-in keeps them.
package com.hihonor.android.hardware.input;

import android.hardware.input.InputManager;
import android.view.InputEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InputManagerEx {
    private static final List<InputEvent> INJECTED = new CopyOnWriteArrayList<>();

    private InputManagerEx() {
    }

    public static boolean injectInputEvent(InputManager inputManager, InputEvent event, int mode) {
        INJECTED.add(event);
        return inputManager.injectInputEvent(event, mode);
    }

    /** The events injected so far, in order; a run or a test reads them here. */
    public static List<InputEvent> getInjectedEvents() {
        return INJECTED;
    }

    public static int getInjectInputEventModeAsync() {
        return InputManager.INJECT_INPUT_EVENT_MODE_ASYNC;
    }
}
