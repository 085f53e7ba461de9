package com.hihonor.systemui.statusbar.notification;

/**
 * A notification whose icons or row could not be built; the status bar drops it and reports the
 * error to the system.
 */
public class InflationException extends Exception {
    public InflationException(String message) {
        super(message);
    }
}
