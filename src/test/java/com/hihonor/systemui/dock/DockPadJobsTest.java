package com.hihonor.systemui.dock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemProperties;
import android.view.View;

import com.hihonor.systemui.PcDisplay;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dock's jobs on a desktop pad. The program reads the device kind once, when it first runs, so these tests run
 * in a process of their own (a sandbox no other test class shares) that starts as a pad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.hihonor.systemui.dock.pad")
public class DockPadJobsTest {
    @BeforeClass
    public static void startsAsPad() {
        SystemProperties.set("msc.config.desktop_mode", "true");
        SystemProperties.set("msc.config.pad_pc_mode", "true");
    }

    @Before
    public void freshProcess() throws Exception {
        DockDriver.freshProcess();
    }

    @Test
    public void dockbarHideAndShowBroadcastsHideAndRestoreTheDock() {
        PcDisplay.start();
        Shadows.shadowOf(DockDriver.app()).grantPermissions("com.hihonor.permission.GLOBALACTIONS_VIEW_STATE_CHANGED");
        View dock = PcDisplay.window("Dock");
        DockDriver.app().sendBroadcast(new Intent("com.android.server.pc.action.DOCKBAR_HIDE"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, dock.getVisibility());
        DockDriver.app().sendBroadcast(new Intent("com.android.server.pc.action.DOCKBAR_SHOW"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dock.getVisibility());
    }
}
