/*
 * Drives the task views from OS events to their effect on tasks: each test sends a PC-mode event
 * through TaskHost.os and finds the window the program opened by its name. It then acts on that
 * window by keys, clicks or taps, and reads the outcome from TaskHost.Tasks.FRONT (moveTaskToFront
 * calls), TaskHost.Tasks.REMOVED (removeTask calls) and whether PcDisplay.window still finds the
 * window. The tab, selected and title helpers are shared with TaskViewRulesTest.
 */
package com.hihonor.systemui.taskview;

import static com.hihonor.systemui.taskview.TaskHost.os;
import static com.hihonor.systemui.taskview.TaskHost.pcTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.HwPCMultiWindowCompatibility;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** The task views' jobs, run from the program's start with three apps running on the PC display. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskHost.Tasks.class, TaskHost.Input.class, TaskHost.Snapshots.class},
        instrumentedPackages = "com.hihonor.android.pc")
public class TaskViewJobsTest {
    private ServiceController<SystemUIService> service;

    @Before
    public void start() {
        // Reset must come first: the record lists and the HwPCManagerEx fullscreen and split
        // tables are static, and calls left from the previous test would break the asList
        // comparisons.
        TaskHost.reset();
        service = PcDisplay.start();
        // Three tasks on the PC display, top first, plus task 14 on display 0; the views leave
        // task 14 out, which is why the lists below have three entries.
        TaskHost.setTasks(pcTask(11, "com.example.mail"), pcTask(12, "com.example.notes"),
                pcTask(13, "com.example.web"), TaskHost.task(14, "com.example.phone", 0));
    }

    @After
    public void stop() {
        service.destroy();
    }

    // Both shift meta bits are set so the event reads as shift pressed; the idle lets any work the
    // key handling posted run before the caller checks the selection.
    static void tab(View window, boolean shift) {
        int meta = shift ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        window.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0, meta));
        window.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB, 0, meta));
        ShadowLooper.idleMainLooper();
    }

    /** The position of the one highlighted item of the switcher. */
    static int selected(GridView grid) {
        // Stays -1 when no child is activated; the assertion in the loop fails the test as soon as
        // a second activated child appears.
        int selected = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).isActivated()) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    static String title(View item) {
        return ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void altTabSelectsTheNextTaskTabMovesAndReleaseBringsTheSelectionToFront() {
        // Showing the switcher highlights position 1, the task below the top one; Tab moves to 2,
        // and two Shift+Tab steps go back through 1 to 0.
        os(cb -> cb.onRequestShow());
        View switcher = PcDisplay.window("TaskSwitchDialog");
        GridView grid = switcher.findViewById(R.id.gridview_tasks);
        assertEquals(3, grid.getChildCount());
        assertEquals("notes", ((TextView) grid.getChildAt(1).findViewById(R.id.textview_title)).getText().toString());
        assertEquals(1, selected(grid));
        tab(switcher, false);
        assertEquals(2, selected(grid));
        tab(switcher, true);
        tab(switcher, true);
        assertEquals(0, selected(grid));

        // Hiding the switcher brings the highlighted task to the front, so ending on position 0
        // gives one moveTaskToFront call, for task 11.
        os(cb -> cb.onRequestHide());
        assertEquals(Arrays.asList(11), TaskHost.Tasks.FRONT);
        assertNull(PcDisplay.window("TaskSwitchDialog"));
    }

    @Test
    public void switcherItemClickBringsItsTaskToFrontAndItsCloseButtonClosesIt() {
        os(cb -> cb.onRequestShow());
        GridView grid = PcDisplay.window("TaskSwitchDialog").findViewById(R.id.gridview_tasks);
        // The close button removes task 13 but keeps the switcher open; only the later item click
        // closes it.
        grid.getChildAt(2).findViewById(R.id.imagebutton_close).performClick();
        assertEquals(Arrays.asList(13), TaskHost.Tasks.REMOVED);
        assertNotNull(PcDisplay.window("TaskSwitchDialog"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(11), TaskHost.Tasks.FRONT);
        assertNull(PcDisplay.window("TaskSwitchDialog"));
    }

    @Test
    public void recentKeyShowsEachTaskWithItsThumbnailAndActsOnTheTaskClicked() throws InterruptedException {
        os(cb -> cb.onShowTaskView());
        View preview = PcDisplay.window("TaskPreviewDialog");
        // Thumbnails load on the preview's executor; awaitThumbnails waits for it and then idles
        // the main looper so the bitmaps reach the tiles.
        TaskHost.awaitThumbnails(TaskPreviewDialog.getInstance(null));
        ViewGroup row = preview.findViewById(R.id.layout_thumbnail);
        assertTrue(row.isShown());
        assertEquals(3, row.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = row.getChildAt(i).findViewById(R.id.thumbnail);
            // 108 is the height of the bitmap TaskHost.Snapshots makes, so each tile shows its
            // task's snapshot.
            assertEquals(108, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
        }
        assertEquals("notes", title(row.getChildAt(1)));
        // the three tiles show whole, side by side, in the middle of the preview
        Rect[] shown = new Rect[3];
        // Each tile's visible rect must equal its size, the tiles must touch edge to edge, and the
        // first tile's left margin must equal the last tile's right margin, which centres the row.
        for (int i = 0; i < 3; i++) {
            View tile = row.getChildAt(i);
            shown[i] = new Rect();
            assertTrue(tile.getGlobalVisibleRect(shown[i]));
            assertEquals(tile.getWidth(), shown[i].width());
            assertEquals(tile.getHeight(), shown[i].height());
        }
        // For a 1920 by 1080 preview, the first tile must be more than 384 wide and 270 high.
        assertTrue(shown[0].width() > preview.getWidth() / 5 && shown[0].height() > preview.getHeight() / 4);
        assertEquals(shown[0].right, shown[1].left);
        assertEquals(shown[1].right, shown[2].left);
        assertEquals(preview.getWidth() - shown[2].right, shown[0].left);

        // Closing the middle tile removes task 12 and its tile, so web (task 13) moves to position
        // 1; clicking it then brings 13 to the front and closes the preview.
        click(preview, row.getChildAt(1).findViewById(R.id.close));
        assertEquals(Arrays.asList(12), TaskHost.Tasks.REMOVED);
        assertEquals(2, row.getChildCount());
        assertEquals("web", title(row.getChildAt(1)));

        click(preview, row.getChildAt(1));
        assertEquals(Arrays.asList(13), TaskHost.Tasks.FRONT);
        assertNull(PcDisplay.window("TaskPreviewDialog"));
    }

    /** A click of the mouse on the middle of the view, through the window. */
    static void click(View window, View view) {
        // getLocationInWindow gives the offset from the window root, the coordinates
        // dispatchTouchEvent on that root takes; a view at (100, 40) sized 200 by 120 is tapped at
        // (200, 100).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void previewTrashClosesAllAndWithNoTaskSaysSoUntilTheBackgroundIsTapped() throws InterruptedException {
        os(cb -> cb.onShowTaskView());
        // awaitRemoved blocks until three removeTask calls are recorded or 5 s pass, so the check
        // holds even if removals run off the main thread.
        PcDisplay.window("TaskPreviewDialog").findViewById(R.id.image_trash).performClick();
        TaskHost.Tasks.awaitRemoved(3);
        assertEquals(Arrays.asList(11, 12, 13), TaskHost.Tasks.REMOVED);
        ShadowLooper.idleMainLooper();
        assertNull(PcDisplay.window("TaskPreviewDialog"));

        // With only the display-0 task running, the preview shows the no-recent text, and a tap on
        // its parent closes the preview.
        TaskHost.setTasks(TaskHost.task(14, "com.example.phone", 0));
        os(cb -> cb.onShowTaskView());
        View preview = PcDisplay.window("TaskPreviewDialog");
        assertTrue(preview.findViewById(R.id.no_recent_text).isShown());
        ((View) preview.findViewById(R.id.no_recent_text).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PcDisplay.window("TaskPreviewDialog"));
    }

    @Test
    public void splitEventOffersTheOtherResizableTasksAndPutsTheChosenOneInTheOtherHalf() throws Exception {
        HwPCManagerEx.hwResizeTask(11, new Rect(-3, -3, -3, -3));
        os(cb -> cb.onShowSplitPreview(1, 11));
        View split = PcDisplay.window("TaskSplitPreviewDialog");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) split.getLayoutParams();
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        assertEquals(960, params.width);
        ViewGroup row = split.findViewById(R.id.layout_thumbnail);
        // Tasks 12 and 13: task 11, named by the event, and task 14, on display 0, are left out.
        assertEquals(2, row.getChildCount());
        assertEquals("notes", title(row.getChildAt(0)));

        // Choosing notes puts task 12 in the left half, the side the event named as 1, and makes
        // it the test's only moveTaskToFront call.
        row.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(HwPCMultiWindowCompatibility.isLayoutSplitLeft(HwPCManagerEx.getHwRecentTaskInfo(12).getWindowState()));
        assertEquals(Collections.singletonList(12), TaskHost.Tasks.FRONT);
        assertNull(PcDisplay.window("TaskSplitPreviewDialog"));
    }

    @Test
    public void halfMaskShowsTheSnapHalfUntilTheEndEventOrATap() {
        // Side 2 anchors the mask at the end edge; the same side with 0 as the second argument
        // removes it.
        os(cb -> cb.onShowHalfMask(2, 1));
        View mask = PcDisplay.window("TaskHalfMaskDialog");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mask.getLayoutParams();
        assertEquals(Gravity.END | Gravity.TOP, params.gravity);
        assertEquals(960, params.width);
        assertEquals(1080, params.height);
        os(cb -> cb.onShowHalfMask(2, 0));
        assertNull(PcDisplay.window("TaskHalfMaskDialog"));

        os(cb -> cb.onShowHalfMask(1, 1));
        mask = PcDisplay.window("TaskHalfMaskDialog");
        assertEquals(Gravity.START | Gravity.TOP, ((WindowManager.LayoutParams) mask.getLayoutParams()).gravity);
        ((ViewGroup) mask.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PcDisplay.window("TaskHalfMaskDialog"));
    }
}
