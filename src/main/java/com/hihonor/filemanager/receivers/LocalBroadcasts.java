package com.hihonor.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.systemui.SystemUIApplication;

import java.util.ArrayList;

/**
 * Local broadcasts.
 */
public final class LocalBroadcasts {
    /**
     * Send navigation refresh broadcast.
     *
     * @param nrType Refresh type.
     * @param groupId Group id.
     * @param childId Child id.
     */
    public static void sendNavigationRefresh(int nrType, int groupId, int childId) {
        // Receivers read the three values back under these exact extra keys.
        Intent nrIntent = new Intent("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        nrIntent.putExtra("NR_TYPE_KEY", nrType);
        nrIntent.putExtra("NR_GROUP_ID_KEY", groupId);
        nrIntent.putExtra("NR_CHILD_ID_KEY", childId);
        IntentExEx.addHwFlags(nrIntent, 16);
        sendLocalBroadcast(nrIntent);
    }

    /**
     * Send refresh broadcast.
     *
     * @param pathsToSelect The paths be selected.
     */
    public static void sendRefresh(ArrayList<String> pathsToSelect) {
        Intent refreshIntent = new Intent("INTENT_ACTION_LOCAL_REFRESH");
        // "#" is the fixed refresh URI, and navigation is not refreshed.
        refreshIntent.putExtra("REFRESH_URI_KEY", "#");
        refreshIntent.putExtra("IS_REFRESH_NAVIGATION_KEY", false);
        // The list is added to the intent under this key as it is given.
        refreshIntent.putStringArrayListExtra("PATHS_TO_SELECT_KEY", pathsToSelect);
        IntentExEx.addHwFlags(refreshIntent, 16);
        sendLocalBroadcast(refreshIntent);
    }

    /**
     * Send local broadcast.
     *
     * @param intent The intent of broadcast.
     */
    public static void sendLocalBroadcast(Intent intent) {
        // Uses the application context, so any caller can send regardless of its own context.
        Context context = SystemUIApplication.getAppContext();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Unregister local receiver.
     *
     * @param receiver The receiver to be unregister.
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        // The receiver must have been registered through the same application-context instance.
        Context context = SystemUIApplication.getAppContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
