/*
 * Checks the rules beneath the desktop's jobs: merging saved slots, gaps, deleted and out-of-grid
 * entries and new files into the shown order; placing a default app link; refusing bad names;
 * enabling menu entries per selection; arrow keys across columns; ignored drops; and repeated
 * opens. Each test writes any slot list into shared preferences as JSON with savePositions, starts
 * the PC display, then inspects names, dialogs, the clipboard or the folder. savedPositions reads
 * the list back to show that the shown order is stored again. Delayed results are awaited with
 * waitFor or by idling the main looper for a fixed time.
 */
package com.hihonor.launcher;

import static com.hihonor.launcher.DesktopScreen.SETTINGS;
import static com.hihonor.launcher.DesktopScreen.cellWidth;
import static com.hihonor.launcher.DesktopScreen.choose;
import static com.hihonor.launcher.DesktopScreen.click;
import static com.hihonor.launcher.DesktopScreen.ctrlKey;
import static com.hihonor.launcher.DesktopScreen.dialog;
import static com.hihonor.launcher.DesktopScreen.doubleClick;
import static com.hihonor.launcher.DesktopScreen.dragOut;
import static com.hihonor.launcher.DesktopScreen.drop;
import static com.hihonor.launcher.DesktopScreen.enabled;
import static com.hihonor.launcher.DesktopScreen.enterName;
import static com.hihonor.launcher.DesktopScreen.grid;
import static com.hihonor.launcher.DesktopScreen.icon;
import static com.hihonor.launcher.DesktopScreen.installApp;
import static com.hihonor.launcher.DesktopScreen.item;
import static com.hihonor.launcher.DesktopScreen.key;
import static com.hihonor.launcher.DesktopScreen.names;
import static com.hihonor.launcher.DesktopScreen.rightClick;
import static com.hihonor.launcher.DesktopScreen.rightClickEmpty;
import static com.hihonor.launcher.DesktopScreen.rows;
import static com.hihonor.launcher.DesktopScreen.selected;
import static com.hihonor.launcher.DesktopScreen.text;
import static com.hihonor.launcher.DesktopScreen.titles;
import static com.hihonor.launcher.DesktopScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.systemui.PcDisplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the desktop's jobs rest on: slot order and merging, name checks, menus, keys and drops. */
@RunWith(RobolectricTestRunner.class)
public class DesktopRulesTest {
    /**
     * The application, whose shared preferences hold the slot list and whose shadow records
     * started activities.
     */
    private Application app;
    /**
     * Desktop folder returned by DesktopScreen.freshPhone, where file and folder create items.
     */
    private File desktop;

    @Before
    public void freshPhone() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        desktop = DesktopScreen.freshPhone();
    }

    @Test
    public void savedSlotsKeepTheirGapsWhichNewAndOutOfGridFilesFillFirst() throws IOException {
        // Paths are canonical, the same form the saved slot list is compared against.
        String a = file("a.txt");
        String b = file("b.txt");
        String c = file("c.txt");
        file("new.txt");
        // gone.txt was deleted meanwhile; c.txt was saved in a slot past the grid's last one.
        List<String> saved = new ArrayList<>(Arrays.asList(new File(desktop, "gone.txt").getPath(), a, "empty://", b));
        // Gap markers pad the list to 200 entries, so c.txt is saved at index 200.
        while (saved.size() < 200) {
            saved.add("empty://");
        }
        saved.add(c);
        savePositions(saved);

        PcDisplay.start();

        // Traced: gone.txt at slot 0 no longer exists, so slot 0 and the gap at slot 2 are free.
        // a.txt and b.txt keep slots 1 and 3, and c.txt and new.txt fill 0 and 2 in either order.
        List<String> names = names();
        assertEquals(4, names.size());
        assertEquals("a.txt", names.get(1));
        assertEquals("b.txt", names.get(3));
        assertEquals(new HashSet<>(Arrays.asList("c.txt", "new.txt")),
                new HashSet<>(Arrays.asList(names.get(0), names.get(2))));
        // The stored list must equal the shown items' URIs exactly, so the dead entry, the padding
        // and the far slot are all dropped when it is saved again.
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            uris.add(item(i).getUri());
        }
        assertEquals("the order is saved again as shown", uris, savedPositions());
    }

    @Test
    public void aDefaultAppTakesTheFirstFreeSlotAheadOfOtherAppsOnFirstPlacement() throws IOException {
        String a = file("a.txt");
        // Other apps' links, some of which the folder lists before the default app's.
        List<String> others = Arrays.asList("Calendar", "Camera", "Clock");
        for (String label : others) {
            String pkg = "com.android." + label.toLowerCase();
            installApp(pkg, pkg + "." + label, label);
            ProxyAppLink.getOrCreateAppLinkFile(pkg, pkg + "." + label);
        }
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        ProxyAppLink.getOrCreateAppLinkFile(SETTINGS, SETTINGS + ".Settings");
        // Only a.txt and one gap are saved, so index 1 is the first free slot.
        savePositions(Arrays.asList(a, "empty://"));

        PcDisplay.start();

        // Settings takes index 1 ahead of the other links, which fill indexes 2 to 4 in any order.
        List<String> names = names();
        assertEquals("a.txt", names.get(0));
        assertEquals("Settings", names.get(1));
        assertEquals(new HashSet<>(others), new HashSet<>(names.subList(2, 5)));
        assertEquals("placed once", 2,
                app.getSharedPreferences("PhoenixCommon", 0).getInt("UPDATE_INIT_WHITE_APPS_POSITION", 0));
    }

    @Test
    public void namesAreCheckedBeforeAnythingIsCreated() throws IOException {
        file("a.txt");
        PcDisplay.start();
        // The too-long message is formatted with 255, the largest name length in bytes that is
        // accepted.
        String empty = app.getString(R.string.error_cannot_rename_empty_name);
        String tooLong = app.getString(R.string.error_too_long_name_new, "255");
        String[][] cases = {
            {"", empty},
            {" \t ", empty},
            {"x/y", app.getString(R.string.error_newname_contain_illegal_char)},
            {repeat("x", 256), tooLong},
            // 86 characters of three bytes each are 258 bytes.
            {repeat("\u8a9e", 86), tooLong},
        };
        // Each bad name gets a fresh New folder dialog and must show its own error text in the
        // dialog's sub-message.
        for (String[] check : cases) {
            choose(rightClickEmpty(), "New folder");
            enterName(check[0]);
            assertEquals(check[0], check[1], text(dialog(), R.id.dialog_error_sub_msg));
        }
        // After a second of looper time the folder still lists only a.txt, so none of the refused
        // names reached the disk.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("a.txt"), Arrays.asList(desktop.list()));

        // 255 bytes is still allowed.
        choose(rightClickEmpty(), "New folder");
        enterName(repeat("x", 255));
        waitFor(() -> new File(desktop, repeat("x", 255)).isDirectory());
        // A leading dot hides the item, so the user confirms it first.
        choose(rightClickEmpty(), "New folder");
        enterName(".secret");
        assertEquals(app.getString(R.string.rename_for_hide_ext_confirm), text(dialog(), R.id.dialog_hide_confirm_msg));
        // Until the hide confirmation is accepted nothing exists. Afterwards the folder exists on
        // disk but is not shown as an icon.
        assertFalse(new File(desktop, ".secret").exists());
        dialog().findViewById(R.id.positive).performClick();
        waitFor(() -> new File(desktop, ".secret").isDirectory());
        assertFalse("hidden", names().contains(".secret"));
    }

    @Test
    public void menuItemsFollowWhatIsSelected() throws IOException {
        file("a.txt");
        folder("Docs");
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        ProxyAppLink.getOrCreateAppLinkFile(SETTINGS, SETTINGS + ".Settings");
        PcDisplay.start();
        // Folders, app links and multi-selections all get the same entries as a file's menu, minus
        // Open with.
        List<String> noOpenWith = Arrays.asList("Open", "Uninstall", "Rename", "Copy", "Move", "Delete");

        PopupWindow menu = rightClick(icon("Docs"));
        assertEquals(noOpenWith, titles(menu));
        // For a folder only Uninstall is disabled; for the Settings link every entry is enabled.
        assertEquals(Arrays.asList("Open", "Rename", "Copy", "Move", "Delete"), enabled(menu));
        menu.dismiss();
        menu = rightClick(icon("Settings"));
        assertEquals(noOpenWith, titles(menu));
        assertEquals(noOpenWith, enabled(menu));
        menu.dismiss();

        click(icon("a.txt"));
        ctrlKey(KeyEvent.KEYCODE_A);
        // Right-clicking an icon inside a select-all keeps all three selected. Only Copy, Move and
        // Delete are enabled, and Copy puts all three items on the clipboard, which enables Paste
        // on the empty-space menu.
        menu = rightClick(icon("a.txt"));
        assertEquals("all three stay selected", 3, selected().size());
        assertEquals(noOpenWith, titles(menu));
        assertEquals(Arrays.asList("Copy", "Move", "Delete"), enabled(menu));
        choose(menu, "Copy");
        assertEquals(3, Clipboard.getItems().size());
        assertTrue(enabled(rightClickEmpty()).contains("Paste"));
    }

    @Test
    public void keysFollowTheColumnsAndLettersNeedCtrl() throws IOException {
        for (int i = 0; i < 10; i++) {
            file("f" + i + ".txt");
        }
        PcDisplay.start();
        List<String> order = names();
        // The right-arrow step reads index rows + 1, so it assumes the second column holds at
        // least two of the ten files. For example, with rows = 4, index 1 moves right to index 5.
        int rows = rows();

        click(icon(order.get(0)));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("nothing above the top row", order.subList(0, 1), selected());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(order.subList(1, 2), selected());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("the next column", order.subList(rows + 1, rows + 2), selected());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(order.subList(1, 2), selected());
        // Index rows - 1 is the bottom of the first column; moving down keeps it instead of
        // wrapping to the next column's top.
        click(icon(order.get(rows - 1)));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("the bottom row does not wrap", order.subList(rows - 1, rows), selected());

        // C and A without Ctrl do nothing: the clipboard stays empty and the single selection
        // remains.
        key(KeyEvent.KEYCODE_C);
        key(KeyEvent.KEYCODE_A);
        assertTrue(Clipboard.isEmpty());
        assertEquals(1, selected().size());
    }

    @Test
    public void dropsOfTextCancelledCastsAndFilesAlreadyHereChangeNothing() throws IOException {
        file("a.txt");
        file("b.txt");
        File memo = DesktopScreen.file(new File(Config.documentsPath), "memo.txt");
        PcDisplay.start();
        List<String> before = names();
        // Every drop in this test aims 10 pixels into the third column's top cell.
        float x = 2 * cellWidth() + 10;

        // Plain text is refused, and so is a URI list whose description label is the cast-cancel
        // label.
        assertFalse(drop(grid(), ClipData.newPlainText("note", "hello"), null, x, 10));
        ClipData cast = new ClipData(new ClipDescription("windowscast cancel", new String[] {"text/uri-list"}),
                new ClipData.Item(Uri.fromFile(memo)));
        assertFalse(drop(grid(), cast, null, x, 10));
        // A desktop file dropped again, as from another window: nothing is copied.
        assertTrue(drop(grid(), ClipData.newRawUri("files", Uri.fromFile(new File(desktop, "a.txt"))), null, x, 10));

        // An icon let go on another icon stays in its slot.
        dragOut(icon("a.txt"));
        ClipData one = ShadowWindowManagerGlobal.getLastDragClipData();
        // The drop point is the centre of b.txt's icon, which is occupied.
        float[] onB = DesktopScreen.centre(icon("b.txt"));
        drop(grid(), one, "com.hihonor.desktop.systemui.fileprovider", onB[0], onB[1]);
        // Several icons dragged together are not rearranged.
        ctrlKey(KeyEvent.KEYCODE_A);
        dragOut(icon("a.txt"));
        ClipData both = ShadowWindowManagerGlobal.getLastDragClipData();
        // Ctrl+A selected both icons, so the drag carries two items.
        assertEquals(2, both.getItemCount());
        assertFalse(drop(grid(), both, "com.hihonor.desktop.systemui.fileprovider", x, 10));

        // After two seconds of looper time the order and the folder's two files are unchanged, so
        // no drop copied or moved anything.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(before, names());
        assertEquals(2, desktop.list().length);
    }

    @Test
    public void theSameItemOpenedAgainWithinASecondStartsOnce() throws IOException {
        file("a.txt");
        PcDisplay.start();

        // A second open of the same item right after the first starts nothing. After one second of
        // looper time it opens again.
        doubleClick(icon("a.txt"));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        doubleClick(icon("a.txt"));
        assertNull("still opening", shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        doubleClick(icon("a.txt"));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    private String file(String name) throws IOException {
        // Returns the canonical path, the form these tests put into saved slot lists.
        return DesktopScreen.file(desktop, name).getCanonicalPath();
    }

    private void folder(String name) {
        DesktopScreen.folder(desktop, name);
    }

    private void savePositions(List<String> uris) {
        // commit writes the list synchronously, so it is stored before the display starts.
        app.getSharedPreferences("PhoenixCommon", 0).edit().putString("LAUNCHER_FILE_POS", new Gson().toJson(uris))
                .commit();
    }

    private List<String> savedPositions() {
        // Falls back to an empty JSON array when nothing is stored; the TypeToken makes Gson build
        // a List of String.
        String json = app.getSharedPreferences("PhoenixCommon", 0).getString("LAUNCHER_FILE_POS", "[]");
        return new Gson().fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    /**
     * Concatenates the text the given number of times, used for names of an exact length.
     */
    private static String repeat(String text, int times) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times; i++) {
            builder.append(text);
        }
        return builder.toString();
    }
}
