/*
 * Builds the PC system UI on a context for the cached PC display, falling back to the application
 * context when none is cached, then starts the status bar, desktop host, file manager service and
 * screen on/off receiver. The fields are set only in start(), so destroy(),
 * onConfigurationChanged() and dump() need it to have run first.
 */
package com.hihonor.systemui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.Display;

import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.launcher.PcLauncherHost;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.power.LockScreenReceiver;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The module SystemUIApplication starts: the status bar (dock, notification center, top bar) on the PC
 * display, the desktop with its boot logo, and the lock screen's screen on/off receiver.
 */
public class DefaultSystemUiModule extends SystemUIComponent {
    private HwPCStatusBar statusBar;
    private PcLauncherHost launcherHost;
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void start() {
        // A null display leaves the UI on the application's own context instead of failing.
        Display display = Utils.getCachedPcDisplay(application);
        mContext = display == null ? application : application.createDisplayContext(display);
        Utils.setAndroidResource(mContext);
        Utils.setPcCastingEnabled(HwPCUtilsEx.isPcCastMode());
        statusBar = new HwPCStatusBar();
        // SystemUIComponent expects application and mContext to be set before start() runs.
        statusBar.application = application;
        statusBar.mContext = mContext;
        statusBar.start();
        launcherHost = new PcLauncherHost(application, this, PcLauncherHost.DEFAULT_STATE);
        application.startService(new Intent(application, ExplorerService.class));
        lockScreenReceiver = new LockScreenReceiver(application);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        application.registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public void destroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // destroy() must run once, after start().
        application.unregisterReceiver(lockScreenReceiver);
        launcherHost.refreshLauncherView();
        statusBar.destroy();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        statusBar.onConfigurationChanged(newConfig);
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        statusBar.dump(fd, pw, args);
    }
}
