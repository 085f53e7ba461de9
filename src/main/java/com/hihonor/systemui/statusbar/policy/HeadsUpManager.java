package com.hihonor.systemui.statusbar.policy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.accessibility.AccessibilityManager;

import com.hihonor.systemui.HwPCStatusBar;
import com.hihonor.systemui.statusbar.NotificationEntryManager;
import com.hihonor.systemui.statusbar.notification.VisualStabilityManager;

import java.util.ArrayList;

/**
 * The notifications that are peeking (shown as heads-up) and for how long: a peek ends after a
 * timeout, later while its inline reply is open, and not while the shown rows may not be
 * reordered. Listeners hear of each start and end on the main thread.
 */
public class HeadsUpManager implements VisualStabilityManager.Callback {
    private static final int HEADS_UP_TIMEOUT = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayMap<String, HeadsUpEntry> headsUpEntries = new ArrayMap<>();
    private final ArrayList<OnHeadsUpChangedListener> listeners = new ArrayList<>();
    private final ArrayList<HeadsUpEntry> entriesToRemoveWhenReorderingAllowed = new ArrayList<>();
    private final int timeout;
    private HwPCStatusBar bar;
    private VisualStabilityManager visualStabilityManager;

    public HeadsUpManager(Context context) {
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        timeout = accessibilityManager == null ? HEADS_UP_TIMEOUT
                : accessibilityManager.getRecommendedTimeoutMillis(HEADS_UP_TIMEOUT,
                AccessibilityManager.FLAG_CONTENT_TEXT | AccessibilityManager.FLAG_CONTENT_CONTROLS);
    }

    /**
     * The status bar, which decides whose notifications may peek.
     */
    public void setBar(HwPCStatusBar bar) {
        this.bar = bar;
    }

    public void addListener(OnHeadsUpChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setVisualStabilityManager(VisualStabilityManager visualStabilityManager) {
        this.visualStabilityManager = visualStabilityManager;
    }

    /**
     * Lets the entry peek, unless it belongs to a user whose notifications are not shown.
     */
    public void showNotification(NotificationEntryManager.NotificationEntry entry) {
        if (bar != null && !bar.isUserAllowedNotification(entry.getStatusBarNotification())) {
            return;
        }
        HeadsUpEntry headsUpEntry = new HeadsUpEntry(entry);
        synchronized (headsUpEntries) {
            HeadsUpEntry old = headsUpEntries.put(entry.getKey(), headsUpEntry);
            if (old != null) {
                handler.removeCallbacks(old);
                entriesToRemoveWhenReorderingAllowed.remove(old);
            }
        }
        entry.setInterruption();
        headsUpEntry.schedule();
        notifyListeners(entry, true);
    }

    /**
     * A peeking notification changed: it peeks for a full timeout again.
     */
    public void updateNotification(NotificationEntryManager.NotificationEntry entry) {
        HeadsUpEntry headsUpEntry;
        synchronized (headsUpEntries) {
            headsUpEntry = headsUpEntries.get(entry.getKey());
        }
        if (headsUpEntry != null) {
            headsUpEntry.entry = entry;
            headsUpEntry.schedule();
        }
    }

    public boolean isHeadsUp(String key) {
        synchronized (headsUpEntries) {
            return headsUpEntries.containsKey(key);
        }
    }

    /**
     * Ends the peek of the key at once. A row stays in the notification center after its peek, so
     * a peek has no earliest removal time and is never held back.
     *
     * @return true when the notification may go, which is always
     */
    public boolean removeNotification(String key, boolean ignoreEarliestRemovalTime) {
        release(key);
        return true;
    }

    /**
     * While its inline reply is open, a notification keeps peeking.
     */
    public void setRemoteInputActive(NotificationEntryManager.NotificationEntry entry, boolean active) {
        HeadsUpEntry headsUpEntry;
        synchronized (headsUpEntries) {
            headsUpEntry = headsUpEntries.get(entry.getKey());
        }
        if (headsUpEntry != null && headsUpEntry.remoteInputActive != active) {
            headsUpEntry.remoteInputActive = active;
            headsUpEntry.schedule();
        }
    }

    private void release(String key) {
        HeadsUpEntry headsUpEntry;
        synchronized (headsUpEntries) {
            headsUpEntry = headsUpEntries.remove(key);
        }
        if (headsUpEntry != null) {
            handler.removeCallbacks(headsUpEntry);
            entriesToRemoveWhenReorderingAllowed.remove(headsUpEntry);
            notifyListeners(headsUpEntry.entry, false);
        }
    }

    private void notifyListeners(NotificationEntryManager.NotificationEntry entry, boolean isHeadsUp) {
        handler.post(() -> {
            ArrayList<OnHeadsUpChangedListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (OnHeadsUpChangedListener listener : copy) {
                listener.onHeadsUpStateChanged(entry, isHeadsUp);
            }
        });
    }

    @Override
    public void onReorderingAllowed() {
        ArrayList<HeadsUpEntry> due = new ArrayList<>(entriesToRemoveWhenReorderingAllowed);
        entriesToRemoveWhenReorderingAllowed.clear();
        for (HeadsUpEntry headsUpEntry : due) {
            release(headsUpEntry.entry.getKey());
        }
    }

    /**
     * One peek; run when its time is up.
     */
    private final class HeadsUpEntry implements Runnable {
        private NotificationEntryManager.NotificationEntry entry;
        private boolean remoteInputActive;

        HeadsUpEntry(NotificationEntryManager.NotificationEntry entry) {
            this.entry = entry;
        }

        void schedule() {
            handler.removeCallbacks(this);
            entriesToRemoveWhenReorderingAllowed.remove(this);
            if (!remoteInputActive) {
                handler.postDelayed(this, timeout);
            }
        }

        @Override
        public void run() {
            if (visualStabilityManager != null && !visualStabilityManager.isReorderingAllowed()) {
                if (!entriesToRemoveWhenReorderingAllowed.contains(this)) {
                    entriesToRemoveWhenReorderingAllowed.add(this);
                }
                visualStabilityManager.addReorderingAllowedCallback(HeadsUpManager.this);
                return;
            }
            release(entry.getKey());
        }
    }
}
