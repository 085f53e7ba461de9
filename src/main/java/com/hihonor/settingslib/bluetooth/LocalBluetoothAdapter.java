/*
 * Wraps the device's default BluetoothAdapter in one lazily created, process-wide object and
 * caches the adapter state it last saw. getInstance uses double-checked locking on a volatile
 * field and returns null while the device reports no adapter. setBluetoothEnabled asks the adapter
 * to turn on or off and records the expected transition, and getState replaces the cache with the
 * adapter's live state.
 */
package com.hihonor.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.hihonor.systemui.base.SystemUiHelper;

public final class LocalBluetoothAdapter {
    private static volatile LocalBluetoothAdapter instance;
    private static final String TAG = "LocalBluetoothAdapter";
    /**
     * Stays Integer.MIN_VALUE until the first setBluetoothEnabled or getState call.
     */
    private int state = Integer.MIN_VALUE;
    private final BluetoothAdapter adapter;

    private LocalBluetoothAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    static LocalBluetoothAdapter getInstance() {
        if (instance == null) {
            synchronized (LocalBluetoothAdapter.class) {
                if (instance == null) {
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    // With no adapter, the instance stays null and every later call tries again.
                    if (defaultAdapter != null) {
                        instance = new LocalBluetoothAdapter(defaultAdapter);
                    }
                }
            }
        }

        return instance;
    }

    /**
    * @definition 打开关闭蓝牙。
    * @param [enable]
    * @return void
    */
    public final void setBluetoothEnabled(boolean enable) {
        if (adapter == null) {
            SystemUiHelper.logInfo(TAG, "setBluetoothEnabled: mAdapter is null, return");
        } else {
            boolean success = false;
            if (enable) {
                success = adapter.enable();
            } else {
                success = adapter.disable();
            }

            // An accepted request stores STATE_TURNING_ON or STATE_TURNING_OFF at once; a refused
            // one stores the adapter's actual state.
            if (success) {
                int newState = enable ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF;
                if (state != newState) {
                    state = newState;
                }
            } else if (adapter.getState() != state) {
                state = adapter.getState();
            }

        }
    }

    /**
    * @definition 获取蓝牙状态。
    * @param []
    * @return int
    */
    public final synchronized int getState() {
        // Always ends with the cache equal to the adapter's live state, so a turning value stored
        // by setBluetoothEnabled lasts only until the next read.
        if (adapter.getState() != state) {
            int newState = adapter.getState();
            if (state != newState) {
                state = newState;
            }
        }

        return state;
    }
}
