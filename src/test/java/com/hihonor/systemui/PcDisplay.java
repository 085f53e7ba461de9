package com.hihonor.systemui;

import android.Manifest;
import android.os.SystemProperties;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The host's part: a desktop-size PC display, the property that names it, and the system UI service on it. */
public final class PcDisplay {
    private PcDisplay() {
    }

    /**
     * Adds the PC display, grants the storage access that the user gives on first start, starts SystemUIService
     * and runs the main looper until the start has settled.
     */
    public static ServiceController<SystemUIService> start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        int displayId = ShadowDisplayManager.addDisplay("w1920dp-h1080dp-mdpi");
        SystemProperties.set("mscw.pc.casting.displayid", String.valueOf(displayId));
        // the device framework's resource package, which the OS loads into every app (build: stubs/oem-res)
        RuntimeEnvironment.getApplication().getApplicationInfo().sharedLibraryFiles =
                new String[] {new java.io.File("target/oem-res.apk").getAbsolutePath()};
        ServiceController<SystemUIService> service = Robolectric.buildService(SystemUIService.class).create();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return service;
    }

    /** The windows the program has added, each with its window title. */
    public static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    public static String title(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        return String.valueOf(params.getTitle());
    }

    public static View window(String title) {
        for (View window : windows()) {
            if (title.contentEquals(title(window))) {
                return window;
            }
        }
        return null;
    }
}
