/*
 * Keeps a database of app and folder rows for a start-up panel in step with the launchable
 * activities of the main user and of a managed work profile, and turns those rows into display
 * items. One shared instance holds an in-memory map of installed activities keyed by package and
 * activity; loadAllInstalledApps builds it, and the add, update and remove paths patch it while
 * rewriting rows. Rows with parent id 0 form the top level, folder rows group children, and
 * profile apps, whose package names carry a "#" and user id suffix, are gathered into a work
 * folder. loadDisplayItemList rebuilds the map when needed, seeds the database once through initDb
 * and returns the top level. registerReceivers installs the broadcast receivers and starts the
 * first asynchronous load, and release undoes both.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.UserManager;
import android.text.TextUtils;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.ThirdPartyWhiteList;
import com.hihonor.systemui.dock.WhiteListUtils;
import com.hihonor.systemui.dock.startup.AppIconCache;
import com.hihonor.systemui.dock.startup.AppLabelCache;
import com.hihonor.systemui.dock.startup.StartUpView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class StartUpDataManager {
    /**
     * Lazily created singleton; the volatile field lets the double-checked locking in getInstance
     * see a fully built object.
     */
    private static volatile StartUpDataManager instance;
    /**
     * Guards singleton creation and also serializes getDisplayItem, while the synchronized methods
     * lock the instance itself, so the two do not exclude each other.
     */
    private static final Object instanceLock = new Object();
    /**
     * Receiver for package broadcasts of the profile user; created by registerAfwPackageReceiver
     * and nulled again by removeAfwApps and release.
     */
    private BroadcastReceiver afwPackageChangeReceiver;
    /**
     * Every notification site casts this listener to StartUpView, so a listener of any other class
     * fails there with ClassCastException.
     */
    volatile DisplayItemsDataChangeListener displayListener;
    private BroadcastReceiver localeChangeReceiver;
    private BroadcastReceiver packageChangeReceiver;
    private SharedPrefsHelper preferences;
    private BroadcastReceiver userChangeReceiver;
    /**
     * Cached top-level display list; null until a load completes or after release, and replaced by
     * loadDisplayItemList after each package change.
     */
    List<DisplayItem> displayItems = null;
    /**
     * Installed launcher activities keyed "package&activity"; for profile apps the package part is
     * "package#userId", so one package can appear once per user. The whole map is reassigned on
     * reload, hence volatile.
     */
    volatile ConcurrentHashMap<String, AppDisplayItem> allAppsMap = new ConcurrentHashMap<>(5);
    /**
     * Set by release to mark the map stale: the next loader rebuilds it, and the incremental paths
     * skip map and icon updates and listener notifications while it is true.
     */
    volatile boolean allAppsInvalid = false;
    /**
     * Lets loadDisplayItemsAsync start at most one DataLoadTask while it stays true.
     */
    AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Filled line by line from the "startup_app_order" asset in initDb, and only while still
     * empty.
     */
    private ArrayList defaultOrder = new ArrayList(5);
    /**
     * White list read once in the constructor and never reassigned; it drives the comparator and
     * exempts packages in isAfwButNotVisibleForPc.
     */
    private List<String> afwPackages = null;
    /**
     * Packages from Utils.getTrustedPackages that loadAllInstalledApps leaves out of the map.
     */
    List<String> excludedPackages = Utils.getTrustedPackages();
    /**
     * Puts white-listed packages first in their white-list order, then orders the rest, and ties
     * among listed ones, by first install time; null items sort after all others.
     */
    private Comparator<AppDisplayItem> itemComparator = new Comparator<AppDisplayItem>() {
        @Override
        public final int compare(AppDisplayItem left, AppDisplayItem right) {
            if (left != null && right != null) {
                boolean leftListed = false;
                boolean rightListed = false;
                // indexOf gives -1 for a package not on the list, so >= 0 means listed; an empty
                // list leaves both flags false.
                if (!afwPackages.isEmpty()) {
                    leftListed = afwPackages.indexOf(left.getPackageName()) >= 0;
                    rightListed = afwPackages.indexOf(right.getPackageName()) >= 0;
                }
                if (leftListed && rightListed) {
                    // Both are listed here, so list positions decide; e.g. a list [a, b] puts an
                    // item of package b after one of package a.
                    int leftIndex = left.packageName != null ? afwPackages.indexOf(left.packageName) : Integer.MAX_VALUE;
                    int rightIndex = right.packageName != null ? afwPackages.indexOf(right.packageName) : Integer.MAX_VALUE;
                    if (leftIndex < rightIndex) {
                        return -1;
                    }
                    if (leftIndex > rightIndex) {
                        return 1;
                    }
                    SystemUiHelper.logDebug("StartUpDataManager", "left order equals right.");
                } else {
                    // A listed item always precedes an unlisted one.
                    if (leftListed) {
                        return -1;
                    }
                    if (rightListed) {
                        return 1;
                    }
                    SystemUiHelper.logInfo("StartUpDataManager", "Invalid branch");
                }
                // Reached on equal list positions or when neither is listed; the earlier install
                // comes first.
                return compareInstallTime(StartUpDataManager.this, left, right);
            }
            // Reached only when at least one side is null: (null, x) gives 1, (null, null) gives
            // 0, and (x, null) falls through to -1, so nulls collect at the end.
            if (left == null) {
                return right != null ? 1 : 0;
            }
            return -1;
        }
    };
    /**
     * Context from the first getInstance call, used for every database, package manager and
     * resource access.
     */
    Context context;

    /**
     * Seeds the database on the first load: deletes rows whose activity is gone, appends the
     * remaining installed apps at the top level in comparator order, and gathers visible profile
     * apps into a new work folder.
     */
    private void initDb() {
        ArrayList listNestedItems = StartUpDataItem.listNestedItems(this.context);
        // Working copy of the map; every key that already has a row is removed, so what remains
        // are installed apps without a row.
        HashMap<String, AppDisplayItem> hashMap = new HashMap<>(this.allAppsMap);
        if (listNestedItems != null) {
            Iterator it = listNestedItems.iterator();
            while (it.hasNext()) {
                StartUpDataItem startUpDataItem = (StartUpDataItem) it.next();
                // remove returns null when no installed activity has this row's key, so that row
                // is stale and deleted.
                if (hashMap.remove(startUpDataItem.getPackageName() + "&" + startUpDataItem.getActivityName()) == null) {
                    StartUpDataItem.deleteItem(this.context, startUpDataItem);
                }
            }
        }
        // The asset is read only once per instance, since later calls find the list non-empty.
        if (this.defaultOrder.isEmpty()) {
            BufferedReader bufferedReader = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            try {
                inputStream = this.context.getAssets().open("startup_app_order");
                if (inputStream != null) {
                    inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    Utils.readLines(bufferedReader, this.defaultOrder);
                }
            } catch (IOException e) {
                SystemUiHelper.logWarn("StartUpDataManager", "warning: " + e.toString());
            } finally {
                Utils.closeQuietly(bufferedReader);
                Utils.closeQuietly(inputStreamReader);
                Utils.closeQuietly(inputStream);
            }
        }
        // Sorting before insertion makes the new rows' order numbers follow the comparator: listed
        // packages first, then by install time.
        ArrayList<AppDisplayItem> arrayList = new ArrayList<>(hashMap.values());
        Collections.sort(arrayList, this.itemComparator);
        // All leftovers, profile apps included, are written at top level first; profile apps are
        // moved into the work folder below.
        insertTopLevelAppsIntoDb(arrayList);
        // Entries matching the white list leave only this working list, so they are not moved into
        // the work folder; on a desktop pad the match ignores case and also tests the class name.
        List<String> whiteList = WhiteListUtils.getWhiteList(this.context);
        if (!whiteList.isEmpty()) {
            for (String str : whiteList) {
                Iterator<AppDisplayItem> it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    AppDisplayItem next = it2.next();
                    if (Utils.isDesktopPad()) {
                        if (next.getPackageName().equalsIgnoreCase(str) || next.getClassName().equalsIgnoreCase(str)) {
                            it2.remove();
                        }
                    } else if (next.getPackageName().equals(str)) {
                        it2.remove();
                    }
                }
            }
        }
        if (arrayList.size() > 0) {
            ArrayList<AppDisplayItem> arrayList2 = new ArrayList<>(5);
            int i = 0;
            Iterator<AppDisplayItem> it3 = arrayList.iterator();
            while (it3.hasNext()) {
                AppDisplayItem next2 = it3.next();
                // Profile apps carry "package#userId", so a two-part split marks them; main-user
                // apps are left out of the folder step.
                String[] split = next2.getPackageName().split("#");
                if (split.length == 2) {
                    if (isAfwButNotVisibleForPc(split[0])) {
                        // A profile app that must stay hidden is dropped from the map, so
                        // convertDataItems later finds no entry for its top-level row and deletes
                        // it.
                        this.allAppsMap.remove(next2.packageName + "&" + next2.activityName);
                    } else {
                        arrayList2.add(next2);
                    }
                }
            }
            // The folder's order number is the white-list size; a three-entry list, for example,
            // gives order 3.
            int size = whiteList.size();
            if (arrayList2.size() > 0) {
                // Created only when at least one profile app remains, so no empty work folder is
                // written here.
                StartUpDataItem createItem = StartUpDataItem.createItem(this.context.getResources().getString(R.string.work));
                createItem.setOrderNumber(size);
                long addItem = StartUpDataItem.addItem(this.context, createItem);
                for (AppDisplayItem appDisplayItem : arrayList2) {
                    StartUpDataItem findItemByPackageAndActivity = StartUpDataItem.findItemByPackageAndActivity(this.context, appDisplayItem.getPackageName(), appDisplayItem.getClassName());
                    if (findItemByPackageAndActivity != null) {
                        // Children are renumbered from 0 in comparator order; i also advances when
                        // a row is not found, which leaves a gap in the numbering.
                        findItemByPackageAndActivity.setOrderNumber(i);
                        findItemByPackageAndActivity.setParentId(addItem);
                        StartUpDataItem.updateItemById(this.context, findItemByPackageAndActivity);
                    }
                    i++;
                }
                SystemUiHelper.logDebug("StartUpDataManager", "initDb createFolderIcon saveThirdFolderID");
                // The icon is built after the children point at the folder, and the id is stored
                // so getAfwFolderId can find this folder later.
                FolderDisplayItem.createFolderIcon(this.context, addItem);
                saveAfwFolderId(addItem);
            }
        }
    }

    /**
     * True only when the package is off the white list, is a system app and is not allowed by
     * ThirdPartyWhiteList; null gives false. Every caller passes the plain package name, without
     * the "#userId" suffix.
     */
    private boolean isAfwButNotVisibleForPc(String str) {
        if (str == null) {
            return false;
        }
        if (!(this.afwPackages.indexOf(str) < 0 && WhiteListUtils.isSystemApp(this.context, str) && !ThirdPartyWhiteList.getInstance(this.context).isAllowed(str))) {
            return false;
        }
        SystemUiHelper.logDebug("StartUpDataManager", "isAfwButNotVisibleForPc  " + str + " is AFW app but not visible for PC mode.");
        return true;
    }

    /**
     * Reachable only through getInstance; reads the preferences helper and the white list once.
     */
    private StartUpDataManager(Context context) {
        this.context = context;
        this.preferences = SharedPrefsHelper.getInstance(context);
        this.afwPackages = WhiteListUtils.getWhiteList(context);
    }

    /**
     * Returns the stored work folder id, or -1 when StartUpDataItem.listChildItems(1, id) yields
     * null or an empty list, so an empty work folder counts as absent and callers that need one
     * create it anew.
     */
    private long getAfwFolderId() {
        long afwAppsFolderId = this.preferences.getLong("AFW_APPS_FOLDER_ID");
        ArrayList listChildItems = StartUpDataItem.listChildItems(1, afwAppsFolderId, this.context);
        return (listChildItems == null || listChildItems.size() == 0) ? -1L : afwAppsFolderId;
    }

    /**
     * Builds a fresh map of launchable activities for the main user and, when a profile id is set,
     * for the profile user, preloading labels before filling it. It clears allAppsInvalid on
     * return, but the caller must assign the result to allAppsMap.
     */
    final ConcurrentHashMap<String, AppDisplayItem> loadAllInstalledApps() {
        long currentTimeMillis = System.currentTimeMillis();
        ConcurrentHashMap<String, AppDisplayItem> concurrentHashMap = new ConcurrentHashMap<>(5);
        PackageManager packageManager = this.context.getPackageManager();
        AppDisplayItem firstItem = null;
        List<ResolveInfo> queryLauncherActivities = Utils.queryLauncherActivities(this.context, null);
        // Both values come from the profile user id stored by updateWorkProfileState: one becomes
        // the "#" suffix, the other picks the user to query.
        int pcWindowMode = Utils.getPcWindowMode();
        int profileUserId = Utils.getPcWindowMode();
        List<ResolveInfo> queryLauncherActivitiesAsUser = new ArrayList<>(5);
        // Zero means no managed profile was recorded, so only main-user activities are listed.
        if (profileUserId != 0) {
            queryLauncherActivitiesAsUser = Utils.queryLauncherActivitiesAsUser(profileUserId, this.context, null);
        }
        // The latch is sized to the activity count of both lists together and handed to both
        // loadLabels calls.
        CountDownLatch countDownLatch = new CountDownLatch(queryLauncherActivities.size() + queryLauncherActivitiesAsUser.size());
        AppLabelCache.getInstance().loadLabels(queryLauncherActivities, countDownLatch, packageManager);
        AppLabelCache.getInstance().loadLabels(queryLauncherActivitiesAsUser, countDownLatch, packageManager);
        try {
            // Waits at most 30 seconds and carries on after a timeout or interruption; an empty
            // cached label is then loaded directly in the loop below.
            countDownLatch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "getAllInstalledApps error" + e);
        }
        List<String> whiteList = WhiteListUtils.getWhiteList(this.context);
        for (ResolveInfo resolveInfo : queryLauncherActivities) {
            // Only the activity at index 0 is built from scratch; later ones are copied from it by
            // createOrReuseAppItem.
            int index = queryLauncherActivities.indexOf(resolveInfo);
            // White-list filtering applies only when PC white-listing is on and the list is
            // non-empty.
            if (WhiteListUtils.pcWhitelistEnabled && !whiteList.isEmpty()) {
                if (Utils.isDesktopPad()) {
                    boolean listed = false;
                    for (String entry : whiteList) {
                        if (entry.equalsIgnoreCase(resolveInfo.activityInfo.packageName)
                                || entry.equalsIgnoreCase(resolveInfo.activityInfo.name)) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        // system apps that are not on the white list stay hidden
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null && (activityInfo.applicationInfo.flags & 1) != 0) {
                            continue;
                        }
                    }
                } else if (isAfwButNotVisibleForPc(resolveInfo.activityInfo.packageName)) {
                    continue;
                }
            }
            String str = resolveInfo.activityInfo.packageName;
            // Excluded packages are skipped whatever the white-list settings.
            if (this.excludedPackages.contains(str)) {
                SystemUiHelper.logDebug("StartUpDataManager", "getAllInstalledApps:  com.bankid.bus or chrome don't support PC Mode.");
                continue;
            }
            String str2 = resolveInfo.activityInfo.name;
            // Cached label first; an empty one falls back to loading it through the package
            // manager.
            String label = AppLabelCache.getInstance().getLabel(str, str2);
            if (TextUtils.isEmpty(label)) {
                label = resolveInfo.loadLabel(packageManager).toString();
            }
            AppDisplayItem appDisplayItem;
            if (index == 0) {
                appDisplayItem = new AppDisplayItem(null, label, str, str2, null);
                firstItem = appDisplayItem;
            } else {
                appDisplayItem = createOrReuseAppItem(firstItem, label, str, str2);
            }
            // Keyed in the "package&activity" form built from rows, so convertDataItems and
            // getDisplayItem find the item from its row.
            concurrentHashMap.put(appDisplayItem.getPackageName() + "&" + appDisplayItem.getClassName(), appDisplayItem);
        }
        AppDisplayItem firstProfileItem = null;
        for (ResolveInfo resolveInfo2 : queryLauncherActivitiesAsUser) {
            // The index is looked up in the main-user list, so it is 0 only when this very
            // ResolveInfo object is first there; otherwise firstProfileItem is used, and while it
            // is null createOrReuseAppItem builds a new item.
            int index2 = queryLauncherActivities.indexOf(resolveInfo2);
            // The "#" suffix marks profile entries everywhere else; a package on profile user 10
            // becomes "package#10".
            String str3 = resolveInfo2.activityInfo.packageName + "#" + pcWindowMode;
            // Profile apps pass through isAfwButNotVisibleForPc whether or not white-listing is
            // on.
            if (isAfwButNotVisibleForPc(resolveInfo2.activityInfo.packageName)) {
                continue;
            }
            String str4 = resolveInfo2.activityInfo.name;
            // The label cache is queried with the suffixed package name.
            String label2 = AppLabelCache.getInstance().getLabel(str3, str4);
            if (TextUtils.isEmpty(label2)) {
                label2 = resolveInfo2.loadLabel(packageManager).toString();
            }
            AppDisplayItem appDisplayItem2;
            if (index2 == 0) {
                appDisplayItem2 = new AppDisplayItem(null, label2, str3, str4, null);
                firstProfileItem = appDisplayItem2;
            } else {
                appDisplayItem2 = createOrReuseAppItem(firstProfileItem, label2, str3, str4);
            }
            concurrentHashMap.put(appDisplayItem2.getPackageName() + "&" + appDisplayItem2.getClassName(), appDisplayItem2);
        }
        SystemUiHelper.logVerbose("StartUpDataManager", "getAllInstalledApps USE TIME:" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        // Cleared before returning, so the map counts as valid once the caller stores it.
        this.allAppsInvalid = false;
        return concurrentHashMap;
    }

    /**
     * Returns the single instance; only the first caller's context is kept and later ones are
     * ignored.
     */
    public static StartUpDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new StartUpDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds rows for a main-user package unless all four hiding conditions hold at once:
     * white-listing on, package not PC-supported, system app, and not allowed by
     * ThirdPartyWhiteList.
     */
    final synchronized void addPackageApps(String str) {
        if (!(WhiteListUtils.pcWhitelistEnabled && !WhiteListUtils.isPcSupported(str) && WhiteListUtils.isSystemApp(this.context, str) && !ThirdPartyWhiteList.getInstance(this.context).isAllowed(str))) {
            addResolvedItems(str, Utils.queryLauncherActivities(this.context, str));
        }
    }

    /**
     * Profile variant: queries the given user and stores rows under "package#userId".
     */
    private synchronized void addUserPackageApps(int i, String str) {
        List<ResolveInfo> list = Utils.queryLauncherActivitiesAsUser(i, this.context, str);
        addResolvedItems(str + "#" + i, list);
    }

    /**
     * Rebuilds all rows of a package: takes an order number from the existing rows, deletes them,
     * reinserts one row per activity at that position, then reloads the top level and notifies the
     * view with mode 2. A null or empty activity list changes nothing.
     */
    private void addResolvedItems(String str, List<ResolveInfo> list) {
        if (list != null && list.size() > 0) {
            ArrayList listItemsByPackage = StartUpDataItem.listItemsByPackage(this.context, str);
            int i = 0;
            if (listItemsByPackage != null && listItemsByPackage.size() > 0) {
                Iterator it = listItemsByPackage.iterator();
                while (it.hasNext()) {
                    StartUpDataItem startUpDataItem = (StartUpDataItem) it.next();
                    // Keeps the first positive order number; rows ordered 0, 4, 6 yield 4. A
                    // result of 0 makes addNewActivities append after the current maximum instead.
                    if (i <= 0) {
                        i = startUpDataItem.getOrderNumber();
                    }
                    StartUpDataItem.deleteItem(this.context, startUpDataItem);
                }
            }
            addNewActivities(i, str, list);
            this.displayItems = loadDisplayItemList();
            if (!this.allAppsInvalid && this.displayListener != null) {
                ((StartUpView) this.displayListener).onDisplayModeChanged(2);
            }
        }
    }

    /**
     * Deletes every row of the package with the folder and map cleanup of removeItemsFromDb, then
     * reloads and notifies with mode 3; without rows there is no reload and no notification.
     */
    final synchronized void removePackageItems(String str) {
        ArrayList listItemsByPackage = StartUpDataItem.listItemsByPackage(this.context, str);
        if (listItemsByPackage != null && listItemsByPackage.size() > 0) {
            removeItemsFromDb(listItemsByPackage);
            this.displayItems = loadDisplayItemList();
            if (!this.allAppsInvalid && this.displayListener != null) {
                ((StartUpView) this.displayListener).onDisplayModeChanged(3);
            }
        }
    }

    /**
     * Reconciles stored rows with current activities by activity name: matched rows are renamed
     * when the label changed and refreshed in the map, unmatched activities are added and
     * unmatched rows deleted. Both lists passed in are modified.
     */
    private void updatePackageItems(String str, ArrayList arrayList, List<ResolveInfo> list) {
        PackageManager packageManager = this.context.getPackageManager();
        ArrayList arrayList2 = new ArrayList(5);
        for (ResolveInfo resolveInfo : list) {
            for (Object item : arrayList) {
                StartUpDataItem startUpDataItem = (StartUpDataItem) item;
                // A null ResolveInfo never matches a row.
                if (resolveInfo == null || !resolveInfo.activityInfo.name.equals(startUpDataItem.getActivityName())) {
                    continue;
                }
                // A null label is treated as the empty string.
                String charSequence = resolveInfo.loadLabel(packageManager) != null ? resolveInfo.loadLabel(packageManager).toString() : "";
                if (!charSequence.equals(startUpDataItem.getName())) {
                    // Rewrites the row in place by id, keeping parent and order; the new name
                    // comes from Utils.getOemName although the comparison used loadLabel.
                    StartUpDataItem startUpDataItem2 = new StartUpDataItem(startUpDataItem.getId(), Utils.getOemName(this.context, resolveInfo.activityInfo, packageManager), 1, startUpDataItem.getParentId(), str);
                    startUpDataItem2.setActivityName(startUpDataItem.getActivityName());
                    startUpDataItem2.setOrderNumber(startUpDataItem.getOrderNumber());
                    StartUpDataItem.updateItemById(this.context, startUpDataItem2);
                }
                // The map and icon cache are touched only while the map is valid, since a stale
                // map is rebuilt wholesale on the next load.
                if (!this.allAppsInvalid) {
                    Drawable drawable;
                    Utils.IconHolder fileManagerIcon;
                    // One package takes its icon from Utils.getFileManagerIcon when that yields
                    // one; every other case uses Utils.loadAppIcon.
                    if (resolveInfo.activityInfo.packageName.equals("com.hihonor.desktop.explorer")
                            && (fileManagerIcon = Utils.getFileManagerIcon(this.context)) != null && fileManagerIcon.getIcon() != null) {
                        drawable = fileManagerIcon.getIcon();
                    } else {
                        drawable = null;
                    }
                    if (drawable == null) {
                        drawable = Utils.loadAppIcon(this.context, resolveInfo, true, 0);
                    }
                    // The new item has no row attached; convertDataItems attaches one on the next
                    // reload through replace.
                    AppDisplayItem appDisplayItem2 = new AppDisplayItem(null, charSequence, str, startUpDataItem.getActivityName(), drawable);
                    this.allAppsMap.put(str + "&" + appDisplayItem2.activityName, appDisplayItem2);
                    AppIconCache.getInstance().loadIconInto(null, appDisplayItem2.packageName, appDisplayItem2.activityName, this.context);
                }
                // Matched pairs are collected and removed after the loops, because removing from
                // the lists while iterating them would throw ConcurrentModificationException.
                arrayList2.add(startUpDataItem);
                arrayList2.add(resolveInfo);
                // Each activity stops at its first row with the same activity name.
                break;
            }
        }
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            if (next instanceof ResolveInfo) {
                list.remove(next);
            } else if (next instanceof StartUpDataItem) {
                arrayList.remove(next);
            } else {
                SystemUiHelper.logWarn("StartUpDataManager", "Object is not ResolveInfo or StartUpDataItem.");
            }
        }
        arrayList2.clear();
        // Leftover activities are new; order 0 makes them append after the current maximum.
        if (list.size() > 0) {
            addNewActivities(0, str, list);
        }
        // Leftover rows belong to activities that no longer exist.
        if (arrayList.size() > 0) {
            removeItemsFromDb(arrayList);
        }
        this.displayItems = loadDisplayItemList();
        // Mode 4 signals an update; adds use 2 and removals 3.
        if (!this.allAppsInvalid && this.displayListener != null) {
            ((StartUpView) this.displayListener).onDisplayModeChanged(4);
        }
    }

    /**
     * Creates and registers the profile-user package receiver once; a non-null field means it
     * already exists.
     */
    private void registerAfwPackageReceiver() {
        if (this.afwPackageChangeReceiver == null) {
            this.afwPackageChangeReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (context == null || intent == null) {
                        SystemUiHelper.logWarn("StartUpDataManager", "mAfwPackageChangeReceiver received a null intent");
                        return;
                    }
                    String action = intent.getAction();
                    if (action == null) {
                        SystemUiHelper.logDebug("StartUpDataManager", "onReceive: action is null");
                        return;
                    }
                    // The scheme-specific part of a "package:" URI is the package name.
                    String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
                    int pcWindowMode = Utils.getPcWindowMode();
                    if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                        // An app update sends REMOVED and ADDED with EXTRA_REPLACING followed by
                        // PACKAGE_REPLACED; skipping the replacing pair keeps rows and positions,
                        // and handlePackageChanged reconciles them afterwards.
                        if (!SystemUiHelper.getBooleanExtra(intent, "android.intent.extra.REPLACING")) {
                            StartUpDataManager.this.addUserPackageApps(pcWindowMode, schemeSpecificPart);
                        }
                    } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                        if (!SystemUiHelper.getBooleanExtra(intent, "android.intent.extra.REPLACING")) {
                            StartUpDataManager.this.removePackageItems(schemeSpecificPart + "#" + pcWindowMode);
                        }
                    } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                        // REPLACED and CHANGED both reconcile, adding, updating or removing rows
                        // as the current activities require.
                        StartUpDataManager.handlePackageChanged(StartUpDataManager.this, schemeSpecificPart, pcWindowMode);
                    } else if ("android.intent.action.PACKAGE_CHANGED".equals(action)) {
                        StartUpDataManager.handlePackageChanged(StartUpDataManager.this, schemeSpecificPart, pcWindowMode);
                    } else {
                        SystemUiHelper.logWarn("StartUpDataManager", "Action is : " + action);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addDataScheme("package");
            // Registered for the profile user id current at this moment only.
            ContextEx.registerReceiverAsUser(this.context, this.afwPackageChangeReceiver, UserHandleEx.getUserHandle(Utils.getPcWindowMode()), intentFilter, null, null, 2);
        }
    }

    /**
     * Finds the first managed profile of user 0, stores its id through Utils.setPcWindowMode and
     * turns grayscale on when that user is not running. Without a managed profile nothing changes.
     */
    final void updateWorkProfileState() {
        UserManager userManager;
        if (this.context.getSystemService("user") instanceof UserManager) {
            userManager = (UserManager) this.context.getSystemService("user");
        } else {
            userManager = null;
        }
        for (UserInfoEx userInfoEx : UserManagerEx.getProfiles(userManager, 0)) {
            if (userInfoEx.isManagedProfile()) {
                Utils.setPcWindowMode(userInfoEx.getUserInfoId());
                // isUserRunning is called by reflection; any result that is not a Boolean counts
                // as not running and turns grayscale on.
                Object invokeMethod = SystemUiHelper.invokeMethod(userManager, "isUserRunning", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(Utils.getPcWindowMode())});
                Utils.setGrayscaleEnabled(!(invokeMethod instanceof Boolean ? ((Boolean) invokeMethod).booleanValue() : false));
                return;
            }
        }
    }

    /**
     * Returns the top-level display items, rebuilding the map first when it is empty or invalid;
     * the first call ever, tracked in preferences, also seeds the database through initDb.
     */
    final synchronized ArrayList loadDisplayItemList() {
        if (this.allAppsInvalid || this.allAppsMap.size() == 0) {
            this.allAppsMap = loadAllInstalledApps();
            // loadAllInstalledApps cleared the flag, so seeing it true again means release ran
            // meanwhile; an empty list is returned then.
            if (this.allAppsInvalid) {
                SystemUiHelper.logVerbose("StartUpDataManager", "warning: loadDisplayItemList mAllAppsMap is null");
                return new ArrayList(0);
            }
            // Stored names are refreshed after every rebuild so they follow the current labels.
            updateAppsNameIntoDb(this.allAppsMap.values());
            // The work folder name is reset to the current R.string.work text.
            updateAfwFolderName();
        }
        // Defaults to true and is flipped before initDb runs, so initDb is never retried even if
        // it fails partway.
        if (this.preferences.getBoolean("startup_display_list_first_time_load", true)) {
            this.preferences.putBoolean("startup_display_list_first_time_load", false);
            initDb();
        }
        return getDisplayItemsByParent(0L);
    }

    /**
     * Renames the work folder row to the current R.string.work text in a single-statement
     * transaction under DbOpenHelper.LOCK; returns at once when getAfwFolderId reports -1.
     */
    final void updateAfwFolderName() {
        long afwFolderId = getAfwFolderId();
        if (afwFolderId == -1L) {
            return;
        }
        String string = this.context.getResources().getString(R.string.work);
        ReentrantLock reentrantLock = DbOpenHelper.LOCK;
        reentrantLock.lock();
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = DbOpenHelper.getInstance(this.context).getWritableDatabase();
            SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("update start_up_items set name=? where _id=?");
            // Without setTransactionSuccessful, the endTransaction call in the finally block rolls
            // the update back.
            sQLiteDatabase.beginTransaction();
            compileStatement.bindString(1, string);
            compileStatement.bindLong(2, afwFolderId);
            compileStatement.executeUpdateDelete();
            sQLiteDatabase.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException e) {
            // the folder keeps its old name
        } finally {
            try {
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.endTransaction();
                    sQLiteDatabase.close();
                }
            } catch (SQLException | IllegalArgumentException e) {
                // closing failures are ignored
            } finally {
                // Unlocking in the innermost finally releases the lock even when ending the
                // transaction or closing fails.
                DbOpenHelper.LOCK.unlock();
            }
        }
    }

    /**
     * Reloads cached icons for every profile row, found by a "#" in its package name, deletes all
     * folder icon files and posts a ReloadRunnable one second later. new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    static void reloadAfwAppIcons(StartUpDataManager startUpDataManager) {
        ArrayList<StartUpDataItem> afwItems = new ArrayList<>(5);
        ArrayList listAllAppItems = StartUpDataItem.listAllAppItems(startUpDataManager.context);
        if (listAllAppItems != null) {
            for (Object item : listAllAppItems) {
                StartUpDataItem startUpDataItem = (StartUpDataItem) item;
                if (startUpDataItem.getPackageName().contains("#")) {
                    afwItems.add(startUpDataItem);
                }
            }
            if (afwItems.size() > 0) {
                for (StartUpDataItem startUpDataItem : afwItems) {
                    AppIconCache.getInstance().loadIconInto(null, startUpDataItem.getPackageName(), startUpDataItem.getActivityName(), startUpDataManager.context);
                }
                FolderDisplayItem.removeAllFolderIconFile(startUpDataManager.context);
                new Handler().postDelayed(new ReloadRunnable(startUpDataManager), 1000L);
            }
        }
    }

    /**
     * Deletes every profile row through removeItemsFromDb, reloads and notifies with mode 3, then
     * unregisters and clears the profile receiver. When listAllAppItems returns null nothing
     * happens, the unregister included.
     */
    static void removeAfwApps(StartUpDataManager startUpDataManager) {
        ArrayList afwItems = new ArrayList(5);
        ArrayList listAllAppItems = StartUpDataItem.listAllAppItems(startUpDataManager.context);
        if (listAllAppItems != null) {
            for (Object item : listAllAppItems) {
                StartUpDataItem startUpDataItem = (StartUpDataItem) item;
                if (startUpDataItem.getPackageName().contains("#")) {
                    afwItems.add(startUpDataItem);
                }
            }
            if (afwItems.size() > 0) {
                startUpDataManager.removeItemsFromDb(afwItems);
                startUpDataManager.displayItems = startUpDataManager.loadDisplayItemList();
                if (!startUpDataManager.allAppsInvalid && startUpDataManager.displayListener != null) {
                    ((StartUpView) startUpDataManager.displayListener).onDisplayModeChanged(3);
                }
            }
            try {
                // IllegalArgumentException here means the receiver was not registered; it is
                // logged and the field is cleared anyway.
                startUpDataManager.context.unregisterReceiver(startUpDataManager.afwPackageChangeReceiver);
            } catch (IllegalArgumentException e) {
                SystemUiHelper.logWarn("StartUpDataManager", "warning: " + e.toString());
            }
            startUpDataManager.afwPackageChangeReceiver = null;
        }
    }

    /**
     * Orders two items by first install time, earliest first; a package the package manager cannot
     * find counts as time 0 and sorts first. Times 1000 and 2500 give a difference of -1500 and so
     * -1.
     */
    private static int compareInstallTime(StartUpDataManager startUpDataManager, AppDisplayItem appDisplayItem, AppDisplayItem appDisplayItem2) {
        String packageName = appDisplayItem.packageName;
        long firstInstallTime;
        try {
            firstInstallTime = startUpDataManager.context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "error: getFirstInstallTime NameNotFoundException");
            firstInstallTime = 0L;
        }
        String packageName2 = appDisplayItem2.packageName;
        long firstInstallTime2;
        try {
            firstInstallTime2 = startUpDataManager.context.getPackageManager().getPackageInfo(packageName2, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "error: getFirstInstallTime NameNotFoundException");
            firstInstallTime2 = 0L;
        }
        // Returning the sign instead of casting the long difference to int keeps large gaps from
        // overflowing.
        long difference = firstInstallTime - firstInstallTime2;
        if (difference < 0L) {
            return -1;
        }
        if (difference > 0L) {
            return 1;
        }
        return 0;
    }

    /**
     * Finds installed apps without a row, inserts them, then places each: visible profile apps in
     * the work folder, created if needed; apps not PC-supported in the third-party folder when it
     * exists; the rest at top level. Returns the missing items.
     */
    static ArrayList checkAllAppsInDb(StartUpDataManager startUpDataManager) {
        ArrayList<AppDisplayItem> missingItems = new ArrayList<>(5);
        ArrayList appListInDb = StartUpDataItem.listAllAppItems(startUpDataManager.context);
        if (appListInDb == null) {
            SystemUiHelper.logVerbose("StartUpDataManager", "warning: appListInDb is null");
        } else {
            SystemUiHelper.logDebug("StartUpDataManager", "checkAllAppsInDB appListInDb.size=" + appListInDb.size());
        }
        if (appListInDb == null) {
            return missingItems;
        }
        // Each map entry is compared with every row key, so the cost grows with their product.
        for (Map.Entry<String, AppDisplayItem> entry : startUpDataManager.allAppsMap.entrySet()) {
            boolean found = false;
            for (Object item : appListInDb) {
                StartUpDataItem startUpDataItem = (StartUpDataItem) item;
                String key = startUpDataItem.getPackageName() + "&" + startUpDataItem.getActivityName();
                if (TextUtils.equals(entry.getKey(), key)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missingItems.add(entry.getValue());
            }
        }
        if (!missingItems.isEmpty()) {
            // Rows are first written at top level; the loop below rewrites each one's parent and
            // order.
            startUpDataManager.insertTopLevelAppsIntoDb(missingItems);
            // Sorting after insertion affects only the placement order below.
            Collections.sort(missingItems, startUpDataManager.itemComparator);
            long thirdAppsFolderId = startUpDataManager.getThirdAppsFolderId();
            long afwFolderId = startUpDataManager.getAfwFolderId();
            int afwOrderNumber = -1;
            int thirdOrderNumber;
            if (thirdAppsFolderId != -1L) {
                thirdOrderNumber = StartUpDataItem.getMaxOrderNumberForParentId(thirdAppsFolderId, startUpDataManager.context);
            } else {
                thirdOrderNumber = -1;
            }
            if (afwFolderId != -1L) {
                afwOrderNumber = StartUpDataItem.getMaxOrderNumberForParentId(afwFolderId, startUpDataManager.context);
            }
            // Read after the insertion, so it already counts the new rows: a maximum of 7 before
            // inserting two apps reads 9 here, and they are renumbered 10 and 11.
            int topOrderNumber = StartUpDataItem.getMaxOrderNumberForParentId(0L, startUpDataManager.context);
            for (AppDisplayItem appDisplayItem : missingItems) {
                String packageName = appDisplayItem.getPackageName();
                boolean isAfwApp = packageName.split("#").length == 2;
                // For profile apps this is overridden below; for them only the work folder's
                // existence counts.
                boolean isInFolder = !WhiteListUtils.isPcSupported(packageName) && thirdAppsFolderId != -1L;
                if (isAfwApp) {
                    // A hidden profile app keeps the top-level row inserted above.
                    if (startUpDataManager.isAfwButNotVisibleForPc(packageName.split("#")[0])) {
                        continue;
                    }
                    if (afwFolderId == -1L) {
                        afwFolderId = startUpDataManager.createAfwFolder();
                    }
                    isInFolder = afwFolderId != -1L;
                }
                StartUpDataItem dataItem = StartUpDataItem.findItemByPackageAndActivity(startUpDataManager.context, packageName, appDisplayItem.getClassName());
                if (dataItem == null) {
                    SystemUiHelper.logWarn("StartUpDataManager", "dataItem is null.");
                    // Returns early when a row cannot be found, leaving the remaining items at
                    // their inserted top-level places.
                    return missingItems;
                }
                // Each target parent numbers after its own maximum, so appended rows do not
                // collide within one parent.
                if (isInFolder) {
                    if (isAfwApp) {
                        afwOrderNumber++;
                        dataItem.setOrderNumber(afwOrderNumber);
                        dataItem.setParentId(afwFolderId);
                    } else {
                        thirdOrderNumber++;
                        dataItem.setOrderNumber(thirdOrderNumber);
                        dataItem.setParentId(thirdAppsFolderId);
                    }
                } else {
                    topOrderNumber++;
                    dataItem.setOrderNumber(topOrderNumber);
                }
                StartUpDataItem.updateItemById(startUpDataManager.context, dataItem);
            }
        }
        return missingItems;
    }

    /**
     * Appends apps as top-level app rows in one transaction, numbered from one above the current
     * top-level maximum; a maximum of 4 and three apps give 5, 6 and 7. Any failure rolls the
     * whole batch back.
     */
    private void insertTopLevelAppsIntoDb(Collection<AppDisplayItem> collection) {
        if (collection.size() > 0) {
            int orderNumber = StartUpDataItem.getMaxOrderNumberForParentId(0L, this.context);
            DbOpenHelper.LOCK.lock();
            SQLiteDatabase sQLiteDatabase = null;
            try {
                sQLiteDatabase = DbOpenHelper.getInstance(this.context).getWritableDatabase();
                SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("insert into start_up_items(name, type, parent_id, package_name, activity_name, order_numer) values(?,?,?,?,?,?)");
                sQLiteDatabase.beginTransaction();
                // Type 1 and parent 0 are bound once; bindings persist across executeInsert calls,
                // so only the per-app columns are rebound in the loop.
                compileStatement.bindLong(2, 1L);
                compileStatement.bindLong(3, 0L);
                for (AppDisplayItem appDisplayItem : collection) {
                    // bindString throws IllegalArgumentException on null, which ends the loop and
                    // skips setTransactionSuccessful.
                    compileStatement.bindString(1, appDisplayItem.title);
                    compileStatement.bindString(4, appDisplayItem.packageName);
                    compileStatement.bindString(5, appDisplayItem.activityName);
                    orderNumber++;
                    compileStatement.bindLong(6, orderNumber);
                    compileStatement.executeInsert();
                }
                sQLiteDatabase.setTransactionSuccessful();
            } catch (SQLException | IllegalArgumentException e) {
                // the apps stay out of the database
            } finally {
                try {
                    if (sQLiteDatabase != null) {
                        sQLiteDatabase.endTransaction();
                        sQLiteDatabase.close();
                    }
                } catch (SQLException | IllegalArgumentException e) {
                    // closing failures are ignored
                } finally {
                    DbOpenHelper.LOCK.unlock();
                }
            }
        }
    }

    /**
     * Reconciles a profile package under the instance monitor: no rows means add them all, no
     * activities means remove them all, otherwise updatePackageItems matches the two.
     */
    static void handlePackageChanged(StartUpDataManager startUpDataManager, String str, int i) {
        synchronized (startUpDataManager) {
            String str2 = str + "#" + i;
            ArrayList listItemsByPackage = StartUpDataItem.listItemsByPackage(startUpDataManager.context, str2);
            if (listItemsByPackage == null || listItemsByPackage.size() == 0) {
                startUpDataManager.addUserPackageApps(i, str);
            } else {
                List<ResolveInfo> list = Utils.queryLauncherActivitiesAsUser(i, startUpDataManager.context, str);
                if (list == null || list.size() == 0) {
                    startUpDataManager.removePackageItems(str2);
                } else {
                    startUpDataManager.updatePackageItems(str2, listItemsByPackage, list);
                }
            }
        }
    }

    /**
     * Rebuilds rows for every launchable package of user i, keeping each package's first positive
     * order number, then reloads, notifies with mode 2 and registers the profile receiver. A
     * package with several activities appears several times in the list and is rebuilt once per
     * appearance.
     */
    static void refreshInstalledAppsForUser(StartUpDataManager startUpDataManager, int i) {
        List<ResolveInfo> list = Utils.queryLauncherActivitiesAsUser(i, startUpDataManager.context, null);
        if (list != null && list.size() > 0) {
            for (ResolveInfo resolveInfo : list) {
                // A per-package query so that all activities of the package are re-added together.
                List<ResolveInfo> queryLauncherActivitiesAsUser = Utils.queryLauncherActivitiesAsUser(i, startUpDataManager.context, resolveInfo.activityInfo.packageName);
                String str = resolveInfo.activityInfo.packageName + "#" + i;
                ArrayList listItemsByPackage = StartUpDataItem.listItemsByPackage(startUpDataManager.context, str);
                int i2 = 0;
                if (listItemsByPackage != null && listItemsByPackage.size() > 0) {
                    Iterator it = listItemsByPackage.iterator();
                    while (it.hasNext()) {
                        StartUpDataItem startUpDataItem = (StartUpDataItem) it.next();
                        if (i2 <= 0) {
                            i2 = startUpDataItem.getOrderNumber();
                        }
                        StartUpDataItem.deleteItem(startUpDataManager.context, startUpDataItem);
                    }
                }
                startUpDataManager.addNewActivities(i2, str, queryLauncherActivitiesAsUser);
            }
            startUpDataManager.displayItems = startUpDataManager.loadDisplayItemList();
            if (!startUpDataManager.allAppsInvalid && startUpDataManager.displayListener != null) {
                ((StartUpView) startUpDataManager.displayListener).onDisplayModeChanged(2);
            }
        }
        // Registration failures are only logged.
        try {
            startUpDataManager.registerAfwPackageReceiver();
        } catch (SecurityException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "SecurityException throws ");
        } catch (IllegalArgumentException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "warning: IllegalArgumentException");
        } catch (ReceiverCallNotAllowedException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "warning: ReceiverCallNotAllowedException");
        }
    }

    /**
     * Main-user counterpart of handlePackageChanged, with the same hiding test as addPackageApps;
     * a hidden package is left untouched, its rows included.
     */
    static void syncPackageItems(StartUpDataManager startUpDataManager, String str) {
        synchronized (startUpDataManager) {
            if (!(WhiteListUtils.pcWhitelistEnabled && !WhiteListUtils.isPcSupported(str) && WhiteListUtils.isSystemApp(startUpDataManager.context, str) && !ThirdPartyWhiteList.getInstance(startUpDataManager.context).isAllowed(str))) {
                ArrayList listItemsByPackage = StartUpDataItem.listItemsByPackage(startUpDataManager.context, str);
                if (listItemsByPackage == null || listItemsByPackage.size() == 0) {
                    // addPackageApps repeats the test and takes the same monitor again, which Java
                    // allows since it is reentrant.
                    startUpDataManager.addPackageApps(str);
                } else {
                    List<ResolveInfo> queryLauncherActivities = Utils.queryLauncherActivities(startUpDataManager.context, str);
                    if (queryLauncherActivities != null && queryLauncherActivities.size() != 0) {
                        startUpDataManager.updatePackageItems(str, listItemsByPackage, queryLauncherActivities);
                    } else {
                        startUpDataManager.removePackageItems(str);
                    }
                }
            }
        }
    }

    /**
     * Persists the work folder id for getAfwFolderId.
     */
    private void saveAfwFolderId(long j) {
        this.preferences.setAfwAppsFolderId(j);
    }

    /**
     * Runs only when a third-party folder id is stored. The folder's rows move to the top level and
     * the folder row is deleted in one transaction, and the stored id is then cleared.
     */
    private final class FolderCleanupTask extends AsyncTask<Void, Void, Void> {
        private FolderCleanupTask() {
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            long thirdAppsFolderId = StartUpDataManager.this.getThirdAppsFolderId();
            if (thirdAppsFolderId != -1L) {
                ReentrantLock reentrantLock = DbOpenHelper.LOCK;
                reentrantLock.lock();
                SQLiteDatabase sQLiteDatabase = null;
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("parent_id", Long.valueOf(0L));
                    sQLiteDatabase = DbOpenHelper.getInstance(StartUpDataManager.this.context).getWritableDatabase();
                    sQLiteDatabase.beginTransaction();
                    // Moves the folder's rows to the top level, then deletes the folder row itself.
                    sQLiteDatabase.update("start_up_items", contentValues, "parent_id=?", new String[]{"" + thirdAppsFolderId});
                    sQLiteDatabase.delete("start_up_items", "_id=?", new String[]{"" + thirdAppsFolderId});
                    sQLiteDatabase.setTransactionSuccessful();
                } catch (SQLException | IllegalArgumentException e) {
                    // the folder id is removed from the preferences anyway
                } finally {
                    // Cleared in finally, even after a failed transaction, so registerReceivers
                    // does not start the task again.
                    StartUpDataManager.this.preferences.removeThirdAppsFolderId();
                    try {
                        if (sQLiteDatabase != null) {
                            sQLiteDatabase.endTransaction();
                            sQLiteDatabase.close();
                        }
                    } catch (SQLException | IllegalArgumentException e) {
                        // closing failures are ignored
                    } finally {
                        DbOpenHelper.LOCK.unlock();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Writes each item's title into the rows with its package and activity, all in one
     * transaction; items without a row change nothing, and any failure rolls back every name.
     */
    final void updateAppsNameIntoDb(Collection<AppDisplayItem> collection) {
        if (collection.size() > 0) {
            DbOpenHelper.LOCK.lock();
            SQLiteDatabase sQLiteDatabase = null;
            try {
                sQLiteDatabase = DbOpenHelper.getInstance(this.context).getWritableDatabase();
                SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("update start_up_items set name=? where package_name=? and activity_name=?");
                sQLiteDatabase.beginTransaction();
                for (AppDisplayItem appDisplayItem : collection) {
                    compileStatement.bindString(1, appDisplayItem.title);
                    compileStatement.bindString(2, appDisplayItem.packageName);
                    compileStatement.bindString(3, appDisplayItem.activityName);
                    compileStatement.executeUpdateDelete();
                }
                sQLiteDatabase.setTransactionSuccessful();
            } catch (SQLException | IllegalArgumentException e) {
                // the stored names stay unchanged
            } finally {
                try {
                    if (sQLiteDatabase != null) {
                        sQLiteDatabase.endTransaction();
                        sQLiteDatabase.close();
                    }
                } catch (SQLException | IllegalArgumentException e) {
                    // closing failures are ignored
                } finally {
                    DbOpenHelper.LOCK.unlock();
                }
            }
        }
    }

    /**
     * Inserts one row per activity and, while the map is valid, adds display items with icons. A
     * positive i gives every row that order; otherwise rows append after the target parent's
     * maximum, e.g. 5 and two activities give 6 and 7. Profile packages go to the work folder,
     * created if missing; others go to the third-party folder when not PC-supported and it exists.
     */
    private void addNewActivities(int i, String str, List<ResolveInfo> list) {
        long thirdAppsFolderId = getThirdAppsFolderId();
        long afwFolderId = getAfwFolderId();
        boolean isPcSupported = WhiteListUtils.isPcSupported(str);
        // z marks a profile package by its "#userId" suffix; z2 says whether the rows go into a
        // folder.
        boolean z = str.split("#").length == 2;
        boolean z2 = !isPcSupported && thirdAppsFolderId != -1L;
        SystemUiHelper.logVerbose("StartUpDataManager", "addNewActivities folderId : " + thirdAppsFolderId + " isInFolder = " + z2 + " isWhiteApp = " + isPcSupported + " orderNum = " + i);
        if (z) {
            // Hidden profile apps get no rows at all.
            if (isAfwButNotVisibleForPc(str.split("#")[0])) {
                return;
            }
            if (afwFolderId == -1L) {
                afwFolderId = createAfwFolder();
            }
            if (afwFolderId != -1L) {
                z2 = true;
            }
        }
        int i2;
        if (i <= 0) {
            // The starting maximum is read within the folder the rows will join, or at top level.
            long parentId = z ? afwFolderId : thirdAppsFolderId;
            if (z2) {
                i2 = StartUpDataItem.getMaxOrderNumberForParentId(parentId, this.context);
            } else {
                i2 = StartUpDataItem.getMaxOrderNumberForParentId(0L, this.context);
            }
        } else {
            i2 = i;
        }
        for (ResolveInfo resolveInfo : list) {
            // With a given i the number stays fixed, so several activities share it.
            if (i <= 0) {
                i2++;
            }
            PackageManager packageManager = this.context.getPackageManager();
            // Profile rows store the suffixed package name; main-user rows store the activity's
            // own package.
            StartUpDataItem startUpDataItem = new StartUpDataItem(0L, Utils.getOemName(this.context, resolveInfo.activityInfo, packageManager), 1, 0L, z ? str : resolveInfo.activityInfo.packageName);
            startUpDataItem.setActivityName(resolveInfo.activityInfo.name);
            startUpDataItem.setOrderNumber(i2);
            if (z2) {
                startUpDataItem.setParentId(z ? afwFolderId : thirdAppsFolderId);
            }
            StartUpDataItem.addItem(this.context, startUpDataItem);
            if (!this.allAppsInvalid) {
                Drawable drawable2;
                Utils.IconHolder fileManagerIcon;
                if (resolveInfo.activityInfo.packageName.equals("com.hihonor.desktop.explorer")
                        && (fileManagerIcon = Utils.getFileManagerIcon(this.context)) != null && fileManagerIcon.getIcon() != null) {
                    drawable2 = fileManagerIcon.getIcon();
                } else {
                    drawable2 = null;
                }
                if (drawable2 == null) {
                    drawable2 = Utils.loadAppIcon(this.context, resolveInfo, true, 0);
                }
                AppDisplayItem appDisplayItem = new AppDisplayItem(null, startUpDataItem.getName(), startUpDataItem.getPackageName(), startUpDataItem.getActivityName(), drawable2);
                // Keyed like loadAllInstalledApps so convertDataItems finds the item from its row.
                this.allAppsMap.put(startUpDataItem.getPackageName() + "&" + appDisplayItem.activityName, appDisplayItem);
                AppIconCache.getInstance().loadIconInto(null, startUpDataItem.getPackageName(), startUpDataItem.getActivityName(), this.context);
            }
        }
        if (z) {
            // From here thirdAppsFolderId names whichever folder the rows joined, so the icon
            // below is rebuilt for that folder.
            thirdAppsFolderId = afwFolderId;
        }
        if (z2) {
            FolderDisplayItem.createFolderIcon(this.context, thirdAppsFolderId);
        }
    }

    /**
     * Creates an empty work folder one above the value getMaxOrderNumberForParentId returns
     * for top level, and stores its id.
     */
    private long createAfwFolder() {
        StartUpDataItem createItem = StartUpDataItem.createItem(this.context.getResources().getString(R.string.work));
        int orderNumber = StartUpDataItem.getMaxOrderNumberForParentId(0L, this.context) + 1;
        createItem.setOrderNumber(orderNumber);
        long addItem = StartUpDataItem.addItem(this.context, createItem);
        SystemUiHelper.logDebug("StartUpDataManager", "createAfwFolder folderId : " + addItem + " folder_orderNum = " + orderNumber);
        saveAfwFolderId(addItem);
        return addItem;
    }

    /**
     * Copies the template's fields with the new label, package and activity, then drops the icon
     * so the copy does not show the template's image; without a template, or when the copy is
     * null, a fresh icon-less item is built.
     */
    private static AppDisplayItem createOrReuseAppItem(AppDisplayItem appDisplayItem, String str, String str2, String str3) {
        AppDisplayItem appDisplayItem2 = null;
        if (appDisplayItem != null) {
            appDisplayItem2 = appDisplayItem.copyWith(appDisplayItem, str, str2, str3);
            appDisplayItem2.icon = null;
        }
        return appDisplayItem2 == null ? new AppDisplayItem(null, str, str2, str3, null) : appDisplayItem2;
    }

    /**
     * Looks up the display item for a row, rebuilding the map when it is empty or invalid; a row
     * with no installed activity is deleted and null returned. It locks instanceLock, not the
     * instance, so it can run alongside the synchronized methods.
     */
    public final AppDisplayItem getDisplayItem(StartUpDataItem startUpDataItem) {
        synchronized (instanceLock) {
            if (this.allAppsInvalid || this.allAppsMap.size() == 0) {
                // Unlike loadDisplayItemList, no stale check follows the rebuild.
                this.allAppsMap = loadAllInstalledApps();
            }
            AppDisplayItem appDisplayItem = this.allAppsMap.get(startUpDataItem.getPackageName() + "&" + startUpDataItem.getActivityName());
            if (appDisplayItem == null) {
                StartUpDataItem.deleteItem(this.context, startUpDataItem);
            }
            return appDisplayItem;
        }
    }

    /**
     * Converts the children of parent j into display items; j of 0 gives the top level. The
     * recursion through convertDataItems reenters this method on the same monitor.
     */
    final synchronized ArrayList getDisplayItemsByParent(long j) {
        // A null listing yields an empty list.
        ArrayList listChildItems = StartUpDataItem.listChildItems(0, j, this.context);
        if (listChildItems != null) {
            ArrayList arrayList = new ArrayList(listChildItems.size());
            convertDataItems(listChildItems, arrayList);
            return arrayList;
        }
        return new ArrayList(0);
    }

    /**
     * Turns rows into display items and repairs the database on the way: rows of uninstalled apps
     * are deleted, empty folders removed and single-child folders dissolved. Rows of any other
     * type are logged and skipped.
     */
    private void convertDataItems(ArrayList arrayList, ArrayList arrayList2) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            StartUpDataItem startUpDataItem = (StartUpDataItem) it.next();
            AppDisplayItem appDisplayItem = null;
            Object displayItem = null;
            if (startUpDataItem.getType() == 1) {
                String str = startUpDataItem.getPackageName() + "&" + startUpDataItem.getActivityName();
                // While the map is marked stale every app row is treated as missing and deleted.
                if (!this.allAppsInvalid) {
                    appDisplayItem = this.allAppsMap.get(str);
                }
                if (appDisplayItem == null) {
                    SystemUiHelper.logDebug("StartUpDataManager", "oldDisplayItem == null");
                    StartUpDataItem.deleteItem(this.context, startUpDataItem);
                    continue;
                }
                // The new item binds the row and reuses the icon held in the map.
                AppDisplayItem appDisplayItem2 = new AppDisplayItem(startUpDataItem, startUpDataItem.getName(), startUpDataItem.getPackageName(), startUpDataItem.getActivityName(), appDisplayItem.icon);
                // The map entry is swapped only while it has no row attached, so later lookups
                // return an item that carries its row.
                if (appDisplayItem.getItem() == null) {
                    this.allAppsMap.replace(str, appDisplayItem2);
                }
                displayItem = appDisplayItem2;
            } else if (startUpDataItem.getType() == 2) {
                // Recursing first repairs the folder's own children.
                ArrayList displayItemsByParent = getDisplayItemsByParent(startUpDataItem.getId());
                if (displayItemsByParent.size() <= 0) {
                    // An empty folder row is deleted and yields no item.
                    StartUpDataItem.deleteItemById(this.context, startUpDataItem.getId());
                } else {
                    // a folder holding a single app is dissolved, except the third-party and work folders
                    boolean z = !(displayItemsByParent.size() > 1 || startUpDataItem.getId() == getThirdAppsFolderId() || startUpDataItem.getId() == getAfwFolderId());
                    if (z) {
                        // The lone child takes the folder's place: it moves to top level with the
                        // folder's order number and the folder row is deleted.
                        StartUpDataItem item = ((DisplayItem) displayItemsByParent.get(0)).getItem();
                        int orderNumber = startUpDataItem.getOrderNumber();
                        item.setParentId(0L);
                        item.setOrderNumber(orderNumber);
                        StartUpDataItem.updateItemById(this.context, item);
                        StartUpDataItem.deleteItemById(this.context, startUpDataItem.getId());
                        String str2 = item.getPackageName() + "&" + item.getActivityName();
                        if (!this.allAppsInvalid) {
                            appDisplayItem = this.allAppsMap.get(str2);
                        }
                        if (appDisplayItem == null) {
                            StartUpDataItem.deleteItem(this.context, item);
                            continue;
                        }
                        AppDisplayItem appDisplayItem4 = new AppDisplayItem(item, item.getName(), item.getPackageName(), item.getActivityName(), appDisplayItem.icon);
                        if (appDisplayItem.getItem() == null) {
                            this.allAppsMap.replace(str2, appDisplayItem4);
                        }
                        displayItem = appDisplayItem4;
                    } else {
                        displayItem = new FolderDisplayItem(this.context, startUpDataItem);
                    }
                }
            } else {
                SystemUiHelper.logWarn("StartUpDataManager", "data item type is : " + startUpDataItem.getType());
            }
            if (displayItem != null) {
                arrayList2.add(displayItem);
            }
        }
    }

    /**
     * Lists a folder's children; a null folder gives an empty list.
     */
    public final ArrayList getSubLevelDisplayItemList(FolderDisplayItem folderDisplayItem) {
        if (folderDisplayItem == null) {
            SystemUiHelper.logVerbose("StartUpDataManager", "warning: getSubLevelDisplayItemList folder is null");
            return new ArrayList();
        }
        return getDisplayItemsByParent(folderDisplayItem.getItem().getId());
    }

    /**
     * Deletes each row and tidies its parent: the folder icon file is deleted so it is rebuilt, an
     * emptied folder is deleted, and a folder left with one child is dissolved unless it is the
     * third-party or work folder. The map entry and cached icons go too.
     */
    private void removeItemsFromDb(ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            StartUpDataItem startUpDataItem = (StartUpDataItem) it.next();
            StartUpDataItem.deleteItem(this.context, startUpDataItem);
            long parentId = startUpDataItem.getParentId();
            if (parentId > 0) {
                // The icon file is deleted even when the folder stays, since its contents changed.
                FolderDisplayItem.deleteIconFile(this.context, parentId);
            }
            // Folder cleanup runs only when a row exists under the parent id.
            StartUpDataItem findItemById = StartUpDataItem.findItemById(this.context, parentId);
            if (findItemById != null) {
                ArrayList listChildItems = StartUpDataItem.listChildItems(0, parentId, this.context);
                if (listChildItems != null) {
                    int size = listChildItems.size();
                    if (size <= 0) {
                        StartUpDataItem.deleteItemById(this.context, parentId);
                    } else if (size > 1 || parentId == getThirdAppsFolderId() || parentId == getAfwFolderId()) {
                        SystemUiHelper.logWarn("StartUpDataManager", "size : " + size + ", parentId : " + parentId);
                    } else {
                        int orderNumber = findItemById.getOrderNumber();
                        StartUpDataItem startUpDataItem2 = (StartUpDataItem) listChildItems.get(0);
                        startUpDataItem2.setParentId(0L);
                        startUpDataItem2.setOrderNumber(orderNumber);
                        StartUpDataItem.updateItemById(this.context, startUpDataItem2);
                        StartUpDataItem.deleteItemById(this.context, parentId);
                    }
                }
            }
            if (!this.allAppsInvalid) {
                this.allAppsMap.remove(startUpDataItem.getPackageName() + "&" + startUpDataItem.getActivityName());
            }
            // The icon cache is cleared by package name only, covering every activity of that
            // package.
            AppIconCache.getInstance().removeCachedIcon(startUpDataItem.getPackageName());
        }
    }

    /**
     * Stored id of the third-party folder; callers treat -1 as no such folder.
     */
    public final long getThirdAppsFolderId() {
        return this.preferences.getLong("THIRD_APPS_FOLDER_ID");
    }

    /**
     * Starts one DataLoadTask while no list is cached and returns the cached list as it stands,
     * which is null on the first call.
     */
    public final List<DisplayItem> loadDisplayItemsAsync() {
        if (this.displayItems == null && this.loadingFlag.compareAndSet(false, true)) {
            new DataLoadTask(this).execute(new Void[0]);
        }
        return this.displayItems;
    }

    /**
     * Re-reads the top level; an existing list object is refilled in place so holders of it see
     * the new items.
     */
    public final List<DisplayItem> reloadDisplayItems() {
        ArrayList displayItemsByParent = getDisplayItemsByParent(0L);
        List<DisplayItem> list = this.displayItems;
        if (list != null) {
            list.clear();
            this.displayItems.addAll(displayItemsByParent);
        } else {
            this.displayItems = displayItemsByParent;
        }
        return this.displayItems;
    }

    /**
     * Sets up live updates: starts FolderCleanupTask when a third-party folder id is stored,
     * refreshes the work profile state, registers each receiver only if it does not exist yet,
     * deletes folder icon files and starts the first load.
     */
    public final void registerReceivers() {
        if (getThirdAppsFolderId() != -1L) {
            new FolderCleanupTask().execute(new Void[0]);
        }
        // Must run before the check below, since it stores the profile id that decides whether the
        // profile receiver is registered.
        updateWorkProfileState();
        if (this.packageChangeReceiver == null) {
            this.packageChangeReceiver = new PackageChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addDataScheme("package");
            this.context.registerReceiver(this.packageChangeReceiver, intentFilter, 2);
        }
        if (Utils.getPcWindowMode() != 0) {
            registerAfwPackageReceiver();
        }
        if (this.userChangeReceiver == null) {
            this.userChangeReceiver = new UserChangeReceiver(this);
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("android.intent.action.USER_STOPPED");
            intentFilter2.addAction("android.intent.action.USER_ADDED");
            intentFilter2.addAction("android.intent.action.USER_REMOVED");
            intentFilter2.addAction("android.intent.action.USER_STARTED");
            // User events are received for all users.
            ContextEx.registerReceiverAsUser(this.context, this.userChangeReceiver, UserHandleEx.ALL, intentFilter2, null, null, 2);
        }
        if (this.localeChangeReceiver == null) {
            this.localeChangeReceiver = new LocaleChangeReceiver(this);
            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("android.intent.action.LOCALE_CHANGED");
            this.context.registerReceiver(this.localeChangeReceiver, intentFilter3, 2);
        }
        FolderDisplayItem.removeAllFolderIconFile(this.context);
        loadDisplayItemsAsync();
    }

    /**
     * Passing null stops change notifications, since every notification site checks for null
     * first.
     */
    public void setDisplayItemsDataChangeListener(DisplayItemsDataChangeListener listener) {
        this.displayListener = listener;
    }

    /**
     * Drops the cached list, clears and invalidates the map, unregisters the receivers and trims
     * the icon cache. An IllegalArgumentException from one unregister skips those after it, but
     * all four fields are nulled so registerReceivers creates new receivers.
     */
    public final void release() {
        List<DisplayItem> list = this.displayItems;
        if (list != null) {
            list.clear();
            this.displayItems = null;
        }
        // Invalidating makes the next loader rebuild the map and the change paths skip map updates
        // until then.
        if (!this.allAppsInvalid) {
            this.allAppsMap.clear();
            this.allAppsInvalid = true;
        }
        try {
            this.context.unregisterReceiver(this.localeChangeReceiver);
            this.context.unregisterReceiver(this.packageChangeReceiver);
            if (this.afwPackageChangeReceiver != null) {
                this.context.unregisterReceiver(this.afwPackageChangeReceiver);
            }
            this.context.unregisterReceiver(this.userChangeReceiver);
        } catch (IllegalArgumentException e) {
            SystemUiHelper.logWarn("StartUpDataManager", "IllegalArgumentException");
        }
        this.localeChangeReceiver = null;
        this.packageChangeReceiver = null;
        this.afwPackageChangeReceiver = null;
        this.userChangeReceiver = null;
        AppIconCache.getInstance().trimCache();
        FolderDisplayItem.removeAllFolderIconFile(this.context);
    }

    /**
     * Has no members; every notification site casts an instance to StartUpView before use.
     */
    public interface DisplayItemsDataChangeListener {}
}
