package com.hihonor.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;

/** Receives notifications about Bluetooth adapter state and connection state changes. */
public interface BluetoothCallback {
    /**
     * Called when the adapter connection state changes for a {@link BluetoothDevice}.
     */
    void onConnectionStateChanged(BluetoothDevice cachedDevice, int state);

    /**
     * Called when bluetooth adapter state changes.
     *
     * @param bluetoothState the BluetoothAdapter state constant
     */
    void onBluetoothStateChanged(int bluetoothState);
}
