/*
 * Runs the first-use help tips end to end on a started service, and provides two static helpers
 * that other tests reuse. freshProcess clears two singletons by reflection so that no tip counts
 * as shown yet. screenSizeDialogOk opens the desktop's screen-size dialog and presses its negative
 * button, which brings on the next tip. The test walks the whole chain: the first dialog gives the
 * start tip, which ends after 8 seconds, the second gives the notification tip, and closing that
 * tip shows the first-connect toast.
 */
package com.hihonor.systemui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.view.View;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.ScreenSizeSelectDialog;
import com.hihonor.filemanager.helpers.PcModeHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The help tips on first use, run as a user meets them from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class TipsJobsTest {
    private ServiceController<SystemUIService> service;

    @Before
    public void setUp() {
        freshProcess();
        service = PcDisplay.start();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** As in a new process: no tips manager or preferences helper left from an earlier program. */
    public static void freshProcess() {
        // Must run before PcDisplay.start; otherwise the service would reuse instances, with their
        // state, that static fields keep from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(HelpTipsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPrefsHelper.class, "sInstance", null);
    }

    /** The desktop's screen-size dialog, closed with its button: it asks the system UI for the tips. */
    public static void screenSizeDialogOk() {
        // Uses the launcher window's context so the dialog opens on the desktop; the first idle
        // lets the dialog show, and the second runs what the button click posted.
        new ScreenSizeSelectDialog(PcDisplay.window("SecondLauncher").getContext(), PcModeHelper.getOverScanMode()).show();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startTipThenNotificationTipEachGoneAfter8sOrClosedThenFirstConnectToast() {
        assertNull(PcDisplay.window("StartupTips"));
        View start = PcDisplay.window("Dock").findViewById(R.id.start_up);
        screenSizeDialogOk();
        View startupTip = PcDisplay.window("StartupTips");
        assertTrue(startupTip.isShown());
        // The tip is expected on the display whose id the casting property holds, or -1 when it is
        // unset.
        assertEquals(SystemProperties.getInt("mscw.pc.casting.displayid", -1), startupTip.getDisplay().getDisplayId());
        assertEquals(R.drawable.dock_item_bg_focused, Shadows.shadowOf(start.getBackground()).getCreatedFromResId());
        // After 8 seconds, both the tip and the focused look of the start button must be gone.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(PcDisplay.window("StartupTips"));
        assertEquals(R.drawable.dock_item_bg, Shadows.shadowOf(start.getBackground()).getCreatedFromResId());

        screenSizeDialogOk();
        View notificationTip = PcDisplay.window("NotificationCenterTips");
        assertTrue(notificationTip.isShown());
        notificationTip.findViewById(R.id.notification_tips_remove).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(PcDisplay.window("NotificationCenterTips"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.first_connect_toast),
                ShadowToast.getTextOfLatestToast());
    }
}
