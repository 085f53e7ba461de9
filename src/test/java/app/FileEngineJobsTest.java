/*
 * Drives the file engine end to end: the test writes files into the shared storage folders, starts
 * the desktop, and triggers jobs the way the OS and the desktop do. The triggers are a
 * permission-guarded broadcast from the dock's file menu, Ctrl key presses on the desktop grid,
 * TaskActivity intents and media service intents. Every AsyncTask runs on one single-thread
 * executor that setUp makes and tearDown releases. A test can therefore hold that thread, drain it
 * with FileJobs.settle, and then check the files, the dialogs, the recycle records, the
 * notifications and the fake media store.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.db.RecycleDao;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.activities.RunningTasksActivity;
import com.hihonor.filemanager.activities.TaskActivity;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.tasks.BackgroundMediaDBService;
import com.hihonor.filemanager.tasks.BackgroundTaskNotificationService;
import com.hihonor.systemui.PcDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** The file engine's jobs as the desktop and the OS run them: paste, recycle, recover, media store. */
@RunWith(RobolectricTestRunner.class)
public class FileEngineJobsTest {
    /**
     * The executor that all AsyncTasks run on in a test; because it has one thread, an empty task
     * submitted and waited on returns only after everything queued before it has run.
     */
    private ExecutorService bg;
    private Application app;

    @Before
    public void setUp() throws Exception {
        bg = FileJobs.backgroundThread();
        app = RuntimeEnvironment.getApplication();
        // The storage folders are shared by every test in the JVM, so leftovers from an earlier
        // test are removed before this one writes anything.
        FileJobs.emptyStorage();
        // the storage has room for what the tests copy
        ShadowStatFs.registerStats(Config.desktopDir, 100000, 100000, 100000);
        // dockFileOperation sends its broadcast with this permission required of receivers, so the
        // application is granted it first.
        Shadows.shadowOf(app).grantPermissions("com.hihonor.desktop.systemui.permission.SELF");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the registered stats, including the nearly full storage that one test registers,
        // so the next test starts from setUp's values.
        ShadowStatFs.reset();
        // Unhooks and stops the executor, drops the singletons and empties the folders, so no task
        // or state carries into the next test.
        FileJobs.release(bg);
    }

    /** The dock's file menu on one file: 2 copy, 3 cut. */
    private void dockFileOperation(File file, int operation) {
        // The intent carries the file's path and the operation code; the code is 2 for copy and 3
        // for cut.
        Intent intent = new Intent("com.hihonor.desktop.systemui.action.HANDLE_FILE_OPERATIONS");
        intent.putExtra("extra_key_file_path", file.getPath());
        intent.putExtra("extra_key_operation", operation);
        app.sendBroadcast(intent, "com.hihonor.desktop.systemui.permission.SELF");
        // Delivers the broadcast and runs the receiver before the caller goes on to press keys.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first showing dialog that contains a view with this id, or null; dialogs that
     * were shown and then dismissed are skipped, so waitFor can poll this until the dialog
     * appears.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Strips every non-digit from the text, so "40%" reads as 40; text with no digits gives -1,
     * which the caller treats as no reading.
     */
    private static int percentOf(TextView view) {
        String digits = view.getText().toString().replaceAll("[^0-9]", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    @Test
    public void pasteCopiesOntoTheDesktopWithByteProgressAskingOnConflict() throws Exception {
        // 5 << 20 is 5,242,880 bytes, so steps of 2 MB come to 2/5 = 40%, 4/5 = 80% and then the
        // end at 100%.
        File source = FileJobs.write(new File(Config.downloadPath, "report.txt"), 5 << 20, 'n');
        // A 10-byte file of the same name on the desktop makes the paste meet a conflict and ask
        // whether to replace.
        File target = FileJobs.write(new File(Config.desktopDir, "report.txt"), 10, 'o');
        // Must come before any key press, because the presses go to the desktop grid inside the
        // started display's window.
        PcDisplay.start();

        dockFileOperation(source, 2);
        FileJobs.ctrl(KeyEvent.KEYCODE_V);
        // The conflict dialog is posted from other threads, so the main looper is polled until the
        // dialog shows up.
        FileJobs.waitFor(() -> shownDialogWith(R.id.replace) != null);
        // Taken while it shows, so the loop below can watch its percent text until it closes.
        Dialog progress = shownDialogWith(R.id.progress_bar);
        TextView percent = progress.findViewById(R.id.progress_frame_layout);
        // Waits up to 30 seconds for each thread of that name before the conflict is answered.
        FileJobs.join("FileSizeCalculator");
        // Answering replace lets the copy go ahead over the existing 10-byte file.
        shownDialogWith(R.id.replace).findViewById(R.id.replace).performClick();
        // The copy runs to its end; then the dialog shows each step it reported, 2 MB at a time.
        bg.submit(() -> { }).get(30, java.util.concurrent.TimeUnit.SECONDS);
        List<Integer> shown = new ArrayList<>();
        // The main looper is paused, so the progress updates that the copy posted wait in its
        // queue and are run one at a time below.
        ShadowPausedLooper main = (ShadowPausedLooper) ShadowLooper.shadowMainLooper();
        // Runs at most 100 tasks and stops once the dialog closes. A reading is kept only when it
        // differs from the last one, so posts 40, 40, 80, 100 record [40, 80, 100].
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            main.runOneTask();
            int now = percentOf(percent);
            if (now >= 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != now)) {
                shown.add(now);
            }
        }
        // Drains whatever is still queued on either side before the files are compared.
        FileJobs.settle(bg);

        assertEquals(Arrays.asList(40, 80, 100), shown);
        // The target now holds the source's bytes in place of its own 10 bytes, and the source
        // stays because it was a copy.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
        assertTrue(source.exists());
    }

    @Test
    public void cutAndPasteMovesAndAPasteThatFillsTheDesktopShowsTheNotice() throws Exception {
        File source = FileJobs.write(new File(Config.downloadPath, "photo.jpg"), 100, 'p');
        PcDisplay.start();
        // The value is used as the number of items the desktop holds. Writing capacity - 1 notes
        // means the pasted photo takes the last place, so the paste fills the desktop.
        int capacity = DeviceUtils.getDisplayMode();
        for (int i = 1; i < capacity; i++) {
            FileJobs.write(new File(Config.desktopDir, "note" + i + ".txt"), 1, 'x');
        }

        // Operation 3 marks the file for cut, so the paste that follows moves it instead of
        // copying it.
        dockFileOperation(source, 3);
        FileJobs.ctrl(KeyEvent.KEYCODE_V);
        // Runs the move and the dialogs it posts, including the notice.
        FileJobs.settle(bg);

        assertFalse(source.exists());
        assertTrue(new File(Config.desktopDir, "photo.jpg").exists());
        assertNotNull("the desktop is full", shownDialogWith(R.id.drop_files_oversize_remind));
    }

    /** The intents the program started for this service, in order. */
    private List<Intent> startedServices(Class<?> service) {
        // getNextStartedService removes each intent it returns, so every call sees only the
        // services started since the previous call. Intents for other classes are dropped as well.
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** Runs the notification service on the program's last request and opens what its notification opens. */
    private ActivityController<RunningTasksActivity> openTaskNotification(String expectedText) {
        List<Intent> requests = startedServices(BackgroundTaskNotificationService.class);
        // Only the last request counts, since it reflects the current set of tasks.
        Intent show = requests.get(requests.size() - 1);
        assertEquals("action_show_notify", show.getAction());
        // Builds the service with that request and runs onStartCommand, which posts the foreground
        // notification read below.
        BackgroundTaskNotificationService service = Robolectric.buildService(
                BackgroundTaskNotificationService.class, show).create().startCommand(0, 1).get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(expectedText, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the notification's content PendingIntent is what a tap would open.
        // setup then takes the activity through create, start and resume.
        Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(RunningTasksActivity.class, open).setup();
    }

    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        collectTitles(root, titles);
        return titles;
    }

    /**
     * Walks the view tree depth first and collects the text of every progress_title view in tree
     * order, so the list matches the order of the tasks on screen.
     */
    private static void collectTitles(View view, List<String> titles) {
        if (view.getId() == R.id.progress_title) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void aTaskMovedToTheBackgroundIsNotifiedListedAndItsFailureKept() throws Exception {
        File source = FileJobs.write(new File(Config.downloadPath, "movie.mp4"), 1 << 20, 'm');
        // little room left on the storage: the paste will fail
        ShadowStatFs.registerStats(Config.desktopDir, 10, 10, 1);
        PcDisplay.start();
        // Blocks the single background thread until countDown. The paste queues behind it, so its
        // progress dialog is still open when the test moves it to the background.
        CountDownLatch hold = new CountDownLatch(1);
        bg.submit(() -> {
            hold.await();
            return null;
        });

        dockFileOperation(source, 2);
        FileJobs.ctrl(KeyEvent.KEYCODE_V);
        Dialog progress = shownDialogWith(R.id.btn_move_task_to_bg);
        // The dialog's title is kept so it can be matched against the running-tasks list.
        String title = ((TextView) progress.findViewById(R.id.progress_title)).getText().toString();
        progress.findViewById(R.id.btn_move_task_to_bg).performClick();
        assertFalse(progress.isShowing());

        // The notification text must be the plural form for one running task, and the list it
        // opens must show exactly this task's title.
        ActivityController<RunningTasksActivity> tasks = openTaskNotification(
                app.getResources().getQuantityString(R.plurals.background_task_notify_text, 1, 1));
        assertEquals(Collections.singletonList(title), titles(tasks.get().getWindow().getDecorView()));
        // The activity is closed before the task ends, so the second open builds a new one that
        // shows the failure.
        tasks.pause().stop().destroy();

        // Releases the hold; settle then lets the paste run and fail for lack of room.
        hold.countDown();
        FileJobs.settle(bg);
        assertFalse(new File(Config.desktopDir, "movie.mp4").exists());
        // startedServices has already drained the first request, so this reads the latest one.
        // That is the error notification for one task, and it lists the copy error naming the file
        // and the desktop folder.
        tasks = openTaskNotification(app.getResources().getQuantityString(R.plurals.task_error_notify_text, 1, 1));
        assertEquals(Collections.singletonList(app.getString(R.string.copy_error_msg_single_file, "movie.mp4",
                new File(Config.desktopDir).getName())), titles(tasks.get().getWindow().getDecorView()));
    }

    /**
     * Starts TaskActivity as the program does: a task type, a delete type and the canonical source
     * paths. Canonical paths are the form the recycle records are compared against. settle lets
     * the task and its UI posts finish before the controller is returned.
     */
    private ActivityController<TaskActivity> runTask(int type, int deleteType, File... files) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", type);
        bundle.putInt("KEY:DELETE:TYPE", deleteType);
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getCanonicalPath();
        }
        bundle.putStringArray("KEY:MULTI:SRC", paths);
        ActivityController<TaskActivity> activity = Robolectric.buildActivity(TaskActivity.class,
                new Intent(app, TaskActivity.class).putExtras(bundle)).setup();
        FileJobs.settle(bg);
        return activity;
    }

    @Test
    public void deleteGoesToTheRecycleFolderWhichRecoversDeletesAndEmpties() throws Exception {
        File memo = FileJobs.write(new File(Config.desktopDir, "memo.txt"), 3, 'm');
        // The recycle record is expected to hold this canonical form of the original path.
        String memoPath = memo.getCanonicalPath();
        PcDisplay.start();

        // Ctrl+A selects everything on the desktop, and the forward-delete key-up below asks to
        // delete the selection.
        FileJobs.ctrl(KeyEvent.KEYCODE_A);
        FileJobs.desktopGrid().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL));
        ShadowLooper.idleMainLooper();
        // Deleting waits on the confirmation dialog; pressing its positive button starts the job.
        shownDialogWith(R.id.dialog_confirm_msg).findViewById(R.id.positive).performClick();
        FileJobs.settle(bg);
        File recycled = new File(Config.recyclePath, "memo.txt");
        assertFalse(memo.exists());
        assertTrue(recycled.exists());
        // The record maps the file's name in the recycle folder back to the path it came from.
        assertEquals(memoPath, RecycleDao.getInstance().getPathByName("memo.txt"));
        assertFalse(FileJobs.desktopNames().contains("memo.txt"));

        // Type 4 with delete type 0 recovers the file to its original place. The activity finishes
        // itself once the job is done.
        assertTrue(runTask(4, 0, recycled).get().isFinishing());
        assertTrue(memo.exists());
        assertFalse(recycled.exists());
        assertNull(RecycleDao.getInstance().getPathByName("memo.txt"));

        // Type 3 with delete type 1 sends the file back into the recycle folder.
        runTask(3, 1, memo);
        assertTrue(recycled.exists());
        // With delete type 2 and no sources, the recycle folder and its records are emptied.
        runTask(3, 2);
        assertEquals(0, new File(Config.recyclePath).list().length);
        assertNull(RecycleDao.getInstance().getPathByName("memo.txt"));

        File draft = FileJobs.write(new File(Config.desktopDir, "draft.txt"), 3, 'd');
        // Delete type 0 removes the file outright: it is gone and nothing lands in the recycle
        // folder.
        runTask(3, 0, draft);
        assertFalse(draft.exists());
        assertEquals(0, new File(Config.recyclePath).list().length);
    }

    /**
     * Runs the media service once, on an intent carrying the action and the paths under the key
     * that action reads.
     */
    private BackgroundMediaDBService mediaService(String action, String key, String... paths) {
        Intent intent = new Intent(app, BackgroundMediaDBService.class).setAction(action).putExtra(key, paths);
        return Robolectric.buildService(BackgroundMediaDBService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void theMediaStoreFollowsEachAction() throws Exception {
        // Registers the fake store under the MediaStore authority, so the service's queries and
        // changes land in its table, which starts empty.
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // Paths are built from the canonical desktop folder, so they match what the service
        // stores.
        String desk = new File(Config.desktopDir).getCanonicalPath();
        File album = new File(desk, "Album");
        File photo = FileJobs.write(new File(album, "a.jpg"), 10, 'a');

        // Creating a folder adds only the folder's own row.
        mediaService("action.create.new.directory", "paths", album.getPath());
        assertEquals(Collections.singletonList(album.getPath()), media.paths());
        // A copy pasted into the folder adds what it holds. The folder's row is not doubled,
        // because the fake store ignores a second insert of the same path.
        mediaService("action.paste.file.by.copy", "dstPaths", album.getPath());
        assertEquals(Arrays.asList(album.getPath(), photo.getPath()), media.paths());

        File renamed = new File(album, "b.jpg");
        // The file is renamed on disk first; the service then replaces the old path's row with the
        // new one.
        assertTrue(photo.renameTo(renamed));
        Intent rename = new Intent(app, BackgroundMediaDBService.class).setAction("action.rename.files")
                .putExtra("oldPath", photo.getPath()).putExtra("newPath", renamed.getPath()).putExtra("isDir", false);
        Robolectric.buildService(BackgroundMediaDBService.class, rename).create().startCommand(0, 1);
        assertEquals(Arrays.asList(album.getPath(), renamed.getPath()), media.paths());

        // a move off local storage (part 1) drops the sources; back from the recycle folder adds them
        Intent move = new Intent(app, BackgroundMediaDBService.class).setAction("action.paste.file.by.move")
                .putExtra("sourcePaths", new String[] {renamed.getPath()}).putExtra("which_part_to_perform_to_media", 1);
        Robolectric.buildService(BackgroundMediaDBService.class, move).create().startCommand(0, 1);
        assertEquals(Collections.singletonList(album.getPath()), media.paths());
        // Recovering from the recycle folder adds the row back.
        mediaService("action.recover.files.from.trash", "dstPaths", renamed.getPath());
        assertEquals(Arrays.asList(album.getPath(), renamed.getPath()), media.paths());

        // a folder deleted for good is sent with a trailing separator: it goes with all it held
        mediaService("action.totally.delete.files", "files", album.getPath() + File.separator);
        assertEquals(Collections.emptyList(), media.paths());

        mediaService("action.create.new.files", "paths", renamed.getPath());
        int refreshes = 0;
        // getBroadcastIntents holds every broadcast sent during the test. Six of them carry the
        // refresh action across the seven service runs above.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE".equals(sent.getAction())) {
                refreshes++;
            }
        }
        assertEquals(6, refreshes);
    }
}
