/*
 * Drives the desktop lock end to end through a started SystemUIService, using the screen-on
 * broadcast, remote events from HwPCManagerEx, and clicks in the lock and start-menu windows. Time
 * moves only through the Robolectric main looper, so the idle timer fires only when a test idles
 * past it. Every test must assign service through startWithScreenOn, because tearDown destroys
 * that field with no check.
 */
package com.hihonor.systemui.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The lock screen's jobs, run as a user runs them from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    private Application app;
    private ServiceController<SystemUIService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a fresh process: no lock window left from an earlier program
        ReflectionHelpers.setStaticField(LockScreenWindow.class, "instance", null);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * A missing window counts as unlocked, just like a hidden one, so the check holds both before
     * the first lock and after an unlock.
     */
    private static boolean locked() {
        View window = PcDisplay.window("LockScreenWindow");
        return window != null && window.isShown();
    }

    /** Starts the program and turns the screen on, unlocked: the app keeps the screen awake. */
    private void startWithScreenOn() {
        service = PcDisplay.start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the queued receiver work so the screen-on handling is in place before any timing
        // starts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Advances the fake clock, running every delayed main-looper message that falls due in that
     * span.
     */
    private static void idleMinutes(long minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
    }

    @Test
    public void idleLocksActivityRestartsTheTimeUnlockDismissesScreenOnLockedShows() {
        startWithScreenOn();
        // Activity at minute 9 restarts the ten-minute timer. At minute 18 (9 after the activity)
        // the desktop is still unlocked, and at minute 19 (10 after) it is locked.
        idleMinutes(9);
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onUserActivity());
        idleMinutes(9);
        assertFalse(locked());
        idleMinutes(1);
        assertTrue(locked());
        // The lock window must sit on the display whose id this property holds, not on the default
        // display.
        int pcDisplay = Integer.parseInt(android.os.SystemProperties.get("mscw.pc.casting.displayid"));
        assertEquals(pcDisplay, PcDisplay.window("LockScreenWindow").getDisplay().getDisplayId());

        // The keyguard shadow reports unlocked by default, so this unlock event hides the window.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(false));
        ShadowLooper.idleMainLooper();
        assertFalse(locked());

        // Once the keyguard reports locked, the next screen-on shows the lock at once, without
        // waiting for the timer.
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(locked());
    }

    @Test
    public void chosenLockTimeIsSavedAndUsedByTheAutoLock() {
        startWithScreenOn();
        // The full default of ten minutes brings up the lock window whose time chooser is used
        // below.
        idleMinutes(10);
        View lockWindow = PcDisplay.window("LockScreenWindow");
        lockWindow.findViewById(R.id.layout_choose_lock_time).performClick();
        ShadowLooper.idleMainLooper();
        RadioGroup choices = lockWindow.findViewById(R.id.radio_group_time);
        assertTrue(choices.isShown());
        // Six durations are offered, and the ten-minute one is checked as the current value.
        assertEquals(6, choices.getChildCount());
        assertEquals(R.id.radio_10min, choices.getCheckedRadioButtonId());
        lockWindow.findViewById(R.id.radio_30s).performClick();
        // OK saves the thirty-second choice and returns to the chooser's entry row.
        lockWindow.findViewById(R.id.btn_choose_time_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(lockWindow.findViewById(R.id.layout_choose_lock_time).isShown());

        // Unlocking and fresh activity restart the timer with the new value: still unlocked at 29
        // s, locked by 31 s.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(false));
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onUserActivity());
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(locked());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(locked());
        // The choice persists in milliseconds (30 s = 30000) under this preferences file and key.
        assertEquals(30000L, app.getSharedPreferences("com.hihonor.systemui.power.DESKTOP_LOCK_TIME", 0)
                .getLong("DESKTOP_LOCK_TIME", 0));
    }

    @Test
    public void lockInTheStartMenuLocksAtOnce() {
        startWithScreenOn();
        // The lock entry lives in the start-up window, so the dock's start button must open that
        // window first.
        PcDisplay.window("Dock").findViewById(R.id.start_up).performClick();
        ShadowLooper.idleMainLooper();
        PcDisplay.window("StartUpWindow").findViewById(R.id.startup_lock).performClick();
        ShadowLooper.idleMainLooper();
        // Only the click's own messages are run, so the lock takes effect at once.
        assertTrue(locked());
    }
}
