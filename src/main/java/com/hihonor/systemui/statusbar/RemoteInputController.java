package com.hihonor.systemui.statusbar;

import android.util.ArrayMap;
import android.util.Pair;

import com.hihonor.systemui.statusbar.policy.HeadsUpManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps track of the inline replies (RemoteInputView) that are open, and of the sent replies the
 * app has not answered yet ("spinning"). While a reply is open its notification keeps peeking.
 */
public class RemoteInputController {
    private final ArrayList<Pair<WeakReference<NotificationEntryManager.NotificationEntry>, Object>> openInputs =
            new ArrayList<>();
    private final ArrayMap<String, Object> spinning = new ArrayMap<>();
    private final HeadsUpManager headsUpManager;

    public RemoteInputController(HeadsUpManager headsUpManager) {
        this.headsUpManager = headsUpManager;
    }

    /**
     * A reply field (token) was opened for the entry.
     */
    public void addRemoteInput(NotificationEntryManager.NotificationEntry entry, Object token) {
        if (!find(entry, token)) {
            openInputs.add(new Pair<>(new WeakReference<>(entry), token));
        }
        headsUpManager.setRemoteInputActive(entry, true);
    }

    /**
     * Closes the entry's reply field of the token, or every one of the entry's when token is null.
     */
    public void removeRemoteInput(NotificationEntryManager.NotificationEntry entry, Object token) {
        for (int i = openInputs.size() - 1; i >= 0; i--) {
            Pair<WeakReference<NotificationEntryManager.NotificationEntry>, Object> input = openInputs.get(i);
            NotificationEntryManager.NotificationEntry openEntry = input.first.get();
            if (openEntry == null || (openEntry == entry && (token == null || input.second == token))) {
                openInputs.remove(i);
            }
        }
        if (entry != null && !isRemoteInputActive(entry)) {
            headsUpManager.setRemoteInputActive(entry, false);
        }
    }

    public boolean isRemoteInputActive(NotificationEntryManager.NotificationEntry entry) {
        return entry != null && find(entry, null);
    }

    private boolean find(NotificationEntryManager.NotificationEntry entry, Object token) {
        for (Pair<WeakReference<NotificationEntryManager.NotificationEntry>, Object> input : openInputs) {
            if (input.first.get() == entry && (token == null || input.second == token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A reply to the notification of the key was sent; it spins until the app updates it.
     */
    public void addSpinning(String key, Object token) {
        spinning.put(key, token);
    }

    /**
     * The app answered the reply: the token's spinning ends, or any when token is null.
     */
    public void removeSpinning(String key, Object token) {
        if (token == null || spinning.get(key) == token) {
            spinning.remove(key);
        }
    }

    public boolean isSpinning(String key) {
        return spinning.containsKey(key);
    }
}
