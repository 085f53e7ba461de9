/*
 * Defines a single-method callback, with no arguments, used to report an action.
 */
package com.hihonor.systemui.dock.startup;

public interface StartupCallback {

    void onAction();
}
