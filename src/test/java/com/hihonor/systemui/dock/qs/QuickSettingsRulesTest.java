/*
 * Robolectric tests of the conditions the tiles check: each tile's state follows global settings,
 * Bluetooth broadcasts and stream volumes, and the data tile refuses to switch in airplane mode,
 * under a user restriction or without permission. Setup resets the Bluetooth singletons, prepares
 * a ready SIM with data subscription 1 and grants the phone and Bluetooth permissions before
 * starting the display, and each test destroys the service. Panel access, clicks and icon reads
 * come from QuickSettingsJobsTest's static helpers.
 */
package com.hihonor.systemui.dock.qs;

import static com.hihonor.systemui.dock.qs.QuickSettingsJobsTest.app;
import static com.hihonor.systemui.dock.qs.QuickSettingsJobsTest.click;
import static com.hihonor.systemui.dock.qs.QuickSettingsJobsTest.icon;
import static com.hihonor.systemui.dock.qs.QuickSettingsJobsTest.idle;
import static com.hihonor.systemui.dock.qs.QuickSettingsJobsTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.PcDisplay;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.dock.qs.tiles.AirSharingTile;
import com.hihonor.systemui.dock.qs.tiles.BluetoothTile;
import com.hihonor.systemui.dock.qs.tiles.DataSwitchTile;
import com.hihonor.systemui.dock.qs.tiles.VolumeMuteTile;
import com.hihonor.settingslib.bluetooth.LocalBluetoothAdapter;
import com.hihonor.settingslib.bluetooth.LocalBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the tiles rest on: each tile's state follows the device's settings, and the tiles' guards. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsRulesTest {
    /**
     * The running service, destroyed after each test.
     */
    private ServiceController<SystemUIService> service;

    @Before
    public void start() {
        // The same reset and SIM setup as QuickSettingsJobsTest.start, before the service is
        // started.
        ReflectionHelpers.setStaticField(LocalBluetoothManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBluetoothAdapter.class, "instance", null);
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        Shadows.shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        // Both permissions are granted up front; a test denies one only where it checks that
        // guard.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT);
        service = PcDisplay.start();
    }

    @After
    public void stop() {
        service.destroy();
    }

    static void putGlobal(String name, int value) {
        // Writes the setting, notifies its observers and idles the main looper, so a tile watching
        // the setting has updated before the next assert.
        Settings.Global.putInt(app().getContentResolver(), name, value);
        app().getContentResolver().notifyChange(Settings.Global.getUriFor(name), null);
        idle();
    }

    @Test
    public void projectionTileFollowsTheProjectionSetting() {
        // The projection icon follows the setting alone: 1 shows on, 0 shows off.
        putGlobal("wireless_projection_state", 1);
        assertSame(QsTile.TileIcons.get(R.drawable.wireless_projection_on), icon(AirSharingTile.class));
        putGlobal("wireless_projection_state", 0);
        assertSame(QsTile.TileIcons.get(R.drawable.wireless_projection_off), icon(AirSharingTile.class));
    }

    @Test
    public void mobileDataStaysUnchangedInAirplaneModeUnderRestrictionOrWithoutPermission() {
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        // Data is on, yet in airplane mode the tile shows off and a click leaves data on.
        telephony.setDataEnabled(true);
        putGlobal(Settings.Global.AIRPLANE_MODE_ON, 1);
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_data_off), icon(DataSwitchTile.class));
        click(DataSwitchTile.class);
        assertEquals(true, telephony.isDataEnabled());

        // Leaving airplane mode shows data on again; data is then turned off before the next two
        // guards are checked.
        putGlobal(Settings.Global.AIRPLANE_MODE_ON, 0);
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_data_on), icon(DataSwitchTile.class));
        telephony.setDataEnabled(false);
        Shadows.shadowOf(app().getSystemService(UserManager.class)).setUserRestriction(Process.myUserHandle(),
                UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS, true);
        // The panel is reopened after the restriction is set so the tile is shown again before the
        // click.
        QuickSettingsJobsTest.reopenPanel();
        click(DataSwitchTile.class);
        assertFalse(telephony.isDataEnabled());
        // Under the restriction a click leaves data off and shows the restriction toast.
        assertEquals(app().getString(R.string.data_connectivity_not_enabled_user_restriction),
                ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(app().getSystemService(UserManager.class)).setUserRestriction(Process.myUserHandle(),
                UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS, false);
        // With the restriction lifted but the permission denied, a click still leaves data off.
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.MODIFY_PHONE_STATE);
        QuickSettingsJobsTest.reopenPanel();
        click(DataSwitchTile.class);
        assertFalse(telephony.isDataEnabled());
    }

    @Test
    public void unmuteWithoutSavedVolumesSetsLowVolume() {
        AudioManager audio = PcDisplay.window("Dock").getContext().getSystemService(AudioManager.class);
        // Notification and music are at 0 with no mute saved before, so the tile shows off;
        // unmuting then sets each of the three streams to 2, alarm included.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_sound_off), icon(VolumeMuteTile.class));
        click(VolumeMuteTile.class);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_sound_on), icon(VolumeMuteTile.class));
    }

    @Test
    public void bluetoothTileNamesTheConnectedDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is turned on and a named remote device made for the connection broadcast.
        adapter.enable();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(headset).setName("Headset");
        // A connected-state broadcast for the device turns the icon to connected and the label to
        // the device's name.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED));
        idle();
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_bluetooth_connected), icon(BluetoothTile.class));
        assertEquals("Headset", label(BluetoothTile.class));
        // Turning Bluetooth off and sending the off state puts back the off icon and the plain
        // "Bluetooth" label.
        adapter.disable();
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertSame(QsTile.TileIcons.get(R.drawable.cz_new_bluetooth_off), icon(BluetoothTile.class));
        assertEquals("Bluetooth", label(BluetoothTile.class));
    }
}
