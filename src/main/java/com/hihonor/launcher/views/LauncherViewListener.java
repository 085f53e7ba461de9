/*
 * Empty marker interface implemented by LauncherView; it declares no methods.
 */
package com.hihonor.launcher.views;

public interface LauncherViewListener {
}
