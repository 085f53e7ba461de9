/*
 * Checks the two pad-only buttons of the start menu. The exit button broadcasts a mode switch and
 * leaves the menu open, and the settings button launches the settings app and closes the menu.
 * pad() sets the pad properties once before any test. freshProcess() then asserts the pad check
 * holds before the program is prepared, so every test runs against the pad setup.
 */
package com.hihonor.systemui.dock.startup;

import static com.hihonor.systemui.dock.startup.StartMenuHost.app;
import static com.hihonor.systemui.dock.startup.StartMenuHost.click;
import static com.hihonor.systemui.dock.startup.StartMenuHost.install;
import static com.hihonor.systemui.dock.startup.StartMenuHost.menu;
import static com.hihonor.systemui.dock.startup.StartMenuHost.openMenu;
import static com.hihonor.systemui.dock.startup.StartMenuHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The start menu of a desktop pad. A pad is another device: this test runs in a Robolectric sandbox of its own (an
 * instrumentation configuration of its own gives one), where the program first loads with the pad's properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.hihonor.systemui.dock.startup.pad")
public class StartMenuPadJobsTest {
    @BeforeClass
    public static void pad() {
        SystemProperties.set("msc.config.desktop_mode", "true");
        SystemProperties.set("msc.config.pad_pc_mode", "true");
    }

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // A failure here means the properties did not reach the pad check, and the button lookups
        // below would then test the wrong setup.
        assertTrue(Utils.isDesktopPad());
        StartMenuHost.freshProcess();
    }

    @After
    public void stop() {
        StartMenuHost.stop();
    }

    @Test
    public void padMenuLeavesPcModeAndOpensSettings() {
        install("com.android.settings", "Settings");
        start();

        // The exit button is looked up from the root view rather than from the menu, and only the
        // last broadcast sent is checked.
        click(openMenu().getRootView().findViewById(R.id.startup_exit));
        List<Intent> sent = Shadows.shadowOf(app()).getBroadcastIntents();
        assertEquals("com.android.server.pc.action.SWITCH_MODE", sent.get(sent.size() - 1).getAction());
        assertNotNull("the menu stays", menu());

        click(menu().findViewById(R.id.startup_settings));
        // Settings must be started by package name with the launcher category, not by an explicit
        // component.
        Intent settings = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.settings", settings.getPackage());
        assertTrue(settings.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertNull("and closes", menu());
    }
}
