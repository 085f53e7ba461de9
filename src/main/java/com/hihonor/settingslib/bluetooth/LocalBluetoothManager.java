/*
 * Lazily builds one process-wide manager holding the adapter wrapper and an event manager; only
 * the context passed on the first getInstance call is ever used.
 */
package com.hihonor.settingslib.bluetooth;

import android.content.Context;

/** Holds the {@link LocalBluetoothAdapter} and the {@link BluetoothEventManager}.
 *
 */
public final class LocalBluetoothManager {
    private final LocalBluetoothAdapter adapter;

    private BluetoothEventManager eventManager = null;

    private static volatile LocalBluetoothManager instance;

    private LocalBluetoothManager(Context context) {
        // May be null on a device without Bluetooth.
        adapter = LocalBluetoothAdapter.getInstance();
        if (context != null) {
            // Uses the application context, so the receiver registration is not tied to the
            // caller's component.
            eventManager = new BluetoothEventManager(context.getApplicationContext());
        }
    }

    /**
     * If the first call passes null, getEventManager returns null for the life of the process.
     */
    public static LocalBluetoothManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBluetoothManager.class) {
                if (instance == null) {
                    instance = new LocalBluetoothManager(context);
                }
            }
        }
        return instance;
    }


    public final LocalBluetoothAdapter getLocalAdapter() {
        return adapter;
    }

    public final BluetoothEventManager getEventManager() {
        return eventManager;
    }

}
