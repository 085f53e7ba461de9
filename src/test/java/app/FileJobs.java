package app;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.RecycleDao;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.systemui.PcDisplay;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the file-engine tests share: one background thread for every AsyncTask, bounded waits for
 * it, files of a given size, the desktop's keys, and a fresh start of the process-wide singletons
 * (a real process starts with none; here one JVM runs every test).
 */
public final class FileJobs {
    private FileJobs() {
    }

    public static ExecutorService backgroundThread() throws Exception {
        freshSingletons();
        ExecutorService bg = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(bg);
        return bg;
    }

    /**
     * Ends the background thread; later AsyncTasks run where they ask to, and later tests get
     * singletons that were not made on this thread and empty folders.
     */
    public static void release(ExecutorService bg) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(null);
        bg.shutdownNow();
        freshSingletons();
        emptyStorage();
    }

    public static void freshSingletons() throws Exception {
        for (String name : new String[] {"app.mediafilter.TaskManager", "app.db.RecycleDao",
                "com.hihonor.filemanager.imageloader.ImageLoader",
                "com.hihonor.filemanager.helpers.MediaScanHelper"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) instanceof RecycleDao) {
                ((RecycleDao) field.get(null)).getDatabase().close();
            }
            field.set(null, null);
        }
    }

    /** Runs the background thread and the main looper until both are idle. */
    public static void settle(ExecutorService bg) throws Exception {
        for (int i = 0; i < 6; i++) {
            bg.submit(() -> { }).get(30, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper, waiting for posts from other threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) ShadowLooper.shadowMainLooper();
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            main.poll(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Joins the threads of that name, as far as they run now. */
    public static void join(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) {
                thread.join(30000);
            }
        }
    }

    /**
     * The shared storage is one folder for the whole run (Config reads it once): empty the folders
     * the jobs use.
     */
    public static void emptyStorage() {
        for (String path : new String[] {Config.desktopDir, Config.recyclePath, Config.downloadPath}) {
            deleteTree(new File(path));
            new File(path).mkdirs();
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** The names the desktop shows, in slot order. */
    public static List<String> desktopNames() {
        RecyclerView grid = desktopGrid();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                names.add(((TextView) item.findViewById(R.id.name_text)).getText().toString());
            }
        }
        return names;
    }

    public static File write(File file, int size, int fill) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static RecyclerView desktopGrid() {
        return PcDisplay.window("SecondLauncher").findViewById(R.id.rv_list);
    }

    /** Ctrl plus the key, pressed on the desktop. */
    public static void ctrl(int keyCode) {
        View grid = desktopGrid();
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
        ShadowLooper.idleMainLooper();
    }
}
