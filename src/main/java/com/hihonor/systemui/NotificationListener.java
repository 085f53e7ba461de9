/*
 * Relays notification service callbacks to HwPCStatusBar. Each change is posted to the owner's
 * handler, so entry updates run one at a time on that thread, while the full reload after
 * connecting runs on the owner's executor. Posts from the mms and incallui packages are dropped
 * before posting. A post counts as an update when the entry manager already has its key.
 */
package com.hihonor.systemui;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.statusbar.notification.InflationException;

final class NotificationListener extends NotificationListenerService {
    final HwPCStatusBar owner;

    NotificationListener(HwPCStatusBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onListenerConnected() {
        // If start has not created the executor, or destroy has shut it down, no reload happens.
        if (owner.executor != null && !owner.executor.isShutdown()) {
            owner.executor.execute(() -> {
                owner.reloadNotifications();
            });
        }
    }

    @Override
    public final void onNotificationPosted(final StatusBarNotification sbn,
            final NotificationListenerService.RankingMap rankingMap) {
        if (sbn != null) {
            boolean isMms = sbn.getKey() != null && sbn.getKey().contains("com.hihonor.mms");
            boolean isINCallUi = sbn.getKey() != null && sbn.getKey().contains("com.android.incallui");
            if (isMms || isINCallUi) {
                if (isMms) {
                    SystemUiHelper.logWarn("HwPCStatusBar", " onNotificationPosted mms and return");
                } else {
                    SystemUiHelper.logWarn("HwPCStatusBar", " onNotificationPosted incall and return");
                }
                return;
            }
            owner.handler.post(() -> {
                String key = sbn.getKey();
                // Checked on the handler, not in the callback, so an add posted earlier is already
                // applied and a second post for the same key counts as an update.
                boolean isUpdate = owner.mEntryManager.getEntry(key) != null;
                try {
                    if (isUpdate) {
                        owner.updateNotificationContent(sbn, rankingMap);
                    } else {
                        owner.addNotification(sbn, rankingMap);
                    }
                } catch (InflationException e) {
                    owner.handleInflationError(sbn, e);
                }
            });
        }
    }

    @Override
    public final void onNotificationRemoved(final StatusBarNotification sbn,
            final NotificationListenerService.RankingMap rankingMap) {
        if (sbn != null) {
            final String key = sbn.getKey();
            // Removals without a key or a ranking map are ignored.
            if (key != null && rankingMap != null) {
                owner.handler.post(() -> {
                    owner.removeNotificationByKey(key, rankingMap);
                });
            }
        }
    }

    @Override
    public void onNotificationRankingUpdate(final NotificationListenerService.RankingMap rankingMap) {
        if (rankingMap != null) {
            owner.handler.post(() -> {
                owner.updateNotificationRanking(rankingMap);
            });
        }
    }
}
