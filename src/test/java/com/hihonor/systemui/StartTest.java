/*
 * Startup tests through PcDisplay.start. The first test checks that the service reports started,
 * that the windows titled Dock and SecondLauncher are attached on the display whose id the start
 * wrote to the system property, and that the dock and two of its parts are shown. The second
 * destroys the first service, starts again on another added display, and requires some shown Dock
 * window on the new id.
 */
package com.hihonor.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.dock.Dock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: SystemUIService on the PC display brings up the dock and the desktop. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void serviceStartShowsDockAndDesktopOnThePcDisplay() {
        PcDisplay.start();
        assertTrue(SystemUIService.isStarted());
        // The id is read back from the property that start set, so the test does not hard-code a
        // display number.
        int pcDisplay = Integer.parseInt(android.os.SystemProperties.get("mscw.pc.casting.displayid"));

        View dock = PcDisplay.window("Dock");
        assertNotNull(dock);
        assertTrue(dock instanceof Dock);
        assertTrue(dock.isAttachedToWindow());
        assertEquals(pcDisplay, dock.getDisplay().getDisplayId());
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertTrue(dock.findViewById(R.id.start_up).isShown());
        assertTrue(dock.findViewById(R.id.dock_panel_status_area).isShown());

        View desktop = PcDisplay.window("SecondLauncher");
        assertNotNull(desktop);
        assertTrue(desktop.isAttachedToWindow());
        assertEquals(pcDisplay, desktop.getDisplay().getDisplayId());
    }

    @Test
    public void pcModeEndedAndStartedAgainOnANewDisplayShowsTheDockThere() {
        // destroy runs the service's teardown; the second start adds another display and
        // overwrites the property with its id.
        PcDisplay.start().destroy();
        PcDisplay.start();
        int pcDisplay = Integer.parseInt(android.os.SystemProperties.get("mscw.pc.casting.displayid"));
        boolean dockOnNewDisplay = false;
        for (View window : PcDisplay.windows()) {
            // Any window may satisfy this, but a dock left from the first start counts only if it
            // is shown on the new display.
            dockOnNewDisplay |= window instanceof Dock && window.isShown() && window.getDisplay().getDisplayId() == pcDisplay;
        }
        assertTrue(dockOnNewDisplay);
    }
}
