/*
 * Checks banners for high-importance notifications on a desktop pad. A banner shows its
 * notification's texts and leaves after five seconds. Once the user closes a banner, the banner
 * window stays absent for later notifications. A chat app's banner also leaves when an update
 * makes its notification ongoing. The pad flags are set once per class, and each test starts its
 * own service.
 */
package com.hihonor.systemui.statusbar;

import static com.hihonor.systemui.statusbar.DeviceNotifications.builder;
import static com.hihonor.systemui.statusbar.DeviceNotifications.idle;
import static com.hihonor.systemui.statusbar.DeviceNotifications.installApp;
import static com.hihonor.systemui.statusbar.DeviceNotifications.post;
import static com.hihonor.systemui.statusbar.DeviceNotifications.ranking;
import static com.hihonor.systemui.statusbar.DeviceNotifications.sbn;
import static com.hihonor.systemui.statusbar.DeviceNotifications.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.os.SystemProperties;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.base.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The notification banners of a desktop pad. A pad is another device: these tests run in a Robolectric sandbox of
 * their own (an instrumentation configuration of their own gives one), where the program first loads with the pad's
 * properties set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.hihonor.systemui.statusbar")
public class NotificationBannerTest {
    private ServiceController<SystemUIService> service;

    @BeforeClass
    public static void pad() {
        SystemProperties.set("msc.config.desktop_mode", "true");
        SystemProperties.set("msc.config.pad_pc_mode", "true");
    }

    @Before
    public void start() {
        // Fails fast if the pad properties did not take effect for the program.
        assertTrue(Utils.isDesktopPad());
        installApp("com.example.mail", "Mail");
        service = PcDisplay.start();
    }

    @After
    public void stop() {
        service.destroy();
    }

    /**
     * Posts from the installed mail package with IMPORTANCE_HIGH, including the 100 ms idle, and
     * returns the posted notification.
     */
    static StatusBarNotification important(int id, String title) {
        StatusBarNotification sbn = sbn("com.example.mail", id, null, builder(title, "Now").build());
        post(sbn, ranking(sbn.getKey(), NotificationManager.IMPORTANCE_HIGH));
        return sbn;
    }

    static ViewGroup banners() {
        // Cast to ViewGroup because each banner is a child; the lookup returns null once the
        // window is gone.
        return (ViewGroup) PcDisplay.window("NotificationBanner");
    }

    @Test
    public void importantNotificationShowsBannerThatGoesAfterFiveSecondsOrOnClose() {
        important(1, "Anna");
        assertEquals(1, banners().getChildCount());
        assertTrue(texts(banners().getChildAt(0)).contains("Anna"));
        // Together with post's 100 ms, 5100 ms have passed. After the timeout the window stays
        // with no children, whereas closing a banner removes the window itself.
        idle(5000);
        assertEquals(0, banners().getChildCount());

        important(2, "Bob");
        // After the close button, Carl's later high-importance post brings no banner window back.
        banners().getChildAt(0).findViewById(R.id.banner_remove).performClick();
        idle(100);
        assertNull(banners());
        important(3, "Carl");
        assertNull(banners());
    }

    @Test
    public void chatBannerGoesWhenItsNotificationStopsPeeking() {
        installApp("com.tencent.mm", "Chat");
        // Posted with default importance, yet a banner still shows for this package.
        post(sbn("com.tencent.mm", 1, null, builder("Anna", "Hi").build()));
        assertEquals(1, banners().getChildCount());
        // Same package, id and tag, so this replaces the first notification. As an ongoing
        // notification it no longer peeks, and the banner window goes.
        post(sbn("com.tencent.mm", 1, null, builder("Anna", "In a call").setOngoing(true).build()));
        assertNull(banners());
    }
}
