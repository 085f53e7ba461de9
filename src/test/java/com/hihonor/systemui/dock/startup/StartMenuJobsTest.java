/*
 * Drives the start menu through the same inputs a user gives it, inside a Robolectric sandbox.
 * Each test installs apps or writes files, calls start(), opens the menu and then clicks, types,
 * drags, sends keys or delivers broadcasts and remote events. It then checks the views, launched
 * intents, dialogs and other windows that result. The static StartMenuHost helpers do the
 * installing, input and lookup, and the private helpers at the end read what the desktop, dock,
 * search results and dialogs show. freshProcess() before and stop() after bracket every test. Apps
 * are installed before start(), except where a later install is announced with a package
 * broadcast.
 */
package com.hihonor.systemui.dock.startup;

import static com.hihonor.systemui.dock.startup.StartMenuHost.app;
import static com.hihonor.systemui.dock.startup.StartMenuHost.cell;
import static com.hihonor.systemui.dock.startup.StartMenuHost.choose;
import static com.hihonor.systemui.dock.startup.StartMenuHost.click;
import static com.hihonor.systemui.dock.startup.StartMenuHost.drag;
import static com.hihonor.systemui.dock.startup.StartMenuHost.find;
import static com.hihonor.systemui.dock.startup.StartMenuHost.finds;
import static com.hihonor.systemui.dock.startup.StartMenuHost.install;
import static com.hihonor.systemui.dock.startup.StartMenuHost.installApps;
import static com.hihonor.systemui.dock.startup.StartMenuHost.items;
import static com.hihonor.systemui.dock.startup.StartMenuHost.key;
import static com.hihonor.systemui.dock.startup.StartMenuHost.menu;
import static com.hihonor.systemui.dock.startup.StartMenuHost.openMenu;
import static com.hihonor.systemui.dock.startup.StartMenuHost.packageBroadcast;
import static com.hihonor.systemui.dock.startup.StartMenuHost.point;
import static com.hihonor.systemui.dock.startup.StartMenuHost.rightClick;
import static com.hihonor.systemui.dock.startup.StartMenuHost.settle;
import static com.hihonor.systemui.dock.startup.StartMenuHost.shownGrid;
import static com.hihonor.systemui.dock.startup.StartMenuHost.start;
import static com.hihonor.systemui.dock.startup.StartMenuHost.startButton;
import static com.hihonor.systemui.dock.startup.StartMenuHost.swipe;
import static com.hihonor.systemui.dock.startup.StartMenuHost.titles;
import static com.hihonor.systemui.dock.startup.StartMenuHost.uninstall;
import static com.hihonor.systemui.dock.startup.StartMenuHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Environment;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.launcher.adapters.LauncherAdapter;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.dock.AppIcon;
import com.hihonor.systemui.dock.search.FileProxy;
import com.hihonor.systemui.dock.search.StartupSearchScrollView;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start menu's jobs, run as a user runs them from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuJobsTest {
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        StartMenuHost.freshProcess();
    }

    @After
    public void stop() {
        StartMenuHost.stop();
    }

    /**
     * Each way of closing is checked from a freshly opened menu. The click at (1500, 200) lands
     * beside the menu, and the Start key and Home arrive as remote callbacks through HwPCManagerEx
     * rather than as view input.
     */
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
        assertNull("Esc closes it", menu());

        openMenu();
        HwPCManagerEx.deliverRemoteEvent(HwPCManagerEx.RemoteCallback::onClickHome);
        settle();
        assertNull("Home closes it", menu());

        openMenu();
        click(menu(), 1500, 200);
        assertNull("a click beside it closes it", menu());
    }

    /**
     * With 30 apps and 20 cells on a page, page 0 shows 20 titles and page 1 the other 10, so the
     * two pages together make 30. The one extra package installed beside them stays out of both
     * pages.
     */
    @Test
    public void appGridShowsLaunchableAppsInPagesAndLaunchesTheClickedOne() {
        installApps(30);
        install("com.android.chrome", "Chrome");
        start();
        StartUpView view = openMenu();

        AppBrowseView browse = view.findViewById(R.id.app_browse_view);
        List<String> shown = new ArrayList<>(titles(view));
        assertEquals(20, shown.size());
        // The arrow, an indicator dot and a swipe must all move the same current page, which the
        // test reads from AppBrowseView.
        view.findViewById(R.id.right_arrow).performClick();
        settle();
        assertEquals(1, browse.getCurrentPage());
        shown.addAll(titles(view));
        assertEquals(30, shown.size());
        assertFalse("excluded packages stay out", shown.contains("Chrome"));

        ViewGroup dots = view.findViewById(R.id.view_indicator);
        dots.getChildAt(1).performClick();
        settle();
        assertEquals(0, browse.getCurrentPage());
        // A swipe with -1 goes leftwards, which must turn forward to page 1. That is the last
        // page, so the right arrow is disabled there.
        swipe(find(view, StartUpViewPager.class), -1);
        assertEquals("a swipe to the left turns to the next page", 1, browse.getCurrentPage());
        assertFalse(view.findViewById(R.id.right_arrow).isEnabled());

        // The launched intent's package must match the DisplayItem tag of the clicked cell, so the
        // check holds whichever app comes first on page 1.
        View app = cell(view, titles(view).get(0));
        click(app);
        Intent launched = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(((DisplayItem) app.getTag()).getPackageName(), launched.getComponent().getPackageName());
        assertNull("launching closes the menu", menu());
    }

    /**
     * A managed profile with user id 10 under user 0 brings the Work folder. Its apps carry
     * package names ending in #10, as com.example.mail#10 shows.
     */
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

        // Density is raised to 2 before the folder opens, so a padding converted from dp twice
        // would differ from one converted once. For example, 10dp gives 20 px once but 40 px
        // twice. It is set back to 1 right after the check.
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        metrics.density = 2;
        click(work);
        FolderBrowseView folder = find(view, FolderBrowseView.class);
        assertEquals("the top padding is converted to pixels once",
                view.getResources().getDimensionPixelSize(R.dimen.folder_app_browse_view_padding_top_small),
                folder.findViewById(R.id.app_browse_view).getPaddingTop());
        metrics.density = 1;
        assertEquals(Arrays.asList("Mail", "Notes"), sorted(titles(folder)));
        assertEquals("com.example.mail#10", ((DisplayItem) cell(folder, "Mail").getTag()).getPackageName());
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        assertNull("Esc closes the folder", find(view, FolderBrowseView.class));
        assertNotNull("and leaves the menu open", menu());

        click(cell(view, "Work"));
        key(menu(), KeyEvent.KEYCODE_BACK);
        assertNull("Back closes the folder", find(view, FolderBrowseView.class));

        click(cell(view, "Work"));
        folder = find(view, FolderBrowseView.class);
        // The child just after the last title is the first blank slot. With two apps shown, that
        // is the child at index 2.
        click(shownGrid(folder).getChildAt(titles(folder).size()));
        assertNull("a click on a blank slot closes the folder", find(view, FolderBrowseView.class));

        click(cell(view, "Work"));
        EditText name = find(view, FolderBrowseView.class).findViewById(R.id.folder_name);
        name.setText("Office");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two Esc presses are needed after renaming: the first closes the folder, the second the
        // menu. Reopening then proves the name survives a close.
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        assertNull(menu());
        assertNotNull("the new name is kept", cell(openMenu(), "Office"));
    }

    /**
     * idleMainLooper runs only the main-looper work that is due now, so app matches are already
     * listed while file matches stay empty. The file result shows only after settle(), which is
     * how the pause before the file search is observed.
     */
    @Test
    public void searchFindsAppsByNameAndPinyinAtOnceAndFilesAfterAPause() throws IOException {
        install("com.tencent.mm", "\u5fae\u4fe1");
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
        file("Documents/mail-merge.txt");
        start();
        StartUpView view = openMenu();
        EditText search = view.findViewById(R.id.startup_search_edit);

        // The escaped label must be matched by its full pinyin and by its initials, with no
        // settle() between typing and checking.
        search.setText("weixin");
        ShadowLooper.idleMainLooper();
        assertEquals("full pinyin", Arrays.asList("\u5fae\u4fe1"), found(view, true));
        search.setText("wx");
        ShadowLooper.idleMainLooper();
        assertEquals("initials", Arrays.asList("\u5fae\u4fe1"), found(view, true));
        assertFalse("the grid is hidden", view.findViewById(R.id.app_browse_view).isShown());

        // "ma" matches Mail and Maps but not Notes or the escaped label. sorted() makes the check
        // independent of result order.
        search.setText("ma");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Mail", "Maps"), sorted(found(view, true)));
        assertTrue(found(view, false).isEmpty());
        settle();
        assertEquals("files after the pause", Arrays.asList("mail-merge.txt"), found(view, false));

        // A query that matches nothing must show the no-result layout once both the app search and
        // the file search have had time to finish.
        search.setText("zzz");
        settle();
        assertTrue(view.findViewById(R.id.startup_search_no_result_layout).isShown());

        // The delete icon must empty the field, remove the results view entirely and bring the app
        // grid back.
        click(view.findViewById(R.id.start_search_delete_img));
        assertEquals("", search.getText().toString());
        assertNull(find(view, StartupSearchScrollView.class));
        assertTrue(view.findViewById(R.id.app_browse_view).isShown());
    }

    /**
     * The popup's three items are chosen by index in the order items() reports: 0 sends to the
     * desktop, 1 pins to the dock and 2 uninstalls.
     */
    @Test
    public void appMenuSendsToDesktopPinsToDockAndAsksToUninstall() {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        start();
        StartUpView view = openMenu();

        PopupWindow menu = rightClick(cell(view, "Mail"));
        assertEquals(Arrays.asList("Send to desktop", "Pin to dock", "Uninstall"), items(menu));
        choose(menu, 0);
        // The test polls the desktop grid with waitFor rather than checking at once. It then looks
        // for the link file built from the package and its com.example.mail.Main activity.
        waitFor(() -> desktopNames().contains("Mail"));
        assertTrue(new File(ProxyAppLink.buildAppLinkPath("com.example.mail", "com.example.mail.Main")).exists());

        choose(rightClick(cell(view, "Mail")), 1);
        assertTrue("pinned on the dock", dockPins().contains("com.example.mail"));

        // Uninstall closes the start menu and shows a confirmation dialog. Its message is the
        // uninstall_checked string formatted with the app's label.
        choose(rightClick(cell(view, "Notes")), 2);
        assertNull("the menu closes", menu());
        Dialog uninstall = ShadowDialog.getLatestDialog();
        assertTrue(uninstall.isShowing());
        assertEquals(app().getString(R.string.uninstall_checked, "Notes"),
                ((TextView) uninstall.findViewById(R.id.dialog_confirm_msg)).getText().toString());
    }

    /**
     * Each of the eight file operations is reached by a fresh search and right-click through
     * fileMenu, since Open closes the menu and every later choice needs the popup again.
     */
    @Test
    public void fileResultMenuHandsEachOperationToTheDesktop() throws IOException {
        file("Documents/report.txt");
        start();

        PopupWindow menu = fileMenu("report.txt");
        assertEquals(Arrays.asList("Open", "Open with", "Copy", "Move", "Share", "Delete", "Rename", "Properties"),
                items(menu));
        choose(menu, 0);
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(app()).getNextStartedActivity().getAction());
        assertNull("opening closes the start menu", menu());
        choose(fileMenu("report.txt"), 1);
        // Open with starts a chooser. Share starts an intent whose EXTRA_INTENT holds the
        // ACTION_SEND intent, which is why the share check unwraps it.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(app()).getNextStartedActivity().getAction());
        choose(fileMenu("report.txt"), 2);
        // Copy and Move start nothing; they only set the clipboard's operation type, which is read
        // back through Clipboard.getOpType.
        assertEquals(Clipboard.OpType.OP_COPY, Clipboard.getOpType());
        choose(fileMenu("report.txt"), 3);
        assertEquals(Clipboard.OpType.OP_MOVE, Clipboard.getOpType());
        choose(fileMenu("report.txt"), 4);
        Intent share = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        choose(fileMenu("report.txt"), 5);
        // Delete confirms with delete_confirm1 formatted with the file name and an empty second
        // argument. Each dialog is dismissed before the next choice, so getLatestDialog refers to
        // the new one.
        assertEquals(app().getString(R.string.delete_confirm1, "report.txt", ""), dialogText(R.id.dialog_confirm_msg));
        ShadowDialog.getLatestDialog().dismiss();
        choose(fileMenu("report.txt"), 6);
        // Rename's dialog has its text field filled with the current name, found by searching the
        // dialog's decor view for an EditText.
        assertEquals("report.txt",
                find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        choose(fileMenu("report.txt"), 7);
        assertEquals("report.txt", dialogText(R.id.property_file_name));
    }

    /**
     * Dropping the first app at 90% across the fourth cell places it after that cell. For titles A
     * B C D E, removing A and inserting it at index 3 gives B C D A E.
     */
    @Test
    public void dragReordersMovesIntoAndOutOfFoldersAndDropsOnTheDockAndDesktop() {
        installApps(24);
        start();
        StartUpView view = openMenu();
        List<String> first = titles(view);

        drag(cell(view, first.get(0)), point(cell(view, first.get(3)), 0.9f));
        List<String> reordered = new ArrayList<>(first);
        reordered.add(3, reordered.remove(0));
        assertEquals("dropped beside the fourth app", reordered, titles(view));
        // Closing and reopening the menu checks that the new order is stored, not only shown.
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        view = openMenu();
        assertEquals("the order is kept", reordered, titles(view));

        // Dragging the app onto the middle of the right arrow turns to page 1, and the moved app
        // becomes that page's first title.
        String moved = reordered.get(1);
        drag(cell(view, moved), point(view.findViewById(R.id.right_arrow), 0.5f));
        AppBrowseView browse = view.findViewById(R.id.app_browse_view);
        assertEquals("resting at the right edge turns the page", 1, browse.getCurrentPage());
        assertEquals(moved, titles(view).get(0));
        view.findViewById(R.id.left_arrow).performClick();
        settle();

        // A folder made by dropping one app onto another takes the new_folder_name label, and the
        // later checks find it by that label.
        String newFolder = app().getString(R.string.new_folder_name);
        String target = titles(view).get(0);
        String into = titles(view).get(1);
        drag(cell(view, into), point(cell(view, target), 0.5f));
        assertNotNull("an app dropped onto another makes a folder", cell(view, newFolder));
        String third = titles(view).get(2);
        drag(cell(view, third), point(cell(view, newFolder), 0.5f));
        assertFalse("an app dropped onto a folder goes in", titles(view).contains(third));
        click(cell(view, newFolder));
        FolderBrowseView open = find(view, FolderBrowseView.class);
        // The folder's order follows how the apps went in: the target first, then the app dropped
        // onto it, then the one added to the folder.
        assertEquals(Arrays.asList(target, into, third), titles(open));

        // The drop point takes x at 5% of the menu's width and y at the open folder's middle,
        // which puts it beside the folder panel.
        float[] besideFolder = {point(view, 0.05f)[0], point(open, 0.5f)[1]};
        drag(cell(open, third), besideFolder);
        assertNull("leaving the folder closes it", find(view, FolderBrowseView.class));
        assertTrue("and takes the app out", titles(view).contains(third));
        click(cell(view, newFolder));
        // Taking out the second of three apps leaves one. A folder with one app must vanish,
        // leaving both apps loose in the grid.
        drag(cell(find(view, FolderBrowseView.class), into), besideFolder);
        assertTrue(titles(view).containsAll(Arrays.asList(target, into)));
        assertNull("a folder left with one app dissolves", cell(view, newFolder));

        // Drop points come from the menu's place in its window. 20 px below its bottom edge lands
        // on the dock, and 200 px past its right edge lands on the desktop.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String pin = titles(view).get(5);
        drag(cell(view, pin), new float[] {at[0] + 100, at[1] + view.getHeight() + 20});
        // The pinned package is rebuilt from the title: the characters after the fourth are
        // appended to com.example.app. This relies on installApps pairing titles and package names
        // that way.
        assertTrue("dropped on the dock", dockPins().contains("com.example.app" + pin.substring(4)));
        assertNull("the menu closes", menu());

        view = openMenu();
        view.getLocationInWindow(at);
        String shortcut = titles(view).get(6);
        drag(cell(view, shortcut), new float[] {at[0] + view.getWidth() + 200, at[1] + 100});
        waitFor(() -> desktopNames().contains(shortcut));
    }

    /**
     * After switching mode, the StartUpView is looked up again from the shown menu and must be
     * wider. The preference read afterwards holds 1 for the new mode.
     */
    @Test
    public void modeSwitchIsKeptAndLockShowsTheLockScreen() {
        installApps(3);
        start();
        StartUpView small = openMenu();
        int smallWidth = small.getWidth();
        click(small.findViewById(R.id.btn_witch_win_mode));
        StartUpView large = find(menu(), StartUpView.class);
        assertTrue(large.getWidth() > smallWidth);
        assertEquals(3, titles(large).size());

        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        assertEquals(large.getWidth(), openMenu().getWidth());
        assertEquals("kept for the next start", 1,
                SharedPrefsHelper.getInstance(app()).getInt(2, "start_up_window_mode"));

        // Lock closes the menu and shows the window the display registers as LockScreenWindow.
        click(find(menu(), StartUpView.class).findViewById(R.id.startup_lock));
        assertNull(menu());
        assertTrue(PcDisplay.window("LockScreenWindow").isShown());
    }

    /**
     * Each change is made in the package manager first and only then announced with its broadcast.
     * The list is read from the view that stayed open, so it must update in place.
     */
    @Test
    public void listFollowsPackagesProfilesAndLocale() {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        start();
        StartUpView view = openMenu();

        install("com.example.maps", "Maps");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        assertEquals(Arrays.asList("Mail", "Maps", "Notes"), sorted(titles(view)));
        uninstall("com.example.notes");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(Arrays.asList("Mail", "Maps"), sorted(titles(view)));
        // Reinstalling com.example.mail with another label and sending PACKAGE_CHANGED must
        // relabel the app rather than add a second entry.
        install("com.example.mail", "Mail Pro");
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.mail");
        assertEquals(Arrays.asList("Mail Pro", "Maps"), sorted(titles(view)));

        Shadows.shadowOf(app().getSystemService(UserManager.class))
                .addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        // The profile is added before ACTION_USER_ADDED names user 10. The Work folder is checked
        // only after two settle() rounds.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_ADDED).putExtra(Intent.EXTRA_USER_HANDLE, 10));
        settle();
        settle();
        assertTrue("a new work profile brings the Work folder", titles(view).contains("Work"));
        // Removing user 10 and broadcasting USER_REMOVED must drop the Work folder and leave the
        // app titles as they were.
        app().getSystemService(UserManager.class).removeUser(10);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 10));
        settle();
        assertEquals(Arrays.asList("Mail Pro", "Maps"), sorted(titles(view)));

        // The menu is closed before the locale change and reopened after it, so the new labels
        // come from a fresh open. Karten is simply the label Maps was reinstalled with.
        key(menu(), KeyEvent.KEYCODE_ESCAPE);
        install("com.example.maps", "Karten");
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        settle();
        assertEquals("labels of the new language", Arrays.asList("Karten", "Mail Pro"), sorted(titles(openMenu())));
    }

    // ---- what the user sees around the menu

    private static File file(String path) throws IOException {
        // Creates any missing parent directories under external storage and writes one byte, so
        // the file exists with content for the file search.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The titles of the app results or the names of the file results on show. */
    private static List<String> found(View view, boolean apps) {
        // Reads the adapters rather than child views, so every result counts, not only the ones
        // laid out. With no results view it returns an empty list.
        List<String> found = new ArrayList<>();
        StartupSearchScrollView results = find(view, StartupSearchScrollView.class);
        for (GridView grid : results == null ? new ArrayList<GridView>() : finds(results, GridView.class)) {
            ListAdapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (apps && item instanceof DisplayItem) {
                    found.add(((DisplayItem) item).getTitle());
                } else if (!apps && item instanceof FileProxy) {
                    found.add(((FileProxy) item).getName());
                }
            }
        }
        return found;
    }

    /** Searches the start menu for the file and right-clicks its result. */
    private static PopupWindow fileMenu(String name) {
        // Reuses the shown menu when there is one, since some operations leave it open. It types
        // only the first four characters of the name, e.g. repo for report.txt, so the result is
        // found by prefix.
        StartUpView view = menu() == null ? openMenu() : find(menu(), StartUpView.class);
        ((EditText) view.findViewById(R.id.startup_search_edit)).setText(name.substring(0, 4));
        settle();
        // Unlike found(), this walks child views, because the right-click needs the result's view.
        // It throws AssertionError when no view's FileProxy tag carries the exact name.
        for (GridView grid : finds(find(view, StartupSearchScrollView.class), GridView.class)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object tag = grid.getChildAt(i).getTag();
                if (tag instanceof FileProxy && name.equals(((FileProxy) tag).getName())) {
                    return rightClick(grid.getChildAt(i));
                }
            }
        }
        throw new AssertionError("no result " + name);
    }

    /**
     * Reads the text of a view in whichever dialog was shown last, so earlier dialogs are
     * dismissed before this is used.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static List<String> desktopNames() {
        // Lists the names of the items in the adapter behind the SecondLauncher window's grid,
        // which is where Send to desktop and desktop drops are checked.
        List<String> names = new ArrayList<>();
        RecyclerView grid = PcDisplay.window("SecondLauncher").findViewById(R.id.rv_list);
        for (FileSystemObject item : ((LauncherAdapter) grid.getAdapter()).getData()) {
            names.add(item.name);
        }
        return names;
    }

    private static List<String> dockPins() {
        // Collects the package names of the pinned AppIcons on the Dock window's app panel and
        // skips icons that are not pinned.
        List<String> pins = new ArrayList<>();
        for (AppIcon icon : finds(PcDisplay.window("Dock").findViewById(R.id.app_panel), AppIcon.class)) {
            if (icon.isPinedApp()) {
                pins.add(icon.getPackageName());
            }
        }
        return pins;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the caller's list is left unchanged and comparisons ignore result
        // order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
