/*
 * Runs the dock through whole user journeys, each starting from the fresh process that
 * DockDriver.freshProcess sets up before every test. A test first installs and pins apps with the
 * statically imported DockDriver helpers, then calls PcDisplay.start(), so the dock reads that
 * setup when it comes up. It then drives input: clicks, mouse and hover events, broadcasts and
 * remote callbacks through HwPCManagerEx. It idles the Robolectric main looper so posted work
 * runs, and finally checks icons(), the pin file, windows, dialogs and shadowed system services.
 * Tests that watch pinning compare the order of icons() with the lines of pinFile(), which shows
 * the on-screen order being persisted.
 */
package com.hihonor.systemui.dock;

import static com.hihonor.systemui.dock.DockDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.hardware.input.InputManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.systemmanager.notificationmanager.HwNotificationListenerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.base.BlurWallpaperManager;
import com.hihonor.systemui.taskview.TaskPreviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dock's jobs, run as a user runs them from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DockJobsTest {
    /**
     * Runs before every test, so each test begins from DockDriver's fresh process rather than from
     * the dock, files and shadows the previous test left behind.
     */
    @Before
    public void freshProcess() throws Exception {
        DockDriver.freshProcess();
    }

    @Test
    public void pinnedAppsShowAndFirstStartSeedsDefaults() throws Exception {
        // Every app a test mentions is installed before PcDisplay.start(), because the dock builds
        // its icons when it starts.
        install("com.android.settings", "Settings");
        install("com.android.gallery3d", "Gallery");
        install("com.example.mail", "Mail");
        pin("com.example.mail");
        PcDisplay.start();
        // Only mail was pinned, yet settings and gallery appear ahead of it; the first start puts
        // the seeded defaults in front of the user's pins.
        assertEquals(Arrays.asList("com.android.settings", "com.android.gallery3d", "com.example.mail"), icons());
        // The pin file also holds com.hihonor.filemanager, which icons() omits. That package is
        // never installed in this test, so the saved entry stays on disk without an icon.
        assertEquals(Arrays.asList("com.android.settings", "com.android.gallery3d", "com.hihonor.filemanager",
                "com.example.mail"), Files.readAllLines(pinFile().toPath()));
    }

    /**
     * Neither app is pinned, so the dock shows no icons until a task starts and none again once it
     * ends. Mail is installed but never run, so it never appears.
     */
    @Test
    public void runningTasksAddAndRemoveIcons() {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        PcDisplay.start();
        startTask(11, "com.example.notes");
        // A running, unpinned task shows as its package name with the "*.1" suffix exactly as
        // icons() reports it.
        assertEquals(Arrays.asList("com.example.notes*.1"), icons());
        // The anchor image is expected to carry a drawable while the task is running.
        assertNotNull(((ImageView) icon("com.example.notes").findViewById(R.id.anchor)).getDrawable());
        endTask(11);
        assertEquals(new ArrayList<String>(), icons());
    }

    @Test
    public void clickLaunchesMinimisesOrListsTasks() throws Exception {
        install("com.example.mail", "Mail");
        pin("com.example.mail");
        PcDisplay.start();
        // Collects the strings the dock's task operations record. The later assertions read it in
        // order and clear it so that only the actions that follow are checked.
        List<String> os = watchOs();
        AppIcon mail = icon("com.example.mail");
        // With no task running, a click on a pinned icon starts the app's launcher component, here
        // com.example.mail.Main.
        mail.performClick();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent());

        startTask(21, "com.example.mail");
        // With one task running, two clicks in a row are expected to record "front -1" and then
        // "front 21", in that order.
        click(mail);
        click(mail);
        assertEquals(Arrays.asList("front -1", "front 21"), os);

        // Once a second mail task exists, a click on the icon opens panel().taskListPanel instead
        // of acting on a single task.
        startTask(22, "com.example.mail", 21);
        click(mail);
        os.clear();
        // The clear just above means this click on the row tagged 21 is the only action checked.
        // Choosing a row fronts that task and sets taskListPanel back to null.
        click(panel().taskListPanel.findViewWithTag(21));
        assertEquals(Arrays.asList("front 21"), os);
        assertNull(panel().taskListPanel);
    }

    @Test
    public void rightClickMenuPinsClosesAndSwitchesFullScreen() throws Exception {
        install("com.example.mail", "Mail");
        pin("com.example.mail");
        PcDisplay.start();
        List<String> os = watchOs();
        startTask(21, "com.example.mail");
        AppIcon mail = icon("com.example.mail");
        // With one running task on a pinned icon, the menu lists the label, full-screen mode,
        // unpin and exit, in that order.
        rightClick(mail);
        assertEquals(Arrays.asList("Mail", string(R.string.start_in_fullscreen_mode), string(R.string.unlock_from_dock),
                string(R.string.exit_app)), menu());
        clickText(PcDisplay.window("PCContextMenuWindow"), string(R.string.start_in_fullscreen_mode));
        // After the full-screen entry, the task's window state reports fullscreen. The next menu
        // then offers window mode, which clears it again.
        assertTrue(HwPCUtilsEx.isLayoutFullscreen(HwPCManagerEx.getHwRecentTaskInfo(21).getWindowState()));
        rightClick(mail);
        clickText(PcDisplay.window("PCContextMenuWindow"), string(R.string.start_in_window_mode));
        assertFalse(HwPCUtilsEx.isLayoutFullscreen(HwPCManagerEx.getHwRecentTaskInfo(21).getWindowState()));
        rightClick(mail);
        clickText(PcDisplay.window("PCContextMenuWindow"), string(R.string.unlock_from_dock));
        // Unpinning mail, the only pin, leaves the pin file empty, but the icon stays because task
        // 21 is still running.
        assertEquals(new ArrayList<String>(), Files.readAllLines(pinFile().toPath()));

        startTask(22, "com.example.mail", 21);
        rightClick(mail);
        // With two tasks, the menu shows one "Mail" row per task. It offers lock_to_dock because
        // the app is now unpinned.
        assertEquals(Arrays.asList("Mail", "Mail", string(R.string.lock_to_dock), string(R.string.exit_app)), menu());
        os.clear();
        // A task row in the context menu fronts that task, just as the task list panel did.
        click(PcDisplay.window("PCContextMenuWindow").findViewWithTag(21));
        assertEquals(Arrays.asList("front 21"), os);
        rightClick(mail);
        clickText(PcDisplay.window("PCContextMenuWindow"), string(R.string.lock_to_dock));
        assertEquals(Arrays.asList("com.example.mail"), Files.readAllLines(pinFile().toPath()));
        rightClick(mail);
        clickText(PcDisplay.window("PCContextMenuWindow"), string(R.string.exit_app));
        // Exit removes both tasks. containsAll is used because only the presence of the two
        // removals is checked, not what else was recorded.
        assertTrue(os.containsAll(Arrays.asList("removed 21", "removed 22")));
        // Mail was re-pinned just before, so its icon survives the exit without a task suffix.
        assertEquals(Arrays.asList("com.example.mail"), icons());
    }

    @Test
    public void dragReordersAndSendToDockPinsAtTheDropSlot() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        install("com.example.web", "Web");
        pin("com.example.mail", "com.example.notes");
        PcDisplay.start();
        View dock = PcDisplay.window("Dock");
        int[] from = center(icon("com.example.mail"));
        int[] to = center(icon("com.example.notes"));
        // Every event in the gesture reuses one down time, so the dock sees a single continuous
        // gesture.
        long down = SystemClock.uptimeMillis();
        dock.dispatchTouchEvent(mouse(down, MotionEvent.ACTION_DOWN, from[0], from[1]));
        // The one-second idle after ACTION_DOWN lets callbacks delayed from the press run before
        // the pointer starts to move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dock.dispatchTouchEvent(mouse(down, MotionEvent.ACTION_MOVE, from[0] + 40, from[1]));
        // The first move goes 40 px right of mail's centre; the second lands 10 px past the notes
        // centre, which puts the drop over the notes slot.
        dock.dispatchTouchEvent(mouse(down, MotionEvent.ACTION_MOVE, to[0] + 10, to[1]));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        dock.dispatchTouchEvent(mouse(down, MotionEvent.ACTION_UP, to[0] + 10, to[1]));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Dropping mail on notes swaps the two, and the new order is written straight to the pin
        // file.
        assertEquals(Arrays.asList("com.example.notes", "com.example.mail"), icons());
        assertEquals(Arrays.asList("com.example.notes", "com.example.mail"), Files.readAllLines(pinFile().toPath()));

        int[] slot = new int[2];
        icon("com.example.mail").getLocationOnScreen(slot);
        // The drop point sits 2 px inside mail's top-left corner. Web is inserted at mail's index
        // and mail moves one place right, giving notes, web, mail.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("action_add_to_dock")
                .putExtra("pkg_name", "com.example.web").putExtra("point_x", slot[0] + 2).putExtra("point_y", slot[1] + 2));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("com.example.notes", "com.example.web", "com.example.mail"), icons());
        assertEquals(icons(), Files.readAllLines(pinFile().toPath()));
    }

    @Test
    public void hoverShowsLabelAndArrowsAndWheelPage() throws Exception {
        List<String> pins = new ArrayList<>();
        // Forty pinned apps make the dock overflow its scroll view, which the arrow and wheel
        // checks below depend on.
        for (int i = 0; i < 40; i++) {
            install("com.example.app" + i, "App " + i);
            pins.add("com.example.app" + i);
        }
        pin(pins.toArray(new String[0]));
        PcDisplay.start();
        View image = icon("com.example.app0").findViewById(R.id.app_icon);
        // Hover enter on the icon image shows a window holding the label "App 0". Hover exit
        // removes it again once the looper has idled.
        image.dispatchGenericMotionEvent(mouseAt(MotionEvent.ACTION_HOVER_ENTER, 0));
        ShadowLooper.idleMainLooper();
        assertNotNull(windowShowing("App 0"));
        image.dispatchGenericMotionEvent(mouseAt(MotionEvent.ACTION_HOVER_EXIT, 0));
        ShadowLooper.idleMainLooper();
        assertNull(windowShowing("App 0"));

        View dock = PcDisplay.window("Dock");
        View scroll = dock.findViewById(R.id.scroll_view);
        // At scroll position 0 the left arrow is hidden; a click on the right arrow scrolls
        // forward and shows it.
        assertEquals(View.INVISIBLE, dock.findViewById(R.id.left_arrow).getVisibility());
        click(dock.findViewById(R.id.right_arrow));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame(dock);
        assertTrue(scroll.getScrollX() > 0);
        assertEquals(View.VISIBLE, dock.findViewById(R.id.left_arrow).getVisibility());
        // A scroll event on the panel brings the dock back to scrollX 0.
        panel().dispatchGenericMotionEvent(mouseAt(MotionEvent.ACTION_SCROLL, 1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame(dock);
        assertEquals(0, scroll.getScrollX());
    }

    @Test
    public void statusIconsFollowBatteryWifiVolumeImeAndNotifications() throws Exception {
        PcDisplay.start();
        View dock = PcDisplay.window("Dock");
        // 45% without charging selects the battery_50 drawable. At 46% with charging on, the
        // charge drawable replaces the level one, while the text still shows the percentage.
        battery(45, false);
        assertEquals(Arrays.asList("45%"), texts(dock.findViewById(R.id.battery_layout_level_value)));
        assertEquals(R.drawable.cz_dock_new_battery_50, res(dock, R.id.dock_battery_view));
        battery(46, true);
        assertEquals(Arrays.asList("46%"), texts(dock.findViewById(R.id.battery_layout_level_value)));
        assertEquals(R.drawable.cz_dock_new_battery_charge, res(dock, R.id.dock_battery_view));

        WifiManager wifi = dock.getContext().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Wi-Fi changes are checked after idleStatusBarThread, whereas the other status changes
        // here only idle the main looper.
        idleStatusBarThread();
        assertEquals(R.drawable.cz_dock_new_wifi_off, res(dock, R.id.dock_status_area_wifi));
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setRssi(-40);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = dock.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // A connection at RSSI -40 on a network whose capabilities include Wi-Fi transport is
        // expected to show the wifi_4 drawable.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idleStatusBarThread();
        assertEquals(R.drawable.cz_dock_new_wifi_4, res(dock, R.id.dock_status_area_wifi));

        // A headset plug with state 1 shows the headphone icon. After unplugging (state 0) with
        // music, system and alarm volumes at 0, the mute icon shows.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.cz_dock_new_headphone, res(dock, R.id.dock_status_area_voice));
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AudioManager audio = app().getSystemService(AudioManager.class);
        for (int stream : new int[] {AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_ALARM}) {
            audio.setStreamVolume(stream, 0, 0);
        }
        app().sendBroadcast(new Intent(AudioManager.VOLUME_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.cz_dock_new_audio_vol_mute, res(dock, R.id.dock_status_area_voice));

        // The IME icon follows remote callbacks: onShowImeStatusIcon makes it shown and
        // onHideImeStatusIcon hides it, each after a one-second idle.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onShowImeStatusIcon(R.drawable.dock_startup_icon, app().getPackageName()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dock.findViewById(R.id.dock_status_area_ime_img).isShown());
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onHideImeStatusIcon());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dock.findViewById(R.id.dock_status_area_ime_img).isShown());

        Notification notification = new Notification.Builder(app(), "mail").setSmallIcon(R.drawable.dock_startup_icon)
                .build();
        StatusBarNotification posted = new StatusBarNotification("com.example.mail", "com.example.mail", 7, null, 0, 0,
                notification, android.os.Process.myUserHandle(), null, 0);
        // Posting a notification shows the "more" dot, and cancelling it by its key hides the dot
        // again.
        HwNotificationListenerEx.postNotification(posted,
                new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]));
        ShadowLooper.idleMainLooper();
        assertTrue(dock.findViewById(R.id.dock_status_more_dot_img).isShown());
        HwNotificationListenerEx.cancelNotification(posted.getKey());
        ShadowLooper.idleMainLooper();
        assertFalse(dock.findViewById(R.id.dock_status_more_dot_img).isShown());
    }

    @Test
    public void statusEntriesOpenCalendarAndNotepadAndPadKeysWork() throws Exception {
        install("com.android.calendar", "Calendar", ApplicationInfo.FLAG_SYSTEM);
        install("com.hihonor.notepad", "Notepad", ApplicationInfo.FLAG_SYSTEM);
        PcDisplay.start();
        View dock = PcDisplay.window("Dock");
        long now = System.currentTimeMillis();
        String clock = texts(dock.findViewById(R.id.dock_status_area_clock)).get(0);
        // Two values are accepted because a minute may roll over between the clock being drawn and
        // now being read. For example, drawn at 10:59 and read at 11:00, time(now - 60000) still
        // matches.
        assertTrue(clock, clock.equals(time(now)) || clock.equals(time(now - 60000)));
        click(dock.findViewById(R.id.dock_status_area_clock));
        assertEquals("com.android.calendar", Shadows.shadowOf(app()).getNextStartedActivity().getPackage());

        // Notepad is installed as a system app, and with it the scrawl entry is shown. Its click
        // sends the note edit action to com.hihonor.notepad.
        assertTrue(dock.findViewById(R.id.dock_status_area_scrawl_layout).isShown());
        click(dock.findViewById(R.id.dock_status_area_scrawl_layout));
        Intent scrawl = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("android.hihonor.intent.action.note.edit", scrawl.getAction());
        assertEquals("com.hihonor.notepad", scrawl.getPackage());

        // Injected events are cleared first, so the count of 2 belongs only to the back key. Both
        // injected events must carry KEYCODE_BACK.
        InputManagerEx.getInjectedEvents().clear();
        click(dock.findViewById(R.id.dock_tablet_back));
        assertEquals(2, InputManagerEx.getInjectedEvents().size());
        for (InputEvent key : InputManagerEx.getInjectedEvents()) {
            assertEquals(KeyEvent.KEYCODE_BACK, ((KeyEvent) key).getKeyCode());
        }
        click(dock.findViewById(R.id.dock_tablet_home));
        // Home starts an activity with CATEGORY_HOME, and recent shows the TaskPreviewDialog
        // singleton.
        assertTrue(Shadows.shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        click(dock.findViewById(R.id.dock_tablet_recent));
        assertTrue(TaskPreviewDialog.getInstance(app()).isShowing());
    }

    @Test
    public void audioOutputDialogSetsAndSavesTheOutput() throws Exception {
        // Turning on the wired headset before start gives the audio dialog three rows: DP, primary
        // and auto.
        app().getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        PcDisplay.start();
        View dock = PcDisplay.window("Dock");
        click(dock.findViewById(R.id.dock_status_area_audio_layout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(Arrays.asList(string(R.string.select_audio_dp), string(R.string.select_audio_primary),
                string(R.string.select_audio_auto)), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1),
                list.getItemAtPosition(2)));
        // Row 1 is the primary output. Choosing it closes the dialog, sets desktop_audio_mode to
        // "1" and stores 1 under device_selected.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("1", Shadows.shadowOf(dock.getContext().getSystemService(AudioManager.class))
                .getParameter("desktop_audio_mode"));
        assertEquals(1, Settings.Secure.getInt(app().getContentResolver(), "device_selected", -1));
    }

    /**
     * Without the headset, primary moves up to row 0, yet choosing it still stores 1. The saved
     * value follows the option chosen, not its row.
     */
    @Test
    public void withoutDpAudioTheOutputDialogsFirstRowIsThePhone() throws Exception {
        PcDisplay.start();
        click(PcDisplay.window("Dock").findViewById(R.id.dock_status_area_audio_layout));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(string(R.string.select_audio_primary), list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Settings.Secure.getInt(app().getContentResolver(), "device_selected", -1));
    }

    @Test
    public void relaunchDialogMovesTheAppToTheDisplay() throws Exception {
        install("com.example.mail", "Mail");
        PcDisplay.start();
        // The target display id comes from the casting system property, with -1 as the fallback.
        int pc = SystemProperties.getInt("mscw.pc.casting.displayid", -1);
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onRelaunchRequested(pc, "com.example.mail"));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ticking "Do not show again" before confirming makes the next request for the same
        // package skip the dialog.
        click(findText(dialog.getWindow().getDecorView(), "Do not show again"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertRelaunchedOn(pc);

        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onRelaunchRequested(pc, "com.example.mail"));
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the first one, so no new dialog appeared, yet the app is
        // relaunched on the same display again.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertRelaunchedOn(pc);
    }

    @Test
    public void fullScreenTaskAndLockScreenTurnTheDockOffAndOn() throws Exception {
        install("com.example.mail", "Mail");
        PcDisplay.start();
        View dock = PcDisplay.window("Dock");
        startTask(21, "com.example.mail");
        // Resizing task 21 to a rect of all -1 hides the dock (GONE) and reports it hidden.
        // Restoring the task shows it again.
        HwPCManagerEx.hwResizeTask(21, new Rect(-1, -1, -1, -1));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, dock.getVisibility());
        assertTrue(HwPCManagerEx.isDockHidden());
        HwPCManagerEx.hwRestoreTask(21, -1, -1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertFalse(HwPCManagerEx.isDockHidden());

        // The lock state uses INVISIBLE rather than GONE. Unlocking restores VISIBLE only after a
        // one-second idle.
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(true));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, dock.getVisibility());
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onLockStateChanged(false));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, dock.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dockBackgroundIsTheBlurredWallpaperAndFollowsAChange() throws Exception {
        // AsyncTask work runs inline, so the blurred background exists as soon as the looper
        // idles. NATIVE graphics mode lets getPixel return real colours.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PcDisplay.start();
        View content = PcDisplay.window("Dock").findViewById(R.id.content);
        // Two colours in turn check that the background follows a later change rather than only
        // the first load.
        for (int color : new int[] {Color.BLUE, Color.RED}) {
            Bitmap wallpaper = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(color);
            // The private static cropWallpaperPath is read by reflection, so the test writes its
            // JPEG to the very file the manager loads.
            Field path = BlurWallpaperManager.class.getDeclaredField("cropWallpaperPath");
            path.setAccessible(true);
            File crop = new File((String) path.get(null));
            crop.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(crop)) {
                wallpaper.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            LocalBroadcasts.sendLocalBroadcast(new Intent("com.hihonor.pcfilemanager.change_wallpaper"));
            ShadowLooper.idleMainLooper();
            Bitmap background = ((BitmapDrawable) content.getBackground()).getBitmap();
            int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
            // The centre pixel must be mostly blue for the blue wallpaper and mostly red for the
            // red one; blurring a solid colour keeps its dominant channel.
            assertEquals(color == Color.BLUE, Color.blue(pixel) > Color.red(pixel));
        }
    }

    @Test
    public void packageAndUserChangesUpdateTheIcons() throws Exception {
        // Adds managed profile 10, which the "#10" pin entry below goes with.
        Shadows.shadowOf(app().getSystemService(UserManager.class)).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        install("com.example.calc", "Calc");
        pin("com.example.mail", "com.example.notes", "com.example.notes#10");
        PcDisplay.start();
        startTask(21, "com.example.calc");
        assertEquals(Arrays.asList("com.example.mail", "com.example.notes", "com.example.notes#10", "com.example.calc*.1"),
                icons());

        install("com.example.web", "Web");
        // With no drop point, the add-to-dock broadcast places web at the end of the pinned icons.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.web");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("action_add_to_dock")
                .putExtra("pkg_name", "com.example.web"));
        ShadowLooper.idleMainLooper();
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.calc");
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.mail");
        // After the two ACTION_PACKAGE_REPLACED broadcasts, the calc task icon is no longer
        // expected, while pinned mail keeps its place.
        assertEquals(Arrays.asList("com.example.mail", "com.example.notes", "com.example.notes#10", "com.example.web"),
                icons());

        uninstall("com.example.mail");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail");
        // Removing user 10 drops notes#10, and uninstalling mail drops mail. Only notes and web
        // remain, on screen and in the pin file.
        app().sendBroadcastAsUser(new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 10),
                UserHandle.ALL);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("com.example.notes", "com.example.web"), icons());
        assertEquals(icons(), Files.readAllLines(pinFile().toPath()));
    }

    /**
     * Takes the next activity started for result and checks that it is mail, launched with its
     * launchDisplayId option set to the given display.
     */
    static void assertRelaunchedOn(int displayId) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(app()).getNextStartedActivityForResult();
        assertEquals("com.example.mail", started.intent.getComponent().getPackageName());
        assertEquals(displayId, started.options.getInt("android.activity.launchDisplayId"));
    }
}
