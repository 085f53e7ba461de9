/*
 * Holds the status bar's notifications in a map keyed by notification key, plus a separate list of
 * the shown ones that only updateNotifications rebuilds. add, remove and reset change the map
 * under the lock and then tell the group manager and the heads-up manager outside it. The ranking
 * map is replaced whenever a call brings a non-null one, and the ranking queries read one key's
 * Ranking from it, falling back to defaults when the key or the map is missing. NotificationEntry
 * carries one notification together with its icon, row and a few flags.
 */
package com.hihonor.systemui.statusbar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;

import com.hihonor.systemui.statusbar.notification.InflationException;
import com.hihonor.systemui.statusbar.notification.NotificationGroupManager;
import com.hihonor.systemui.statusbar.policy.HeadsUpManager;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The notifications the status bar holds, one entry per key, with the latest ranking. The listener
 * thread and the main thread both use it, so every access holds getLock().
 */
public class NotificationEntryManager {
    /**
     * Java monitors are reentrant, so the sort in updateNotifications can call getRank, which
     * locks again, while already holding this lock.
     */
    private final Object lock = new Object();
    private final Callback callback;
    private final ArrayMap<String, NotificationEntry> entries = new ArrayMap<>();
    /**
     * A filtered, sorted copy of entries; add and remove do not touch it, so it stays stale until
     * the next updateNotifications, while reset clears it.
     */
    private final ArrayList<NotificationEntry> activeNotifications = new ArrayList<>();
    /**
     * Null until the first non-null ranking arrives; every query then uses its default value.
     */
    private NotificationListenerService.RankingMap rankingMap;
    private HeadsUpManager headsUpManager;

    /**
     * What the entry manager asks of the status bar.
     */
    public interface Callback {
        /** True for a notification of all users or of the current user and its profiles. */
        boolean isUserAllowedNotification(StatusBarNotification sbn);

        NotificationGroupManager getNotificationGroupManager();
    }

    public NotificationEntryManager(Callback callback) {
        this.callback = callback;
    }

    public Object getLock() {
        return lock;
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public NotificationEntry getEntry(String key) {
        synchronized (lock) {
            return entries.get(key);
        }
    }

    /**
     * Keeps the given ranking; a null ranking keeps the last one.
     */
    public void updateRanking(NotificationListenerService.RankingMap ranking) {
        if (ranking != null) {
            synchronized (lock) {
                rankingMap = ranking;
            }
        }
    }

    public NotificationListenerService.RankingMap getRankingMap() {
        synchronized (lock) {
            return rankingMap;
        }
    }

    /**
     * put replaces any entry already held under the same key; the group manager is told after the
     * lock is released.
     */
    public void addNotification(NotificationEntry entry, NotificationListenerService.RankingMap ranking) {
        updateRanking(ranking);
        synchronized (lock) {
            entries.put(entry.getKey(), entry);
        }
        callback.getNotificationGroupManager().onEntryAdded(entry);
    }

    /**
     * Removes the entry of the key and ends its heads-up.
     *
     * @return the removed entry, or null for an unknown key
     */
    public NotificationEntry removeNotification(String key, NotificationListenerService.RankingMap ranking) {
        updateRanking(ranking);
        NotificationEntry entry;
        synchronized (lock) {
            entry = entries.remove(key);
        }
        if (entry != null) {
            callback.getNotificationGroupManager().onEntryRemoved(entry);
            if (headsUpManager != null && headsUpManager.isHeadsUp(key)) {
                headsUpManager.removeNotification(key, true);
            }
        }
        return entry;
    }

    /**
     * Drops every entry, e.g. before the notifications are loaded again into a new panel.
     */
    public void reset() {
        // Entries are copied and cleared under the lock, but the group and heads-up callbacks run
        // after it is released.
        ArrayList<NotificationEntry> removed;
        synchronized (lock) {
            removed = new ArrayList<>(entries.values());
            entries.clear();
            activeNotifications.clear();
        }
        for (NotificationEntry entry : removed) {
            callback.getNotificationGroupManager().onEntryRemoved(entry);
            if (headsUpManager != null && headsUpManager.isHeadsUp(entry.getKey())) {
                headsUpManager.removeNotification(entry.getKey(), true);
            }
        }
    }

    /**
     * Rebuilds the list of shown entries: those of allowed users, in ranking order.
     */
    public void updateNotifications() {
        synchronized (lock) {
            activeNotifications.clear();
            for (NotificationEntry entry : entries.values()) {
                // The callback runs with the lock held, so it must not wait on another thread that
                // needs this lock.
                if (callback.isUserAllowedNotification(entry.getStatusBarNotification())) {
                    activeNotifications.add(entry);
                }
            }
            // Lower rank first; equal ranks put the newest post first, e.g. two unranked entries
            // (rank 0) posted at 1000 and 2000 give 2000, then 1000.
            activeNotifications.sort((a, b) -> {
                int rankA = getRank(a.getKey());
                int rankB = getRank(b.getKey());
                if (rankA != rankB) {
                    return Integer.compare(rankA, rankB);
                }
                return Long.compare(b.getStatusBarNotification().getPostTime(),
                        a.getStatusBarNotification().getPostTime());
            });
        }
    }

    /**
     * The shown entries, a copy in ranking order as of the last updateNotifications.
     */
    public ArrayList<NotificationEntry> getActiveNotifications() {
        synchronized (lock) {
            // A new list, so callers can iterate it without the lock; the entries in it are the
            // same objects, not copies.
            return new ArrayList<>(activeNotifications);
        }
    }

    private NotificationListenerService.Ranking getRanking(String key) {
        // getRanking(key, ranking) fills this object and returns false for a key the map lacks,
        // which yields null here.
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        synchronized (lock) {
            if (rankingMap != null && rankingMap.getRanking(key, ranking)) {
                return ranking;
            }
        }
        return null;
    }

    public boolean shouldSuppressScreenOn(String key) {
        NotificationListenerService.Ranking ranking = getRanking(key);
        // Tests one bit of the suppressed-effects mask; no ranking means nothing is suppressed.
        return ranking != null && (ranking.getSuppressedVisualEffects()
                & NotificationListenerService.SUPPRESSED_EFFECT_SCREEN_ON) != 0;
    }

    public boolean shouldSuppressScreenOff(String key) {
        NotificationListenerService.Ranking ranking = getRanking(key);
        return ranking != null && (ranking.getSuppressedVisualEffects()
                & NotificationListenerService.SUPPRESSED_EFFECT_SCREEN_OFF) != 0;
    }

    /**
     * The channel importance; a notification without ranking counts as default.
     */
    public int getImportance(String key) {
        NotificationListenerService.Ranking ranking = getRanking(key);
        return ranking != null ? ranking.getImportance() : NotificationManager.IMPORTANCE_DEFAULT;
    }

    public boolean isLowPriority(String key) {
        // E.g. IMPORTANCE_LOW (2) is below IMPORTANCE_DEFAULT (3), so true; a key without ranking
        // counts as default and gives false.
        return getImportance(key) < NotificationManager.IMPORTANCE_DEFAULT;
    }

    public int getRank(String key) {
        NotificationListenerService.Ranking ranking = getRanking(key);
        // Rank 0 when no ranking exists, so unranked entries sort among the first.
        return ranking != null ? ranking.getRank() : 0;
    }

    public int getVisibilityOverride(String key) {
        NotificationListenerService.Ranking ranking = getRanking(key);
        // Without a ranking, no lockscreen visibility override applies.
        return ranking != null ? ranking.getLockscreenVisibilityOverride()
                : NotificationManager.VISIBILITY_NO_OVERRIDE;
    }

    public void dump(PrintWriter pw) {
        synchronized (lock) {
            // Lists only the shown entries, each with its current rank.
            pw.println("  NotificationEntryManager: " + entries.size() + " entries, "
                    + activeNotifications.size() + " shown");
            for (int i = 0; i < activeNotifications.size(); i++) {
                StatusBarNotification sbn = activeNotifications.get(i).getStatusBarNotification();
                pw.println("    [" + i + "] key=" + sbn.getKey() + " pkg=" + sbn.getPackageName()
                        + " rank=" + getRank(sbn.getKey()));
            }
        }
    }

    /**
     * One notification with its small icon and its row.
     */
    public static class NotificationEntry {
        /**
         * Taken from the first notification and kept; setNotification does not change it.
         */
        private final String key;
        private StatusBarNotification notification;
        private ExpandableNotificationRow row;
        private Drawable icon;
        private int targetSdk;
        private boolean legacyNotification;
        private boolean interrupted;
        private CharSequence remoteInputText;

        public NotificationEntry(StatusBarNotification sbn) {
            this.key = sbn.getKey();
            this.notification = sbn;
        }

        public String getKey() {
            return key;
        }

        public StatusBarNotification getStatusBarNotification() {
            return notification;
        }

        public void setNotification(StatusBarNotification sbn) {
            this.notification = sbn;
        }

        public ExpandableNotificationRow getRow() {
            return row;
        }

        public void setRow(ExpandableNotificationRow row) {
            this.row = row;
        }

        /**
         * Both icon methods load the small icon in the same way and throw when the notification
         * has none or it cannot be loaded.
         */
        public void createIcons(Context context, StatusBarNotification sbn) throws InflationException {
            icon = loadIcon(context, sbn.getNotification());
        }

        public void updateIcons(Context context, Notification n) throws InflationException {
            icon = loadIcon(context, n);
        }

        private Drawable loadIcon(Context context, Notification n) throws InflationException {
            Icon smallIcon = n.getSmallIcon();
            Drawable drawable = smallIcon != null ? smallIcon.loadDrawable(context) : null;
            if (drawable == null) {
                throw new InflationException("Couldn't create icon of " + key);
            }
            // mutate gives this drawable its own state, so the tint the row sets does not spread
            // to other drawables loaded from the same source.
            return drawable.mutate();
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * Gets a rebound row ready for the new content: it starts collapsed again.
         */
        public void reset() {
            if (row != null) {
                // setUserExpanded re-applies content only when the row was expanded.
                row.setUserExpanded(false);
            }
        }

        public int getTargetSdk() {
            return targetSdk;
        }

        public void setTargetSdk(int targetSdk) {
            this.targetSdk = targetSdk;
        }

        public void setLegacyNotification(boolean legacyNotification) {
            this.legacyNotification = legacyNotification;
        }

        /** True for an app older than the tinted notification icons. */
        boolean isLegacyNotification() {
            return legacyNotification;
        }

        public boolean hasInterrupted() {
            return interrupted;
        }

        /** Marks that the notification has peeked (HeadsUpManager). */
        public void setInterruption() {
            // Set once; nothing shown here clears it.
            interrupted = true;
        }

        public CharSequence getRemoteInputText() {
            return remoteInputText;
        }

        /** The last reply sent from the inline reply (RemoteInputView). */
        public void setRemoteInputText(CharSequence remoteInputText) {
            this.remoteInputText = remoteInputText;
        }
    }
}
