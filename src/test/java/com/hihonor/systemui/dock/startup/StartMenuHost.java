/*
 * Static helpers that play the device and the user around the start menu: they reset the program's
 * singletons and caches, install and remove apps, start and stop the display service, and send
 * mouse, touch and key input to the menu's windows. AsyncTask work is routed to a paused executor,
 * so settle() is the single point where background work, main-looper time and menu frames move
 * forward together, and most input helpers call it before returning. View helpers find the shown
 * pager page's grid and its cells by their DisplayItem tags. freshProcess must run before start,
 * since settle needs the executor it creates.
 */
package com.hihonor.systemui.dock.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.AppListCache;
import com.hihonor.systemui.dock.DockAudioWindow;
import com.hihonor.systemui.dock.PinnedAppStore;
import com.hihonor.systemui.dock.WhiteListUtils;
import com.hihonor.systemui.dock.startup.data.DbOpenHelper;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.dock.startup.draggridview.GridViewDelegate;
import com.hihonor.systemui.power.LockScreenWindow;
import com.hihonor.systemui.taskview.TaskPreviewDialog;
import com.hihonor.systemui.taskview.TaskSwitchDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import eventbus.EventBus;
import io.reactivex.rxjava3.subjects.PublishSubject;

/** The device and the user around the start menu, for its tests: apps, the program's start, mouse and keys. */
final class StartMenuHost {
    /** The threads of AsyncTask: their work runs on the test's thread when settle() lets it. */
    private static PausedExecutorService background;

    /**
     * The running service from start(), or null once stop() has destroyed it.
     */
    private static ServiceController<SystemUIService> service;

    /**
     * Only static helpers; no instances.
     */
    private StartMenuHost() {
    }

    /**
     * A fresh process: the program's singletons, which the JVM keeps from one test to the next, start empty, and
     * the OS stand-in forgets the callbacks of earlier runs.
     */
    static void freshProcess() throws ReflectiveOperationException {
        // For each listed class, every static field whose declared type is exactly that class is
        // set to null; a field declared as another type, such as an interface, is left as it is.
        for (Class<?> type : new Class<?>[] {StartUpDataManager.class, DbOpenHelper.class, SharedPrefsHelper.class,
                LocalBroadcastManager.class, TaskPreviewDialog.class, TaskSwitchDialog.class, LockScreenWindow.class,
                HelpTipsManager.class, PinnedAppStore.class, AppListCache.class, DockAudioWindow.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Static caches that are not of their own class's type are cleared one by one by name.
        ReflectionHelpers.setStaticField(StartupWindowManager.class, "windowMode", null);
        ReflectionHelpers.setStaticField(Utils.class, "mPCDisplay", null);
        ReflectionHelpers.setStaticField(WhiteListUtils.class, "whiteList", null);
        ReflectionHelpers.setStaticField(WhiteListUtils.class, "pcWhiteList", null);
        // The callbacks map is emptied in place rather than replaced.
        ReflectionHelpers.<Map<?, ?>>getStaticField(HwPCManagerEx.class, "CALLBACKS").clear();
        // A new serialized subject on the event bus, so subscribers of earlier tests no longer
        // receive events.
        ReflectionHelpers.setField(EventBus.getInstance(), "subject", PublishSubject.create().toSerialized());
        Utils.setPcWindowMode(0);
        // Cached app icons of earlier tests are dropped.
        AppIconCache.trimCache();
        // Each fresh process gets its own executor, and AsyncTask work waits on it until settle()
        // runs it.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    static void start() {
        // Settling after start lets the service's first background loads and posts complete before
        // a test reads any window.
        service = PcDisplay.start();
        settle();
    }

    /** The OS stops the program. */
    static void stop() {
        // Stopping without a running service, or twice, does nothing.
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** Lets the program run half a second: its background work, its main thread and the frames of the menu. */
    static void settle() {
        // Five rounds of 100 ms make half a second; background work runs first in each round, so
        // results it posts to the main thread are handled in the same round.
        for (int i = 0; i < 5; i++) {
            background.runAll();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View menu = menu();
            if (menu != null) {
                // a frame on the display: scrolls and animations of the menu move on when it is drawn
                menu.draw(new Canvas());
            }
        }
    }

    /** Lets the program, its other background threads included, run until done, within bounds. */
    static void waitFor(BooleanSupplier done) {
        // At most 100 rounds; each settles and then waits up to 50 ms of real time for messages
        // from threads outside the paused executor, and the check fails with "timed out" if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
            ((ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper())).poll(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An installed app with a launcher activity pkg.Main, as the package manager reports it. */
    static void install(String pkg, String label) {
        // An install time of 0 for apps whose install order does not matter.
        install(pkg, label, 0L);
    }

    static void install(String pkg, String label, long firstInstallTime) {
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The platform's default app icon, so icon loading has a real resource.
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        pm.installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        // An exported launcher activity with a MAIN and LAUNCHER filter, so a query for launcher
        // activities returns it.
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    static void uninstall(String pkg) {
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        // The activity is removed before the package that holds it.
        pm.removeActivity(new ComponentName(pkg, pkg + ".Main"));
        pm.removePackage(pkg);
    }

    /** Apps "App 00", "App 01" ... of packages com.example.app00 ... */
    static void installApps(int count) {
        for (int i = 0; i < count; i++) {
            // Two digits from the format: i 7 gives "com.example.app07" and "App 07"; from 100 on
            // the numbers have three digits.
            install(String.format("com.example.app%02d", i), String.format("App %02d", i));
        }
    }

    /** The package manager's broadcast about a package. */
    static void packageBroadcast(String action, String pkg) {
        // The data URI is "package:" followed by the package, the form of the package manager's
        // broadcasts.
        app().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
        settle();
    }

    static View startButton() {
        return PcDisplay.window("Dock").findViewById(R.id.start_up);
    }

    static View menu() {
        return PcDisplay.window("StartUpWindow");
    }

    static StartUpView openMenu() {
        // Clicks the start button and asserts that the menu window appeared; returns the shown
        // StartUpView inside it.
        startButton().performClick();
        settle();
        assertNotNull(menu());
        return find(menu(), StartUpView.class);
    }

    /** The last shown view of the type in the tree, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // The root is checked first, then its children from last to first, so the last drawn match
        // wins; isShown also needs every ancestor visible, so nothing inside a hidden view is
        // returned.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> List<T> finds(View root, Class<T> type) {
        // Unlike find, collects every match in tree order, shown or not.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(finds(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The grid of the page on show at the top level or in the open folder. */
    static GridViewDelegate shownGrid(View root) {
        StartUpViewPager pager = find(root, StartUpViewPager.class);
        // The pages are looked up by a tag equal to their position, so the current item's index
        // picks the page on show; null when no pager is shown.
        return pager == null ? null : (GridViewDelegate) pager.findViewWithTag(pager.getCurrentItem());
    }

    /** The cells of the page on show that hold an app or a folder. */
    static List<View> cells(View root) {
        List<View> cells = new ArrayList<>();
        GridViewDelegate grid = shownGrid(root);
        // Only children tagged with a DisplayItem count, so empty cells are skipped; with no grid
        // the list is empty.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof DisplayItem) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    static View cell(View root, String title) {
        for (View cell : cells(root)) {
            // The first cell whose item title equals the given title, or null when none does.
            if (title.equals(((DisplayItem) cell.getTag()).getTitle())) {
                return cell;
            }
        }
        return null;
    }

    static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View cell : cells(root)) {
            titles.add(((DisplayItem) cell.getTag()).getTitle());
        }
        return titles;
    }

    /** A point of the view in window coordinates: across its width at the given share, at half its height. */
    static float[] point(View view, float share) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Share 0.5 gives the centre: a view at (100, 40) that is 200 wide and 60 high gives (200,
        // 70).
        return new float[] {at[0] + view.getWidth() * share, at[1] + view.getHeight() / 2f};
    }

    static MotionEvent mouseEvent(int action, float x, float y, long downTime) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        // The primary button is reported as held on down and move, and released on up, as for a
        // mouse.
        int buttons = action == MotionEvent.ACTION_UP ? 0 : MotionEvent.BUTTON_PRIMARY;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0,
                buttons, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    /** A left click of the mouse at a point of the window, as the input system sends it. */
    static void click(View window, float x, float y) {
        // Down and up share the down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_DOWN, x, y, down));
        window.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_UP, x, y, down));
        settle();
    }

    static void click(View view) {
        // Window coordinates fit dispatch to the root view, which spans the window.
        float[] centre = point(view, 0.5f);
        click(view.getRootView(), centre[0], centre[1]);
    }

    /** A click of the right mouse button on the view: the context menu it opens. */
    static PopupWindow rightClick(View view) {
        float[] centre = point(view, 0.5f);
        // The right button goes as a generic motion press and release with the secondary action
        // button; the button state is set on press and cleared on release.
        for (int action : new int[] {MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.ACTION_BUTTON_RELEASE}) {
            MotionEvent event = mouseEvent(action, centre[0], centre[1], SystemClock.uptimeMillis());
            event.setActionButton(MotionEvent.BUTTON_SECONDARY);
            event.setButtonState(action == MotionEvent.ACTION_BUTTON_PRESS ? MotionEvent.BUTTON_SECONDARY : 0);
            view.getRootView().dispatchGenericMotionEvent(event);
        }
        settle();
        // The latest popup must be showing, so a right click that opens no menu fails here.
        PopupWindow menu = Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    static List<String> items(PopupWindow menu) {
        ListView list = find(menu.getContentView(), ListView.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is turned into text with String.valueOf, so the list shows what
            // the items' toString gives.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    static void choose(PopupWindow menu, int position) {
        ListView list = find(menu.getContentView(), ListView.class);
        // The child at the position is used as the item view, which assumes the list's children
        // start at item 0; the menu must close after the choice.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
        assertFalse(menu.isShowing());
    }

    /** Presses the mouse on the cell until the drag starts, moves to the point, rests there and lets go. */
    static void drag(View cell, float[] to) {
        float[] from = point(cell, 0.5f);
        View root = cell.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_DOWN, from[0], from[1], down));
        // Holding the button past the tap and long-press timeouts, plus 50 ms, starts the drag
        // before any move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50,
                TimeUnit.MILLISECONDS);
        // Ten even steps with 100 ms after each: from x 100 to x 300 moves 20 pixels a step.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10,
                    from[1] + (to[1] - from[1]) * i / 10, down));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // A full second at the target before letting go, then two settles, a second in all, for
        // the drop to finish.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_UP, to[0], to[1], down));
        settle();
        settle();
    }

    /** A finger swipe across the view to the left (-1) or to the right (1). */
    static void swipe(View view, int direction) {
        // A left swipe runs from 80% to 10% of the width, a right one from 20% to 90%; a view at x
        // 0 that is 1000 wide gives 800 to 100 when swiping left, 70 pixels a step.
        float[] from = point(view, direction < 0 ? 0.8f : 0.2f);
        float to = point(view, direction < 0 ? 0.1f : 0.9f)[0];
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from[0], from[1], down));
        for (int i = 1; i <= 10; i++) {
            // 10 ms between moves makes the whole swipe take about 100 ms.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, from[0] + (to - from[0]) * i / 10, from[1], down));
        }
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to, from[1], down));
        settle();
    }

    private static MotionEvent touch(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The touchscreen source marks these as finger events, apart from the mouse events above.
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }

    static void key(View window, int code) {
        // A key press is a down and an up of the same code, followed by a settle.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }
}
