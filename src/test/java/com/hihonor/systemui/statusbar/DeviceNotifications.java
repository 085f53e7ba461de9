/*
 * Builds StatusBarNotifications with a ranking, posts and cancels them through
 * HwNotificationListenerEx, and advances the main looper so the program handles them. It also
 * reads the dock, the notification center and its rows back as views. Windows are looked up by
 * their registered names, and tests check that a window is closed by a null lookup.
 */
package com.hihonor.systemui.statusbar;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.dock.Dock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's side of the notification tests: apps post notifications through the device's notification
 * service (the HwNotificationListenerEx stand-in), which hands them to the listeners the program registered.
 */
final class DeviceNotifications {
    private DeviceNotifications() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the fake clock by millis, running every main-looper message due by then.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Registers the package with the shadow package manager. The nonLocalizedLabel is used as the
     * label with no resource lookup, which is how rows can show "Mail".
     */
    static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app().getPackageManager()).installPackage(info);
    }

    static Notification.Builder builder(String title, String text) {
        // Every notification uses the channel id "messages" and a drawable of this program as its
        // small icon. Callers chain more setters before build().
        return new Notification.Builder(app(), "messages").setSmallIcon(R.drawable.startup_delete_hover)
                .setContentTitle(title).setContentText(text);
    }

    static PendingIntent activityIntent(String action) {
        // Every call uses request code 0 and FLAG_IMMUTABLE; the tests read back only the intent's
        // action.
        return PendingIntent.getActivity(app(), 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    static StatusBarNotification sbn(String pkg, int id, String tag, Notification notification) {
        // The package serves as both package and op package, with user 0, so notifications from
        // one package differ in key only by id and tag. Reposting the same package, id and tag
        // therefore reuses the key.
        return new StatusBarNotification(pkg, pkg, id, tag, 10100, 0, notification, UserHandle.of(0), null,
                System.currentTimeMillis());
    }

    /** A ranking of the given keys in this order, each with the importance that follows its key. */
    static NotificationListenerService.RankingMap ranking(Object... keysAndImportances) {
        // Arguments alternate key and importance; integer division drops an odd trailing argument,
        // so 5 arguments give 2 rankings.
        NotificationListenerService.Ranking[] rankings =
                new NotificationListenerService.Ranking[keysAndImportances.length / 2];
        for (int i = 0; i < rankings.length; i++) {
            rankings[i] = new NotificationListenerService.Ranking();
            // Each ranking gets its position i as its rank, and the importance from its pair. The
            // casts throw ClassCastException if a pair is given in the wrong order.
            rankings[i].populate((String) keysAndImportances[2 * i], i, true,
                    NotificationManager.VISIBILITY_NO_OVERRIDE, 0, (Integer) keysAndImportances[2 * i + 1], null, null,
                    null, null, null, true, 0, false, 0, false, null, null, false, false, false, null, 0, false, 0,
                    false);
        }
        return new NotificationListenerService.RankingMap(rankings);
    }

    /** Posts with default importance and lets the program handle it. */
    static void post(StatusBarNotification sbn) {
        // This ranking holds only the one key being posted.
        post(sbn, ranking(sbn.getKey(), NotificationManager.IMPORTANCE_DEFAULT));
    }

    static void post(StatusBarNotification sbn, NotificationListenerService.RankingMap ranking) {
        HwNotificationListenerEx.postNotification(sbn, ranking);
        // The 100 ms idle lets the program run its handler work before the caller inspects any
        // views.
        idle(100);
    }

    static Dock dock() {
        // The cast throws if the "Dock" window is not a Dock.
        return (Dock) PcDisplay.window("Dock");
    }

    /** The user clicks the dock's system icons (the notification center's entry). */
    static void clickSystemIcons() {
        // This click toggles the center; the 500 ms idle lets it finish opening or closing.
        dock().findViewById(R.id.dock_status_area_system_icon_layout).performClick();
        idle(500);
    }

    /** The user opens the center unless it is open. */
    static void openCenter() {
        // A click while the center is open would close it, hence the null check.
        if (center() == null) {
            clickSystemIcons();
        }
    }

    static View center() {
        return PcDisplay.window("NotificationCenter");
    }

    /** The notification rows the open center shows, top down. */
    static List<ExpandableNotificationRow> rows() {
        // Precondition: the center must be open, since otherwise center() is null. Every child of
        // the container is cast to a row.
        ViewGroup container = center().findViewById(R.id.notifications_container_linear);
        List<ExpandableNotificationRow> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add((ExpandableNotificationRow) container.getChildAt(i));
        }
        return rows;
    }

    /** The visible texts of a row, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The walk is depth-first, so texts come in layout order. A view that is not VISIBLE hides
        // its whole subtree, and a view that is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
