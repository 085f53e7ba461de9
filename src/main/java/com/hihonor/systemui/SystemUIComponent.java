package com.hihonor.systemui;

import android.content.Context;
import android.content.res.Configuration;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * A part of the system UI that SystemUIApplication creates from moduleClasses, hands the application
 * and starts. mContext is set before start() runs.
 */
public abstract class SystemUIComponent {
    public SystemUIApplication application;
    protected Context mContext;

    public abstract void start();

    public void destroy() {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
    }

    /** Called by PcLauncherHost just before it adds the desktop window. */
    public void onAddLauncherView() {
    }
}
