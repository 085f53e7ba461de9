/*
 * Keeps, per group key, the entry that is the group's summary and the set of entries that are its
 * children, updated through the entry add, remove and update callbacks. An update first takes the
 * entry out of the group of its old notification and then adds it to the group of its new one, so
 * an entry that changed group moves over. A group is created by its first grouped entry and
 * dropped once it has neither summary nor children. Every read and write of the map holds a lock
 * on it, and the heads-up manager is consulted only to let a peeking child stand alone.
 */
package com.hihonor.systemui.statusbar.notification;

import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;
import android.util.ArraySet;

import com.hihonor.systemui.statusbar.ExpandableNotificationRow;
import com.hihonor.systemui.statusbar.NotificationEntryManager;
import com.hihonor.systemui.statusbar.policy.HeadsUpManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The notification groups: per group key its summary and its children. A child that peeks stands
 * alone while it does.
 */
public class NotificationGroupManager {
    /**
     * Keyed by group key; every access synchronizes on this map.
     */
    private final ArrayMap<String, NotificationGroup> groups = new ArrayMap<>();
    /**
     * Null until setHeadsUpManager is called; until then isChildInGroupWithSummary treats no child
     * as peeking.
     */
    private HeadsUpManager headsUpManager;

    public NotificationGroupManager() {
    }

    public void setHeadsUpManager(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    public void onEntryAdded(NotificationEntryManager.NotificationEntry entry) {
        add(entry, entry.getStatusBarNotification());
    }

    public void onEntryRemoved(NotificationEntryManager.NotificationEntry entry) {
        remove(entry, entry.getStatusBarNotification());
    }

    /**
     * The entry's notification changed from oldNotification; it may have moved to another group.
     */
    public void onEntryUpdated(NotificationEntryManager.NotificationEntry entry, StatusBarNotification oldNotification) {
        // Removing first matters: were the entry added first and it stayed in the same group, the
        // later remove would take it out again.
        remove(entry, oldNotification);
        add(entry, entry.getStatusBarNotification());
    }

    private void add(NotificationEntryManager.NotificationEntry entry, StatusBarNotification sbn) {
        if (!sbn.isGroup()) {
            return;
        }
        synchronized (groups) {
            NotificationGroup group = groups.get(sbn.getGroupKey());
            if (group == null) {
                group = new NotificationGroup();
                groups.put(sbn.getGroupKey(), group);
            }
            // The summary slot holds one entry, so a later summary for the same key overwrites the
            // earlier one.
            if (sbn.getNotification().isGroupSummary()) {
                group.summary = entry;
            } else {
                // Children is a set, so adding the same entry twice keeps a single copy.
                group.children.add(entry);
            }
        }
    }

    private void remove(NotificationEntryManager.NotificationEntry entry, StatusBarNotification sbn) {
        synchronized (groups) {
            NotificationGroup group = groups.get(sbn.getGroupKey());
            if (group == null) {
                return;
            }
            // Both roles are cleared without knowing which one the entry had; removing an entry
            // that is not in the set changes nothing.
            if (group.summary == entry) {
                group.summary = null;
            }
            group.children.remove(entry);
            // Example: a group with summary S and child C keeps its key when C is removed, and
            // loses it once S is removed too.
            if (group.summary == null && group.children.isEmpty()) {
                groups.remove(sbn.getGroupKey());
            }
        }
    }

    /**
     * True for a child whose group has a summary and which does not peek on its own.
     */
    public boolean isChildInGroupWithSummary(StatusBarNotification sbn) {
        // A peeking child gets false so that it is laid out alone rather than under its summary.
        if (!sbn.isGroup() || sbn.getNotification().isGroupSummary()
                || (headsUpManager != null && headsUpManager.isHeadsUp(sbn.getKey()))) {
            return false;
        }
        synchronized (groups) {
            NotificationGroup group = groups.get(sbn.getGroupKey());
            return group != null && group.summary != null && !group.children.isEmpty();
        }
    }

    /**
     * The row of the summary of the notification's group, or null.
     */
    public ExpandableNotificationRow getLogicalGroupSummary(StatusBarNotification sbn) {
        synchronized (groups) {
            NotificationGroup group = groups.get(sbn.getGroupKey());
            // Null when the group is unknown or has no summary; otherwise whatever the summary's
            // getRow returns.
            return group == null || group.summary == null ? null : group.summary.getRow();
        }
    }

    /**
     * A summary row was expanded by the user: its children expand with it, and the change is over.
     */
    public void onGroupExpansionChanged() {
        synchronized (groups) {
            for (NotificationGroup group : groups.values()) {
                ExpandableNotificationRow summaryRow = group.summary == null ? null : group.summary.getRow();
                // Only groups whose summary row is in the middle of an expansion change are
                // handled.
                if (summaryRow == null || !summaryRow.isGroupExpansionChanging()) {
                    continue;
                }
                for (NotificationEntryManager.NotificationEntry child : group.children) {
                    if (child.getRow() != null) {
                        child.getRow().setUserExpanded(true);
                    }
                }
                // Clearing the flag after the children are expanded means a later call skips this
                // group.
                summaryRow.setGroupExpansionChanging(false);
            }
        }
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        synchronized (groups) {
            pw.println("  NotificationGroupManager: " + groups.size() + " groups");
            for (int i = 0; i < groups.size(); i++) {
                NotificationGroup group = groups.valueAt(i);
                // One line per group: its key, its summary's key or null, and its number of
                // children.
                pw.println("    " + groups.keyAt(i) + " summary="
                        + (group.summary == null ? null : group.summary.getKey())
                        + " children=" + group.children.size());
            }
        }
    }

    /**
     * The summary and children of one group key, guarded by the lock on the outer map.
     */
    private static final class NotificationGroup {
        private final ArraySet<NotificationEntryManager.NotificationEntry> children = new ArraySet<>();
        private NotificationEntryManager.NotificationEntry summary;
    }
}
