// Stands in for the device framework's telephony extension, over the stock TelephonyManager.
package com.hihonor.android.telephony;

import android.telephony.TelephonyManager;

public final class HwTelephonyManager {
    private HwTelephonyManager() {
    }

    public static boolean getDataEnabled(TelephonyManager telephonyManager) {
        return telephonyManager.isDataEnabled();
    }
}
