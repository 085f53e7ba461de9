/*
 * Checks how the help tips follow one another. setUp brings a fresh service to the point where the
 * start tip shows. Each test then ends that tip in a different way: opening and closing the start
 * menu, its close button, or its timeout. It then checks the notification tip and the
 * first-connect toast that follow.
 */
package com.hihonor.systemui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The order of the help tips and the ways each one ends. */
@RunWith(RobolectricTestRunner.class)
public class TipsRulesTest {
    private ServiceController<SystemUIService> service;

    @Before
    public void setUp() {
        TipsJobsTest.freshProcess();
        service = PcDisplay.start();
        TipsJobsTest.screenSizeDialogOk();
        assertTrue(PcDisplay.window("StartupTips").isShown());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * A window that was never added, or is already removed, counts as not shown.
     */
    private static boolean shown(String title) {
        View window = PcDisplay.window(title);
        return window != null && window.isShown();
    }

    @Test
    public void closingTheStartMenuTurnsTheStartTipIntoTheNotificationTip() {
        View start = PcDisplay.window("Dock").findViewById(R.id.start_up);
        // The first click opens the start menu and the second closes it; closing it is enough to
        // swap the start tip for the notification tip, with no further dialog.
        start.performClick();
        ShadowLooper.idleMainLooper();
        start.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PcDisplay.window("StartupTips"));
        assertTrue(shown("NotificationCenterTips"));
    }

    @Test
    public void closingTheStartTipDropsItsTimer() {
        PcDisplay.window("StartupTips").findViewById(R.id.startup_tips_remove).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PcDisplay.window("StartupTips"));
        // Timeline from the close: the notification tip appears at 4 s and is still shown at 9 s,
        // past the 8 s at which the start tip's timer would have fired. It is gone at 12 s, which
        // is 8 s after it appeared.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        TipsJobsTest.screenSizeDialogOk();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shown("NotificationCenterTips"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(PcDisplay.window("NotificationCenterTips"));
    }

    @Test
    public void openingTheNotificationCenterEndsItsTipAndEachTipAndTheToastComeOnce() {
        // Lets the start tip time out, so the next dialog brings the notification tip.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        TipsJobsTest.screenSizeDialogOk();
        assertTrue(shown("NotificationCenterTips"));
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onClickNotification());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(PcDisplay.window("NotificationCenterTips"));
        assertEquals(1, ShadowToast.shownToastCount());

        // Two more dialogs show no tip and no second toast, so each tip and the toast come only
        // once per fresh process.
        TipsJobsTest.screenSizeDialogOk();
        TipsJobsTest.screenSizeDialogOk();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(PcDisplay.window("StartupTips"));
        assertNull(PcDisplay.window("NotificationCenterTips"));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
