/*
 * Drives a quick-settings tile for wireless projection whose on/off state mirrors the global
 * setting wireless_projection_state. Only the value 1 counts as on; any other value, including the
 * -1 default used when the setting is absent, counts as off. The constructor reads the setting
 * once, and setListening adds or removes an observer that re-reads it on each change; both pass
 * the result to refreshState as a Boolean. A click hides the panel, launches a device-selector
 * activity in whichever projection package is installed, and then shows the toggled value.
 */
package com.hihonor.systemui.dock.qs.tiles;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.provider.Settings;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.qs.QsHost;
import com.hihonor.systemui.dock.qs.QsTile;

public final class AirSharingTile extends QsTile {
    /**
     * Read once, when the class loads. In handleClick the desktop selector is used only when this
     * is true and both packages are installed.
     */
    private static final boolean desktopMode = SystemPropertiesEx.getBoolean("msc.config.desktop_mode", false);
    /**
     * host and context are assigned only when the constructor's host is a QsHost.
     */
    private QsHost host;
    private Context context;
    /**
     * Runs on the tile's handler. Each change re-reads the setting rather than trusting the
     * notification.
     */
    private ContentObserver wirelessProjectionObserver = new ContentObserver(handler) {
        @Override
        public final void onChange(boolean selfChange) {
            SystemUiHelper.logInfo("AirSharingTile",
                    "onchange, selfChange:" + selfChange + " observer : mWirelessProjectionObserver");
            refreshState(Settings.Global.getInt(context.getContentResolver(), "wireless_projection_state", -1) == 1);
        }
    };

    public AirSharingTile(QsTile.Host qsHost) {
        super(qsHost);
        if (qsHost instanceof QsHost) {
            host = (QsHost) qsHost;
            context = host.getContext();
        }
        // Seeds the tile from the current setting so it shows the right state before any observer
        // is registered.
        refreshState(Settings.Global.getInt(context.getContentResolver(), "wireless_projection_state", -1) == 1);
    }

    // Returns whether the package is installed; a null context counts as not installed.
    private static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only existence matters, so no extra package info is requested. A missing package
            // throws NameNotFoundException, which maps to false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void setListening(boolean listening) {
        SystemUiHelper.logVerbose("AirSharingTile", "setListening:" + listening);
        ContentResolver contentResolver = context.getContentResolver();
        if (listening) {
            // With notifyForDescendants set to true, changes to URIs below this setting's URI are
            // reported too.
            contentResolver.registerContentObserver(Settings.Global.getUriFor("wireless_projection_state"),
                    true, wirelessProjectionObserver);
        } else {
            contentResolver.unregisterContentObserver(wirelessProjectionObserver);
        }
    }

    @Override
    protected final String getTileLabel() {
        return context.getString(R.string.wireless_projection);
    }

    @Override
    protected final void handleClick() {
        // The request is the opposite of the shown value, so a tile showing off gives isOpen true.
        boolean isOpen = !((BooleanTileState) tileState).isValue();
        SystemUiHelper.logInfo("AirSharingTile", "handleClick isOpen : " + isOpen);
        // The panel is hidden on every click, but the status-bar panels are collapsed only when
        // projection is being turned on.
        host.hidePanel();
        if (isOpen) {
            StatusBarManagerEx.collapsePanels(context);
        }
        Intent intent;
        boolean isAirSharingInstalled = isPackageInstalled(context, "com.hihonor.android.airsharing");
        // The explorer package is checked only when air sharing is installed, so this is false
        // otherwise.
        boolean isExplorerInstalled = isAirSharingInstalled
                && isPackageInstalled(context, "com.hihonor.desktop.explorer");
        String action;
        String packageName;
        // There are three outcomes. With both packages installed and desktop mode on, the
        // explorer's selector is used. With only air sharing installed, or with desktop mode off,
        // the air-sharing selector is used. Without air sharing, the mirror-share selector is
        // chosen whether or not that package exists; if it cannot be resolved, the launch fails
        // below.
        if (isAirSharingInstalled && isExplorerInstalled && AirSharingTile.desktopMode) {
            action = "com.hihonor.desktop.projection.action.ACTION_DEVICE_SELECTOR";
            packageName = "com.hihonor.desktop.explorer";
        } else if (isAirSharingInstalled) {
            action = "com.hihonor.android.airsharing.action.ACTION_DEVICE_SELECTOR";
            packageName = "com.hihonor.android.airsharing";
        } else {
            action = "com.hihonor.android.mirrorshare.action.ACTION_DEVICE_SELECTOR";
            packageName = "com.hihonor.android.mirrorshare";
        }
        intent = new Intent(action);
        intent.setPackage(packageName);
        intent.addFlags(268435456);
        intent.addFlags(262144);
        // The selector is told the requested state and which caller opened it.
        intent.putExtra("isOpenWirelessProjection", isOpen);
        intent.putExtra("com.hihonor.android.airsharing.DEVICE_SELECTOR_CALLER", "com.hihonor.android.toolbox");
        IntentExEx.addHwFlags(intent, 16);
        try {
            // Launches through ContextEx for the user handle that UserHandleEx returns for -2, not
            // through context.startActivity.
            ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
        } catch (ActivityNotFoundException e) {
            SystemUiHelper.logWarn("AirSharingTile", " fail to start activity.intent:" + intent);
            // When the launch fails, the tile keeps showing its previous value.
            return;
        }
        // The requested value is shown at once. While listening, a later change of the setting
        // refreshes the tile again through the observer.
        refreshState(isOpen);
    }

    @Override
    protected final void handleUpdateState(TileState state, Object value) {
        TileState state2 = state;
        BooleanTileState wirelessProjectionState = (BooleanTileState) state2;
        if (wirelessProjectionState == null) {
            SystemUiHelper.logWarn("AirSharingTile", "handleUpdateState: state is null");
        } else {
            boolean isOpen = false;
            // A Boolean value wins. Any other value, such as null, falls back to reading the
            // setting directly.
            if (value instanceof Boolean) {
                isOpen = ((Boolean) value).booleanValue();
            } else if (Settings.Global.getInt(context.getContentResolver(), "wireless_projection_state", -1) == 1) {
                isOpen = true;
            }
            wirelessProjectionState.setEnabled(isOpen);
            SystemUiHelper.logInfo("AirSharingTile", "handleUpdateState isOpen : " + isOpen);
            // The tile is always marked available, whether or not any projection package is
            // installed.
            wirelessProjectionState.setAvailable(true);
            wirelessProjectionState.setLabel(context.getString(R.string.wireless_projection));
            wirelessProjectionState.setActivated(isOpen);
            wirelessProjectionState.setValue(isOpen);
            wirelessProjectionState.applyState();
            if (isOpen) {
                wirelessProjectionState.setIcon(TileIcons.get(R.drawable.wireless_projection_on));
            } else {
                wirelessProjectionState.setIcon(TileIcons.get(R.drawable.wireless_projection_off));
            }
            wirelessProjectionState.setContentDescription(context.getString(R.string.wireless_projection));
        }
    }

    @Override
    protected final TileState newTileState() {
        return new BooleanTileState();
    }
}
