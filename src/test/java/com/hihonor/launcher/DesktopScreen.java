/*
 * Test helpers that drive the desktop window as a user would, under Robolectric. freshPhone resets
 * process-wide state and the file tree. root() is null until the program has added the window
 * titled SecondLauncher, so grid and every input helper need the program started after that. Input
 * helpers build mouse, key and drag events, send them to the window's root view, and then run the
 * main looper so that posted work and redraws finish before the test inspects the screen. Menu
 * helpers read the popup most recently recorded by Robolectric and find its rows by title. File
 * and app helpers create real files, register fake packages and serve an in-memory media store.
 */
package com.hihonor.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.EmptyNode;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.PcModeHelper;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.launcher.adapters.LauncherAdapter;
import com.hihonor.systemui.PcDisplay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The desktop window as a user sees and works it: its icons, the mouse, the keyboard, menus and dialogs. */
final class DesktopScreen {
    static final String SETTINGS = "com.android.settings";

    /**
     * Only static helpers; no instances.
     */
    private DesktopScreen() {
    }

    /**
     * A new process on a phone whose desktop folder is empty and whose PC display is connected for the first time
     * (no screen size saved for it); the storage has room for the files the tests copy. Returns the desktop folder.
     */
    static File freshPhone() throws ReflectiveOperationException {
        // No local receivers left from an earlier test's program in the library's process-wide manager.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The singleton field is private, so reflection must open it first.
        localBroadcasts.setAccessible(true);
        // With the static instance set to null, the next getInstance builds a new manager with no
        // registrations.
        localBroadcasts.set(null, null);
        File desktop = new File(Config.desktopDir);
        // Desktop and documents trees are removed so that files left by an earlier test do not
        // appear as icons.
        deleteTree(desktop);
        deleteTree(new File(Config.documentsPath));
        // mkdirs returns false if the folder still exists, so this assertion also proves the
        // delete above worked.
        assertTrue(desktop.mkdirs());
        // The clipboard is reached through static calls, so a cut or copy from an earlier test
        // would otherwise carry over.
        Clipboard.clear();
        PcModeHelper.saveOverScanMode(-1);
        // Fake file-system figures for the desktop's parent: 100000 blocks in all, with 50000 free
        // and 50000 available.
        ShadowStatFs.registerStats(desktop.getParentFile(), 100000, 50000, 50000);
        // Each call registers a new provider instance under the media store authority, so the
        // program's MediaStore inserts and queries reach an empty in-memory list.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        return desktop;
    }

    // ---- the desktop window

    static View root() {
        return PcDisplay.window("SecondLauncher");
    }

    static RecyclerView grid() {
        // The desktop's grid of icons inside that window.
        return root().findViewById(R.id.rv_list);
    }

    static FileSystemObject item(int position) {
        // Positions index the adapter's data list, which also holds EmptyNode entries for free
        // slots.
        return ((LauncherAdapter) grid().getAdapter()).getData().get(position);
    }

    /** The names in slot order, "" for an empty slot. */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = grid().getAdapter();
        // Before the grid has an adapter, the result is an empty list rather than an exception.
        if (adapter != null) {
            for (FileSystemObject item : ((LauncherAdapter) adapter).getData()) {
                names.add(item instanceof EmptyNode ? "" : item.name);
            }
        }
        return names;
    }

    static List<String> selected() {
        List<String> names = new ArrayList<>();
        // Selection is read from the data items, not from views, so items that are not laid out
        // still count.
        for (FileSystemObject item : ((LauncherAdapter) grid().getAdapter()).getData()) {
            if (item.isSelected()) {
                names.add(item.name);
            }
        }
        return names;
    }

    static View icon(String name) {
        RecyclerView grid = grid();
        // Only children currently attached to the grid are searched, and children that are not
        // VISIBLE are skipped, so an icon that is not laid out is not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView text = child.findViewById(R.id.name_text);
            if (child.getVisibility() == View.VISIBLE && name.contentEquals(text.getText())) {
                return child;
            }
        }
        // The message lists every slot name to show what the grid held.
        throw new AssertionError("no icon " + name + " in " + names());
    }

    static int rows() {
        // Returns the grid layout manager's span count.
        return ((GridLayoutManager) grid().getLayoutManager()).getSpanCount();
    }

    /** An icon with the spacing on both its sides. */
    static int cellWidth() {
        View first = grid().getChildAt(0);
        // This assumes the same spacing on both sides of an icon; for example, an icon 100 px wide
        // with left 10 gives 120.
        return first.getWidth() + 2 * first.getLeft();
    }

    static <T extends View> T find(Class<T> type) {
        // Windows are searched in the order WindowManagerGlobal lists them, and the first match is
        // returned.
        for (View window : PcDisplay.windows()) {
            T found = find(window, type);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so the search is depth-first pre-order
        // and returns null only when the whole subtree has no match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- mouse, keyboard, drag and drop

    static MotionEvent mouse(long down, int action, float x, float y, int buttons) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        // A single pointer marked as a mouse tool.
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        // Arguments are: down time, event time now, action, one pointer, meta state 0, the given
        // button state, precision 1 on both axes, device 0, no edge flags, mouse source and no
        // flags. The program tells a left press from a right press by the button state.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, props, coords, 0, buttons, 1, 1, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
    }

    static void press(float x, float y, int button) {
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time so they form one gesture; the up carries button state 0
        // because the button has been released.
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_DOWN, x, y, button));
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_UP, x, y, 0));
    }

    static float[] centre(View icon) {
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // Window coordinates match the root that receives the events. For example, an icon at (40,
        // 60) sized 120x150 gives (100, 110).
        return new float[] {at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 3f};
    }

    /** A click, and the pause before the user's next one (so two clicks make no double-click). */
    static void click(View icon) {
        float[] xy = centre(icon);
        press(xy[0], xy[1], MotionEvent.BUTTON_PRIMARY);
        // Advancing the looper clock 500 ms puts the next press past the platform's default
        // double-tap timeout of 300 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static void clickEmpty() {
        // The point is 50 px in from the grid's width and height but is sent to the root, so no
        // icon may sit near that corner of the window.
        press(grid().getWidth() - 50, grid().getHeight() - 50, MotionEvent.BUTTON_PRIMARY);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static void doubleClick(View icon) {
        float[] xy = centre(icon);
        press(xy[0], xy[1], MotionEvent.BUTTON_PRIMARY);
        // A 100 ms gap stays inside the double-tap timeout, so the second press is a double-click.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        press(xy[0], xy[1], MotionEvent.BUTTON_PRIMARY);
        idle();
    }

    static void mouseDrag(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        int button = MotionEvent.BUTTON_PRIMARY;
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_DOWN, fromX, fromY, button));
        // A midpoint move comes before the final one, so the movement arrives in steps as a real
        // mouse's would; both moves keep the button held.
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, button));
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_MOVE, toX, toY, button));
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Presses the mouse on the icon and moves it away: the program starts a system drag. */
    static void dragOut(View icon) {
        float[] xy = centre(icon);
        long down = SystemClock.uptimeMillis();
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_DOWN, xy[0], xy[1], MotionEvent.BUTTON_PRIMARY));
        // A 30 px move on each axis is well past the default touch slop, so the press becomes a
        // drag. No up is sent.
        root().dispatchTouchEvent(mouse(down, MotionEvent.ACTION_MOVE, xy[0] + 30, xy[1] + 30,
                MotionEvent.BUTTON_PRIMARY));
        idle();
    }

    /** A system drag that enters the view and is let go at (x, y); returns whether the view took the drop. */
    static boolean drop(View target, ClipData data, Object localState, float x, float y) {
        ClipDescription description = data.getDescription();
        // The started event carries only the description, not the data, so the view and its
        // children can declare interest before the drop comes.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(description).setLocalState(localState).build());
        // Only the drop carries the clip data and the drop point in the target's coordinates.
        // localState is what an in-program drag would pass along.
        boolean taken = target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(x).setY(y).setClipDescription(description).setClipData(data).setLocalState(localState).build());
        // The ended event reports whether the drop was taken, which lets the drag source finish
        // its own side.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setLocalState(localState).setResult(taken).build());
        idle();
        return taken;
    }

    static void key(int code) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp with repeat count 0, so the press is never seen as held.
        root().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        root().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        idle();
    }

    static void ctrlKey(int code) {
        long now = SystemClock.uptimeMillis();
        // Both the general and the left-ctrl meta bits are set, which is what isCtrlPressed and a
        // real keyboard report.
        int ctrl = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
        // Ctrl goes down before the key and comes up after it, matching real typing, so handlers
        // that track the ctrl key from its own events agree with ones that read meta state.
        root().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0));
        root().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, ctrl));
        root().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, ctrl));
        root().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0));
        idle();
    }

    static void idle() {
        // Runs all main-looper work due now without advancing the clock.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper and the program's background threads run until done, within bounds. */
    static void waitFor(BooleanSupplier done) {
        // There are at most 100 rounds. Each advances looper time by 100 ms and then waits up to
        // 50 ms of real time for messages posted from other threads, for about 5 s of real time in
        // all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
        }
        // Checks once more after the last round, so a condition met in the final round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
        // The next frames draw the change.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    // ---- menus and dialogs

    static PopupWindow rightClick(View icon) {
        float[] xy = centre(icon);
        // A secondary button state is what makes the press a right-click.
        press(xy[0], xy[1], MotionEvent.BUTTON_SECONDARY);
        idle();
        // This is the latest popup Robolectric recorded. If the click opened none, it may be an
        // older popup or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static PopupWindow rightClickEmpty() {
        press(grid().getWidth() - 50, grid().getHeight() - 50, MotionEvent.BUTTON_SECONDARY);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ViewGroup menuRows(PopupWindow menu) {
        // The popup's content view holds the row list as its first child, one row per item, and
        // each row's first child is its title.
        return (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
    }

    static List<String> titles(PopupWindow menu) {
        // Checking that the popup is showing catches a stale popup returned by rightClick.
        assertTrue(menu.isShowing());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menuRows(menu).getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) menuRows(menu).getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    /** The titles of the items that can be chosen. */
    static List<String> enabled(PopupWindow menu) {
        List<String> enabled = new ArrayList<>();
        for (String title : titles(menu)) {
            // Rows are found by title, so with duplicate titles each one resolves to the first
            // matching row.
            if (row(menu, title).isEnabled()) {
                enabled.add(title);
            }
        }
        return enabled;
    }

    static View row(PopupWindow menu, String title) {
        // A missing title gives index -1, for which getChildAt returns null.
        return menuRows(menu).getChildAt(titles(menu).indexOf(title));
    }

    static void choose(PopupWindow menu, String title) {
        // performClick returns true only when a click listener ran, so a row without one fails
        // here.
        assertTrue(row(menu, title).performClick());
        idle();
    }

    static Dialog dialog() {
        // The most recent dialog Robolectric saw created, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static TextView nameField(Dialog dialog) {
        return dialog.findViewById(R.id.folder_name);
    }

    /** Types the name into the open name dialog and confirms it. */
    static void enterName(String name) {
        Dialog dialog = dialog();
        nameField(dialog).setText(name);
        // The dialog's confirm button; the idle lets the work it posts run.
        dialog.findViewById(R.id.positive).performClick();
        idle();
    }

    static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent through the application; if none was sent, the list lookup
        // throws.
        return sent.get(sent.size() - 1);
    }

    // ---- files and apps on the phone

    static File file(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // Missing parents are created, so nested names such as "a/b.txt" work.
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this assertion also rejects
        // duplicates.
        assertTrue(file.createNewFile());
        return file;
    }

    static File folder(File parent, String name) {
        File folder = new File(parent, name);
        // mkdirs fails when the folder already exists, which the assertion turns into a test
        // failure.
        assertTrue(folder.mkdirs());
        return folder;
    }

    static String read(File file) {
        try {
            // Decodes with the platform default charset.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // A missing or unreadable file gives null, so a test can assert a file is gone.
            return null;
        }
    }

    /** An installed app with a launcher activity, as the package manager reports it. */
    static void installApp(String pkg, String cls, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A non-localized label is returned as is, without a resource lookup.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cls;
        activity.nonLocalizedLabel = label;
        // Exported, so the activity can be started from outside its own package.
        activity.exported = true;
        activity.applicationInfo = info.applicationInfo;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a MAIN/LAUNCHER filter, queries for launchable activities would not resolve this
        // activity.
        packages.addIntentFilterForActivity(new ComponentName(pkg, cls), launcher);
    }

    /** The phone's media store: one row per file, found by its path, with the row's content URI. */
    public static final class PhoneMediaStore extends ContentProvider {
        /**
         * Row ids come from list positions: the path at index i has id i + 1. Ids are never reused
         * because nothing is ever removed.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection text and sort order are ignored, and every result has the same
            // two columns.
            MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID, MediaStore.MediaColumns.DATA});
            for (int id = 1; id <= paths.size(); id++) {
                String path = paths.get(id - 1);
                // A row matches when the URI ends in its id or the first selection argument equals
                // its path. For example, after inserting "/a" and "/b", a query on ".../2" returns
                // (2, "/b").
                boolean asked = String.valueOf(id).equals(uri.getLastPathSegment())
                        || args != null && args.length > 0 && args[0].equals(path);
                if (asked) {
                    cursor.addRow(new Object[] {id, path});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The new row's id is the list size after adding, so the first insert returns ".../1".
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is known for any URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated; both report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result is ignored, so a missing path is a no-op.
        file.delete();
    }
}
