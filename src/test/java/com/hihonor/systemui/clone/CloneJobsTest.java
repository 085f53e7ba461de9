/*
 * Runs backup and restore of the dock's pinned apps and of desktop files through the system UI's
 * content provider, as a backup app would: by provider calls and by file descriptors opened on its
 * files URI. A restore is a fixed sequence of start, write and complete; the static restore helper
 * performs it and CloneRulesTest reuses it. Storage and singletons are emptied before each test,
 * and storage again after it. The pins live in the app's files directory as pined_app_settings.
 */
package com.hihonor.systemui.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.FileJobs;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.systemui.dock.PinnedAppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Backup and restore as the phone's backup app runs them through CloneContentProvider. */
@RunWith(RobolectricTestRunner.class)
public class CloneJobsTest {
    private static final Uri PROVIDER = Uri.parse("content://com.hihonor.desktop.systemui.CloneContentProvider");
    /**
     * This is the provider URI with /files appended; the backup query and the restore start must
     * both name exactly this URI.
     */
    private static final Uri FILES = Uri.withAppendedPath(PROVIDER, "files");

    private Application app;
    private File pins;

    @After
    public void emptyFolders() {
        FileJobs.emptyStorage();
    }

    @Before
    public void setUp() throws Exception {
        FileJobs.freshSingletons();
        FileJobs.emptyStorage();
        app = RuntimeEnvironment.getApplication();
        // Granted before any provider call or file open is made.
        Shadows.shadowOf(app).grantPermissions("com.hihonor.desktop.systemui.READ_BACKUP_PROVIDER");
        pins = new File(app.getFilesDir(), "pined_app_settings");
    }

    private Bundle call(String method, String arg, Bundle extras) {
        return app.getContentResolver().call(PROVIDER, method, arg, extras);
    }

    /** The restore: the backup app is allowed, writes the saved pins and says it is done. */
    static void restore(Application app, Bundle start, String... restoredPins) throws IOException {
        // The answer must permit the restore and list the files URI as the only file to write; the
        // pins are then written to a descriptor opened on that URI in w mode.
        Bundle answer = app.getContentResolver().call(PROVIDER, "backup_recover_start", null, start);
        assertTrue(answer.getBoolean("permit"));
        assertEquals(Collections.singletonList(FILES.toString()), answer.getStringArrayList("openfile_uri_list"));
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(FILES, "w");
                FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            // Pins are written one per line with a trailing newline, so ("a", "b") becomes
            // "a\nb\n"; a blank argument gives an empty line.
            out.write((String.join("\n", restoredPins) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Completion comes last, after try-with-resources has closed the written stream.
        app.getContentResolver().call(PROVIDER, "backup_recover_complete", null, null);
    }

    private static Bundle version(int version) {
        Bundle bundle = new Bundle();
        bundle.putInt("version", version);
        return bundle;
    }

    @Test
    public void backupServesThePinsAndRestoreMergesThem() throws Exception {
        PinnedAppStore.saveToFile(pins, new ArrayList<>(Arrays.asList("com.hihonor.photos", "com.a.mail")));

        // The query gives the backup version, 1000 here, and the URI that serves the pins; the
        // size served must equal the pins file's byte length.
        Bundle query = call("backup_query", "backup", null);
        assertEquals(1000, query.getInt("version"));
        Uri served = Uri.parse(query.getStringArrayList("openfile_uri_list").get(0));
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(served, "r")) {
            assertEquals(Files.readAllBytes(pins.toPath()).length, fd.getStatSize());
        }

        // Current photos and mail meet restored gallery3d, notes and mail. Mail is not repeated
        // and notes is appended. Gallery3d is left out while photos is pinned, and the current
        // pins keep their order at the front.
        restore(app, version(1000), "com.android.gallery3d", "com.b.notes", "com.a.mail");
        assertEquals(Arrays.asList("com.hihonor.photos", "com.a.mail", "com.b.notes"), PinnedAppStore.loadFromFile(pins));
        // The restore's staging file must be deleted once the restore completes.
        assertFalse(new File(app.getFilesDir(), "pined_app_settings_restore").exists());
    }

    @Test
    public void restoredPinsAreKeptWhenNoneArePinnedNow() throws Exception {
        PinnedAppStore.saveToFile(pins, new ArrayList<>());
        restore(app, version(1000), "com.b.notes", "com.a.mail");
        assertEquals(Arrays.asList("com.b.notes", "com.a.mail"), PinnedAppStore.loadFromFile(pins));
    }

    /**
     * Registers the package, an exported activity cls with the default app icon, and a
     * MAIN/LAUNCHER filter on it, so that launcher queries for pkg resolve to cls.
     */
    private void installApp(String pkg, String cls) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cls;
        activity.exported = true;
        activity.applicationInfo = info.applicationInfo;
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(new ComponentName(pkg, cls), launcher);
    }

    @Test
    public void restoredDesktopFilesGoBackAndTheirAppLinksAreMended() throws Exception {
        // the phone this was backed up on launched the notes app through another activity
        installApp("com.b.notes", "com.b.notes.Home");
        File clone = new File(Config.desktopDir, ".cloneFiles/.desktop_phone");
        FileJobs.write(new File(clone, "plan.txt"), 4, 'p');
        // These link names are built the way the program builds them: one for notes through an
        // activity it no longer has, one for a package that is not installed.
        File oldLink = new File(ProxyAppLink.buildAppLinkPath("com.b.notes", "com.b.notes.Start"));
        File goneLink = new File(ProxyAppLink.buildAppLinkPath("com.c.gone", "com.c.gone.Main"));
        assertTrue(new File(clone, oldLink.getName()).createNewFile());
        assertTrue(new File(clone, goneLink.getName()).createNewFile());

        restore(app, version(1000), "com.b.notes");
        ShadowLooper.idleMainLooper();

        List<String> desktop = Arrays.asList(new File(Config.desktopDir).list());
        assertTrue(desktop.contains("plan.txt"));
        assertFalse(new File(Config.desktopDir, ".cloneFiles").exists());
        // Links are mended asynchronously, so the test waits until both old links are gone before
        // it looks for the new one.
        FileJobs.waitFor(() -> !oldLink.exists() && !goneLink.exists());
        boolean mended = false;
        for (String name : new File(Config.desktopDir).list()) {
            // Desktop names are URI-encoded, so each is decoded before it is compared with a link
            // to the activity installed now.
            mended |= Uri.decode(name).startsWith("applink://com.b.notes?cls=com.b.notes.Home");
        }
        assertTrue("the link now starts the app's current activity", mended);
    }
}
