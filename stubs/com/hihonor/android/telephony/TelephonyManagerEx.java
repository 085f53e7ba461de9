// Stands in for the device framework's TelephonyManager extension, over the hidden stock calls.
package com.hihonor.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyManagerEx {
    private TelephonyManagerEx() {
    }

    public static TelephonyManager from(Context context) {
        return TelephonyManager.from(context);
    }

    public static boolean isMultiSimEnabled(TelephonyManager telephonyManager) {
        return telephonyManager.isMultiSimEnabled();
    }
}
