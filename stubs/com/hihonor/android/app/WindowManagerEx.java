// Stands in for the device framework's window manager extension, done over the hidden stock
// window manager service.
package com.hihonor.android.app;

import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.WindowManagerGlobal;

public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    /** Locks the device now. */
    public static void lockNow(Bundle options) {
        try {
            WindowManagerGlobal.getWindowManagerService().lockNow(options);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** The display's initial size (size kind 0, the only one asked for). */
    public static void getDisplaySize(int kind, int displayId, Point outSize) throws RemoteException {
        WindowManagerGlobal.getWindowManagerService().getInitialDisplaySize(displayId, outSize);
    }
}
