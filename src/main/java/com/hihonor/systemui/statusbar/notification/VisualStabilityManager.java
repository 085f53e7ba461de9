package com.hihonor.systemui.statusbar.notification;

import android.util.ArraySet;
import android.view.View;

import java.util.ArrayList;

/**
 * Keeps the notification rows in place while the user looks at them. Once enabled, a row that is
 * on screen may not move, unless it was added since the rows were last allowed to move; when the
 * rows leave the screen (the center closes), the waiting callbacks hear that reordering is allowed.
 */
public class VisualStabilityManager {
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private final ArraySet<View> addedViews = new ArraySet<>();
    private final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            view.post(() -> {
                if (isReorderingAllowed()) {
                    onReorderingAllowed();
                }
            });
        }
    };
    private final ArraySet<View> watchedViews = new ArraySet<>();
    private boolean enabled;

    /**
     * Told when the rows may move again.
     */
    public interface Callback {
        void onReorderingAllowed();
    }

    public VisualStabilityManager() {
    }

    /**
     * Turns the stability on (desktop pads).
     */
    public void enable() {
        enabled = true;
    }

    /**
     * True when stability is off or no row is on screen.
     */
    public boolean isReorderingAllowed() {
        if (!enabled) {
            return true;
        }
        for (int i = watchedViews.size() - 1; i >= 0; i--) {
            View view = watchedViews.valueAt(i);
            if (view.getParent() == null) {
                view.removeOnAttachStateChangeListener(detachListener);
                watchedViews.removeAt(i);
            } else if (view.isShown()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A row was added to the shown list; it may take any place until the rows move next.
     */
    public void notifyViewAddition(View view) {
        if (!enabled) {
            return;
        }
        addedViews.add(view);
        if (watchedViews.add(view)) {
            view.addOnAttachStateChangeListener(detachListener);
        }
    }

    public boolean canReorderNotification(View row) {
        return isReorderingAllowed() || addedViews.contains(row) || !row.isShown();
    }

    public void addReorderingAllowedCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private void onReorderingAllowed() {
        addedViews.clear();
        ArrayList<Callback> due = new ArrayList<>(callbacks);
        callbacks.clear();
        for (Callback callback : due) {
            callback.onReorderingAllowed();
        }
    }
}
