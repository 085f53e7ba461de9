/*
 * Pins the rules behind the center. Certain packages, tags and channels are kept out, only
 * all-user or current-user notifications show, rows follow the latest ranking, a notification
 * without auto-cancel survives its click, and the dock dot ignores message notifications and
 * clears when unseen ones are cancelled. Rows are compared by the title read from their visible
 * texts, and no app is installed here.
 */
package com.hihonor.systemui.statusbar;

import static com.hihonor.systemui.statusbar.DeviceNotifications.activityIntent;
import static com.hihonor.systemui.statusbar.DeviceNotifications.builder;
import static com.hihonor.systemui.statusbar.DeviceNotifications.dock;
import static com.hihonor.systemui.statusbar.DeviceNotifications.idle;
import static com.hihonor.systemui.statusbar.DeviceNotifications.openCenter;
import static com.hihonor.systemui.statusbar.DeviceNotifications.post;
import static com.hihonor.systemui.statusbar.DeviceNotifications.ranking;
import static com.hihonor.systemui.statusbar.DeviceNotifications.rows;
import static com.hihonor.systemui.statusbar.DeviceNotifications.sbn;
import static com.hihonor.systemui.statusbar.DeviceNotifications.texts;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the notification center's jobs rest on: which notifications it shows, in what order, and when. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    private ServiceController<SystemUIService> service;

    @Before
    public void start() {
        service = PcDisplay.start();
    }

    @After
    public void stop() {
        service.destroy();
    }

    static Notification onChannel(String channel, String title) {
        // Builds a notification on the given channel id, which the channel filters check; it sets
        // no text.
        return new Notification.Builder(DeviceNotifications.app(), channel)
                .setSmallIcon(R.drawable.startup_delete_hover).setContentTitle(title).build();
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ExpandableNotificationRow row : rows()) {
            // Takes the third visible text as the title, which relies on the row layout placing
            // exactly two visible texts before it.
            titles.add(texts(row).get(2));
        }
        return titles;
    }

    @Test
    public void skippedKindsStayOutOfTheCenter() {
        // The messages, in-call and intelligent-hint packages are each kept out by package alone.
        post(sbn("com.hihonor.mms", 1, null, builder("Sms", "").build()));
        post(sbn("com.android.incallui", 1, null, builder("Call", "").build()));
        post(sbn("com.hihonor.intelligent", 1, null, builder("Hint", "").build()));
        // that app's notifications are skipped by its sync tag alone; one with another tag shows
        post(sbn("com.hihonor.android.instantshare", 1, "Phone Sync", builder("Sync", "").build()));
        // This systemui notification is filtered by its tag, while the screenshot tag below still
        // shows.
        post(sbn("com.android.systemui", 1, "trafficnotification", builder("Traffic", "").build()));
        // The "HW_PCM" and "HN_PCEXPLORER" channels are filtered, while the explorer's "copy"
        // channel shows.
        post(sbn("android", 1, null, onChannel("HW_PCM", "PC mode")));
        post(sbn("com.hihonor.desktop.explorer", 1, null, onChannel("HN_PCEXPLORER", "Explorer")));
        post(sbn("com.android.systemui", 2, "screenshot", builder("Screenshot", "").build()));
        post(sbn("com.hihonor.desktop.explorer", 2, null, onChannel("copy", "Copied")));
        openCenter();
        // Sets ignore order, because this test checks only which notifications pass.
        assertEquals(new HashSet<>(Arrays.asList("Sync", "Screenshot", "Copied")), new HashSet<>(titles()));
    }

    @Test
    public void onlyNotificationsOfAllUsersOrTheCurrentUserShow() {
        // User 11 is neither the sandbox's current user 0 nor ALL, so this notification stays out.
        post(new StatusBarNotification("com.example.mail", "com.example.mail", 1, null, 10100, 0,
                builder("Other user", "").build(), UserHandle.of(11), null, 1L));
        post(new StatusBarNotification("com.example.mail", "com.example.mail", 2, null, 10100, 0,
                builder("All users", "").build(), UserHandle.ALL, null, 1L));
        post(sbn("com.example.mail", 3, null, builder("Current user", "").build()));
        openCenter();
        assertEquals(new HashSet<>(Arrays.asList("All users", "Current user")), new HashSet<>(titles()));
    }

    @Test
    public void rowsFollowTheRanking() {
        StatusBarNotification low = sbn("com.example.mail", 1, null, builder("Low", "").build());
        StatusBarNotification high = sbn("com.example.mail", 2, null, builder("High", "").build());
        StatusBarNotification middle = sbn("com.example.mail", 3, null, builder("Middle", "").build());
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        post(low, ranking(low.getKey(), importance));
        // Each post carries the whole ranking, and a key's rank is its position in the call.
        post(high, ranking(high.getKey(), importance, low.getKey(), importance));
        openCenter();
        // With the center open, this update reorders the existing rows to High, Middle, Low.
        post(middle, ranking(high.getKey(), importance, middle.getKey(), importance, low.getKey(), importance));
        assertEquals(Arrays.asList("High", "Middle", "Low"), titles());
        // Reposting Low ranked first moves it to the top, so the order follows the newest ranking,
        // not the post time.
        post(low, ranking(low.getKey(), importance, high.getKey(), importance, middle.getKey(), importance));
        assertEquals(Arrays.asList("Low", "High", "Middle"), titles());
    }

    @Test
    public void clickLeavesNotificationThatIsNotAutoCancel() throws InterruptedException {
        // No setAutoCancel is set, so the click must leave this notification in place.
        post(sbn("com.example.mail", 1, null, builder("Keep", "").setContentIntent(activityIntent("OPEN")).build()));
        openCenter();
        rows().get(0).performClick();
        // Waits up to 5 s for the click's background thread before idling, as in
        // NotificationJobsTest.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("NotificationClicker_onClick_Thread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        idle(500);
        openCenter();
        assertEquals(Arrays.asList("Keep"), titles());
    }

    @Test
    public void dotGoesWhenUnseenNotificationsAreRemovedAndIgnoresMessages() {
        View dot = dock().findViewById(R.id.dock_status_more_dot_img);
        // A message notification does not raise the dot.
        post(sbn("com.hihonor.mms", 1, null, builder("Sms", "").build()));
        assertEquals(View.INVISIBLE, dot.getVisibility());
        StatusBarNotification mail = sbn("com.example.mail", 1, null, builder("Mail", "").build());
        post(mail);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Cancelling the only unseen notification hides the dot without the center ever opening.
        HwNotificationListenerEx.cancelNotification(mail.getKey());
        idle(100);
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }
}
