package com.hihonor.systemui.statusbar.policy;

import android.content.Context;

/**
 * Holds the system state controllers the status bar's quick settings read (Bluetooth) from start()
 * to destroy().
 */
public class StatusBarPolicy {
    private final BluetoothController bluetoothController;

    public StatusBarPolicy(Context context) {
        bluetoothController = new BluetoothController(context);
    }

    public BluetoothController getBluetoothController() {
        return bluetoothController;
    }

    public void destroy() {
        bluetoothController.destroy();
    }
}
