/*
 * Keeps an overscan mode per connected display, keyed by DeviceUtils.getWireDeviceId() in a
 * SharedPreferences file, and pushes modes through HwPCManagerEx.setPCOverScanMode. checkOverScan
 * reapplies the stored mode; the two density setters apply fixed modes without storing them.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.systemui.SystemUIApplication;

public final class PcModeHelper {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "PcModeHelper";
    private static final SharedPreferences overScanPrefs = SystemUIApplication.getAppContext().getSharedPreferences("PC_Device_display_uniqueId", 0);

    /**
     * Returns the manager's result, or -1 after logging when the remote call fails.
     */
    private static int applyOverScanMode(int i) {
        try {
            return HwPCManagerEx.setPCOverScanMode(i);
        } catch (RemoteException e) {
            LogUtils.logError(TAG, "RemoteException");
            return -1;
        }
    }

    public static int getOverScanMode() {
        // 1006 is returned for a device with no stored mode.
        int i = overScanPrefs.getInt(DeviceUtils.getWireDeviceId(), 1006);
        LogUtils.logInfo(TAG, "getCurrentDeviceOverScanMode: " + i);
        return i;
    }

    public static boolean hasOverScanMode() {
        // -1 is the "nothing stored" sentinel here, unlike the 1006 default in getOverScanMode.
        return overScanPrefs.getInt(DeviceUtils.getWireDeviceId(), -1) != -1;
    }

    /**
     * The mode is committed synchronously even when applying it returned -1.
     */
    public static void saveOverScanMode(int i) {
        int applyOverScanMode = applyOverScanMode(i);
        LogUtils.logInfo(TAG, "onOverScan result:" + applyOverScanMode + " mode = " + i);
        SharedPreferences.Editor edit = overScanPrefs.edit();
        edit.putInt(DeviceUtils.getWireDeviceId(), i);
        edit.commit();
    }

    public static void checkOverScan() {
        int overScanMode = getOverScanMode();
        LogUtils.logInfo(TAG, "isOverScan result:" + applyOverScanMode(overScanMode));
    }

    public static void setPcDisplayDensity160(Context context) {
        LogUtils.logInfo(TAG, "setPCDisplayDensity160 result:" + applyOverScanMode(1001));
    }

    public static void setPcDisplayDensity240(Context context) {
        LogUtils.logInfo(TAG, "setPCDisplayDensity240 result:" + applyOverScanMode(1002));
    }
}
