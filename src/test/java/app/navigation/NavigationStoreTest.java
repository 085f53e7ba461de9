/*
 * Tests the sidebar store, NavigationDataManager, across simulated restarts. Each test changes
 * favourites, aliases, removed places or old-format settings, then clears the singleton so
 * getInstance reads everything back from what was saved. It then checks the titles under the
 * collection heading. DeviceVolumes stands in for StorageManager's volume list, and mount and
 * removal broadcasts drive the local heading, whose refresh broadcasts are recorded and decoded.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.manager.NavigationDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The file manager's sidebar store: favourites, the default places and their names, the storage volumes. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = NavigationStoreTest.DeviceVolumes.class)
public class NavigationStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        // The volume list is static and outlives each test, so it is emptied before the store is
        // rebuilt.
        DeviceVolumes.volumes.clear();
        restart();
    }

    /** The next start of the program: the stores are read again from what they saved. */
    private static NavigationDataManager restart() {
        // Clearing the static instance makes the next getInstance build a new store from the saved
        // preferences.
        ReflectionHelpers.setStaticField(NavigationDataManager.class, "instance", null);
        return NavigationDataManager.getInstance();
    }

    /** What the sidebar shows under a heading (collection or local). */
    @SuppressWarnings("unchecked")
    private static List<NavigationItem> shown(String heading) {
        // itemsByTitle maps each heading to the items shown under it and is read by reflection.
        Map<String, List<NavigationItem>> items = ReflectionHelpers.getField(NavigationDataManager.getInstance(),
                "itemsByTitle");
        return items.get(heading);
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (NavigationItem item : shown(NavigationDataManager.collectionTitle)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Finds the item under the collection heading whose path equals this one exactly; fails the
     * test if none does.
     */
    private static NavigationItem place(String path) {
        for (NavigationItem item : shown(NavigationDataManager.collectionTitle)) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        throw new AssertionError("not shown: " + path);
    }

    @Test
    public void keepsFavouritesAndTheirNames() throws Exception {
        NavigationDataManager sidebar = NavigationDataManager.getInstance();
        String music = Config.storageRoot + "Music";
        sidebar.addFavorite(new NavigationItem(music, "Music"));
        // saveAlias gives the favourite a new display name. The default download place is renamed
        // the same way, through its own item.
        sidebar.saveAlias(new NavigationItem(music, "Songs"));
        NavigationItem download = place(Config.downloadPath);
        download.setTitle("Incoming");
        sidebar.saveAlias(download);

        restart();
        // After the restart, the default places come first in their fixed order, with download
        // under its alias, and the favourite follows under its alias.
        assertEquals(Arrays.asList(app.getString(R.string.desktop), "Incoming", app.getString(R.string.documents),
                app.getString(R.string.picture), "Songs"), titles());
    }

    @Test
    public void favouritesAreUniqueLimitedAndRemovable() throws Exception {
        NavigationDataManager sidebar = NavigationDataManager.getInstance();
        sidebar.addFavorite(new NavigationItem(Config.storageRoot + "f0", "f0"));
        // a path with a trailing slash is the same place
        expectRefused(() -> sidebar.addFavorite(new NavigationItem(Config.storageRoot + "f0/", "again")));
        // Adds f1 to f30, so with f0 there are 31 favourites and the next one, f31, is refused.
        for (int i = 1; i < 31; i++) {
            sidebar.addFavorite(new NavigationItem(Config.storageRoot + "f" + i, "f" + i));
        }
        expectRefused(() -> sidebar.addFavorite(new NavigationItem(Config.storageRoot + "f31", "f31")));
        sidebar.removeCollection(new NavigationItem(Config.storageRoot + "f0", "f0"));

        restart();
        List<String> titles = titles();
        // Four default places plus f1 to f30 after f0 was removed.
        assertEquals(4 + 30, titles.size());
        assertFalse(titles.contains("f0"));
        assertTrue(titles.contains("f30"));
    }

    /**
     * Lets the lambdas passed to expectRefused throw checked exceptions.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Passes when the step throws any Exception and fails with "accepted" when it returns
     * normally; an AssertionError is not caught.
     */
    private static void expectRefused(Step step) {
        try {
            step.run();
        } catch (Exception refused) {
            return;
        }
        fail("accepted");
    }

    @Test
    public void removedDefaultPlacesStayRemoved() throws Exception {
        // Removing a default place is saved, so documents is still missing after the restart.
        NavigationDataManager.getInstance().removeCollection(place(Config.documentsPath));
        restart();
        assertEquals(Arrays.asList(app.getString(R.string.desktop), app.getString(R.string.download),
                app.getString(R.string.picture)), titles());
    }

    @Test
    public void takesOverSettingsOfTheOldFormatAndDropsUnreadableOnes() {
        // Settings in the old format: a per-place removed flag, a per-place alias, an alias map
        // that is not readable JSON, and favourites stored as "path##title" strings.
        PreferenceHelper.putBoolean(app, "KEY:DEFAULT:NAV:IS:REMOVED:" + Config.picturePath, true);
        PreferenceHelper.putString(app, "KEY:DEFAULT:NAV:ALIAS:" + Config.desktopDir, "Work");
        PreferenceHelper.putString(app, "KEY:DEFAULT:NAV:ALIAS:MAP", "{broken");
        PreferenceHelper.putString(app, "KEY:COLLECTION:NEW",
                "[\"" + Config.storageRoot + "Books##Books\", \"no title##\", \"plain\"]");
        restart();
        // The old flag removed picture and the old alias renamed the desktop to Work. Of the three
        // favourites, only the one with both a path and a title is kept.
        assertEquals(Arrays.asList("Work", app.getString(R.string.download), app.getString(R.string.documents),
                "Books"), titles());
        // After the restart, the alias map is written again in the current format and holds the
        // taken-over alias.
        assertTrue(PreferenceHelper.getString(app, "KEY:DEFAULT:NAV:ALIAS:MAP", "").contains("Work"));
    }

    @Test
    public void storageVolumesComeAndGoAmongTheLocalPlaces() {
        List<Intent> refreshes = new ArrayList<>();
        // Records each refresh the store sends locally, in order, so the positions can be checked
        // afterwards.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH"));
        // An emulated primary volume at the storage root and a private one are present before the
        // restart, so the store starts out knowing them.
        DeviceVolumes.add("emulated;0", VolumeInfo.TYPE_EMULATED, null, null, Config.storageRoot);
        DeviceVolumes.add("private", VolumeInfo.TYPE_PRIVATE, null, null, "/data");
        restart();
        // a disk of no known kind: the volume's label names it
        VolumeInfo usb = DeviceVolumes.add("public:8,1", VolumeInfo.TYPE_PUBLIC, new DiskInfo("disk:8,0", 0),
                "STICK", "/mnt/media_rw/STICK");
        mounted(usb.path);
        // A public volume on a disk flagged as an SD card, with no label.
        DeviceVolumes.add("public:179,1", VolumeInfo.TYPE_PUBLIC, new DiskInfo("disk:179,0", DiskInfo.FLAG_SD),
                null, "/mnt/media_rw/CARD");
        mounted("/mnt/media_rw/CARD");
        List<NavigationItem> local = shown(NavigationDataManager.localTitle);
        // The local heading starts with "#", then lists the card, the internal storage without its
        // trailing slash, and the stick. The private /data volume is not among them.
        assertEquals(Arrays.asList("#", "/mnt/media_rw/CARD", FileUtils.trimTrailingSlash(Config.storageRoot),
                "/mnt/media_rw/STICK"), paths(local));
        assertEquals("STICK", local.get(3).getTitle());

        // The volume is taken out of the list before the removal broadcast, so getVolumes no
        // longer reports it when the removal is handled.
        DeviceVolumes.volumes.remove(usb);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(new File(usb.path))));
        // Advances the main looper's clock by a second and runs what falls due, including work
        // posted with a delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, shown(NavigationDataManager.localTitle).size());
        // added at 2 of the local heading (1), then at 1; then removed from 3
        assertEquals(Arrays.asList("1 1 2", "1 1 1", "2 1 3"), Arrays.asList(refresh(refreshes.get(0)),
                refresh(refreshes.get(1)), refresh(refreshes.get(2))));
    }

    /**
     * Sends the mount broadcast for the path and runs the main looper so the store handles it
     * before the caller checks.
     */
    private void mounted(String path) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Joins the type, group and child extras with spaces, writing -1 for any that is missing.
     */
    private static String refresh(Intent intent) {
        return intent.getIntExtra("NR_TYPE_KEY", -1) + " " + intent.getIntExtra("NR_GROUP_ID_KEY", -1) + " "
                + intent.getIntExtra("NR_CHILD_ID_KEY", -1);
    }

    private static List<String> paths(List<NavigationItem> items) {
        List<String> paths = new ArrayList<>();
        for (NavigationItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    /** The device's storage volumes, which the storage service reports through its hidden getVolumes. */
    @Implements(StorageManager.class)
    public static class DeviceVolumes extends ShadowStorageManager {
        /**
         * Static, so it is shared by every test in the JVM; freshStart empties it.
         */
        static final List<VolumeInfo> volumes = new ArrayList<>();

        /**
         * Builds a volume with the given id, type, disk, label and path. Only emulated volumes get
         * the primary mount flag, as the device's internal storage has.
         */
        static VolumeInfo add(String id, int type, DiskInfo disk, String label, String path) {
            VolumeInfo volume = new VolumeInfo(id, type, disk, null);
            volume.fsLabel = label;
            volume.path = path;
            if (type == VolumeInfo.TYPE_EMULATED) {
                volume.mountFlags = VolumeInfo.MOUNT_FLAG_PRIMARY;
            }
            volumes.add(volume);
            return volume;
        }

        @Implementation
        protected List<VolumeInfo> getVolumes() {
            // Returns a copy, so later adds and removes in a test do not change a list the store
            // already holds.
            return new ArrayList<>(volumes);
        }
    }
}
