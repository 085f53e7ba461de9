package com.hihonor.systemui.statusbar.policy;

import android.telephony.SubscriptionInfo;

import app.datausage.DataUsageController;

import java.util.List;

/**
 * The network state the dock and the quick settings show.
 */
public interface NetworkController {
    /**
     * Adds a callback and tells it the current state at once.
     */
    void addSignalCallback(SignalCallback callback);

    DataUsageController getDataUsageController();

    /**
     * Told of network changes on the main thread.
     */
    interface SignalCallback {
        void setWifiIndicators(boolean enabled, IconState wifiIcon, IconState hotspotIcon,
                boolean connected, boolean noSims, String description);

        void setEthernetIndicators(IconState icon);

        void setMobileDataEnabled(boolean enabled);

        void setNoSims(boolean noSims);

        void setIsAirplaneMode(IconState icon);

        void setMobileDataIndicators(IconState statusIcon, IconState qsIcon, int statusType, int qsType,
                boolean activityIn, boolean activityOut, String typeDescription, String description,
                boolean isWide, int subId);

        void setSubs(List<SubscriptionInfo> subs);
    }

    /**
     * Whether an icon shows and which drawable it shows.
     */
    final class IconState {
        private final boolean visible;
        private final int iconId;

        public IconState(boolean visible, int iconId) {
            this.visible = visible;
            this.iconId = iconId;
        }

        public boolean isVisible() {
            return visible;
        }

        public int getIconId() {
            return iconId;
        }
    }
}
