/*
 * Reads and switches mobile data for the default data subscription, building a TelephonyManager
 * for that subscription on each call and falling back to the first active subscription.
 */
package app.datausage;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.systemui.base.SystemUiHelper;

public final class DataUsageController {
    private final Context mContext;

    public DataUsageController(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null only for a null context or a missing service; with no subscription at all, the
     * negative id is still passed to createForSubscriptionId.
     */
    private TelephonyManager getTelephonyManager() {
        int subId;
        Context context = this.mContext;
        if (context == null) {
            SystemUiHelper.logWarn("DataUsageController", "getTelephonyManager: mContext is null, return.");
            return null;
        }
        int defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
        // No default data subscription: fall back to the first active subscription
        if (defaultDataSubscriptionId <= -1) {
            // The id list is fetched reflectively; a non-array or empty result leaves the id
            // unchanged.
            Object invokeMethod = SystemUiHelper.invokeMethod(SubscriptionManager.from(context), "getActiveSubscriptionIdList", new Class[0], new Object[0]);
            if (invokeMethod instanceof int[]) {
                int[] subIds = (int[]) invokeMethod;
                if (subIds != null && subIds.length != 0) {
                    // subId is a flag here, where 0 means at least one active id exists, not a
                    // subscription id.
                    subId = 0;
                } else {
                    subId = 1;
                }
                if (subId == 0) {
                    defaultDataSubscriptionId = subIds[0];
                }
            }
        }
        TelephonyManager telephonyManager = this.mContext.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager = telephonyManager.createForSubscriptionId(defaultDataSubscriptionId);
        }
        return telephonyManager;
    }

    public final boolean isMobileDataEnabled() {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            // Without a TelephonyManager this reports data as off.
            return telephonyManager.isDataEnabled();
        }
        return false;
    }

    public final void setMobileDataEnabled(boolean enabled) {
        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            telephonyManager.setDataEnabled(enabled);
        }
    }
}
