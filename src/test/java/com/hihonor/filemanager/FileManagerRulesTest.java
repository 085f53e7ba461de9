/*
 * Checks the answers ConflictHelper gives the copy engine and the categories MimeTypeHelper
 * derives from file names. Each test gets a 2-byte a.txt and an empty Photos folder on the
 * desktop, wrapped as FileSystemObjects, and storage is emptied both before and after. ask()
 * starts the asynchronous conflict prompt, idles the main looper until the dialog shows and
 * returns it so the test can click its buttons. handleConflict then reports the stored answer as a
 * number: 2 while unanswered, 0 for replace, 1 for skip and 3 for cancel.
 */
package com.hihonor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import app.FileJobs;

import cancel.CancelSignal;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.MimeTypeHelper.MimeTypeCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The rules the copy engine and the desktop icons rest on: conflict answers and file categories. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerRulesTest {
    private Application app;
    private FileSystemObject file;
    private FileSystemObject folder;

    /** A task that can be cancelled, as the conflict dialog's cancel does. */
    private static final class Task implements CancelSignal {
        /**
         * Set by cancel and never reset, so once cancelled a Task stays cancelled.
         */
        boolean cancelled;

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Ignores mayInterruptIfRunning and always reports success.
            cancelled = true;
            return true;
        }
    }

    @After
    public void emptyFolders() {
        // Emptying again afterwards keeps the desktop files from reaching tests that run later.
        FileJobs.emptyStorage();
    }

    @Before
    public void setUp() throws Exception {
        FileJobs.emptyStorage();
        app = RuntimeEnvironment.getApplication();
        // Both entries exist on disk before they are wrapped, so the objects describe a real file
        // and a real folder.
        file = FileSystemObject.createObject(FileJobs.write(new File(Config.desktopDir, "a.txt"), 2, 'a').getPath());
        File dir = new File(Config.desktopDir, "Photos");
        dir.mkdirs();
        folder = FileSystemObject.createObject(dir.getPath());
    }

    /**
     * ShadowDialog.getLatestDialog returns the dialog shown most recently, so this assumes the
     * prompt is the last dialog opened.
     */
    private static Dialog ask(ConflictHelper helper, FileSystemObject source, FileSystemObject target) {
        helper.handleConflictAsync(source, target);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void conflictAnswersHoldForOneConflictOrForAllOfTheirKind() {
        ConflictHelper helper = new ConflictHelper(app, "Copying");
        Task task = new Task();
        // No dialog has been answered yet, so the result is 2.
        assertEquals("not answered yet", 2, helper.handleConflict(false, task));

        ask(helper, file, file).findViewById(R.id.replace).performClick();
        assertEquals(0, helper.handleConflict(false, task));
        // A single answer is used up once it is read: the next query is back to 2.
        assertEquals("asked again for the next file", 2, helper.handleConflict(false, task));

        Dialog dialog = ask(helper, file, file);
        // Ticking use-all before skip turns the answer into a standing one for files only: file
        // queries keep returning 1, while a folder query still returns 2.
        dialog.findViewById(R.id.conflict_dialog_checkbox_useall).performClick();
        dialog.findViewById(R.id.skip).performClick();
        assertEquals(1, helper.handleConflict(false, task));
        assertEquals("skip all files", 1, helper.handleConflict(false, task));
        assertEquals("but folders are asked", 2, helper.handleConflict(true, task));

        // Clicking cancel alone does not cancel the task; the task is cancelled only when
        // handleConflict reads answer 3 with it.
        ask(helper, folder, folder).findViewById(R.id.cancel_option).performClick();
        assertFalse(task.isCancelled());
        assertEquals(3, helper.handleConflict(true, task));
        assertTrue("cancel stops the task", task.isCancelled());
    }

    @Test
    public void closingTheConflictDialogCancels() {
        ConflictHelper helper = new ConflictHelper(app, "Moving");
        Task task = new Task();
        // Dismissing the dialog without pressing a button counts as cancel for both files and
        // folders.
        ask(helper, file, file).dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(3, helper.handleConflict(false, task));
        assertEquals(3, helper.handleConflict(true, task));
        assertTrue(task.isCancelled());
    }

    @Test
    public void categoriesFollowTheExtensionWhateverItsCase() {
        // The extension is the text after the last dot, in any case: "plan.v2.docx" is read as
        // docx, "logs.tar.gz" as gz, and a name that is only a leading dot has no extension.
        assertEquals(MimeTypeCategory.IMAGE, MimeTypeHelper.getCategory("Beach.JPG"));
        assertEquals(MimeTypeCategory.VIDEO, MimeTypeHelper.getCategory("trip.mkv"));
        assertEquals(MimeTypeCategory.EXTRAVIDEO, MimeTypeHelper.getCategory("old.rmvb"));
        assertEquals(MimeTypeCategory.AUDIO, MimeTypeHelper.getCategory("song.m4a"));
        assertEquals(MimeTypeCategory.DOCUMENT, MimeTypeHelper.getCategory("plan.v2.docx"));
        assertEquals(MimeTypeCategory.COMPRESS, MimeTypeHelper.getCategory("logs.tar.gz"));
        assertEquals(MimeTypeCategory.APP, MimeTypeHelper.getCategory("game.apk"));
        assertEquals("no extension", MimeTypeCategory.NONE, MimeTypeHelper.getCategory("README"));
        assertEquals("a hidden name is no extension", MimeTypeCategory.NONE, MimeTypeHelper.getCategory(".png"));
        assertEquals("unknown", MimeTypeCategory.NONE, MimeTypeHelper.getCategory("data.xyz"));
    }
}
