/*
 * Runs the system UI modules for as long as the service lives and exposes that span through a
 * static flag; dumps go to every non-null module.
 */
package com.hihonor.systemui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** The service the OS starts in PC mode: it starts the system UI modules and cleans them up. */
public class SystemUIService extends Service {
    private static boolean started;

    public static boolean isStarted() {
        return started;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((SystemUIApplication) getApplication()).initModules();
        // Set only after initModules() returns, and cleared before cleanUp(), so isStarted() is
        // false while modules start or are torn down.
        started = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        started = false;
        ((SystemUIApplication) getApplication()).cleanUp();
        super.onDestroy();
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        for (SystemUIComponent module : ((SystemUIApplication) getApplication()).getModules()) {
            if (module != null) {
                module.dump(fd, pw, args);
            }
        }
    }
}
