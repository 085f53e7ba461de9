package com.hihonor.systemui.statusbar.policy;

import com.hihonor.systemui.statusbar.NotificationEntryManager;

/**
 * Told by HeadsUpManager when a notification starts or stops peeking.
 */
public interface OnHeadsUpChangedListener {
    void onHeadsUpStateChanged(NotificationEntryManager.NotificationEntry entry, boolean isHeadsUp);
}
