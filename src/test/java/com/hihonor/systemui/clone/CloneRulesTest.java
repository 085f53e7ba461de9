/*
 * Checks the restore's rules on their own, using CloneJobsTest.restore for the call sequence: how
 * restored pins merge with the current ones, and which backup versions the provider accepts.
 */
package com.hihonor.systemui.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import app.FileJobs;

import com.hihonor.systemui.dock.PinnedAppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** How restored pins meet the current ones, and which backups may be restored. */
@RunWith(RobolectricTestRunner.class)
public class CloneRulesTest {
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
        Shadows.shadowOf(app).grantPermissions("com.hihonor.desktop.systemui.READ_BACKUP_PROVIDER");
        pins = new File(app.getFilesDir(), "pined_app_settings");
    }

    private static Bundle version(int version) {
        Bundle bundle = new Bundle();
        bundle.putInt("version", version);
        return bundle;
    }

    @Test
    public void mergingSkipsBlanksRepeatsAndTheRenamedTwinOfAPinnedApp() throws Exception {
        PinnedAppStore.saveToFile(pins, new ArrayList<>(Arrays.asList("com.android.calendar")));
        // Current calendar meets restored hihonor.calendar, a blank line, maps twice and
        // deskclock. The blank is skipped and maps is added once. The other calendar is dropped
        // while com.android.calendar is pinned, and deskclock is appended.
        CloneJobsTest.restore(app, version(1000), "com.hihonor.calendar", "", "com.z.maps", "com.z.maps",
                "com.android.deskclock");
        assertEquals(Arrays.asList("com.android.calendar", "com.z.maps", "com.android.deskclock"),
                PinnedAppStore.loadFromFile(pins));
    }

    @Test
    public void withoutPinsYetTheRestoredOnesAreTaken() throws Exception {
        // With no pins file at all, a backup of version 0 is accepted and its pins are taken as
        // they are.
        pins.delete();
        CloneJobsTest.restore(app, version(0), "com.z.maps");
        assertEquals(Arrays.asList("com.z.maps"), PinnedAppStore.loadFromFile(pins));
    }

    @Test
    public void aBackupOfANewerVersionIsRefused() {
        Bundle answer = app.getContentResolver().call(
                Uri.parse("content://com.hihonor.desktop.systemui.CloneContentProvider"),
                "backup_recover_start", null, version(1001));
        // Version 1001 is above the 1000 that the backup query reports, so the start call refuses
        // and offers no file to write.
        assertFalse(answer.getBoolean("permit"));
        assertNull(answer.getStringArrayList("openfile_uri_list"));
    }
}
