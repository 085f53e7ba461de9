/*
 * Gathers the static steps that dock tests take against a running system UI. It installs packages
 * into Robolectric's package manager, feeds the running-task list and task callbacks of the
 * PC-mode manager, and sends clicks and mouse events. It reads the dock back as compact strings,
 * texts and resource ids. Most steps that post work end by idling the main looper, so the caller
 * sees the result at once. freshProcess must run before a service starts, so that singletons and
 * callbacks left by earlier tests do not leak in.
 */
package com.hihonor.systemui.dock;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.format.DateFormat;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.icu.libcore.DateIntervalFormatEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.power.LockScreenWindow;
import com.hihonor.systemui.taskview.TaskPreviewDialog;
import com.hihonor.systemui.taskview.TaskSwitchDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a user and the device do to the dock in the tests: install apps, run tasks on the PC display, click, drag, and
 * read what the dock shows.
 */
final class DockDriver {
    private DockDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with a launcher activity named pkg.Main. */
    static void install(String pkg, String label) {
        install(pkg, label, 0);
    }

    /**
     * flags go into ApplicationInfo.flags unchanged. The label is set on both the application and
     * the pkg.Main activity, which gets a MAIN/LAUNCHER filter so that launcher queries find it.
     */
    static void install(String pkg, String label, int flags) {
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Builds a resizeable task on the display named by the casting property, or -1 when it is
     * unset. id and taskId hold the same value, and the base, top and real activity are all
     * pkg.Main, matching what install registers.
     */
    static ActivityManager.RunningTaskInfo task(int id, String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        task.id = id;
        task.taskId = id;
        task.displayId = SystemProperties.getInt("mscw.pc.casting.displayid", -1);
        task.isResizeable = true;
        task.baseActivity = main;
        task.topActivity = main;
        task.realActivity = main;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(main);
        return task;
    }

    static AppPanel panel() {
        return (AppPanel) PcDisplay.window("Dock").findViewById(R.id.app_panel);
    }

    /**
     * Encodes each icon in panel order: the package, then #user for a user other than 0, then *
     * when not pinned, then .count when it has tasks. So "com.a.mail*.2" is an unpinned icon with
     * two tasks, and "com.b.notes" a pinned icon with none. Every child of the panel must be an
     * AppIcon.
     */
    static List<String> icons() {
        List<String> names = new ArrayList<>();
        AppPanel panel = panel();
        for (int i = 0; i < panel.getChildCount(); i++) {
            AppIcon icon = (AppIcon) panel.getChildAt(i);
            names.add(icon.getPackageName() + (icon.getUserId() != 0 ? "#" + icon.getUserId() : "")
                    + (icon.isPinedApp() ? "" : "*") + (icon.getTaskCount() > 0 ? "." + icon.getTaskCount() : ""));
        }
        return names;
    }

    /**
     * Returns the first icon with that package, whatever its user, or null.
     */
    static AppIcon icon(String pkg) {
        AppPanel panel = panel();
        for (int i = 0; i < panel.getChildCount(); i++) {
            AppIcon icon = (AppIcon) panel.getChildAt(i);
            if (pkg.equals(icon.getPackageName())) {
                return icon;
            }
        }
        return null;
    }

    static File pinFile() {
        return new File(app().getFilesDir(), "pined_app_settings");
    }

    static void pin(String... packages) throws Exception {
        // Overwrites the pins file with one package per line, in UTF-8.
        Files.write(pinFile().toPath(), Arrays.asList(packages), StandardCharsets.UTF_8);
    }

    /**
     * Each test is a fresh process: the program's singletons, which the JVM keeps from one test to the next, start
     * empty, and the OS stand-in forgets the callbacks of earlier runs.
     */
    static void freshProcess() throws Exception {
        // Clears every static field whose declared type is exactly the class itself, which is
        // where these classes keep their instance; a field typed as a supertype is left alone.
        for (Class<?> type : new Class<?>[] {PinnedAppStore.class, AppListCache.class, DockAudioWindow.class,
                SharedPrefsHelper.class, LocalBroadcastManager.class, TaskPreviewDialog.class, TaskSwitchDialog.class,
                LockScreenWindow.class, HelpTipsManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Also drops the cached PC display and resets the window mode to 0.
        Field display = Utils.class.getDeclaredField("mPCDisplay");
        display.setAccessible(true);
        display.set(null, null);
        Utils.setPcWindowMode(0);
        for (String kept : new String[] {"CALLBACKS", "FULLSCREEN_TASKS"}) {
            Field field = HwPCManagerEx.class.getDeclaredField(kept);
            field.setAccessible(true);
            // Both collections are emptied through a public no-argument clear method, looked up on
            // the field's declared type.
            field.getType().getMethod("clear").invoke(field.get(null));
        }
    }

    /** The OS runs a task on the PC display (after the given older tasks) and reports it. */
    static void startTask(int id, String pkg, int... older) {
        // The new task goes first, followed by each older task that is still running, in the order
        // getRunningTasks returns. Every other running task is dropped: startTask(3, "x", 1) while
        // tasks 2 and 1 run leaves 3 and 1. Ids in older that are not running are ignored, and
        // only the first 50 running tasks are looked at.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task(id, pkg));
        for (ActivityManager.RunningTaskInfo running : app().getSystemService(ActivityManager.class).getRunningTasks(50)) {
            for (int old : older) {
                if (running.id == old) {
                    tasks.add(running);
                }
            }
        }
        // The list is set before the callback, so code that reacts to onTaskCreated already sees
        // the new task in getRunningTasks.
        Shadows.shadowOf(app().getSystemService(ActivityManager.class)).setTasks(tasks);
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onTaskCreated(id, new ComponentName(pkg, pkg + ".Main")));
        ShadowLooper.idleMainLooper();
    }

    static void endTask(int id) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // Keeps every running task except id, among the first 50; an unknown id leaves the list as
        // it was but is still reported as removed.
        for (ActivityManager.RunningTaskInfo running : app().getSystemService(ActivityManager.class).getRunningTasks(50)) {
            if (running.id != id) {
                tasks.add(running);
            }
        }
        Shadows.shadowOf(app().getSystemService(ActivityManager.class)).setTasks(tasks);
        HwPCManagerEx.deliverRemoteEvent(cb -> cb.onTaskRemoved(id));
        ShadowLooper.idleMainLooper();
    }

    /** What the app asks of the OS's PC-mode service about tasks, as the service reports it. */
    static List<String> watchOs() {
        List<String> events = new ArrayList<>();
        // Callbacks arrive through a main-looper handler, so the list grows only when the main
        // looper is idled; entries read like "front 3".
        HwPCManagerEx.registerRemoteCallback(new HwPCManagerEx.RemoteCallback() {
            @Override
            public void onTaskMovedToFront(int taskId) {
                events.add("front " + taskId);
            }

            @Override
            public void onTaskRemoved(int taskId) {
                events.add("removed " + taskId);
            }

            @Override
            public void onTaskStateChanged(int taskId) {
                events.add("state " + taskId);
            }
        }, new Handler(Looper.getMainLooper()));
        return events;
    }

    static void packageBroadcast(String action, String pkg) {
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    static void uninstall(String pkg) {
        // The activity is removed along with the package, so pkg.Main no longer resolves.
        Shadows.shadowOf(app().getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
        Shadows.shadowOf(app().getPackageManager()).removePackage(pkg);
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row that shows the text. */
    static void clickText(View root, String text) {
        // findText must find the text, and the text view or one of its ancestors must have a click
        // listener; the click goes to the nearest one that has it.
        View row = findText(root, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        click(row);
    }

    static void rightClick(View view) {
        // A secondary-button press and release from a mouse at (5, 5), sent as generic motion
        // events; the release copies the press and changes only the action.
        MotionEvent press = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_BUTTON_PRESS, 5, 5, 0);
        press.setSource(InputDevice.SOURCE_MOUSE);
        press.setActionButton(MotionEvent.BUTTON_SECONDARY);
        press.setButtonState(MotionEvent.BUTTON_SECONDARY);
        view.dispatchGenericMotionEvent(press);
        MotionEvent release = MotionEvent.obtain(press);
        release.setAction(MotionEvent.ACTION_BUTTON_RELEASE);
        view.dispatchGenericMotionEvent(release);
        ShadowLooper.idleMainLooper();
    }

    /** A mouse event at (5, 5) of the view; for a wheel turn, the vertical scroll. */
    static MotionEvent mouseAt(int action, float wheel) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 5;
        coords.y = 5;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);
        // A single mouse pointer at (5, 5) with no button held; wheel sets AXIS_VSCROLL, and 0
        // gives a plain move or hover.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1,
                0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    /**
     * downTime is passed in so all events of one drag share it; the primary button is held on
     * every action except ACTION_UP, where the button state is 0.
     */
    static MotionEvent mouse(long downTime, int action, int x, int y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0,
                action == MotionEvent.ACTION_UP ? 0 : MotionEvent.BUTTON_PRIMARY, 1, 1, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
    }

    static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Center in window coordinates, rounded down: a view 45 wide at x 10 gives x 32.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** The screen shows a frame of the window (scrolls and animations move on as it is drawn). */
    static void frame(View window) {
        // The window must already be laid out with a non-zero size, since Bitmap.createBitmap
        // rejects a zero width or height.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView in depth-first pre-order, empty ones included, so the
     * list follows the view tree.
     */
    static List<String> texts(View root) {
        List<String> all = new ArrayList<>();
        if (root instanceof TextView) {
            all.add(String.valueOf(((TextView) root).getText()));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** The window whose views show the text, if one is added and shown. */
    static View windowShowing(String text) {
        // A match that is not shown, such as one in a hidden child, does not count, and the next
        // window is tried.
        for (View window : PcDisplay.windows()) {
            View found = findText(window, text);
            if (found != null && found.isShown()) {
                return window;
            }
        }
        return null;
    }

    static List<String> menu() {
        View window = PcDisplay.window("PCContextMenuWindow");
        // null means no context menu is open, which differs from an open menu with no text.
        return window == null ? null : texts(window);
    }

    /** The resource an image view of the window shows. */
    static int res(View window, int id) {
        // The view with this id must be an ImageView; the result is the resource its current
        // drawable was created from.
        return Shadows.shadowOf(((ImageView) window.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static void battery(int level, boolean plugged) {
        // Sticky, so receivers registered later still get the latest reading; plugged gives
        // EXTRA_PLUGGED 1 with the charging status, otherwise 0 with discharging, and the level is
        // out of 100.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? 1 : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
    }

    /** Lets the status bar's background thread finish its work, then the main thread. */
    static void idleStatusBarThread() {
        // The main looper runs first so work posted for the thread reaches it, then the thread's
        // looper runs, then the main looper again for results posted back.
        ShadowLooper.idleMainLooper();
        HandlerThread newest = null;
        // Picks the HwPCStatusBar handler thread with the highest id, so a thread from an earlier
        // test that is still alive is skipped; at least one such thread must exist.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "HwPCStatusBar".equals(thread.getName())
                    && (newest == null || thread.getId() > newest.getId())) {
                newest = (HandlerThread) thread;
            }
        }
        Shadows.shadowOf(newest.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    /** The clock's text for the time, as the device formats it. */
    static String time(long millis) {
        // Start and end are the same instant, so a single time comes out; the flags take one value
        // under 24-hour time and another otherwise, each combined with 1.
        return DateIntervalFormatEx.formatDateRange(millis, millis,
                (DateFormat.is24HourFormat(app()) ? 128 : 64) | 1, null);
    }
}
