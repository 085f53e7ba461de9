package com.hihonor.systemui.statusbar.notification;

import com.hihonor.systemui.statusbar.ExpandableNotificationRow;
import com.hihonor.systemui.statusbar.NotificationEntryManager;

/**
 * Brings an entry's row up to date with the entry's notification; posted as
 * IdTargetRunnable(10, helper).
 */
public final class NotificationStateHelper {
    private final NotificationEntryManager.NotificationEntry entry;

    public NotificationStateHelper(NotificationEntryManager.NotificationEntry entry) {
        this.entry = entry;
    }

    public static void updateState(NotificationStateHelper helper) {
        ExpandableNotificationRow row = helper.entry.getRow();
        if (row != null) {
            row.updateNotification(helper.entry);
        }
    }
}
