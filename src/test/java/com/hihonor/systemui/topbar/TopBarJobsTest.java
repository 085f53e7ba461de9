/*
 * Checks the top bar that appears when a PC task fills the display: the OS side is played by
 * HwPCManagerEx.hwResizeTask and the task list in TaskHost, and the bar is read from the window
 * PcDisplay finds named TopBar. Time is driven only by idling the main looper for set spans, so
 * the assertions pin when the bar shows and hides. Effects of the buttons show up as window
 * states, key events in TaskHost.Input.KEYS and the application's active ids.
 */
package com.hihonor.systemui.topbar;

import static com.hihonor.systemui.taskview.TaskHost.pcTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.taskview.TaskHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The top bar's jobs: a task that fills the PC display gets a bar whose buttons act on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskHost.Tasks.class, TaskHost.Input.class, TaskHost.Snapshots.class},
        instrumentedPackages = "com.hihonor.android.pc")
public class TopBarJobsTest {
    private ServiceController<SystemUIService> service;
    private View bar;

    @Before
    public void start() {
        TaskHost.reset();
        service = PcDisplay.start();
        TaskHost.setTasks(pcTask(11, "com.example.mail"), pcTask(12, "com.example.notes"));
        // The bar's view exists from the start; tests check isShown rather than whether the window
        // exists.
        bar = PcDisplay.window("TopBar");
    }

    @After
    public void stop() {
        service.destroy();
    }

    /** The OS: the user makes the task fill the PC display; the bar slides in 0.8 s later, over 0.5 s. */
    private void fullscreen(int taskId) throws Exception {
        HwPCManagerEx.hwResizeTask(taskId, new Rect(-1, -1, -1, -1));
        // 1400 ms covers the 0.8 s delay plus the 0.5 s slide, 1.3 s, so the bar is fully in when
        // this returns.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
    }

    private void click(int button) {
        bar.findViewById(button).performClick();
        // The 200 ms idle lets the bar's hide run before the caller checks it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static boolean fillsTheDisplay(int taskId) throws Exception {
        return HwPCUtilsEx.isLayoutFullscreen(HwPCManagerEx.getHwRecentTaskInfo(taskId).getWindowState());
    }

    @Test
    public void fullscreenTaskShowsTheBarForThreeSeconds() throws Exception {
        assertFalse(bar.isShown());
        // This test resizes directly: with an idle that does not advance the clock, the bar must
        // already be shown with no offset.
        HwPCManagerEx.hwResizeTask(11, new Rect(-1, -1, -1, -1));
        ShadowLooper.idleMainLooper();
        assertTrue(bar.isShown());
        assertEquals(0f, bar.getTranslationY(), 0f);

        // Shown at 2.9 s and gone at 3.1 s, so the bar hides at about 3 s.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(bar.isShown());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(bar.isShown());
    }

    @Test
    public void barButtonsActOnTheFullscreenTaskAndHideTheBar() throws Exception {
        fullscreen(11);
        click(R.id.restore_window);
        assertFalse(bar.isShown());
        assertFalse(fillsTheDisplay(11));

        fullscreen(11);
        assertTrue(bar.isShown());
        click(R.id.close_window);
        assertFalse(bar.isShown());
        // KEYS keeps only KeyEvents and is never cleared within a test; close injects one event,
        // Ctrl+W, so the back events that follow are at indices 1 and 2.
        KeyEvent close = TaskHost.Input.KEYS.get(0);
        assertEquals(KeyEvent.KEYCODE_W, close.getKeyCode());
        assertTrue(close.isCtrlPressed());

        fullscreen(11);
        assertTrue(bar.isShown());
        // No idle here: the back key events must be injected during the click itself.
        bar.findViewById(R.id.back_window).performClick();
        assertEquals(KeyEvent.KEYCODE_BACK, TaskHost.Input.KEYS.get(1).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, TaskHost.Input.KEYS.get(2).getAction());
        assertEquals(SystemProperties.getInt("mscw.pc.casting.displayid", -1), TaskHost.Input.KEYS.get(2).getDisplayId());
        // Once only task 12 is running, the fullscreen task 11 is gone and the bar hides within
        // 200 ms.
        TaskHost.setTasks(pcTask(12, "com.example.notes"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(bar.isShown());

        fullscreen(12);
        assertTrue(bar.isShown());
        click(R.id.minimize_window);
        assertFalse(bar.isShown());
        // Once minimized, task 12 is among the application's active ids, and making it fill the
        // display again no longer shows the bar.
        assertTrue(((SystemUIApplication) RuntimeEnvironment.getApplication()).containsActiveId(12));
        fullscreen(12);
        assertFalse(bar.isShown());
    }
}
