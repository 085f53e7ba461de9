/*
 * The broadcast receiver hands this Consumer to Optional.ifPresent. It checks that the extra is a
 * BluetoothDevice, looks up the handler for the broadcast's action in the manager's handlerMap,
 * and calls that handler with the intent and the device.
 */
package com.hihonor.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.hihonor.systemui.base.SystemUiHelper;

import java.util.function.Consumer;

/**
 * Dispatches the device extra of a broadcast to the handler registered for its action.
 */
public final class DeviceConsumer implements Consumer {
    public final BluetoothEventManager.BluetoothBroadcastReceiver receiver;
    public final String action;
    public final Intent intent;

    @Override
    public void accept(Object object) {
        // Any other Parcelable is logged and dropped.
        if (!(object instanceof BluetoothDevice)) {
            SystemUiHelper.logWarn("BluetoothEventManager", "BluetoothBroadcastReceiver get device is not BluetoothDevice");
        } else {
            BluetoothDevice device = (BluetoothDevice) ((Parcelable) object);
            // Actions with no device handler, such as the adapter state change, end here without
            // effect.
            BluetoothEventManager.EventHandler deviceHandler = (BluetoothEventManager.EventHandler) this.receiver.getManager().handlerMap.get(this.action);
            if (deviceHandler != null) {
                deviceHandler.handleEvent(this.intent, device);
            }

        }
    }

    /**
     * The context argument is accepted but not stored.
     */
    public DeviceConsumer(BluetoothEventManager.BluetoothBroadcastReceiver receiver, String action, Context context, Intent intent) {
        this.receiver = receiver;
        this.action = action;
        this.intent = intent;
    }


}
