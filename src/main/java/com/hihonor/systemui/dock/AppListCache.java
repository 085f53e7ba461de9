package com.hihonor.systemui.dock;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.hihonor.systemui.base.Utils;

import java.util.List;

/**
 * cache of launcher app lists
 */
public final class AppListCache {

    /**
     * Created lazily on first use, with no locking.
     */
    private static AppListCache instance;

    private List<ResolveInfo> appList;

    private List<ResolveInfo> profileAppList;

    private int profileUserId;

    /**
     * get the instance of the AppListCache
     *
     * @return the AppListCache
     */
    public static AppListCache getInstance() {
        if (instance == null) {
            instance = new AppListCache();
        }
        return instance;
    }

    /**
     * get all app list
     *
     * @param context
     *            the Context
     * @return the app list
     */
    public List<ResolveInfo> getApps(Context context) {
        if (appList == null) {
            loadApps(context);
        }
        return appList;
    }

    /**
     * get all apps for user
     *
     * @param context
     *            the Context
     * @param userId
     *            the user id
     * @return the app list
     */
    public List<ResolveInfo> getAppsForUser(Context context, int userId) {
        // User 0 uses the main list. Every other user shares the single profileAppList, which
        // holds whichever user was last refreshed.
        final int userOwner = 0;
        if (userId == userOwner) {
            return getApps(context);
        }
        if (profileAppList == null || profileUserId != userId) {
            refreshApps(context, userId);
        }
        return profileAppList;
    }

    /**
     * refresh apps
     *
     * @param context
     *            the Context
     * @param userId
     *            the user id
     */
    public void refreshApps(Context context, int userId) {
        final int userOwner = 0;
        if (userId == userOwner) {
            loadApps(context);
        } else {
            if (profileAppList != null) {
                // Drop the cached list; the list object that earlier callers received stays intact
                // when the new query replaces it.
                profileAppList = null;
            }
            profileAppList = Utils.queryLauncherActivitiesAsUser(userId, context, null);
            profileUserId = userId;
        }
    }

    /**
     * load all entry
     *
     * @param context
     *            the Context
     */
    public void loadApps(Context context) {
        if (appList != null) {
            // Drop the cached list; the list object earlier getApps callers hold stays intact.
            appList = null;
        }
        appList = Utils.queryLauncherActivities(context, null);
    }
}
