/*
 * Drives a quick-settings tile that switches mobile data. It caches airplane mode, the telephony
 * data-enabled flag and whether the device is multi-SIM. Observers on airplane_mode_on and
 * mobile_data, plus a SIM-state receiver, refresh the first two, while an observer on
 * vsim_enabled_subid only triggers a refresh. handleUpdateState shows data as on only when the
 * value or the cached flags say so and isDataUnavailable finds no blocker. A click first asks
 * roamingPackage to disable an enabled virtual SIM. If data is usable, not restricted by device
 * policy, and MODIFY_PHONE_STATE is granted, it then flips data through the DataUsageController.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.app.admin.DeviceRestrictionManager;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.TelephonyManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;

import app.datausage.DataUsageController;
import androidx.core.content.PermissionChecker;

public final class DataSwitchTile extends QsTile {
    private final DataUsageController dataController;
    /**
     * Updated from device policy on each click.
     */
    private boolean dataDisabledByMdm = false;
    /**
     * When the setting is missing, this keeps its previous value.
     */
    private boolean airplaneModeOn = false;
    /**
     * Refreshed by the mobile_data observer and the SIM receiver. When no value is given,
     * handleUpdateState treats data as on if either this flag or the controller says so.
     */
    private boolean dataEnabled;
    /**
     * Once true it stays true, so the multi-SIM query is repeated only until it first answers
     * true.
     */
    private boolean multiSim = false;
    private IntentFilter simStateFilter;
    /**
     * Falls back to a fixed package name when the constant is empty.
     */
    private static final String roamingPackage = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_SKYTONE)
            ? "com.hihonor.redteamobile.roaming" : GtaPkgNameConstant.GTA_PACKAGE_NAME_SKYTONE;

    private BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logVerbose("DataSwitchTile", "warning: context is null");
            } else if (!TextUtils.isEmpty(intent.getAction())) {
                dataEnabled = HwTelephonyManager.getDataEnabled(TelephonyManagerEx.from(tileContext));
                DataSwitchTile.this.postRefresh();
            }
        }
    };
    private final ContentObserver airplaneModeObserver = new ContentObserver(this.handler) {
        @Override
        public final void onChange(boolean selfChange) {
            try {
                // A missing setting leaves the previous flag, but the tile still refreshes.
                airplaneModeOn = (Settings.Global.getInt(tileContext.getContentResolver(), "airplane_mode_on") == 1 ? true : false);
            } catch (Settings.SettingNotFoundException e) {
                SystemUiHelper.logError("DataSwitchTile", "AIRPLANE_MODE_ON::SettingNotFoundException");
            }
            DataSwitchTile.this.postRefresh();
        }
    };
    /**
     * Nothing is cached here, because isVsimEnabled reads the setting on demand.
     */
    private final ContentObserver vsimObserver = new ContentObserver(this.handler) {
        @Override
        public final void onChange(boolean selfChange) {
            DataSwitchTile.this.postRefresh();
        }
    };
    private final ContentObserver mobileDataObserver = new ContentObserver(this.handler) {
        @Override
        public final void onChange(boolean selfChange) {
            dataEnabled = HwTelephonyManager.getDataEnabled(TelephonyManagerEx.from(DataSwitchTile.this.tileContext));
            DataSwitchTile.this.postRefresh();
        }
    };

    public DataSwitchTile(QsTile.Host qsHost) {
        super(qsHost);
        dataController = ((QsHost) qsHost).getNetworkController().getDataUsageController();
        try {
            // Same read as the observer, used for the initial value; a missing setting leaves it
            // false.
            airplaneModeOn = (Settings.Global.getInt(tileContext.getContentResolver(), "airplane_mode_on") == 1 ? true : false);
        } catch (Settings.SettingNotFoundException e) {
            SystemUiHelper.logError("DataSwitchTile", "AIRPLANE_MODE_ON::SettingNotFoundException");
        }
        dataEnabled = HwTelephonyManager.getDataEnabled(TelephonyManagerEx.from(tileContext));
        // Only the filter is built here; the receiver is registered in setListening.
        simStateFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
    }

    // Data is unavailable in airplane mode, without a ready SIM, or while a virtual SIM is enabled.
    private boolean isDataUnavailable() {
        if (airplaneModeOn) {
            return true;
        }
        boolean sim_state_ready = false;
        if (tileContext != null) {
            TelephonyManager telephonyManager = TelephonyManagerEx.from(tileContext);
            // Once multiSim is true, the multi-SIM query is skipped.
            if (multiSim) {
                sim_state_ready = true;
            } else {
                sim_state_ready = TelephonyManagerEx.isMultiSimEnabled(TelephonyManagerEx.from(tileContext));
                multiSim = sim_state_ready;
            }
            if (sim_state_ready) {
                // On a multi-SIM device, data counts as ready if slot 0 or slot 1 reports state 5.
                // On a single-SIM device, only the default SIM's state is compared.
                sim_state_ready = telephonyManager.getSimState(0) == 5 || telephonyManager.getSimState(1) == 5;
            } else {
                sim_state_ready = telephonyManager.getSimState() == 5;
            }
        }
        if (!sim_state_ready) {
            return true;
        }
        // A ready SIM still counts as unavailable while a virtual SIM is enabled.
        return isVsimEnabled();
    }

    private boolean isVsimEnabled() {
        // Without vsim support the setting is not read, and the result is false.
        if (SystemPropertiesEx.getBoolean("ro.radio.vsim_support", false)) {
            int intSubId = -1;
            try {
                intSubId = Settings.System.getInt(tileContext.getContentResolver(), "vsim_enabled_subid");
            } catch (Settings.SettingNotFoundException e) {
                SystemUiHelper.logError("DataSwitchTile", "SettingNotFoundException");
            }
            // Any stored subscription id other than -1 counts as enabled. A missing setting keeps
            // -1 and gives false.
            if (intSubId != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setListening(boolean listening) {
        ContentResolver contentResolver = tileContext.getContentResolver();
        if (listening) {
            contentResolver.registerContentObserver(Settings.Global.getUriFor("airplane_mode_on"),
                    false, airplaneModeObserver);
            contentResolver.registerContentObserver(Settings.System.getUriFor("vsim_enabled_subid"),
                    false, vsimObserver);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("mobile_data"),
                    false, mobileDataObserver);
            // The receiver is registered and unregistered together with the three observers.
            // unregisterReceiver throws if the receiver is not registered, so a
            // setListening(false) call needs an earlier setListening(true).
            tileContext.registerReceiver(simStateReceiver, simStateFilter,2);
        } else {
            contentResolver.unregisterContentObserver(airplaneModeObserver);
            contentResolver.unregisterContentObserver(vsimObserver);
            contentResolver.unregisterContentObserver(mobileDataObserver);
            tileContext.unregisterReceiver(simStateReceiver);
        }
    }

    @Override
    protected final void handleClick() {
        // The disable broadcast goes out before the availability check. If the vsim setting has
        // not changed by then, isDataUnavailable returns true and the click ends without toggling
        // data.
        if (isVsimEnabled()) {
            Intent disableVsimIntent = new Intent("com.hihonor.vsim.action.DISABLE_VSIM_ACTION");
            disableVsimIntent.putExtra("type", 2);
            disableVsimIntent.setPackage(roamingPackage);
            tileContext.sendBroadcast(disableVsimIntent);
        }
        if (isDataUnavailable()) {
            return;
        }
        // The requested state is the opposite of the shown value.
        boolean newState = !((BooleanTileState) tileState).isValue();
        dataDisabledByMdm = new DeviceRestrictionManager().isDataConnectivityDisabled(null);
        // Under a policy restriction, data is not changed. A toast appears only for an attempt to
        // turn data on, and the tile refreshes to its real state.
        if (dataDisabledByMdm) {
            SystemUiHelper.logWarn("DataSwitchTile", "Data connectivity is disabled by mdm apk, user cannot open it");
            if (dataDisabledByMdm && newState) {
                Utils.showPcToast(tileContext, R.string.data_connectivity_not_enabled_user_restriction);
            }
            refreshState();
        } else if (PermissionChecker.checkSelfPermission(tileContext, "android.permission.MODIFY_PHONE_STATE") != 0) {
            SystemUiHelper.logInfo("DataSwitchTile", "no modify phone state permission, return.");
        } else {
            // After changing data through the controller, the tile shows newState at once instead
            // of waiting for the mobile_data observer.
            refreshState();
            dataController.setMobileDataEnabled(newState);
            if (dataDisabledByMdm && newState) {
                Utils.showPcToast(tileContext, R.string.data_connectivity_not_enabled_user_restriction);
            }
            refreshState(newState);
        }
    }

    @Override
    protected final void handleUpdateState(TileState state, Object value) {
        TileState state2 = state;
        BooleanTileState dataSwitchTileState = (BooleanTileState) state2;
        if (dataSwitchTileState == null) {
            SystemUiHelper.logError("DataSwitchTile", "handleUpdateState: state is null");
            return;
        }
        boolean isEnabled = false;
        // A Boolean value is used as given. A null value turns on if either the cached flag or the
        // controller is on, so null with dataEnabled false and the controller true gives true. Any
        // other type leaves false.
        if (value instanceof Boolean) {
            isEnabled = ((Boolean) value).booleanValue();
        }
        if (value == null) {
            boolean enabled = dataController.isMobileDataEnabled();
            if (dataEnabled || enabled) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
        }
        // A requested on state still shows off while data is unavailable, for example in airplane
        // mode or without a ready SIM.
        if (!isDataUnavailable() && isEnabled) {
            dataSwitchTileState.setIcon(TileIcons.get(R.drawable.cz_new_data_on));
            dataSwitchTileState.setActivated(true);
            dataSwitchTileState.setValue(true);
        } else {
            dataSwitchTileState.setIcon(TileIcons.get(R.drawable.cz_new_data_off));
            dataSwitchTileState.setActivated(false);
            dataSwitchTileState.setValue(false);
        }
        dataSwitchTileState.setLabel(tileContext.getString(R.string.data_widget_name));
        dataSwitchTileState.setContentDescription(tileContext.getString(R.string.data_widget_name));
        // The tile is always marked available; unavailability shows only as the off value.
        dataSwitchTileState.setAvailable(true);
    }

    @Override
    public final TileState newTileState() {
        return new BooleanTileState();
    }
}
