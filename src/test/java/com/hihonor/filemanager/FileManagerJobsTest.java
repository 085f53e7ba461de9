/*
 * Drives the file manager under Robolectric along the paths the OS takes: package removal
 * broadcasts, media mount broadcasts, a local wallpaper broadcast, desktop icon rendering and a
 * file provider. Each test starts from emptied storage and an empty clipboard, with a background
 * executor taken from FileJobs that tearDown hands back. Helpers fake an installed launcher app in
 * the shadow package manager, pull a service's start intent off the shadow application's queue,
 * count scan-end local broadcasts with a latch, write solid-blue PNGs and find a desktop grid
 * cell's icon by its label. Asynchronous work is awaited with FileJobs.settle, FileJobs.waitFor,
 * latch awaits and by idling the main looper.
 */
package com.hihonor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.FileJobs;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.MediaScanHelper;
import com.hihonor.filemanager.imageloader.ImageLoader;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The file manager's services, receivers and providers as the program and the OS run them. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerJobsTest {
    /**
     * Taken fresh in setUp and released in tearDown; tests pass it to FileJobs.settle to wait for
     * the work queued on it.
     */
    private ExecutorService bg;
    private Application app;

    @Before
    public void setUp() throws Exception {
        bg = FileJobs.backgroundThread();
        app = RuntimeEnvironment.getApplication();
        // Storage and the static clipboard are reset before each test, so state left by an earlier
        // test cannot leak in; the unmount check below relies on this, since it asserts the
        // clipboard ends up empty.
        FileJobs.emptyStorage();
        Clipboard.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with backgroundThread in setUp, and runs even when the test fails.
        FileJobs.release(bg);
    }

    /**
     * Registers a package whose one exported activity has a MAIN/LAUNCHER filter, so a
     * launcher-style query of the package manager finds it under the given label; the icon is the
     * platform default, so loading it needs none of the app's resources.
     */
    private void installApp(String pkg, String cls, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cls;
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        // The activity shares the package's ApplicationInfo, so label and icon lookups through
        // either one give the same values.
        activity.applicationInfo = info.applicationInfo;
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(new ComponentName(pkg, cls), launcher);
    }

    /**
     * Returns the first queued start intent whose component class equals the service's full name,
     * or null if the queue runs out first; any intents ahead of it are consumed along the way.
     */
    private Intent startedService(Class<?> service) {
        // Each getNextStartedService call removes what it returns, so asking twice for the same
        // service finds nothing the second time.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void explorerServiceStartsWithTheProgramAndARemovedAppLeavesTheDesktop() throws Exception {
        installApp("com.example.notes", "com.example.notes.Main", "Notes");
        // The link file is made before the display starts, so once the background work settles the
        // desktop lists the app by its label "Notes".
        ProxyAppLink.getOrCreateAppLinkFile("com.example.notes", "com.example.notes.Main");
        PcDisplay.start();
        FileJobs.settle(bg);
        assertTrue(FileJobs.desktopNames().contains("Notes"));

        Intent start = startedService(ExplorerService.class);
        assertNotNull("started with the program", start);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, using the intent the
        // program itself queued.
        Robolectric.buildService(ExplorerService.class, start).create().startCommand(0, 1);
        // after the boot delay it puts the desktop folders in place
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(new File(Config.desktopDir).isDirectory());
        List<String> receivers = new ArrayList<>();
        // Gathers the simple class names of all receivers registered on the app, so the next check
        // can see that both listeners were registered by the service.
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver.getClass().getSimpleName());
        }
        assertTrue(receivers.containsAll(Arrays.asList("ReceiverPackageChange", "UserChangeReceiver")));

        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        // The filter, the activity and then the package are removed, so no later package manager
        // query can still resolve the app.
        packages.clearIntentFilterForActivity(main);
        packages.removeActivity(main);
        packages.removePackage("com.example.notes");
        // The broadcast carries a package: URI as the OS sends it; the test then polls with
        // FileJobs.waitFor rather than asserting at once, because the desktop is not updated
        // synchronously with the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", "com.example.notes", null)));
        FileJobs.waitFor(() -> !FileJobs.desktopNames().contains("Notes"));
    }

    /**
     * Counts down only for refresh-from-scan intents whose IS_END_KEY extra is true, so broadcasts
     * without that flag leave the latch untouched; with a count of 1 the first end releases it.
     */
    private static CountDownLatch scanEnds(Context context, int count) {
        CountDownLatch ends = new CountDownLatch(count);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getBooleanExtra("IS_END_KEY", false)) {
                    ends.countDown();
                }
            }
        }, new IntentFilter("INTENT_ACTION_REFRESH_FROM_SCAN"));
        return ends;
    }

    @Test
    public void mediaStateChangesRefreshAndAWallpaperChangeClearsTheThumbnails() throws Exception {
        // Read-storage permission is granted up front for the media code exercised below.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File usb = new File(app.getCacheDir(), "usb");
        // The clipboard holds a copy of a file under the usb folder, which need not exist;
        // unmounting that folder must drop it.
        Clipboard.setItem(FileSystemObject.createObject(new File(usb, "song.mp3").getPath()), Clipboard.OpType.OP_COPY);

        // The latch is registered before the broadcast is sent, so an end broadcast that comes
        // right away is not missed.
        CountDownLatch ends = scanEnds(app, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(usb)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("the clipboard lost the unmounted files", Clipboard.isEmpty());
        assertTrue(ends.await(30, TimeUnit.SECONDS));
        // the scan thread clears its busy flag just after the end broadcast; a scan asked for before that is refused
        Field scanning = MediaScanHelper.class.getDeclaredField("scanning");
        scanning.setAccessible(true);
        for (int i = 0; i < 300 && scanning.getBoolean(MediaScanHelper.getInstance()); i++) {
            Thread.sleep(100);
        }

        // A new latch is needed because the first one has already reached zero.
        ends = scanEnds(app, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("mounting scans again", ends.await(30, TimeUnit.SECONDS));

        // A 40 by 20 solid-blue PNG in the download folder.
        File photo = picture(new File(Config.downloadPath, "sea.png"), 40, 20);
        HwImageView view = new HwImageView(app);
        view.setTag(photo.getPath());
        ImageLoader.getInstance().loadImage(app, photo.getPath(), view, R.drawable.file_large);
        FileJobs.settle(bg);
        HwImageView again = new HwImageView(app);
        // This second load is asserted at once, with no settle, so a blue bitmap here can only
        // have come from the memory cache.
        ImageLoader.getInstance().loadImage(app, photo.getPath(), again, R.drawable.file_large);
        assertTrue("from the memory cache", isPicture(again.getDrawable()));
        File thumbnails = new File(FileUtils.getDiskCacheDir(app), "thumbnails");
        assertTrue("and on disk", thumbnails.list().length > 1);

        // the desktop tells of a new wallpaper as LauncherPresenter does
        LocalBroadcasts.sendLocalBroadcast(new Intent("com.hihonor.pcfilemanager.change_wallpaper"));
        // Done once the thumbnails folder is gone (list returns null) or empty.
        FileJobs.waitFor(() -> thumbnails.list() == null || thumbnails.list().length == 0);
        HwImageView third = new HwImageView(app);
        ImageLoader.getInstance().loadImage(app, photo.getPath(), third, R.drawable.file_large);
        // Loaded right after the clear and asserted at once, so a drawable that is not blue shows
        // the memory cache was emptied too.
        assertFalse("gone from memory", isPicture(third.getDrawable()));
    }

    /**
     * True only for a BitmapDrawable whose top-left pixel is exactly blue, that is a picture
     * written by picture(), never a placeholder.
     */
    private static boolean isPicture(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) == Color.BLUE;
    }

    /**
     * Fills an ARGB_8888 bitmap with blue and saves it as PNG, which is lossless, so decoded
     * pixels stay exactly Color.BLUE; parent folders are created first.
     */
    private static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Looks only at the grid's attached children and matches each cell's name text; returns the
     * icon's bitmap if it is a BitmapDrawable, and null if it is not or if no cell matches.
     */
    private static Bitmap iconOf(String name) {
        RecyclerView grid = FileJobs.desktopGrid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.name_text)).getText().toString())) {
                Drawable icon = ((ImageView) item.findViewById(R.id.icon_img)).getDrawable();
                return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
            }
        }
        return null;
    }

    @Test
    public void desktopIconsOfPicturesAndVideosShowThePicture() throws Exception {
        // 300 by 200 gives a 3:2 shape for the aspect check below.
        picture(new File(Config.desktopDir, "sunset.png"), 300, 200);
        // The 64 bytes of 'v' are not a real video; the shadow retriever hands back the red frame
        // registered for this path at time 1.
        File clip = FileJobs.write(new File(Config.desktopDir, "trip.mp4"), 64, 'v');
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);

        PcDisplay.start();
        FileJobs.settle(bg);

        Bitmap sunset = iconOf("sunset.png");
        assertNotNull(sunset);
        assertEquals(Color.BLUE, sunset.getPixel(0, 0));
        // 3 × height equals 2 × width exactly when width:height is 3:2, as in 300 by 200 (600 =
        // 600) or a scaled 150 by 100, so the icon may be scaled but not stretched.
        assertEquals(3 * sunset.getHeight(), 2 * sunset.getWidth());
        Bitmap trip = iconOf("trip.mp4");
        assertNotNull(trip);
        assertEquals(Color.RED, trip.getPixel(0, 0));
        assertEquals(3, new File(FileUtils.getDiskCacheDir(app), "thumbnails").list().length);
    }

    @Test
    public void startSearchOpensTheSearchScreenAndDraggedFilesAreServed() throws Exception {
        // The START_SEARCH broadcast is sent with this custom permission granted to the app.
        Shadows.shadowOf(app).grantPermissions("com.hihonor.desktop.explorer.permission.SELF");
        app.sendBroadcast(new Intent("com.hihonor.filemanager.action.START_SEARCH"));
        ShadowLooper.idleMainLooper();
        // Robolectric records the started activity instead of launching it, so its component can
        // be compared.
        Intent search = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.hihonor.desktop.explorer",
                "com.hihonor.filemanager.desktopinstruction.EasyProjection"), search.getComponent());

        File notes = FileJobs.write(new File(Config.desktopDir, "notes.txt"), 12, 'n');
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(app, "com.hihonor.desktop.systemui.fileprovider", notes);
        // FileProvider derives the type from the .txt extension.
        assertEquals("text/plain", app.getContentResolver().getType(uri));
        // With a null projection FileProvider returns the display name and size columns.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("notes.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(12, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(12, in.readAllBytes().length);
        }
    }
}
