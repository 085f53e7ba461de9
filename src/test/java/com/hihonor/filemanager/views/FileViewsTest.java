/*
 * Tests three layout views inside a Robolectric activity: NormalPreview showing a file and a
 * folder, SupportGestureLinearLayout passing taps through to the view behind it, and PGridLayout
 * sizing itself from a column count. preview() builds the preview's children by hand with the ids
 * the preview looks up. A folder's size is counted on a thread named FileSizeCalculator, so the
 * test joins that thread and idles the main looper before it reads the size.
 */
package com.hihonor.filemanager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The file manager's views for layouts: the file preview, the grid and the layout that lets touches through. */
@RunWith(RobolectricTestRunner.class)
public class FileViewsTest {
    private Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes size zero bytes, making parent folders first, and returns the file.
     */
    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The preview as a layout holds it: icon, name, date and size. */
    private NormalPreview preview() {
        // A null attribute set is used, so the children below stand in for what a layout would
        // inflate.
        NormalPreview preview = new NormalPreview(activity, null);
        HwImageView icon = new HwImageView(activity);
        // The icon is given the id from the seek bar library's R class, the same id the test looks
        // up again below.
        icon.setId(com.hihonor.uikit.hwseekbar.R.id.icon);
        preview.addView(icon);
        for (int id : new int[] {R.id.name, R.id.date, R.id.size}) {
            HwTextView text = new HwTextView(activity);
            text.setId(id);
            preview.addView(text);
        }
        return preview;
    }

    /**
     * Reads a child's text by id; the child must be an HwTextView.
     */
    private static String text(View preview, int id) {
        return ((HwTextView) preview.findViewById(id)).getText().toString();
    }

    @Test
    public void previewShowsAFileAndAFolderWhoseSizeIsCountedMeanwhile() throws Exception {
        File file = write(new File(Config.downloadPath, "notes.txt"), 1500);
        NormalPreview preview = preview();
        preview.setData(FileSystemObject.createObject(file.getPath()));
        assertEquals("notes.txt", text(preview, R.id.name));
        // Both sides go through formatSize, so the check does not depend on how sizes are
        // formatted.
        assertEquals(FileUtils.formatSize(1500), text(preview, R.id.size));
        assertEquals(activity.getString(R.string.modify_time, FileUtils.formatDateTime(file.lastModified())),
                text(preview, R.id.date));
        assertNotNull(((HwImageView) preview.findViewById(com.hihonor.uikit.hwseekbar.R.id.icon)).getDrawable());

        write(new File(Config.downloadPath, "more/a.bin"), 2000);
        NormalPreview folder = preview();
        // The download folder holds notes.txt (1500 bytes) and more/a.bin (2000 bytes), so a
        // recursive count gives 3500.
        folder.setData(FileSystemObject.createObject(Config.downloadPath));
        // Each thread named FileSizeCalculator is joined for up to 10 seconds; idling the looper
        // afterwards delivers the result it posted to the main thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("FileSizeCalculator".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(FileUtils.formatSize(3500), text(folder, R.id.size));
    }

    @Test
    public void theGestureLayoutLetsTouchesThroughToWhatLiesBehindIt() {
        FrameLayout screen = new FrameLayout(activity);
        View behind = new View(activity);
        // Index 0 records a click on the view behind and index 1 a click on the layout; an array
        // lets the lambdas write to it.
        boolean[] clicked = new boolean[2];
        behind.setOnClickListener(view -> clicked[0] = true);
        SupportGestureLinearLayout layout = new SupportGestureLinearLayout(activity);
        layout.setOnClickListener(view -> clicked[1] = true);
        // -1 is MATCH_PARENT; the layout is added last, so it lies on top of the view behind.
        screen.addView(behind, new FrameLayout.LayoutParams(-1, -1));
        screen.addView(layout, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(screen);
        ShadowLooper.idleMainLooper();
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; it must reach the view behind
        // while the layout's own listener stays silent.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(clicked[0]);
        assertEquals(false, clicked[1]);

        // the grid takes its columns from its layout's attributes
        PGridLayout grid = new PGridLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.columnCount, "2").build());
        for (int i = 0; i < 3; i++) {
            grid.addView(new View(activity), new ViewGroup.LayoutParams(40, 40));
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, grid.getMeasuredWidth());
        assertEquals(80, grid.getMeasuredHeight());
    }
}
