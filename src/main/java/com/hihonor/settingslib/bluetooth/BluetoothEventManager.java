/*
 * Listens for Bluetooth adapter on/off broadcasts and adapter connection-state broadcasts, and
 * passes each one to every registered BluetoothCallback. Each action maps to a handler in one of
 * two tables. stateHandlerMap handlers run for every matching broadcast with a null device.
 * handlerMap handlers run only when the intent carries a BluetoothDevice extra, and are reached
 * through DeviceConsumer. Register, unregister and both dispatch loops synchronize on the callback
 * list, and the receiver stays registered from the constructor until destroy is called.
 */
package com.hihonor.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.hihonor.systemui.base.SystemUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;

/** BluetoothEventManager receives Bluetooth adapter broadcasts and dispatches them
 * to the registered callbacks.
 */
public final class BluetoothEventManager {
    /**
     * One instance is passed to both registerReceiver and unregisterReceiver, which needs the same
     * object to find the registration.
     */
    private final BroadcastReceiver receiver =
            new BluetoothBroadcastReceiver();

    /**
     * Guarded by its own monitor; it may hold the same callback twice, but never null.
     */
    private final ArrayList<BluetoothCallback> callbacks = new ArrayList<>();

    private final Context context;
    // handlers for broadcasts that carry a device extra
    final HashMap<String, EventHandler> handlerMap;
    /**
     * Holds actions that need no device; their handler always gets null as the device.
     */
    private final HashMap<String, EventHandler> stateHandlerMap;

    final class BluetoothBroadcastReceiver extends BroadcastReceiver {
        private BluetoothBroadcastReceiver() {
        }

        BluetoothEventManager getManager() {
            return BluetoothEventManager.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                SystemUiHelper.logWarn("BluetoothEventManager", "BluetoothBroadcastReceiver intent is null");
                return;
            }

            final String action = intent.getAction();
            if (action == null) {
                SystemUiHelper.logWarn("BluetoothEventManager",
                        "BluetoothBroadcastReceiver action is null");
                return;
            }

            // Runs before, and regardless of, the device lookup, so adapter on/off reaches
            // callbacks even when the intent has no device extra.
            final EventHandler stateHandler = stateHandlerMap.get(action);
            if (stateHandler != null) {
                stateHandler.handleEvent(intent, null);
            }

            // This is a second, independent step: with no device extra nothing more happens, so a
            // connection-state broadcast without a device is never delivered to callbacks.
            final Optional<Parcelable> optionalDevice =
                    SystemUiHelper.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
            optionalDevice.ifPresent(new DeviceConsumer(this, action, context, intent));
        }
    }

    private final class ConnectionChangedHandler implements EventHandler {
        private ConnectionChangedHandler() {
        }

        @Override
        public final void handleEvent(Intent intent, BluetoothDevice device) {
            // A missing extra yields Integer.MIN_VALUE, which is passed on to callbacks unchanged.
            int state = SystemUiHelper.getIntExtra(intent, BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);

            // Callbacks run with the lock held. The monitor is reentrant, so a callback that
            // registers or unregisters on this thread changes the list mid-iteration, which the
            // ArrayList iterator rejects with ConcurrentModificationException.
            synchronized (callbacks) {
                Iterator<BluetoothCallback> iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    BluetoothCallback callback = iterator.next();
                    callback.onConnectionStateChanged(device, state);
                }
            }

        }
    }

    private final class StateChangedHandler implements EventHandler {
        private StateChangedHandler() {
        }

        @Override
        public final void handleEvent(Intent intent, BluetoothDevice device) {
            int state = SystemUiHelper.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

            synchronized (callbacks) {
                Iterator<BluetoothCallback> iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    BluetoothCallback callback = iterator.next();
                    callback.onBluetoothStateChanged(state);
                }
            }

        }
    }

    interface EventHandler {
        void handleEvent(Intent intent, BluetoothDevice device);
    }

    /**
     * Each action goes into exactly one handler table and into the filter. With a null context
     * nothing is registered, so no broadcast ever arrives and destroy does nothing.
     */
    BluetoothEventManager(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        this.handlerMap = new HashMap<>();
        this.stateHandlerMap = new HashMap<>();
        this.context = context;

        stateHandlerMap.put(BluetoothAdapter.ACTION_STATE_CHANGED, new StateChangedHandler());
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        handlerMap.put(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED, new ConnectionChangedHandler());
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        if (context != null) {
            context.registerReceiver(this.receiver, intentFilter, 2);
        }

    }

    /**
     * Call at most once after registration, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public final void destroy() {
        Context context = this.context;
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Null is ignored; adding the same callback twice makes it be notified twice per broadcast.
     */
    public void registerCallback(BluetoothCallback callback) {
        synchronized (callbacks) {
            if (callback != null) {
                callbacks.add(callback);
            }

        }
    }

    /**
     * Removes only the first occurrence; an unknown callback or null leaves the list unchanged.
     */
    public void unregisterCallback(BluetoothCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);

        }
    }
}
