/*
 * Tracks whether the adapter is on and a map from device to connection state, filled once at
 * construction from the bonded devices that are already connected and kept current by the settings
 * library's event callbacks. Each adapter or connection event updates the map and then tells the
 * registered callbacks, iterating a copy so that a callback may register or unregister while being
 * told. Queries such as connected, connecting or the connected device's name are answered from the
 * map, not from the adapter. destroy unregisters from the event manager.
 */
package com.hihonor.systemui.statusbar.policy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.launcher.activities.BlueToothPermissionRequestActivity;
import com.hihonor.settingslib.bluetooth.BluetoothCallback;
import com.hihonor.settingslib.bluetooth.BluetoothEventManager;
import com.hihonor.settingslib.bluetooth.LocalBluetoothAdapter;
import com.hihonor.settingslib.bluetooth.LocalBluetoothManager;
import com.hihonor.systemui.base.SystemUiHelper;

import java.util.ArrayList;

/**
 * The Bluetooth state for the quick settings: whether the adapter is on, and which devices are
 * connected or connecting, from the settings library's adapter and broadcasts.
 */
public class BluetoothController implements BluetoothCallback {
    private final Context context;
    private final LocalBluetoothAdapter localAdapter;
    private final BluetoothEventManager eventManager;
    /**
     * Holds only devices that are connected or connecting: any other state removes the device, and
     * the adapter turning off empties the map.
     */
    private final ArrayMap<BluetoothDevice, Integer> connectionStates = new ArrayMap<>();
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    /**
     * Told on the main thread when the adapter or a device connection changes.
     */
    public interface Callback {
        void onBluetoothStateChange();

        void onBluetoothDevicesChanged();
    }

    public BluetoothController(Context context) {
        this.context = context;
        // The local adapter and the event manager may each be null; availability and switching
        // check the adapter, and registration checks the event manager.
        LocalBluetoothManager manager = LocalBluetoothManager.getInstance(context);
        localAdapter = manager.getLocalAdapter();
        eventManager = manager.getEventManager();
        if (eventManager != null) {
            eventManager.registerCallback(this);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Reading the bonded devices can need a Bluetooth permission; without it the map starts
        // empty and fills only as connection events arrive.
        try {
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (device.isConnected()) {
                        connectionStates.put(device, BluetoothProfile.STATE_CONNECTED);
                    }
                }
            }
        } catch (SecurityException e) {
            SystemUiHelper.logWarn("BluetoothController", "no permission to read the connected devices");
        }
    }

    public void destroy() {
        if (eventManager != null) {
            eventManager.unregisterCallback(this);
        }
    }

    public void addStateChangedCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // The new callback is told the state at once so it can show it; adding it again creates no
        // duplicate but still tells it.
        callback.onBluetoothStateChange();
    }

    public void removeStateChangedCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public boolean isBluetoothAvailable() {
        return localAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        // Only STATE_ON counts, so an adapter that is turning on or off reads as disabled.
        return localAdapter != null && localAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Switches Bluetooth on or off; without the connect permission the user is asked for it instead.
     */
    public void setBluetoothEnabled(boolean enabled) {
        if (!ExplorerService.hasBluetoothPermission(context)) {
            context.startActivity(new Intent(context, BlueToothPermissionRequestActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (localAdapter != null) {
            localAdapter.setBluetoothEnabled(enabled);
        }
    }

    public boolean isBluetoothConnected() {
        // True as soon as any device in the map is connected.
        return connectionStates.containsValue(BluetoothProfile.STATE_CONNECTED);
    }

    public boolean isBluetoothConnecting() {
        return connectionStates.containsValue(BluetoothProfile.STATE_CONNECTING);
    }

    /**
     * The name of a connected device, or null.
     */
    public String getConnectedDeviceName() {
        for (int i = 0; i < connectionStates.size(); i++) {
            // The boxed value is unboxed for the comparison, so the states are compared as
            // numbers; with several connected devices, the first in map order wins.
            if (connectionStates.valueAt(i) == BluetoothProfile.STATE_CONNECTED) {
                try {
                    return connectionStates.keyAt(i).getName();
                } catch (SecurityException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void onBluetoothStateChanged(int bluetoothState) {
        // Clearing already on turning off makes the connected state drop as soon as the adapter
        // starts to shut down; callbacks hear a state change, not a device change.
        if (bluetoothState == BluetoothAdapter.STATE_OFF || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
            connectionStates.clear();
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onBluetoothStateChange();
        }
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
        // Example: a device that goes connecting, connected, then disconnecting is put,
        // overwritten, then removed, so isBluetoothConnecting holds only during the first step.
        if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING) {
            connectionStates.put(device, state);
        } else {
            connectionStates.remove(device);
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onBluetoothDevicesChanged();
        }
    }
}
