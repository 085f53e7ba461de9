/*
 * Pins the rules the lock flows rest on: no lock without a PC display, an idle timer that waits
 * for the screen-on wake lock, release of the wake lock some seconds after an auto lock, key
 * handling in the lock window, and unlock events gated by the keyguard. Unlike LockJobsTest, setUp
 * starts the service without turning the screen on, so each test decides when screen-on happens.
 */
package com.hihonor.systemui.power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The rules of the lock timer, the wake lock and the locked view. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    private Application app;
    private ServiceController<SystemUIService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the service starts so that a lock window left by an earlier test is not
        // reused.
        ReflectionHelpers.setStaticField(LockScreenWindow.class, "instance", null);
        // Started here so every test has a controller for tearDown; one test replaces it.
        service = PcDisplay.start();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static boolean locked() {
        View window = PcDisplay.window("LockScreenWindow");
        return window != null && window.isShown();
    }

    /**
     * Broadcasts screen-on and runs its receivers. The timer waits for this step.
     */
    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutAPcDisplayTheScreenTurningOnAndTheIdleTimerDoNothing() {
        service.destroy();
        // The service is rebuilt after the property is set to -1, so that its creation sees no PC
        // display.
        SystemProperties.set("mscw.pc.casting.displayid", "-1");
        service = Robolectric.buildService(SystemUIService.class).create();
        screenOn();
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onUserActivity());
        // Eleven minutes exceed the ten-minute default, so a lock at this point would mean the
        // missing display was ignored.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertFalse(locked());
    }

    @Test
    public void withoutTheAppsOnlyWakeLockTheTimerWaitsThenRunsTheFullTimeAgain() {
        // nothing keeps the screen awake for the app yet: the time passes without a lock
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertFalse(locked());
        screenOn();
        // Screen-on starts a full ten minutes from this point, not from the test's start: unlocked
        // at 9, locked by 11.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertFalse(locked());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(locked());
    }

    @Test
    public void theScreenMaySleepSixSecondsAfterTheAutoLock() {
        screenOn();
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onUserActivity());
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertTrue(locked());
        // The wake lock is still held 5 s after the lock and released by 7 s, which brackets a
        // six-second delay.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backAndEscapeLeaveTheChooserButNotTheLockedView() {
        screenOn();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        View window = PcDisplay.window("LockScreenWindow");
        window.findViewById(R.id.layout_choose_lock_time).performClick();
        // Clicking the entry row shows the chooser without any idling.
        assertTrue(window.findViewById(R.id.radio_group_time).isShown());
        // A full back press (down and up) closes only the chooser, leaving the entry row shown.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(window.findViewById(R.id.layout_choose_lock_time).isShown());
        // Back and Escape pressed on the locked view itself leave the window locked.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE}) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(locked());
    }

    @Test
    public void lockStateEventsFollowTheKeyguard() {
        screenOn();
        // A locked event shows the lock right after screen-on, without the timer.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(true));
        ShadowLooper.idleMainLooper();
        assertTrue(locked());
        // the phone still shows its keyguard: the desktop stays locked
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(false));
        ShadowLooper.idleMainLooper();
        assertTrue(locked());
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        // Only once the keyguard is cleared does the same unlock event hide the window.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(false));
        ShadowLooper.idleMainLooper();
        assertFalse(locked());
    }
}
