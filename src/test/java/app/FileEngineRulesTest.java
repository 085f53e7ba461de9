/*
 * Checks how the recycle folder names what it takes in. When two files named a.txt, from the
 * desktop and from the download folder, are deleted in turn, the second is numbered. Each record
 * leads back to its own folder, and recovering one leaves the other in place. FileUtils.genNewName
 * is also called directly to pin down where the number goes. The background thread and storage are
 * set up and torn down the same way as in the jobs tests.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import app.db.RecycleDao;

import com.hihonor.filemanager.activities.TaskActivity;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/** The recycle folder's naming: same names from different folders stay apart and go back home. */
@RunWith(RobolectricTestRunner.class)
public class FileEngineRulesTest {
    private ExecutorService bg;

    @Before
    public void setUp() throws Exception {
        bg = FileJobs.backgroundThread();
        FileJobs.emptyStorage();
    }

    @After
    public void tearDown() throws Exception {
        FileJobs.release(bg);
    }

    /**
     * Starts TaskActivity on one canonical path and settles, so the job is complete when the
     * assertions run.
     */
    private void run(int type, int deleteType, File file) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", type);
        bundle.putInt("KEY:DELETE:TYPE", deleteType);
        bundle.putStringArray("KEY:MULTI:SRC", new String[] {file.getCanonicalPath()});
        Robolectric.buildActivity(TaskActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TaskActivity.class).putExtras(bundle)).setup();
        FileJobs.settle(bg);
    }

    @Test
    public void sameNamesAreNumberedInTheRecycleFolderAndRecoverToTheirOwnFolder() throws Exception {
        File onDesktop = FileJobs.write(new File(Config.desktopDir, "a.txt"), 1, 'd');
        File inDownload = FileJobs.write(new File(Config.downloadPath, "a.txt"), 2, 'l');
        String desktopPath = onDesktop.getCanonicalPath();
        String downloadPath = inDownload.getCanonicalPath();

        // Type 3 with delete type 1 moves each file into the recycle folder; the second a.txt
        // finds the name taken.
        run(3, 1, onDesktop);
        run(3, 1, inDownload);
        String[] recycled = new File(Config.recyclePath).list();
        Arrays.sort(recycled);
        // After sorting, "a(1).txt" comes first because '(' sorts before '.'.
        assertArrayEquals(new String[] {"a(1).txt", "a.txt"}, recycled);
        assertEquals(desktopPath, RecycleDao.getInstance().getPathByName("a.txt"));
        assertEquals(downloadPath, RecycleDao.getInstance().getPathByName("a(1).txt"));

        // Recovering a(1).txt restores the download folder's copy. Its length of 2 bytes tells it
        // apart from the 1-byte desktop file.
        run(4, 0, new File(Config.recyclePath, "a(1).txt"));
        assertEquals(2, new File(downloadPath).length());
        assertTrue(new File(Config.recyclePath, "a.txt").exists());
    }

    @Test
    public void aFreeNameNumbersBeforeTheExtension() throws Exception {
        String recycle = Config.recyclePath + File.separator;
        // A name nothing holds comes back unchanged. With b.tar and b(1).tar taken, the next is
        // b(2).tar, numbered before the extension.
        assertEquals("new.txt", FileUtils.genNewName(recycle + "new.txt"));
        FileJobs.write(new File(Config.recyclePath, "b.tar"), 1, 'b');
        FileJobs.write(new File(Config.recyclePath, "b(1).tar"), 1, 'b');
        assertEquals("b(2).tar", FileUtils.genNewName(recycle + "b.tar"));
        new File(Config.recyclePath, "Photos").mkdirs();
        // A folder name with no extension gets the number at its end. A name starting with a dot
        // is numbered at its end too: .profile becomes .profile(1).
        assertEquals("Photos(1)", FileUtils.genNewName(recycle + "Photos"));
        FileJobs.write(new File(Config.recyclePath, ".profile"), 1, 'p');
        assertEquals(".profile(1)", FileUtils.genNewName(recycle + ".profile"));
    }
}
