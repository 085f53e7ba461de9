/*
 * Places a launcher window on the external PC display, paired with a boot window. The constructor
 * registers two broadcast receivers, then builds the boot window and launcher for that display,
 * retrying once after two seconds if this throws. When PC mode is off the launcher view is added
 * straight away. Otherwise it is added only when LauncherHandler, handed to BootWindow, receives
 * message 1000, which also notifies the listener first. The most recently added view is kept for
 * getLauncherView and refreshLauncherView.
 */
package com.hihonor.launcher;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.ViewManager;
import android.view.WindowManager;

import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.filemanager.helpers.ExplorerDataReporter;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.launcher.boot.BootWindow;
import com.hihonor.launcher.receivers.ReceiverAppMoveAcrossDisplay;
import com.hihonor.launcher.receivers.ReceiverAppShortcut;
import com.hihonor.launcher.views.LauncherView;
import com.hihonor.systemui.SystemUIComponent;

public final class PcLauncherHost {
    public static final int DEFAULT_STATE = 0;
    private Context context;
    private LauncherView launcherView;
    private SystemUIComponent listener;
    /**
     * Created on the constructing thread, so that thread needs a Looper, and its messages are
     * handled on that thread.
     */
    private LauncherHandler handler = new LauncherHandler();
    /**
     * Passed to BootWindow.setBeforeBootAnimTime each time the launcher is created.
     */
    private int launcherType;

    public PcLauncherHost(Context context, SystemUIComponent listener, int launcherType) {
        this.context = context;
        this.listener = listener;
        this.launcherType = launcherType;
        // The add-shortcut and app-move broadcasts reach the presenter as bus events.
        new ReceiverAppShortcut(context).register();
        new ReceiverAppMoveAcrossDisplay(context).register();
        // A failure is retried once, 2000 ms later on the constructing thread. Report codes 1 and
        // 2 separate the first failure from the second.
        try {
            createLauncherOnDisplay();
            return;
        } catch (Exception exception) {
            LogUtils.logError("com.hihonor.launcher.a", "add launcher error, we'll try it later");
            ExplorerDataReporter.getInstance().reportEvent(DeviceUtils.getPcDisplay(context), 1);
            (new Handler()).postDelayed(new Runnable() {
                public final void run() {
                    try {
                        PcLauncherHost.this.createLauncherOnDisplay();
                        return;
                    } catch (Exception exception) {
                        LogUtils.logError("com.hihonor.launcher.a", "Error again, can't add launcher anyway.");
                        ExplorerDataReporter.getInstance().reportEvent(DeviceUtils.getPcDisplay(PcLauncherHost.this.context), 2);
                        return;
                    }
                }
            }, 2000L);
            return;
        }
    }

    private void addLauncherView(Context context, Display display) {
        // The field is set before the window manager is checked, so getLauncherView returns this
        // view even if it was never attached.
        this.launcherView = new LauncherView(context, display);
        ViewManager viewManager = (ViewManager)context.getSystemService("window");
        if (viewManager != null) {
            WindowManager windowManager = (WindowManager)viewManager;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(HwPCUtilsEx.getTypeLauncherLike());
            layoutParams.setTitle("SecondLauncher");
            // Each attached launcher window gets a fresh Binder as its window token.
            layoutParams.token = new Binder();
            layoutParams.flags |= 0x1000000;
            windowManager.addView(this.launcherView.getRootView(), layoutParams);
        }
    }

    private void createLauncherOnDisplay() {
        Display display = DeviceUtils.getPcDisplay(this.context);
        if (display != null) {
            LogUtils.logInfo("com.hihonor.launcher.a", new StringBuilder("create pc launcher view on display:").append(display.getDisplayId()).toString());
            // A display context makes the boot window and launcher use the PC display's resources
            // and metrics.
            Context context = this.context.createDisplayContext(display);
            BootWindow bootWindow = new BootWindow(context, this.handler);
            // Static call, so it does not target the bootWindow instance created above.
            BootWindow.setBeforeBootAnimTime(this.launcherType);
            // Outside PC mode the launcher is attached before the boot window shows. In PC mode it
            // waits for message 1000 on the handler.
            if (!DeviceUtils.isPcModeEnabled()) {
                addLauncherView(context, display);
            }
            bootWindow.show();
            return;
        }
        // A missing PC display is only reported with code 3 and throws nothing, so the constructor
        // schedules no retry for it.
        ExplorerDataReporter.getInstance().reportEvent(null, 3);
    }

    public final LauncherView getLauncherView() {
        return this.launcherView;
    }

    public final void refreshLauncherView() {
        // Only destroys the view's contents; the field keeps the same object and nothing is
        // re-added here.
        if (this.launcherView != null) {
            this.launcherView.onDestroy();
            return;
        }
        LogUtils.logInfo("com.hihonor.launcher.a", "mLauncherView is null");
    }

    private final class LauncherHandler extends Handler {
        private LauncherHandler() {}

        public final void handleMessage(Message message) {
            if (message == null) {
                LogUtils.logWarn("com.hihonor.launcher.a", "handleMessage: msg is null.");
                return;
            }
            LogUtils.logInfo("com.hihonor.launcher.a", new StringBuilder("handleMessage what=").append(message.what).toString());
            // Only message 1000 acts, and any other value is just logged. The display is fetched
            // again here, and the listener is told before the view is attached.
            if (message.what == 1000 && PcLauncherHost.this.context != null) {
                Display display = DeviceUtils.getPcDisplay(PcLauncherHost.this.context);
                if (display != null) {
                    Context context = PcLauncherHost.this.context.createDisplayContext(display);
                    LogUtils.logInfo("com.hihonor.launcher.a", "addLauncherView go.");
                    if (PcLauncherHost.this.listener != null)
                        PcLauncherHost.this.listener.onAddLauncherView();
                    PcLauncherHost.this.addLauncherView(context, display);
                    return;
                }
                LogUtils.logError("com.hihonor.launcher.a", "getPcDisplay display is null");
            }
        }
    }
}
