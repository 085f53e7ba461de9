/*
 * Drives a quick-settings tile for Bluetooth that is backed by the host's BluetoothController.
 * While listening, a callback refreshes the tile on every controller state or device change.
 * handleUpdateState then pulls the availability, on, connected and connecting flags from the
 * controller to pick the icon, label and accessibility text. Clicking an off tile asks the
 * controller to enable Bluetooth. Clicking an on tile opens the system Bluetooth settings and
 * posts a TileClickRunnable with selector 0, which hides the notification center through the
 * host's panel controller.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;
import com.hihonor.systemui.statusbar.policy.BluetoothController;

public final class BluetoothTile extends QsTile {
    private final BluetoothController bluetoothController;
    /**
     * Both events simply trigger a refresh. The new values are read from the controller in
     * handleUpdateState, not carried by the callback.
     */
    private final BluetoothController.Callback stateCallback =
            new BluetoothController.Callback() {
                @Override
                public final void onBluetoothStateChange() {
                    BluetoothTile.this.refreshState();
                }

                @Override
                public final void onBluetoothDevicesChanged() {
                    BluetoothTile.this.refreshState();
                }
            };
    /**
     * One static instance is shared by every BluetoothTile. Each click sets its package and adds a
     * flag on this shared object.
     */
    private static final Intent bluetoothSettingsIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");

    public BluetoothTile(QsTile.Host qsHost) {
        super(qsHost);
        // The host is cast to QsHost here. The controller can still be null, and setListening and
        // handleUpdateState check for that.
        bluetoothController = ((QsHost) qsHost).getBluetoothController();
    }

    /**
     * Reached from TileClickRunnable through runHostAction when the selector is 0.
     */
    private static void handleClickAction(QsHost qsHost) {
        qsHost.getPanelController().hideNotificationCenter();
    }

    @Override
    public final void setListening(boolean listening) {
        if (bluetoothController == null) {
            SystemUiHelper.logVerbose(tag, "BluetoothController is null");
        } else if (listening) {
            bluetoothController.addStateChangedCallback(stateCallback);
        } else {
            bluetoothController.removeStateChangedCallback(stateCallback);
        }
    }

    @Override
    protected final String getTileLabel() {
        // The label reports the on or off state from the tile's current value, not a device name.
        if (((BooleanTileState) tileState).isValue()) {
            return tileContext.getString(R.string.accessibility_quick_settings_bluetooth_changed_on);
        }
        return tileContext.getString(R.string.accessibility_quick_settings_bluetooth_changed_off);
    }

    @Override
    protected final void handleClick() {
        boolean isEnabled = ((BooleanTileState) tileState).isValue();
        if (isEnabled) {
            // Without the Bluetooth permission the settings page is not opened; the controller
            // asks for the permission instead.
            if (!ExplorerService.hasBluetoothPermission(tileContext)) {
                // isEnabled is true on this path, so this passes false to the controller.
                bluetoothController.setBluetoothEnabled(!isEnabled);
                return;
            }
            Intent intent = bluetoothSettingsIntent;
            // Pinning the settings package makes the intent resolve only to that app.
            intent.setPackage("com.android.settings");
            intent.addFlags(268435456);
            try {
                tileContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SystemUiHelper.logWarn(tag, " fail to start activity.intent");
            }
            // The panel-hiding runnable is posted even when the settings launch failed.
            if (tileHost instanceof QsHost) {
                uiHandler.post(new TileClickRunnable((QsHost) tileHost, 0));
            }
        } else if (bluetoothController != null) {
            // The shown value is false in this branch, so this passes true and enables Bluetooth.
            bluetoothController.setBluetoothEnabled(!((BooleanTileState) tileState).isValue());
        }
    }

    @Override
    protected final void handleUpdateState(TileState state, Object value) {
        TileState state2 = state;
        BooleanTileState bluetoothState = (BooleanTileState) state2;
        if (bluetoothState == null) {
            return;
        }
        if (bluetoothController == null) {
            SystemUiHelper.logVerbose(tag, "BluetoothController is null");
            return;
        }
        boolean bluetoothIsAvailable = bluetoothController.isBluetoothAvailable();
        boolean bluetoothIsOn = bluetoothController.isBluetoothEnabled();
        bluetoothState.setValue(bluetoothIsOn);
        // Availability comes from its own controller flag, separate from the on/off value and the
        // activation.
        bluetoothState.setAvailable(bluetoothIsAvailable);
        bluetoothState.setActivated(bluetoothIsOn);
        bluetoothState.applyState();
        boolean bluetoothIsConnected = bluetoothController.isBluetoothConnected();
        boolean bluetoothIsConnecting = bluetoothController.isBluetoothConnecting();
        // When Bluetooth is on, the label follows a precedence. Connected uses the connected
        // device name, connecting uses the generic Bluetooth label, and otherwise the label stays
        // cleared. Any empty result, such as a null device name, falls back to the generic label
        // below.
        if (bluetoothIsOn) {
            bluetoothState.setLabel(null);
            if (bluetoothIsConnected) {
                bluetoothState.setIcon(TileIcons.get(R.drawable.cz_new_bluetooth_connected));
                bluetoothState.setContentDescription(tileContext.getString(R.string.accessibility_quick_settings_bluetooth_connected));
                bluetoothState.setLabel(bluetoothController.getConnectedDeviceName());
            } else if (bluetoothIsConnecting) {
                bluetoothState.setIcon(TileIcons.get(R.drawable.cz_new_bluetooth_on));
                bluetoothState.setContentDescription(tileContext.getString(R.string.accessibility_quick_settings_bluetooth_connecting));
                bluetoothState.setLabel(tileContext.getString(R.string.quick_settings_bluetooth_label));
            } else {
                bluetoothState.setIcon(TileIcons.get(R.drawable.cz_new_bluetooth_on));
                bluetoothState.setContentDescription(tileContext.getString(R.string.accessibility_quick_settings_bluetooth_on));
            }
            if (TextUtils.isEmpty(bluetoothState.getLabel())) {
                bluetoothState.setLabel(tileContext.getString(R.string.quick_settings_bluetooth_label));
            }
        } else {
            bluetoothState.setIcon(TileIcons.get(R.drawable.cz_new_bluetooth_off));
            bluetoothState.setLabel(tileContext.getString(R.string.quick_settings_bluetooth_label));
            bluetoothState.setContentDescription(tileContext.getString(R.string.accessibility_quick_settings_bluetooth_off));
        }
        // The state description ends up as the formatted connected-device text when connected and
        // as a copy of the label otherwise. The first setStateDescription only serves to build
        // that text.
        String str = bluetoothState.getLabel();
        if (bluetoothIsConnected) {
            bluetoothState.setStateDescription(
                    tileContext.getString(R.string.accessibility_bluetooth_name, bluetoothState.getLabel()));
            str = bluetoothState.getStateDescription();
        }
        bluetoothState.setStateDescription(str);
    }

    @Override
    public final TileState newTileState() {
        return new BooleanTileState();
    }

    /**
     * Static entry point that lets TileClickRunnable run the click action without a tile instance.
     */
    public static void runHostAction(QsHost host) {
        handleClickAction(host);
    }
}
