/*
 * Pins the rules behind the task views: which running tasks the switcher and the split preview
 * list, when the preview swaps its row for a grid, how Tab wraps, and which half a split task
 * takes. Unlike TaskViewJobsTest, setup starts the program with no tasks set, so each test sets
 * its own list and later setTasks calls replace it.
 */
package com.hihonor.systemui.taskview;

import static com.hihonor.systemui.taskview.TaskHost.os;
import static com.hihonor.systemui.taskview.TaskHost.pcTask;
import static com.hihonor.systemui.taskview.TaskViewJobsTest.selected;
import static com.hihonor.systemui.taskview.TaskViewJobsTest.tab;
import static com.hihonor.systemui.taskview.TaskViewJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.res.HwPCMultiWindowCompatibility;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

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

/** The rules the task views rest on: which tasks they list, how the selection wraps, which half a split takes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskHost.Tasks.class, TaskHost.Input.class, TaskHost.Snapshots.class},
        instrumentedPackages = "com.hihonor.android.pc")
public class TaskViewRulesTest {
    private ServiceController<SystemUIService> service;

    @Before
    public void start() {
        // Reset precedes the start so no records or static task tables carry over from other
        // tests.
        TaskHost.reset();
        service = PcDisplay.start();
    }

    @After
    public void stop() {
        service.destroy();
    }

    @Test
    public void switcherListsEveryPcTaskWhileSplitListsOnlyTheOtherResizableOnes() {
        ActivityManager.RunningTaskInfo video = pcTask(12, "com.example.video");
        // A non-resizable PC task: the switcher still lists it, the split preview does not.
        video.isResizeable = false;
        TaskHost.setTasks(pcTask(11, "com.example.mail"), video, pcTask(13, "com.example.web"),
                TaskHost.task(14, "com.example.phone", 0));
        os(cb -> cb.onRequestShow());
        // getCount reads the adapter, so all three PC tasks count, video included, whether or not
        // their views are laid out; only task 14 on display 0 is left out.
        assertEquals(3, ((GridView) PcDisplay.window("TaskSwitchDialog").findViewById(R.id.gridview_tasks)).getCount());
        os(cb -> cb.onRequestHide());

        // The split list drops task 11 (named by the event), video (not resizable) and task 14
        // (display 0), leaving web alone.
        os(cb -> cb.onShowSplitPreview(2, 11));
        ViewGroup row = PcDisplay.window("TaskSplitPreviewDialog").findViewById(R.id.layout_thumbnail);
        assertEquals(1, row.getChildCount());
        assertEquals("web", title(row.getChildAt(0)));
    }

    @Test
    public void previewOfFourOrMoreTasksUsesTheGridWhoseTilesActOnTheirTasks() throws InterruptedException {
        // Five PC tasks: the preview shows them in grid_thumbnail, not in the row that
        // TaskViewJobsTest sees with three.
        TaskHost.setTasks(pcTask(11, "com.example.mail"), pcTask(12, "com.example.notes"),
                pcTask(13, "com.example.web"), pcTask(15, "com.example.maps"), pcTask(16, "com.example.music"));
        os(cb -> cb.onShowTaskView());
        View preview = PcDisplay.window("TaskPreviewDialog");
        TaskHost.awaitThumbnails(TaskPreviewDialog.getInstance(null));
        GridView grid = preview.findViewById(R.id.grid_thumbnail);
        assertTrue(grid.isShown());
        assertEquals(5, grid.getChildCount());
        assertEquals("music", title(grid.getChildAt(4)));

        // Closing the last tile removes task 16 and shrinks the grid to four; child 1 is still
        // notes, so its click brings task 12 to the front and closes the preview.
        grid.getChildAt(4).findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(16), TaskHost.Tasks.REMOVED);
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(12), TaskHost.Tasks.FRONT);
        assertNull(PcDisplay.window("TaskPreviewDialog"));
    }

    @Test
    public void tabWrapsAroundTheTasksAndOneTaskStaysSelected() {
        TaskHost.setTasks(pcTask(11, "com.example.mail"), pcTask(12, "com.example.notes"),
                pcTask(13, "com.example.web"));
        os(cb -> cb.onRequestShow());
        View switcher = PcDisplay.window("TaskSwitchDialog");
        GridView grid = switcher.findViewById(R.id.gridview_tasks);
        // From the initial position 1, two Tabs go 1 to 2 to 0, wrapping past the end; Shift+Tab
        // from 0 wraps back to 2.
        tab(switcher, false);
        tab(switcher, false);
        assertEquals(0, selected(grid));
        tab(switcher, true);
        assertEquals(2, selected(grid));
        os(cb -> cb.onRequestHide());

        // With one task, position 0 is selected at once and Tab leaves it there, since wrapping
        // returns to the same item.
        TaskHost.setTasks(pcTask(11, "com.example.mail"));
        os(cb -> cb.onRequestShow());
        switcher = PcDisplay.window("TaskSwitchDialog");
        grid = switcher.findViewById(R.id.gridview_tasks);
        assertEquals(0, selected(grid));
        tab(switcher, false);
        assertEquals(0, selected(grid));
    }

    @Test
    public void splitTakesTheHalfTheEventNamesUnlessATaskIsAlreadyThere() throws Exception {
        TaskHost.setTasks(pcTask(11, "com.example.mail"), pcTask(12, "com.example.notes"));
        // Task 11 is resized before the split event; side 2 then anchors the preview at the end
        // edge, and the chosen task goes to the right half.
        HwPCManagerEx.hwResizeTask(11, new Rect(-2, -2, -2, -2));
        os(cb -> cb.onShowSplitPreview(2, 11));
        View split = PcDisplay.window("TaskSplitPreviewDialog");
        assertEquals(Gravity.END | Gravity.TOP, ((WindowManager.LayoutParams) split.getLayoutParams()).gravity);
        ((ViewGroup) split.findViewById(R.id.layout_thumbnail)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(HwPCMultiWindowCompatibility.isLayoutSplitRight(HwPCManagerEx.getHwRecentTaskInfo(12).getWindowState()));

        // With task 12 already in that half, the same event opens no split preview.
        os(cb -> cb.onShowSplitPreview(2, 11));
        assertNull(PcDisplay.window("TaskSplitPreviewDialog"));
    }
}
