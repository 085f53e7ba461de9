package com.hihonor.systemui;

import android.view.Display;

import com.hihonor.filemanager.helpers.ExplorerDataReporter;
import com.hihonor.systemui.base.SystemUiHelper;

/**
 * Handles a dock window that could not be added to the PC display: logs the display's state and
 * reports it through the display event reporter, with the codes the launcher uses (3 no display,
 * 2 the window could not be added).
 */
public final class DockErrorHandler {
    private static volatile DockErrorHandler instance = null;

    private DockErrorHandler() {
    }

    public static DockErrorHandler getInstance() {
        if (instance == null) {
            synchronized (DockErrorHandler.class) {
                if (instance == null) {
                    instance = new DockErrorHandler();
                }
            }
        }
        return instance;
    }

    public void handleDockError(Display display) {
        if (display == null) {
            SystemUiHelper.logError("DockErrorHandler", "dock not added: no PC display");
            ExplorerDataReporter.getInstance().reportEvent(null, 3);
            return;
        }
        SystemUiHelper.logError("DockErrorHandler", "dock not added on display " + display.getDisplayId()
                + " (" + display.getName() + "), valid: " + display.isValid());
        ExplorerDataReporter.getInstance().reportEvent(display, 2);
    }
}
