/*
 * Robolectric tests of the notification center's quick settings tiles: a helper set opens the
 * center by clicking the dock's system icon area, finds a tile by class in the panel host's tile
 * list, and reads or clicks the matching child view of the panel. Each test starts the display
 * after resetting the Bluetooth singletons and preparing a ready SIM with data subscription 1,
 * then destroys the service afterwards. Most checks compare a tile view's icon tag by identity
 * with entries of QsTile.TileIcons, and confirm that actions which start another screen close the
 * center. The static helpers are also used by QuickSettingsRulesTest.
 */
package com.hihonor.systemui.dock.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.launcher.activities.BlueToothPermissionRequestActivity;
import com.hihonor.settingslib.bluetooth.LocalBluetoothAdapter;
import com.hihonor.settingslib.bluetooth.LocalBluetoothManager;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.dock.qs.tiles.AirSharingTile;
import com.hihonor.systemui.dock.qs.tiles.BluetoothTile;
import com.hihonor.systemui.dock.qs.tiles.DataSwitchTile;
import com.hihonor.systemui.dock.qs.tiles.MultiScreenCollaborationTile;
import com.hihonor.systemui.dock.qs.tiles.PcModeTile;
import com.hihonor.systemui.dock.qs.tiles.ScreenRecorderTile;
import com.hihonor.systemui.dock.qs.tiles.VolumeMuteTile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The quick settings tiles of the notification center, each shown and clicked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsJobsTest {
    /**
     * The running service of the current test, kept so stop() can destroy it.
     */
    private ServiceController<SystemUIService> service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Advances the main looper's clock by half a second, so messages posted with a delay
        // within that time run too.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Registers only a bare package, with no activities or label, which is enough for code that
     * checks whether a package is present.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        Shadows.shadowOf(app().getPackageManager()).installPackage(info);
    }

    static View center() {
        // Null when the window is not shown; the tests read null as a closed center.
        return PcDisplay.window("NotificationCenter");
    }

    /** The user opens the notification center (unless it is open) from the dock's system icons. */
    static QsPanel openPanel() {
        // The system icon area toggles the center, so it is clicked only when the center is
        // closed; a click on an open center would close it.
        if (center() == null) {
            PcDisplay.window("Dock").findViewById(R.id.dock_status_area_system_icon_layout).performClick();
            idle();
        }
        return center().findViewById(R.id.quick_settings_panel);
    }

    /** The user closes the center and opens it again. */
    static void reopenPanel() {
        // Closing first makes openPanel show the center afresh, so tiles show state that changed
        // while it was open, such as a newly installed app or granted permission.
        if (center() != null) {
            PcDisplay.window("Dock").findViewById(R.id.dock_status_area_system_icon_layout).performClick();
            idle();
        }
        openPanel();
    }

    @SuppressWarnings("rawtypes")
    static <T extends QsTile> T tile(Class<T> type) {
        // Returns the first tile of the class in the host's order, opening the panel if needed; a
        // missing tile fails with its class name.
        for (QsTile<?> tile : openPanel().getHost().getTiles()) {
            if (type.isInstance(tile)) {
                return type.cast(tile);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    static QsTileView view(Class<? extends QsTile> type) {
        QsPanel panel = openPanel();
        // Relies on the panel's children being in the same order as the host's tiles, so the
        // tile's index in that list is its view's child index.
        return (QsTileView) panel.getChildAt(panel.getHost().getTiles().indexOf(tile(type)));
    }

    static String label(Class<? extends QsTile> type) {
        ViewGroup view = view(type);
        // The first TextView child holds the label; null when the tile view has none.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                return ((TextView) view.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The icon the tile view shows. */
    static Object icon(Class<? extends QsTile> type) {
        // The icon object is kept as a tag on the icon view, so tests compare it with assertSame
        // against the QsTile.TileIcons entry rather than by drawable content.
        return view(type).findViewById(android.R.id.icon).getTag(R.id.qs_icon_tag);
    }

    static void click(Class<? extends QsTile> type) {
        // Clears earlier launches, so getNextStartedActivity and getNextStartedService return what
        // this click started.
        Shadows.shadowOf(app()).clearNextStartedActivities();
        Shadows.shadowOf(app()).clearStartedServices();
        view(type).performClick();
        idle();
    }

    @Before
    public void start() {
        // A new program: the settings library's Bluetooth singletons are made again on the new application.
        ReflectionHelpers.setStaticField(LocalBluetoothManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBluetoothAdapter.class, "instance", null);
        // Bluetooth starts off, so the tile shows its off icon at the start of each test.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        // A ready SIM, default data subscription 1, and the same TelephonyManager returned for
        // subscription 1, so the data tile acts on the manager the tests read.
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        Shadows.shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        service = PcDisplay.start();
    }

    @After
    public void stop() {
        // Destroys the service of this test, so the next test's PcDisplay.start begins without it.
        service.destroy();
    }

    @Test
    public void bluetoothTileSwitchesOnThenOpensSettingsOrAsksForPermission() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_bluetooth_off), icon(BluetoothTile.class));
        // With the permission granted and Bluetooth off, a click turns the adapter on.
        click(BluetoothTile.class);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The icon changes only after the state broadcast, which the test sends as the system
        // would.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_bluetooth_on), icon(BluetoothTile.class));

        // When Bluetooth is already on, a click opens the Bluetooth settings and closes the center
        // instead of switching it off.
        click(BluetoothTile.class);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, Shadows.shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(center());

        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Without the connect permission, a click opens the permission request activity and leaves
        // the adapter as it was.
        click(BluetoothTile.class);
        assertEquals(new ComponentName(app(), BlueToothPermissionRequestActivity.class),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void mobileDataTileSwitchesData() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE);
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_data_off), icon(DataSwitchTile.class));
        assertEquals("Mobile data", label(DataSwitchTile.class));
        // Each click flips data and the icon with it: off to on, then back to off.
        click(DataSwitchTile.class);
        assertTrue(app().getSystemService(TelephonyManager.class).isDataEnabled());
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_data_on), icon(DataSwitchTile.class));
        click(DataSwitchTile.class);
        assertFalse(app().getSystemService(TelephonyManager.class).isDataEnabled());
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_data_off), icon(DataSwitchTile.class));
    }

    @Test
    public void muteTileSavesAndZeroesStreamsThenRestoresThem() {
        // The dock window's context is used, so the test reads the same audio manager the tile
        // changes.
        AudioManager audio = PcDisplay.window("Dock").getContext().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_sound_on), icon(VolumeMuteTile.class));
        // Muting stores the volumes 5, 8 and 6 before setting all three streams to 0; the next
        // click puts back exactly those values.
        click(VolumeMuteTile.class);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_sound_off), icon(VolumeMuteTile.class));
        click(VolumeMuteTile.class);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_sound_on), icon(VolumeMuteTile.class));
    }

    @Test
    public void projectionTileOpensDeviceSelector() {
        install("com.hihonor.android.airsharing");
        assertSame(QsTile.TileIcons.get(R.drawable.wireless_projection_off), icon(AirSharingTile.class));
        // The click starts the device selector with the projection extra set and closes the
        // center.
        click(AirSharingTile.class);
        Intent selector = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("com.hihonor.android.airsharing.action.ACTION_DEVICE_SELECTOR", selector.getAction());
        assertTrue(selector.getBooleanExtra("isOpenWirelessProjection", false));
        assertNull(center());
        // The projection app reports that projection runs.
        Settings.Global.putInt(app().getContentResolver(), "wireless_projection_state", 1);
        // notifyChange is sent by hand so a content observer on the setting runs and the icon
        // turns on.
        app().getContentResolver().notifyChange(Settings.Global.getUriFor("wireless_projection_state"), null);
        idle();
        assertSame(QsTile.TileIcons.get(R.drawable.wireless_projection_on), icon(AirSharingTile.class));
    }

    @Test
    public void collaborationTileOpensOrClosesAssistant() {
        // Before any state broadcast, a click launches the assistant's main screen and closes the
        // center.
        click(MultiScreenCollaborationTile.class);
        Intent open = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("com.hihonor.associateassistant", open.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertNull(center());

        // The state broadcast is sent with the assistant's permission; state 0 turns the tile's
        // icon on, and after that a click starts the close action instead of opening the app.
        app().sendBroadcast(new Intent("com.hihonor.associateassistant.ASSOCIATE_WINDOW_STATE").putExtra("state", 0),
                "com.hihonor.associateassistant.permission.FLOAT_WINDOW_STATE");
        idle();
        assertSame(QsTile.TileIcons.get(R.drawable.panel_multi_screen_collaboration_on),
                icon(MultiScreenCollaborationTile.class));
        click(MultiScreenCollaborationTile.class);
        assertEquals("com.hihonor.associateassistant.SHORTCUT_CLOSE",
                Shadows.shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void recorderTileIsEnabledWhenInstalledAndStartsRecording() {
        // Without the recorder app the tile is not highlighted; after installing it, granting its
        // permission and reopening the panel it is.
        assertFalse(tile(ScreenRecorderTile.class).tileState.isHighlighted());
        install("com.hihonor.screenrecorder");
        Shadows.shadowOf(app()).grantPermissions(
                "com.hihonor.screenrecorder.permission.SCREENRECORDER_SERVICE_PERMISSION");
        reopenPanel();
        assertTrue(tile(ScreenRecorderTile.class).tileState.isHighlighted());
        click(ScreenRecorderTile.class);
        // The click starts the recorder's service with the start action and closes the center.
        Intent start = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals("com.hihonor.screenrecorder.Start", start.getAction());
        assertEquals("com.hihonor.screenrecorder.ScreenRecordService", start.getComponent().getClassName());
        assertNull(center());
    }

    @Test
    public void exitTileSendsSwitchMode() {
        assertEquals("Exit PC mode", label(PcModeTile.class));
        click(PcModeTile.class);
        List<Intent> broadcasts = Shadows.shadowOf(app()).getBroadcastIntents();
        // The switch-mode broadcast is the last one sent, so the test reads the end of the
        // broadcast list.
        assertEquals("com.android.server.pc.action.SWITCH_MODE", broadcasts.get(broadcasts.size() - 1).getAction());
        assertNull(center());
    }
}
