/*
 * Drives the desktop end to end under Robolectric, as a user would on the PC display. Each test
 * builds files, folders, app links or saved slots in the desktop folder, calls PcDisplay.start,
 * then acts through clicks, keys, menus, drops and broadcasts. It checks icons, dialogs, started
 * intents, the clipboard and the file system. Results that arrive later are awaited with waitFor,
 * or by idling the main looper for a fixed time, before they are checked. Started activities are
 * read from the application's shadow queue and each read consumes one, so the order of reads
 * matters.
 */
package com.hihonor.launcher;

import static com.hihonor.launcher.DesktopScreen.SETTINGS;
import static com.hihonor.launcher.DesktopScreen.cellWidth;
import static com.hihonor.launcher.DesktopScreen.choose;
import static com.hihonor.launcher.DesktopScreen.click;
import static com.hihonor.launcher.DesktopScreen.clickEmpty;
import static com.hihonor.launcher.DesktopScreen.ctrlKey;
import static com.hihonor.launcher.DesktopScreen.dialog;
import static com.hihonor.launcher.DesktopScreen.doubleClick;
import static com.hihonor.launcher.DesktopScreen.dragOut;
import static com.hihonor.launcher.DesktopScreen.drop;
import static com.hihonor.launcher.DesktopScreen.enterName;
import static com.hihonor.launcher.DesktopScreen.find;
import static com.hihonor.launcher.DesktopScreen.grid;
import static com.hihonor.launcher.DesktopScreen.icon;
import static com.hihonor.launcher.DesktopScreen.idle;
import static com.hihonor.launcher.DesktopScreen.installApp;
import static com.hihonor.launcher.DesktopScreen.item;
import static com.hihonor.launcher.DesktopScreen.key;
import static com.hihonor.launcher.DesktopScreen.lastBroadcast;
import static com.hihonor.launcher.DesktopScreen.mouseDrag;
import static com.hihonor.launcher.DesktopScreen.nameField;
import static com.hihonor.launcher.DesktopScreen.names;
import static com.hihonor.launcher.DesktopScreen.read;
import static com.hihonor.launcher.DesktopScreen.rightClick;
import static com.hihonor.launcher.DesktopScreen.rightClickEmpty;
import static com.hihonor.launcher.DesktopScreen.root;
import static com.hihonor.launcher.DesktopScreen.row;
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

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.launcher.activities.PermissionRequestActivity;
import com.hihonor.launcher.activities.WallpaperSelectActivity;
import com.hihonor.launcher.boot.BootWindow;
import com.hihonor.launcher.presenters.LauncherPresenter;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.dock.startup.StartUpView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The desktop's jobs, run as a user runs them from the program's start on the PC display. */
@RunWith(RobolectricTestRunner.class)
public class DesktopJobsTest {
    /**
     * The application whose shadow records the activities the desktop starts; it also sends the
     * file-operation broadcasts and owns the shared preferences.
     */
    private Application app;
    /**
     * Desktop folder returned by DesktopScreen.freshPhone; file and folder create items in it, and
     * path assertions compare against it.
     */
    private File desktop;

    /**
     * Runs before every test, so each test gets its application and desktop folder from freshPhone
     * before it creates anything.
     */
    @Before
    public void freshPhone() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        desktop = DesktopScreen.freshPhone();
    }

    @Test
    public void bootLogoThenDesktopShowsFilesInSavedSlotsColumnByColumn() throws IOException {
        // Items are created before the display starts, so the first load has to place them all.
        File notes = file("notes.txt");
        folder("Photos");
        File report = file("report.txt");
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        File settingsLink = ProxyAppLink.getOrCreateAppLinkFile(SETTINGS, SETTINGS + ".Settings");
        // Saved order: report, a gap, notes; Photos and the default app have no slot yet.
        savePositions(report.getCanonicalPath(), "empty://", notes.getCanonicalPath());

        // No app-op mode is set in this test, so the first load runs with storage access and the
        // test expects no permission screen to have been started.
        PcDisplay.start();
        assertNull("with storage access, no storage screen", storageScreen());

        // Walks every dialog shown so far and keeps the last BootWindow, so a logo that was shown
        // and already dismissed is still found.
        BootWindow boot = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            boot = shown instanceof BootWindow ? (BootWindow) shown : boot;
        }
        assertNotNull("the boot logo was shown", boot);
        assertFalse("and has gone", boot.isShowing());
        // Once boot is over the desktop root is visible and the wallpaper view already holds a
        // drawable.
        assertTrue(root().isShown());
        assertNotNull(((ImageView) root().findViewById(R.id.wallpaper_like)).getDrawable());
        // The default app takes the free slot, the new folder the next one.
        assertEquals(Arrays.asList("report.txt", "Settings", "notes.txt", "Photos"), names());
        // Traced: report keeps slot 0, Settings fills the gap at slot 1, notes keeps slot 2 and
        // Photos goes after them at 3; item 1 is backed by the app link file, not by a user file.
        assertEquals(settingsLink.getCanonicalPath(), item(1).getPath());
        View first = grid().getChildAt(0);
        View second = grid().getChildAt(1);
        // Items 0 and 1 share a left edge and the second sits lower, so the grid fills a column
        // downward before starting the next.
        assertEquals("column by column", first.getLeft(), second.getLeft());
        assertTrue(second.getTop() > first.getTop());

        // Outside PC mode the first run shows the switch-mode dialog, then the screen-size guide.
        assertTrue(dialog().isShowing());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button, idling lets the switch-mode dialog close and the screen-size
        // guide show; the guide is recognised by its overscan view.
        idle();
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.screen_overscan_mode));
    }

    @Test
    public void clickKeysAndFrameSelectIconsAndOpeningStartsTheirApps() throws IOException {
        file("a.txt");
        folder("Music");
        file("c.txt");
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        ProxyAppLink.getOrCreateAppLinkFile(SETTINGS, SETTINGS + ".Settings");
        PcDisplay.start();
        // The displayed order is read instead of assumed, because the program chooses the
        // placement; every selection below is compared against it.
        List<String> order = names();

        click(icon(order.get(0)));
        assertEquals(order.subList(0, 1), selected());
        // With the first icon selected, moving down selects index 1, the next slot in the same
        // column.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(order.subList(1, 2), selected());
        // Ctrl+A selects all three items, and each selected icon's container view shows the
        // selected state.
        ctrlKey(KeyEvent.KEYCODE_A);
        assertEquals(order, selected());
        assertTrue(icon(order.get(2)).findViewById(R.id.container).isSelected());
        // A frame drawn from the empty space beside the first icon over the first two.
        View one = icon(order.get(0));
        View two = icon(order.get(1));
        // The frame starts 300 pixels right of the first icon, in empty space, and ends 5 pixels
        // inside the second icon's bottom-right corner. Only those two are touched, and the
        // earlier select-all is replaced.
        mouseDrag(one.getRight() + 300, one.getTop() + 10, two.getRight() - 5, two.getBottom() - 5);
        assertEquals(order.subList(0, 2), selected());

        click(icon("a.txt"));
        // Enter opens the selected text file with a view intent that has type text/plain and a
        // content URI, and opening clears the selection.
        key(KeyEvent.KEYCODE_ENTER);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        assertEquals("content", opened.getData().getScheme());
        assertTrue(selected().isEmpty());

        // A folder opens with the directory type, and its data is the plain canonical path rather
        // than a content URI.
        doubleClick(icon("Music"));
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals("filemanager.dir/*", opened.getType());
        assertEquals(new File(desktop, "Music").getCanonicalPath(), opened.getData().toString());

        // An app link starts its app's component directly instead of viewing the link file.
        doubleClick(icon("Settings"));
        assertEquals(new ComponentName(SETTINGS, SETTINGS + ".Settings"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void menuOnTheEmptyDesktopCreatesRefreshesAndSizesTheScreen() throws IOException {
        file("a.txt");
        PcDisplay.start();

        // The empty-space menu has six entries; Paste is disabled because nothing has been copied
        // in this test.
        PopupWindow menu = rightClickEmpty();
        assertEquals(Arrays.asList("New folder", "New file", "Paste", "Change wallpaper", "Refresh", "Screen size"),
                titles(menu));
        assertFalse("nothing to paste yet", row(menu, "Paste").isEnabled());
        // The New folder dialog proposes "New folder" as both the name and the title. Confirming
        // it creates a real directory, and the test awaits the icon with waitFor rather than
        // checking at once.
        choose(menu, "New folder");
        assertEquals("New folder", nameField(dialog()).getText().toString());
        assertEquals("New folder", text(dialog(), com.hihonor.uikit.hwseekbar.R.id.title));
        dialog().findViewById(R.id.positive).performClick();
        waitFor(() -> names().contains("New folder"));
        assertTrue(new File(desktop, "New folder").isDirectory());

        // New file proposes "New file.txt". Entering the name of an existing file keeps the dialog
        // open and shows the already-exists error.
        choose(rightClickEmpty(), "New file");
        assertEquals("New file.txt", nameField(dialog()).getText().toString());
        enterName("a.txt");
        assertEquals(app.getString(R.string.error_file_already_exist), text(dialog(), R.id.dialog_error_sub_msg));
        // The valid name goes into a new dialog opened from the menu again.
        choose(rightClickEmpty(), "New file");
        enterName("todo.txt");
        waitFor(() -> names().contains("todo.txt"));
        assertTrue(new File(desktop, "todo.txt").isFile());

        // Refresh empties the grid at once and reloads it within 200 ms of main-looper time. The
        // names are sorted before comparing because their placement is not what is checked here.
        choose(rightClickEmpty(), "Refresh");
        assertEquals(Collections.emptyList(), names());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("New folder", "a.txt", "todo.txt"), sorted(names()));

        // Screen size opens the same overscan guide that the first run shows.
        choose(rightClickEmpty(), "Screen size");
        assertNotNull(dialog().findViewById(R.id.screen_overscan_mode));
    }

    @Test
    public void menuAndKeysOnASelectionOpenRenameCopyCutDeleteAndUninstall() throws IOException {
        file("a.txt");
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        ProxyAppLink.getOrCreateAppLinkFile(SETTINGS, SETTINGS + ".Settings");
        PcDisplay.start();

        // A plain file's menu lists Uninstall but disables it; the Settings link below gets it
        // enabled.
        PopupWindow menu = rightClick(icon("a.txt"));
        assertEquals(Arrays.asList("Open", "Open with", "Uninstall", "Rename", "Copy", "Move", "Delete"), titles(menu));
        assertFalse(row(menu, "Uninstall").isEnabled());
        // Open with wraps a view intent inside a chooser intent.
        choose(menu, "Open with");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(icon("a.txt"));
        // Ctrl+C puts the file on the clipboard as a copy and shows the copy-success toast; Ctrl+X
        // then switches the clipboard to a move.
        ctrlKey(KeyEvent.KEYCODE_C);
        assertEquals(Clipboard.OpType.OP_COPY, Clipboard.getOpType());
        assertEquals("a.txt", ((FileSystemObject) Clipboard.getItems().get(0)).name);
        assertEquals(app.getString(R.string.copy_suc), ShadowToast.getTextOfLatestToast());
        click(icon("a.txt"));
        ctrlKey(KeyEvent.KEYCODE_X);
        assertEquals(Clipboard.OpType.OP_MOVE, Clipboard.getOpType());

        // The slot index is recorded before renaming so it can be compared after the rename.
        int slot = names().indexOf("a.txt");
        click(icon("a.txt"));
        // F2 opens the rename dialog prefilled with the full current name, extension included.
        key(KeyEvent.KEYCODE_F2);
        assertEquals("a.txt", nameField(dialog()).getText().toString());
        enterName("b.txt");
        waitFor(() -> names().contains("b.txt"));
        assertEquals("the renamed file keeps its slot", slot, names().indexOf("b.txt"));

        // The recycle folder is counted first. The delete must add exactly one entry there and
        // remove the file from the desktop.
        int recycled = count(new File(Config.recyclePath));
        click(icon("b.txt"));
        // Forward-delete asks for confirmation, and the message is formatted with the item name
        // and an empty second argument.
        key(KeyEvent.KEYCODE_FORWARD_DEL);
        assertEquals(app.getString(R.string.delete_confirm1, "b.txt", ""), text(dialog(), R.id.dialog_confirm_msg));
        dialog().findViewById(R.id.positive).performClick();
        waitFor(() -> !names().contains("b.txt"));
        assertFalse(new File(desktop, "b.txt").exists());
        assertEquals(recycled + 1, count(new File(Config.recyclePath)));

        // F5 behaves like the Refresh entry: the grid is empty at once and reloaded after 200 ms,
        // with only Settings left after the delete.
        key(KeyEvent.KEYCODE_F5);
        assertEquals(Collections.emptyList(), names());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Settings"), names());

        menu = rightClick(icon("Settings"));
        assertTrue(row(menu, "Uninstall").isEnabled());
        // Confirming the uninstall of an app link sends a broadcast carrying the package name
        // under PACKAGE_NAME.
        choose(menu, "Uninstall");
        assertEquals(app.getString(R.string.uninstall_checked, "Settings"), text(dialog(), R.id.dialog_confirm_msg));
        dialog().findViewById(R.id.positive).performClick();
        idle();
        assertEquals("com.android.server.pc.action.UNINSTALL_APP", lastBroadcast().getAction());
        assertEquals(SETTINGS, lastBroadcast().getStringExtra("PACKAGE_NAME"));
    }

    @Test
    public void pasteRunsTheFileTaskWithProgressAndConflictDialogs() throws IOException {
        // The source lives in the documents folder, outside the desktop, so pasting has to copy it
        // in.
        File report = new File(Config.documentsPath, "report.txt");
        write(report, "quarterly");
        PcDisplay.start();

        // The start menu's file list copies the file, as its menu sends it.
        fileOperation(report, 2);
        // Operation 2 leaves the file on the clipboard as a copy.
        assertEquals(Clipboard.OpType.OP_COPY, Clipboard.getOpType());
        choose(rightClickEmpty(), "Paste");
        // Pasting from the menu shows a progress dialog while the task runs; the copy then appears
        // with the same content.
        assertNotNull("the progress dialog", dialog().findViewById(R.id.progress_bar));
        waitFor(() -> names().contains("report.txt"));
        assertEquals("quarterly", read(new File(desktop, "report.txt")));

        // The source is rewritten so that the second paste collides with the copy already on the
        // desktop.
        write(report, "annual");
        clickEmpty();
        ctrlKey(KeyEvent.KEYCODE_V);
        // The clash brings up a conflict dialog with a replace button. Replacing overwrites the
        // content and still leaves a single icon.
        waitFor(() -> dialog().findViewById(R.id.replace) != null);
        dialog().findViewById(R.id.replace).performClick();
        waitFor(() -> "annual".equals(read(new File(desktop, "report.txt"))));
        assertEquals(Arrays.asList("report.txt"), names());
    }

    @Test
    public void dragAndDropCopiesInMovesIconsAndHandsOutUris() throws IOException {
        File song = DesktopScreen.file(new File(Config.documentsPath), "song.mp3");
        File memo = DesktopScreen.file(new File(Config.documentsPath), "memo.txt");
        file("a.txt");
        folder("Box");
        PcDisplay.start();
        // Rows per column turn column numbers into indexes: the top of column c is index c * rows.
        // For example, with rows = 5, a drop at x = 2 * cellWidth + 10 lands at index 10.
        int rows = rows();

        // Dropped from another app onto the third column: copied there.
        assertTrue(drop(grid(), ClipData.newRawUri("files", Uri.fromFile(song)), null, 2 * cellWidth() + 10, 10));
        waitFor(() -> names().contains("song.mp3"));
        // The drop point, 10 pixels into the third column's top cell, sets the new item's index to
        // 2 * rows.
        assertEquals(2 * rows, names().indexOf("song.mp3"));
        assertTrue(new File(desktop, "song.mp3").exists());

        // Dragging an icon out hands its URI on; let go on an empty slot, the icon moves there.
        dragOut(icon("a.txt"));
        // The shadow window manager keeps the ClipData of the last drag. It carries a content URI
        // for a.txt and is dropped back at x = cellWidth + 10, the top of the second column,
        // giving index rows.
        ClipData dragged = ShadowWindowManagerGlobal.getLastDragClipData();
        assertEquals("content", dragged.getItemAt(0).getUri().getScheme());
        drop(grid(), dragged, "com.hihonor.desktop.systemui.fileprovider", cellWidth() + 10, 10);
        assertEquals(rows, names().indexOf("a.txt"));

        // Dropped onto the folder icon: pasted into the folder.
        assertTrue(drop(icon("Box"), ClipData.newRawUri("files", Uri.fromFile(memo)), null, 10, 10));
        waitFor(() -> new File(desktop, "Box/memo.txt").exists());
    }

    @Test
    public void sendToDesktopPutsAnAppLinkAtTheDropPointAndMovedAppsRelaunch() throws IOException {
        file("a.txt");
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        PcDisplay.start();

        // Dragged from the start menu and let go over the fourth column.
        PcDisplay.window("Dock").findViewById(R.id.start_up).performClick();
        idle();
        // createShortcut takes a drop point. Here x = 3 * cellWidth + 10 falls in the fourth
        // column's top cell, so the link takes index 3 * rows and its link file is written at the
        // path ProxyAppLink builds.
        find(StartUpView.class).createShortcut(SETTINGS, SETTINGS + ".Settings", 3 * cellWidth() + 10, 10);
        idle();
        assertEquals(3 * rows(), names().indexOf("Settings"));
        assertTrue(new File(ProxyAppLink.buildAppLinkPath(SETTINGS, SETTINGS + ".Settings")).exists());

        // The OS asks to move the running app to the PC display; the user confirms.
        int pcDisplay = Integer.parseInt(SystemProperties.get("mscw.pc.casting.displayid"));
        // Replays, through the HwPCManagerEx callback, a request to relaunch Settings on the PC
        // display; the positive button then confirms it.
        HwPCManagerEx.deliverRemoteEvent(callback -> callback.onRelaunchRequested(pcDisplay, SETTINGS));
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The started-for-result queue is drained until an intent for the Settings package
        // appears, skipping other activities started earlier. A null result means the queue ran
        // out.
        ShadowActivity.IntentForResult relaunch = shadowOf(app).getNextStartedActivityForResult();
        while (relaunch != null && !SETTINGS.equals(relaunch.intent.getComponent().getPackageName())) {
            relaunch = shadowOf(app).getNextStartedActivityForResult();
        }
        assertNotNull("the app was started again", relaunch);
        // The relaunch options must name the PC display as the launch display.
        assertEquals(pcDisplay, relaunch.options.getInt("android.activity.launchDisplayId"));
    }

    @Test
    public void changeWallpaperShowsThePickedImageKeepsItsCropAndReblursTheDock() throws IOException {
        File picked = new File(Config.picturePath, "beach.jpg");
        picked.getParentFile().mkdirs();
        // A real 800x600 JPEG is written and registered in the media store, so the returned
        // content URI resolves to a decodable image.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, picked.getPath());
        Uri inGallery = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        PcDisplay.start();
        View dockContent = PcDisplay.window("Dock").findViewById(R.id.content);
        // The current dock background object is kept so that a replacement can be detected by
        // identity.
        Object dockBackground = dockContent.getBackground();

        choose(rightClickEmpty(), "Change wallpaper");
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperSelectActivity.class.getName(), select.getComponent().getClassName());
        WallpaperSelectActivity activity = Robolectric.buildActivity(WallpaperSelectActivity.class, select).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The media store URI is fed back as the picked result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(inGallery));
        idle();

        // The picker finishes itself, and the wallpaper view shows the 800-pixel-wide image. The
        // test waits until both the crop file exists and the dock has a new background.
        assertTrue(activity.isFinishing());
        assertEquals(800, ((ImageView) root().findViewById(R.id.wallpaper_like)).getDrawable().getIntrinsicWidth());
        File crop = new File(LauncherPresenter.wallpaperDir, "current_wallpaper_crop.jpg");
        waitFor(() -> crop.exists() && dockContent.getBackground() != dockBackground);
    }

    @Test
    public void agreeingToStorageAccessShowsTheDockAndIconsAndCancelLeavesPcMode() throws IOException {
        file("a.txt");
        // The phone's shared storage, with all-files access switched off.
        ShadowEnvironment.addExternalDir(desktop.getParent());
        // MODE_ERRORED on the manage-external-storage op is how the test models the switch being
        // off.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        PcDisplay.start();
        View dock = PcDisplay.window("Dock");
        // Without access the dock is invisible and no icons load.
        assertEquals(View.INVISIBLE, dock.getVisibility());
        assertEquals(Collections.emptyList(), names());
        // The program starts the storage screen in a new task on the PC display.
        ShadowActivity.IntentForResult started = storageScreen();
        assertNotNull(started);
        assertEquals(Integer.parseInt(SystemProperties.get("mscw.pc.casting.displayid")),
                ActivityOptions.fromBundle(started.options).getLaunchDisplayId());
        // The permission screen is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The user turns all-files access on in Settings and comes back to the screen.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Access is granted before the screen is built from the started intent, so tapping agree
        // finishes the screen and lets the desktop show the dock and icons.
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, started.intent)
                .setup().get();
        assertEquals(app.getString(R.string.pc_mode_privacy_agree), buttonText(screen, R.id.privacy_button_agree));
        screen.findViewById(R.id.privacy_button_agree).performClick();
        idle();
        assertTrue(screen.isFinishing());
        waitFor(() -> dock.getVisibility() == View.VISIBLE && names().contains("a.txt"));

        // A second screen, built without an intent, is cancelled. Cancelling broadcasts a mode
        // switch whose switchModeReason is the cancel reason string.
        PermissionRequestActivity again = Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();
        again.findViewById(R.id.privacy_button_cancel).performClick();
        assertEquals("com.android.server.pc.action.SWITCH_MODE", lastBroadcast().getAction());
        assertEquals("permisson_cancel", lastBroadcast().getStringExtra("switchModeReason"));
    }

    @Test
    public void fileOperationsFromTheDockAndStartMenuActOnTheirFile() throws IOException {
        File report = file("report.txt");
        installApp(SETTINGS, SETTINGS + ".Settings", "Settings");
        PcDisplay.start();

        // Each code is sent as a broadcast: 0 is expected to view the file, 1 to offer a chooser,
        // 3 to cut, 4 to share it as a stream, 5 to ask before deleting, 6 to rename and 7 to show
        // properties.
        fileOperation(report, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        fileOperation(report, 1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        fileOperation(report, 3);
        assertEquals(Clipboard.OpType.OP_MOVE, Clipboard.getOpType());
        fileOperation(report, 4);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        fileOperation(report, 5);
        assertEquals(app.getString(R.string.delete_confirm1, "report.txt", ""), text(dialog(), R.id.dialog_confirm_msg));
        fileOperation(report, 6);
        assertEquals("report.txt", nameField(dialog()).getText().toString());
        fileOperation(report, 7);
        assertEquals("report.txt", text(dialog(), R.id.property_file_name));
        // The properties dialog shows a path that starts with the canonical desktop path.
        assertTrue(text(dialog(), R.id.property_path_value).startsWith(desktop.getCanonicalPath()));

        // Operation 8 carries a package name under extra_key_app_uninstall instead of a file path,
        // and a confirmation dialog follows.
        Intent uninstall = new Intent("com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS");
        uninstall.putExtra("extra_key_app_uninstall", SETTINGS);
        uninstall.putExtra("extra_key_operation", 8);
        app.sendBroadcast(uninstall, "com.hihonor.desktop.systemui.permission.SELF");
        idle();
        dialog().findViewById(R.id.positive).performClick();
        idle();
        assertEquals(SETTINGS, lastBroadcast().getStringExtra("PACKAGE_NAME"));
    }

    // ---- the phone's part

    private File file(String name) throws IOException {
        // Creates the file through DesktopScreen inside the desktop folder and returns it.
        return DesktopScreen.file(desktop, name);
    }

    private void folder(String name) {
        DesktopScreen.folder(desktop, name);
    }

    private static void write(File file, String text) throws IOException {
        // Missing parent folders are created first. Files.write with no options creates or
        // truncates the file, and getBytes uses the platform default charset.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static int count(File folder) {
        // File.list returns null for a missing or unreadable folder; that case counts as zero, so
        // a recycle folder not yet created counts as empty.
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy so that the list passed in keeps its order.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    /** The storage screen that the program started, if any. */
    private ShadowActivity.IntentForResult storageScreen() {
        // Drains the started-for-result queue until the permission activity appears. Every entry
        // passed over is consumed and no longer available to later reads.
        for (ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
                started != null; started = shadowOf(app).getNextStartedActivityForResult()) {
            if (PermissionRequestActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static String buttonText(Activity activity, int id) {
        // The view with this id is expected to be a TextView.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private void savePositions(String... uris) {
        // Stores the slot list as a JSON string array under LAUNCHER_FILE_POS. commit writes it
        // synchronously, so it is in place before the display starts.
        app.getSharedPreferences("PhoenixCommon", 0).edit()
                .putString("LAUNCHER_FILE_POS", new com.google.gson.Gson().toJson(Arrays.asList(uris))).commit();
    }

    /** The all-files access switch in the phone's Settings. */
    private void allFilesAccess(int mode) {
        // Sets the manage-external-storage app op for this process's uid and the app's package in
        // the shadow AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** Sends a file operation as the start menu's file list and the dock's app menu do. */
    private void fileOperation(File file, int operation) {
        // The broadcast carries the file path and operation code and requires the program's own
        // permission. Idling the main looper for one second then lets the receiver and anything it
        // posts run before the caller checks.
        Intent intent = new Intent("com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS");
        intent.putExtra("extra_key_file_path", file.getPath());
        intent.putExtra("extra_key_operation", operation);
        app.sendBroadcast(intent, "com.hihonor.desktop.systemui.permission.SELF");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
