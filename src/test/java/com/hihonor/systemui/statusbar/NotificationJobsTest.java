/*
 * Runs the notification center as a user would. The center opens and closes from the dock's system
 * icons, the remote notification key and a touch outside it. A notification is posted, updated and
 * cancelled, a row click fires its content intent, and single rows can be dismissed or all
 * cleared. The dock's new-notification dot is checked too. Each test installs the mail package so
 * rows can show its label, then starts the service.
 */
package com.hihonor.systemui.statusbar;

import static com.hihonor.systemui.statusbar.DeviceNotifications.activityIntent;
import static com.hihonor.systemui.statusbar.DeviceNotifications.app;
import static com.hihonor.systemui.statusbar.DeviceNotifications.builder;
import static com.hihonor.systemui.statusbar.DeviceNotifications.center;
import static com.hihonor.systemui.statusbar.DeviceNotifications.clickSystemIcons;
import static com.hihonor.systemui.statusbar.DeviceNotifications.dock;
import static com.hihonor.systemui.statusbar.DeviceNotifications.idle;
import static com.hihonor.systemui.statusbar.DeviceNotifications.installApp;
import static com.hihonor.systemui.statusbar.DeviceNotifications.openCenter;
import static com.hihonor.systemui.statusbar.DeviceNotifications.post;
import static com.hihonor.systemui.statusbar.DeviceNotifications.rows;
import static com.hihonor.systemui.statusbar.DeviceNotifications.sbn;
import static com.hihonor.systemui.statusbar.DeviceNotifications.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/** The notification center's jobs, run as a user runs them from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private ServiceController<SystemUIService> service;

    @Before
    public void start() {
        installApp("com.example.mail", "Mail");
        service = PcDisplay.start();
    }

    @After
    public void stop() {
        service.destroy();
    }

    @Test
    public void centerOpensAndClosesFromSystemIconsNotificationKeyAndOutsideTouch() {
        clickSystemIcons();
        assertTrue(center().isShown());
        // The icons toggle the center, so a second click closes it and removes its window.
        clickSystemIcons();
        assertNull(center());

        // The remote notification key opens the center just as the icons do.
        HwPCManagerEx.deliverRemoteEvent(HwPCManagerEx.RemoteCallback::onClickNotification);
        idle(500);
        assertTrue(center().isShown());
        long now = SystemClock.uptimeMillis();
        // A down event at x = -40 lies left of the center's view, so it counts as an outside touch
        // and closes the center.
        center().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -40, 300, 0));
        idle(500);
        assertNull(center());
    }

    @Test
    public void postedNotificationShowsAsRowThatUpdatesAndGoes() {
        StatusBarNotification mail = sbn("com.example.mail", 1, null, builder("Anna", "Lunch at noon?").build());
        post(mail);
        // The notification was posted before the center opened; opening builds rows from the
        // notifications already held.
        openCenter();
        assertEquals(1, rows().size());
        assertTrue(texts(rows().get(0)).containsAll(Arrays.asList("Mail", "Anna", "Lunch at noon?")));

        // Same package, id and null tag give the same key, so the existing row updates instead of
        // a second row appearing.
        post(sbn("com.example.mail", 1, null, builder("Anna", "Lunch at one?").build()));
        assertEquals(1, rows().size());
        assertTrue(texts(rows().get(0)).contains("Lunch at one?"));

        // Cancelling by key removes the row while the center stays open.
        HwNotificationListenerEx.cancelNotification(mail.getKey());
        idle(100);
        assertEquals(0, rows().size());
    }

    @Test
    public void clickOpensContentIntentDismissAndClearAllClear() throws InterruptedException {
        post(sbn("com.example.mail", 1, null, builder("Anna", "Open me").setAutoCancel(true)
                .setContentIntent(activityIntent("com.example.mail.OPEN")).build()));
        openCenter();
        // Clears activities started earlier, so the next one read back is the one the content
        // intent started.
        Shadows.shadowOf(app()).clearNextStartedActivities();
        rows().get(0).performClick();
        // The click's work runs on a thread with this name. Joining it, for up to 5 s each, before
        // idling lets the intent be sent first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("NotificationClicker_onClick_Thread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        idle(500);
        Intent started = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("com.example.mail.OPEN", started.getAction());
        // openCenter reopens the center only if the click closed it. Auto-cancel has removed the
        // row.
        openCenter();
        assertEquals(0, rows().size());

        post(sbn("com.example.mail", 2, null, builder("Bob", "Dismiss me").build()));
        assertEquals(1, rows().size());
        ViewGroup header = (ViewGroup) rows().get(0).getChildAt(0);
        // The dismiss control is taken as the last child of the row's first child, so this lookup
        // depends on that layout.
        header.getChildAt(header.getChildCount() - 1).performClick();
        idle(500);
        assertEquals(0, rows().size());

        post(sbn("com.example.mail", 3, null, builder("Carl", "Clear me").build()));
        post(sbn("com.example.mail", 4, null, builder("Dora", "Clear me too").build()));
        post(sbn("com.example.mail", 5, null, builder("Upload", "Running").setOngoing(true).build()));
        // Clear all removes the two clearable rows and keeps the ongoing one, so 3 rows become 1;
        // openCenter covers the case where clearing closed the center.
        assertEquals(3, rows().size());
        center().findViewById(R.id.clear_all_img).performClick();
        idle(500);
        openCenter();
        assertEquals(1, rows().size());
        assertTrue(texts(rows().get(0)).contains("Upload"));
    }

    @Test
    public void newNotificationDotShowsUntilCenterOpens() {
        View dot = dock().findViewById(R.id.dock_status_more_dot_img);
        // The dot starts INVISIBLE, not GONE. It turns VISIBLE on a post and back to INVISIBLE
        // once the center opens.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        post(sbn("com.example.mail", 1, null, builder("Anna", "Unseen").build()));
        assertEquals(View.VISIBLE, dot.getVisibility());
        openCenter();
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }
}
