package com.hihonor.systemui.dock.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.UserInfo;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.launcher.adapters.LauncherAdapter;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.base.HelpTipsManager;
import com.hihonor.systemui.dock.search.FileProxy;
import com.hihonor.systemui.dock.search.StartupSearchScrollView;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.AppIcon;
import com.hihonor.systemui.dock.AppListCache;
import com.hihonor.systemui.dock.DockAudioWindow;
import com.hihonor.systemui.dock.PinnedAppStore;
import com.hihonor.systemui.dock.startup.data.DbOpenHelper;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.dock.startup.draggridview.GridViewDelegate;
import com.hihonor.systemui.power.LockScreenWindow;
import com.hihonor.systemui.taskview.TaskPreviewDialog;
import com.hihonor.systemui.taskview.TaskSwitchDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import eventbus.EventBus;
import io.reactivex.rxjava3.subjects.PublishSubject;

/** The start menu's jobs, run as a user runs them from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuJobsTest {
    /** The background threads of AsyncTask: run on the test's thread when settle() says so. */
    private final PausedExecutorService background = new PausedExecutorService();

    private ServiceController<SystemUIService> service;

    /**
     * Each test is a fresh process: the program's singletons, which the JVM keeps from one test to the next, start
     * empty, and the OS stand-in forgets the callbacks of earlier runs.
     */
    @Before
    public void freshProcess() throws Exception {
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
        ReflectionHelpers.setStaticField(StartupWindowManager.class, "windowMode", null);
        ReflectionHelpers.setStaticField(Utils.class, "mPCDisplay", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(HwPCManagerEx.class, "CALLBACKS").clear();
        ReflectionHelpers.setField(EventBus.getInstance(), "subject", PublishSubject.create().toSerialized());
        Utils.setPcWindowMode(0);
        AppIconCache.trimCache();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    private void start() {
        service = PcDisplay.start();
        settle();
    }

    // ---- the user's side ----

    /** Lets the program run half a second: its background work, its main thread and the frames of the menu. */
    private void settle() {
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

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String pkg, String label) {
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        pm.installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    private static void installApps(int count) {
        for (int i = 0; i < count; i++) {
            install(String.format("com.example.app%02d", i), String.format("App %02d", i));
        }
    }

    private static View startButton() {
        return PcDisplay.window("Dock").findViewById(R.id.start_up);
    }

    private static View menu() {
        return PcDisplay.window("StartUpWindow");
    }

    private StartUpView openMenu() {
        startButton().performClick();
        settle();
        View menu = menu();
        assertNotNull(menu);
        return find(menu, StartUpView.class);
    }

    private static <T extends View> T find(View root, Class<T> type) {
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

    /** The cells of the page on show at the top level or in the open folder. */
    private static List<View> cells(View root) {
        List<View> cells = new ArrayList<>();
        GridViewDelegate grid = find(root, StartUpViewPager.class) == null ? null : shownGrid(root);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof DisplayItem) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private static GridViewDelegate shownGrid(View root) {
        StartUpViewPager pager = find(root, StartUpViewPager.class);
        return (GridViewDelegate) pager.findViewWithTag(pager.getCurrentItem());
    }

    private static View cell(View root, String title) {
        for (View cell : cells(root)) {
            if (title.equals(((DisplayItem) cell.getTag()).getTitle())) {
                return cell;
            }
        }
        return null;
    }

    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View cell : cells(root)) {
            titles.add(((DisplayItem) cell.getTag()).getTitle());
        }
        return titles;
    }

    private static MotionEvent mouseEvent(int action, float x, float y, long downTime) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        int buttons = action == MotionEvent.ACTION_UP ? 0 : MotionEvent.BUTTON_PRIMARY;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, action == MotionEvent.ACTION_DOWN ? MotionEvent.BUTTON_PRIMARY : buttons, 1f, 1f, 0, 0,
                android.view.InputDevice.SOURCE_MOUSE, 0);
    }

    /** A left click of the mouse on the view, through the window as the input system sends it. */
    private void click(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_DOWN, x, y, down));
        root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_UP, x, y, down));
        settle();
    }

    private static void key(View window, int code) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // ---- the jobs ----

    @Test
    public void startButtonAndStartKeyOpenTheMenuAndEachWayOfLeavingClosesIt() {
        installApps(3);
        start();

        openMenu();
        startButton().performClick();
        settle();
        assertNull("clicking the start button again closes the menu", menu());

        HwPCManagerEx.deliverRemoteEvent(HwPCManagerEx.RemoteCallback::showStartupMenu);
        settle();
        assertNotNull("the Start key opens the menu", menu());
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        settle();
        assertNull("Esc closes it", menu());

        openMenu();
        HwPCManagerEx.deliverRemoteEvent(HwPCManagerEx.RemoteCallback::onClickHome);
        settle();
        assertNull("Home closes it", menu());

        openMenu();
        View window = menu();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_DOWN, 1500, 200, down));
        window.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_UP, 1500, 200, down));
        settle();
        assertNull("a click beside it closes it", menu());
    }

    @Test
    public void appGridShowsLaunchableAppsInPagesAndLaunchesTheClickedOne() {
        installApps(30);
        install("com.android.chrome", "Chrome");
        start();
        StartUpView view = openMenu();

        AppBrowseView browse = view.findViewById(R.id.app_browse_view);
        List<String> shown = new ArrayList<>(titles(view));
        assertEquals(20, shown.size());
        view.findViewById(R.id.right_arrow).performClick();
        settle();
        assertEquals(1, browse.getCurrentPage());
        shown.addAll(titles(view));
        assertEquals(30, shown.size());
        assertTrue(shown.contains("App 29"));
        assertFalse("excluded packages stay out", shown.contains("Chrome"));

        ViewGroup dots = view.findViewById(R.id.view_indicator);
        dots.getChildAt(1).performClick();
        settle();
        assertEquals(0, browse.getCurrentPage());

        swipe(find(view, StartUpViewPager.class), -1);
        assertEquals("a swipe to the left turns to the next page", 1, browse.getCurrentPage());
        assertFalse(view.findViewById(R.id.right_arrow).isEnabled());

        String title = titles(view).get(0);
        View app = cell(view, title);
        click(app);
        Intent launched = Shadows.shadowOf(app()).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals(((DisplayItem) app.getTag()).getPackageName(), launched.getComponent().getPackageName());
        assertNull("launching closes the menu", menu());
    }

    @Test
    public void foldersOpenCloseAndKeepTheirNameAndProfileAppsGoIntoTheWorkFolder() {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        Shadows.shadowOf(app().getSystemService(UserManager.class))
                .addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        start();
        StartUpView view = openMenu();
        View work = cell(view, "Work");
        assertTrue(work.getTag() instanceof FolderDisplayItem);

        click(work);
        FolderBrowseView folder = find(view, FolderBrowseView.class);
        assertNotNull(folder);
        assertEquals(Arrays.asList("Mail", "Notes"), sorted(titles(folder)));
        assertEquals("com.example.mail#10", ((DisplayItem) cell(folder, "Mail").getTag()).getPackageName());
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        settle();
        assertNull("Esc closes the folder", find(view, FolderBrowseView.class));
        assertNotNull("and leaves the menu open", menu());

        click(cell(view, "Work"));
        key(menu(), KeyEvent.KEYCODE_BACK);
        settle();
        assertNull("Back closes the folder", find(view, FolderBrowseView.class));

        click(cell(view, "Work"));
        folder = find(view, FolderBrowseView.class);
        View blank = shownGrid(folder).getChildAt(titles(folder).size());
        click(blank);
        assertNull("a click on a blank slot closes the folder", find(view, FolderBrowseView.class));

        click(cell(view, "Work"));
        folder = find(view, FolderBrowseView.class);
        EditText name = folder.findViewById(R.id.folder_name);
        name.setText("Office");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        startButton().performClick();
        settle();
        assertNull(menu());
        view = openMenu();
        assertNotNull("the new name is kept", cell(view, "Office"));
    }

    @Test
    public void searchFindsAppsByNameAndPinyinAtOnceAndFilesAfterAPause() throws IOException {
        install("com.tencent.mm", "\u5fae\u4fe1");
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        Files.write(new File(documents, "mail-merge.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        start();
        StartUpView view = openMenu();
        EditText search = view.findViewById(R.id.startup_search_edit);

        search.setText("weixin");
        ShadowLooper.idleMainLooper();
        assertEquals("full pinyin", Arrays.asList("\u5fae\u4fe1"), found(view, true));
        search.setText("wx");
        ShadowLooper.idleMainLooper();
        assertEquals("initials", Arrays.asList("\u5fae\u4fe1"), found(view, true));
        assertFalse("the grid is hidden", view.findViewById(R.id.app_browse_view).isShown());

        search.setText("ma");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Mail", "Maps"), sorted(found(view, true)));
        assertTrue(found(view, false).isEmpty());
        settle();
        assertEquals("files after the pause", Arrays.asList("mail-merge.txt"), found(view, false));

        search.setText("zzz");
        settle();
        assertTrue(view.findViewById(R.id.startup_search_no_result_layout).isShown());

        click(view.findViewById(R.id.start_search_delete_img));
        assertEquals("", search.getText().toString());
        assertNull(find(view, StartupSearchScrollView.class));
        assertTrue(view.findViewById(R.id.app_browse_view).isShown());
    }

    @Test
    public void appMenuSendsToDesktopPinsToDockAndAsksToUninstall() {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        start();
        StartUpView view = openMenu();

        PopupWindow menu = rightClick(cell(view, "Mail"));
        assertEquals(Arrays.asList("Send to desktop", "Pin to dock", "Uninstall"), items(menu));
        choose(menu, 0);
        File link = new File(ProxyAppLink.buildAppLinkPath("com.example.mail", "com.example.mail.Main"));
        waitFor(() -> desktopNames().contains("Mail"));
        assertTrue(link.exists());

        menu = rightClick(cell(view, "Mail"));
        choose(menu, 1);
        assertTrue("pinned on the dock", dockPins().contains("com.example.mail"));

        menu = rightClick(cell(view, "Notes"));
        choose(menu, 2);
        assertNull("the menu closes", menu());
        Dialog uninstall = ShadowDialog.getLatestDialog();
        assertTrue(uninstall.isShowing());
        assertEquals(app().getString(R.string.uninstall_checked, "Notes"),
                ((TextView) uninstall.findViewById(R.id.dialog_confirm_msg)).getText().toString());
    }

    @Test
    public void fileResultMenuHandsEachOperationToTheDesktop() throws IOException {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        File report = new File(documents, "report.txt");
        Files.write(report.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        start();

        PopupWindow menu = fileMenu("report.txt");
        assertEquals(Arrays.asList("Open", "Open with", "Copy", "Move", "Share", "Delete", "Rename", "Properties"),
                items(menu));
        choose(menu, 0);
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(app()).getNextStartedActivity().getAction());
        assertNull("opening closes the start menu", menu());
        choose(fileMenu("report.txt"), 1);
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(app()).getNextStartedActivity().getAction());
        choose(fileMenu("report.txt"), 2);
        assertEquals(Clipboard.OpType.OP_COPY, Clipboard.getOpType());
        choose(fileMenu("report.txt"), 3);
        assertEquals(Clipboard.OpType.OP_MOVE, Clipboard.getOpType());
        choose(fileMenu("report.txt"), 4);
        Intent share = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        choose(fileMenu("report.txt"), 5);
        assertEquals(app().getString(R.string.delete_confirm1, "report.txt", ""),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_msg)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        choose(fileMenu("report.txt"), 6);
        assertEquals("report.txt", ((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                EditText.class)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        choose(fileMenu("report.txt"), 7);
        assertEquals("report.txt", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.property_file_name))
                .getText().toString());
    }

    /** Searches the start menu for the file and right-clicks its result. */
    private PopupWindow fileMenu(String name) {
        StartUpView view = menu() == null ? openMenu() : find(menu(), StartUpView.class);
        EditText search = view.findViewById(R.id.startup_search_edit);
        search.setText(name.substring(0, 4));
        settle();
        StartupSearchScrollView results = find(view, StartupSearchScrollView.class);
        for (GridView grid : finds(results, GridView.class)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object tag = grid.getChildAt(i).getTag();
                if (tag instanceof FileProxy && name.equals(((FileProxy) tag).getName())) {
                    return rightClick(grid.getChildAt(i));
                }
            }
        }
        throw new AssertionError("no result " + name);
    }

    private static <T extends View> List<T> finds(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(finds(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void dragReordersMovesIntoAndOutOfFoldersAndDropsOnTheDockAndDesktop() {
        installApps(24);
        start();
        StartUpView view = openMenu();
        List<String> first = titles(view);

        drag(cell(view, first.get(0)), edge(cell(view, first.get(3)), 0.9f));
        List<String> reordered = new ArrayList<>(first);
        reordered.add(3, reordered.remove(0));
        assertEquals("dropped beside the fourth app", reordered, titles(view));

        String moved = reordered.get(1);
        drag(cell(view, moved), edge(view.findViewById(R.id.right_arrow), 0.5f));
        AppBrowseView browse = view.findViewById(R.id.app_browse_view);
        assertEquals("resting at the right edge turns the page", 1, browse.getCurrentPage());
        assertEquals(moved, titles(view).get(0));
        view.findViewById(R.id.left_arrow).performClick();
        settle();
        assertFalse(titles(view).contains(moved));

        String target = titles(view).get(0);
        String into = titles(view).get(1);
        drag(cell(view, into), edge(cell(view, target), 0.5f));
        View folder = cell(view, app().getString(R.string.new_folder_name));
        assertNotNull("an app dropped onto another makes a folder", folder);
        assertFalse(titles(view).contains(target));
        String third = titles(view).get(2);
        drag(cell(view, third), edge(folder, 0.5f));
        assertFalse("an app dropped onto a folder goes in", titles(view).contains(third));
        click(cell(view, app().getString(R.string.new_folder_name)));
        FolderBrowseView open = find(view, FolderBrowseView.class);
        assertEquals(Arrays.asList(target, into, third), titles(open));

        float[] besideFolder = {edge(view, 0.05f)[0], edge(open, 0.5f)[1]};
        drag(cell(open, third), besideFolder);
        assertNull("leaving the folder closes it", find(view, FolderBrowseView.class));
        assertTrue("and takes the app out", titles(view).contains(third));
        click(cell(view, app().getString(R.string.new_folder_name)));
        open = find(view, FolderBrowseView.class);
        assertEquals(Arrays.asList(target, into), titles(open));
        drag(cell(open, into), besideFolder);
        assertTrue(titles(view).containsAll(Arrays.asList(target, into)));
        assertNull("a folder left with one app dissolves", cell(view, app().getString(R.string.new_folder_name)));

        int[] at = new int[2];
        view.getLocationInWindow(at);
        String pin = titles(view).get(5);
        drag(cell(view, pin), new float[] {at[0] + 100, at[1] + view.getHeight() + 20});
        String pkg = "com.example.app" + pin.substring(4);
        assertTrue("dropped on the dock", dockPins().contains(pkg));
        assertNull("the menu closes", menu());

        view = openMenu();
        view.getLocationInWindow(at);
        String shortcut = titles(view).get(6);
        drag(cell(view, shortcut), new float[] {at[0] + view.getWidth() + 200, at[1] + 100});
        waitFor(() -> desktopNames().contains(shortcut));
    }

    /** A point of the view in window coordinates: across its width at the given share, at half its height. */
    private static float[] edge(View view, float share) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() * share, at[1] + view.getHeight() / 2f};
    }

    /** Presses the mouse on the cell until the drag starts, moves to the point, waits there and lets go. */
    private void drag(View cell, float[] to) {
        float[] from = edge(cell, 0.5f);
        View root = cell.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_DOWN, from[0], from[1], down));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50,
                TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10,
                    from[1] + (to[1] - from[1]) * i / 10, down));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(mouseEvent(MotionEvent.ACTION_UP, to[0], to[1], down));
        settle();
        settle();
    }

    /** A click of the right mouse button on the view: the context menu it opens. */
    private PopupWindow rightClick(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.ACTION_BUTTON_RELEASE}) {
            MotionEvent event = mouseEvent(action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f,
                    SystemClock.uptimeMillis());
            event.setActionButton(MotionEvent.BUTTON_SECONDARY);
            event.setButtonState(action == MotionEvent.ACTION_BUTTON_PRESS ? MotionEvent.BUTTON_SECONDARY : 0);
            view.getRootView().dispatchGenericMotionEvent(event);
        }
        settle();
        PopupWindow menu = Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static List<String> items(PopupWindow menu) {
        ListView list = find(menu.getContentView(), ListView.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private void choose(PopupWindow menu, int position) {
        ListView list = find(menu.getContentView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
        assertFalse(menu.isShowing());
    }

    private static List<String> desktopNames() {
        List<String> names = new ArrayList<>();
        RecyclerView grid = PcDisplay.window("SecondLauncher").findViewById(R.id.rv_list);
        for (FileSystemObject item : ((LauncherAdapter) grid.getAdapter()).getData()) {
            names.add(item.name);
        }
        return names;
    }

    private static List<String> dockPins() {
        List<String> pins = new ArrayList<>();
        ViewGroup panel = PcDisplay.window("Dock").findViewById(R.id.app_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof AppIcon && ((AppIcon) panel.getChildAt(i)).isPinedApp()) {
                pins.add(((AppIcon) panel.getChildAt(i)).getPackageName());
            }
        }
        return pins;
    }

    /** Lets the program, its background threads included, run until done, within bounds. */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
            ((ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper())).poll(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The titles of the app results or the names of the file results on show. */
    private static List<String> found(View view, boolean apps) {
        List<String> found = new ArrayList<>();
        StartupSearchScrollView results = find(view, StartupSearchScrollView.class);
        ViewGroup sections = results == null ? null : results.findViewById(R.id.startup_search_base_layout);
        for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
            if (sections.getChildAt(i) instanceof GridView) {
                ListAdapter adapter = ((GridView) sections.getChildAt(i)).getAdapter();
                for (int j = 0; j < adapter.getCount(); j++) {
                    Object item = adapter.getItem(j);
                    if (apps && item instanceof DisplayItem) {
                        found.add(((DisplayItem) item).getTitle());
                    } else if (!apps && item instanceof FileProxy) {
                        found.add(((FileProxy) item).getName());
                    }
                }
            }
        }
        return found;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    private void swipe(View pager, int direction) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        float from = at[0] + pager.getWidth() * (direction < 0 ? 0.8f : 0.2f);
        float to = at[0] + pager.getWidth() * (direction < 0 ? 0.1f : 0.9f);
        View root = pager.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from, y, down));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, down));
        }
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to, y, down));
        settle();
    }

    private static MotionEvent touch(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }
}
