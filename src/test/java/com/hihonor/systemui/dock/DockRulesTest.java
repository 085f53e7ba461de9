/*
 * Robolectric tests of the dock's rules, driven through DockDriver's static helpers: each test
 * installs packages, writes a pin list, starts the display and then compares the dock's icon keys,
 * and often the pin file's lines, with an expected order. An icon key is a package name, with "#"
 * and a user id for an app of another user, as in "com.example.notes#10". Drops reach the dock as
 * a local "action_add_to_dock" broadcast carrying package, user and a screen point, and the main
 * looper is idled so the dock has handled it before anything is asserted.
 */
package com.hihonor.systemui.dock;

import static com.hihonor.systemui.dock.DockDriver.app;
import static com.hihonor.systemui.dock.DockDriver.click;
import static com.hihonor.systemui.dock.DockDriver.endTask;
import static com.hihonor.systemui.dock.DockDriver.icon;
import static com.hihonor.systemui.dock.DockDriver.icons;
import static com.hihonor.systemui.dock.DockDriver.install;
import static com.hihonor.systemui.dock.DockDriver.panel;
import static com.hihonor.systemui.dock.DockDriver.pin;
import static com.hihonor.systemui.dock.DockDriver.pinFile;
import static com.hihonor.systemui.dock.DockDriver.rightClick;
import static com.hihonor.systemui.dock.DockDriver.startTask;
import static com.hihonor.systemui.dock.DockDriver.watchOs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The rules the dock's jobs rest on: the pin file, a click by task count, the slot of a drop. */
@RunWith(RobolectricTestRunner.class)
public class DockRulesTest {
    @Before
    public void freshProcess() throws Exception {
        // Runs before every test, so the dock's state does not carry over from one test to the
        // next.
        DockDriver.freshProcess();
    }

    /** Not the first start: the dock shows what the pin file says. */
    static void laterStart() {
        // commit() writes synchronously, so the flag is stored before PcDisplay.start on the next
        // line runs.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("is_first_start", false).commit();
        PcDisplay.start();
    }

    @Test
    public void pinFileNamesOtherUsersWithSuffixFollowsRenamesAndSkipsTrustedApps() throws Exception {
        // A managed profile with user id 10 under user 0 gives the "#10" pin a user to belong to.
        Shadows.shadowOf(app().getSystemService(UserManager.class)).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        install("com.hihonor.photos", "Gallery");
        install("com.android.chrome", "Chrome");
        // The pins mix an installed app, a package that is not installed, an installed app that is
        // expected to be left out, and the notes app of user 10; the start shows the uninstalled
        // pin under the installed photos package in its slot.
        pin("com.example.mail", "com.android.gallery3d", "com.android.chrome", "com.example.notes#10");
        laterStart();
        assertEquals(Arrays.asList("com.example.mail", "com.hihonor.photos", "com.example.notes#10"), icons());

        // Mail sits in slot 0 and the notes icon in slot 2; taking mail out and placing it at slot
        // 2 gives photos, notes#10, mail, and the pin file is rewritten in that order.
        dropOnDock("com.example.mail", 0, icon("com.example.notes"));
        assertEquals(Arrays.asList("com.hihonor.photos", "com.example.notes#10", "com.example.mail"), icons());
        assertEquals(Arrays.asList("com.hihonor.photos", "com.example.notes#10", "com.example.mail"),
                Files.readAllLines(pinFile().toPath()));
    }

    @Test
    public void firstStartPinsTheDefaultsAndTheRenamedPackageOfAnOldPin() throws Exception {
        install("com.android.settings", "Settings");
        install("com.hihonor.photos", "Gallery");
        install("com.hihonor.notepad", "Notepad");
        // An old package name in the pin list, which the start writes back as its renamed package
        // at the end.
        pin("com.example.android.notepad");
        PcDisplay.start();
        // The file keeps the file manager pin even though that package is not installed, while the
        // icons leave it out.
        assertEquals(Arrays.asList("com.android.settings", "com.hihonor.photos", "com.hihonor.filemanager",
                "com.hihonor.notepad"), Files.readAllLines(pinFile().toPath()));
        assertEquals(Arrays.asList("com.android.settings", "com.hihonor.photos", "com.hihonor.notepad"), icons());
        // The first start clears the flag, so the next start reads the pin file instead of the
        // defaults.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_first_start", true));
    }

    @Test
    public void taskEndKeepsAPinnedIconWithoutItsDotAndACallAppKeepsOneTask() throws Exception {
        install("com.example.mail", "Mail");
        install("com.android.incallui", "Call");
        pin("com.example.mail");
        laterStart();
        startTask(21, "com.example.mail");
        // After the only task of a pinned app ends, its icon stays, and the anchor image below it
        // no longer has a drawable.
        endTask(21);
        assertEquals(Arrays.asList("com.example.mail"), icons());
        assertNull(((ImageView) icon("com.example.mail").findViewById(R.id.anchor)).getDrawable());

        startTask(31, "com.android.incallui");
        // A second task of the call app leaves a single icon for it, keyed as below, next to the
        // pinned mail icon.
        startTask(32, "com.android.incallui", 31);
        assertEquals(Arrays.asList("com.example.mail", "com.android.incallui*.1"), icons());
    }

    @Test
    public void clickWithAPopupOpenBringsToFrontAndASecondClickClosesTheTaskList() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        pin("com.example.mail", "com.example.notes");
        laterStart();
        // watchOs records the calls the dock makes to the system as strings, such as "front 21".
        List<String> os = watchOs();
        startTask(21, "com.example.mail");
        rightClick(icon("com.example.mail"));
        // With the right-click menu open, a left click on an app with one task brings that task to
        // front and closes the context menu window.
        click(icon("com.example.mail"));
        assertEquals(Arrays.asList("front 21"), os);
        assertNull(PcDisplay.window("PCContextMenuWindow"));

        startTask(31, "com.example.notes", 21);
        startTask(32, "com.example.notes", 31, 21);
        // With two notes tasks, a click opens the task list panel, and a second click on the same
        // icon closes it.
        click(icon("com.example.notes"));
        assertNotNull(panel().taskListPanel);
        click(icon("com.example.notes"));
        assertNull(panel().taskListPanel);
    }

    @Test
    public void dropOutsideTheIconsAppendsAndAWorkAppDropPinsItForItsUser() throws Exception {
        Shadows.shadowOf(app().getSystemService(UserManager.class)).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        pin("com.example.mail");
        laterStart();
        // A null target drops past the last icon, so the work notes app is appended; the personal
        // notes app dropped on mail then takes mail's slot 0 and pushes mail right.
        dropOnDock("com.example.notes", 10, null);
        dropOnDock("com.example.notes", 0, icon("com.example.mail"));
        assertEquals(Arrays.asList("com.example.notes", "com.example.mail", "com.example.notes#10"), icons());
        // The pin file holds exactly the icon keys, in the same order.
        assertEquals(icons(), Files.readAllLines(pinFile().toPath()));
    }

    /** Sends the app to the dock, dropped on the icon (or past the last one). */
    static void dropOnDock(String pkg, int userId, AppIcon on) {
        int[] point = new int[2];
        (on == null ? panel() : on).getLocationOnScreen(point);
        // With no target icon, x is moved 10 pixels past the panel's right edge, e.g. a panel at x
        // 0 and 800 wide gives x 812 after the 2-pixel offset.
        if (on == null) {
            point[0] += panel().getWidth() + 10;
        }
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("action_add_to_dock").putExtra("pkg_name", pkg)
                .putExtra("user_id", userId).putExtra("point_x", point[0] + 2).putExtra("point_y", point[1] + 2));
        // The broadcast is handled on the main looper, so it must be idled before the test reads
        // the icons.
        ShadowLooper.idleMainLooper();
    }
}
