/*
 * Looks up entry activities of installed packages and turns them into labels, icons, activity
 * class names and target SDK levels, for the calling user or, through PackageManagerEx, for a
 * given user id. The find* methods build a MAIN intent, optionally with the LAUNCHER category, pin
 * it to a package or an exact component and resolve it; getAppInfo and getAppInfoAsUser pass the
 * result to DeviceUtils for label and icon. Packages in SPECIAL_PACKAGES take separate paths:
 * their lookups drop the LAUNCHER category, and getDefaultLaunchActivity resolves them through
 * findResolveActivity.
 */
package com.hihonor.filemanager.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.filemanager.core.DesktopFolder;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class AppResolver {
    public static final int DEFAULT_VALUE = 0;
    private static final File EXPL_LABEL_DIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CZFileManager");
    /**
     * Packages whose entry activity is looked up without the LAUNCHER category;
     * findLauncherActivity, findLauncherActivityAsUser and getDefaultLaunchActivity compare the
     * requested package against this list with TextUtils.equals.
     */
    private static final String[] SPECIAL_PACKAGES = {"com.hihonor.desktop.explorer", "com.chaozhuo.browser"};

    /**
     * Mutable holder returned by getAppInfo and getAppInfoAsUser; both fields stay null when
     * nothing could be resolved.
     */
    public static final class AppInfo {
        private String name;
        private Drawable icon;

        public final Drawable getIcon() {
            return this.icon;
        }

        public final String getName() {
            return this.name;
        }

        public final void setIcon(Drawable drawable) {
            this.icon = drawable;
        }

        public final void setName(String str) {
            this.name = str;
        }
    }

    /**
     * str is the package and str2 an optional activity class name. Always returns a non-null
     * AppInfo; a null context, an unresolved activity or any exception (printed, not rethrown)
     * leaves its name and icon null.
     */
    public static AppInfo getAppInfo(Context context, String str, String str2) {
        AppInfo appInfo = new AppInfo();
        if (context != null) {
            try {
                Optional findLauncherActivity = findLauncherActivity(context, str, str2);
                if (findLauncherActivity.isPresent()) {
                    ResolveInfo resolveInfo = (ResolveInfo) findLauncherActivity.get();
                    String oemAppLabel = DeviceUtils.getOemAppLabel(context, resolveInfo.activityInfo, context.getPackageManager());
                    Drawable loadAppIcon = DeviceUtils.loadAppIcon(context, resolveInfo);
                    appInfo.setName(oemAppLabel);
                    appInfo.setIcon(loadAppIcon);
                }
            } catch (Exception e) {
                ExceptionHelper.print(e);
            }
        }
        return appInfo;
    }

    /**
     * Same as getAppInfo but resolves the activity and loads the icon for user id i; the label
     * still comes from the context's own PackageManager.
     */
    public static AppInfo getAppInfoAsUser(Context context, String str, String str2, int i) {
        AppInfo appInfo = new AppInfo();
        if (context != null) {
            try {
                Optional findLauncherActivityAsUser = findLauncherActivityAsUser(context, str, str2, i);
                if (findLauncherActivityAsUser.isPresent()) {
                    ResolveInfo resolveInfo = (ResolveInfo) findLauncherActivityAsUser.get();
                    String oemAppLabel = DeviceUtils.getOemAppLabel(context, resolveInfo.activityInfo, context.getPackageManager());
                    Drawable loadAppIconForUser = DeviceUtils.loadAppIconForUser(context, resolveInfo, i);
                    appInfo.setName(oemAppLabel);
                    appInfo.setIcon(loadAppIconForUser);
                }
            } catch (Exception e) {
                ExceptionHelper.print(e);
            }
        }
        return appInfo;
    }

    /**
     * Resolves through the application context's PackageManager, using the passed context only for
     * DeviceUtils.getOemAppLabel. A non-blank launcher-activity label wins, else the application
     * label is used; returns empty when the package is unknown or its label is a CharSequence
     * other than a String, such as a styled label.
     */
    public static Optional<String> getAppLabel(Context context, String str) {
        PackageManager packageManager = SystemUIApplication.getAppContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(str);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 128);
        String oemAppLabel = resolveInfo != null ? DeviceUtils.getOemAppLabel(context, resolveInfo.activityInfo, packageManager) : "";
        if (!LogUtils.isBlankString(oemAppLabel)) {
            return Optional.of(oemAppLabel);
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(str, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHelper.print(e);
        }
        if (applicationInfo == null) {
            return Optional.empty();
        }
        CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
        if (applicationLabel instanceof String) {
            return Optional.of((String) applicationLabel);
        }
        return Optional.empty();
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getTargetSdkVersion(String str) {
        PackageManager packageManager = SystemUIApplication.getAppContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(str, 0);
            if (applicationInfo != null) {
                return applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHelper.print(e);
        }
        return -1;
    }

    /**
     * i is the user id: 0 queries the context's own PackageManager, any other value goes through
     * PackageManagerEx and then needs a non-null context. Returns null for a null or uninstalled
     * package or when nothing matched, "" for the first SPECIAL_PACKAGES entry, else the class
     * name of the first match, e.g. an ordinary package for user 0 skips the special loop and
     * returns its first MAIN/LAUNCHER activity.
     */
    public static String getDefaultLaunchActivity(int i, Context context, String str) {
        if (str == null) {
            return null;
        }
        // Checked before the install check, so this package yields "" even when it is not
        // installed.
        if ("com.hihonor.desktop.explorer".equals(str)) {
            return "";
        }
        if (!DesktopFolder.isPackageInstalledForUser(i, str)) {
            return null;
        }
        List<ResolveInfo> arrayList = new ArrayList<>();
        synchronized (AppResolver.class) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            if (!TextUtils.isEmpty(str)) {
                String[] strArr = SPECIAL_PACKAGES;
                int length = strArr.length;
                int i2 = 0;
                boolean z = false;
                while (i2 < length) {
                    String str2 = strArr[i2];
                    // A special package goes through findResolveActivity; when that finds nothing,
                    // z stays false and the normal launcher query below still runs.
                    if (TextUtils.equals(str, str2)) {
                        Optional<ResolveInfo> findResolveActivity = findResolveActivity(context, str2);
                        if (findResolveActivity.isPresent()) {
                            arrayList.add(findResolveActivity.get());
                            z = true;
                        }
                    }
                    i2++;
                }
                if (!z) {
                    intent.setPackage(str);
                    if (i == 0) {
                        if (context != null) {
                            arrayList = context.getPackageManager().queryIntentActivities(intent, 786432);
                        } else {
                            arrayList = Collections.emptyList();
                        }
                    } else {
                        arrayList = PackageManagerEx.queryIntentActivitiesAsUser(context.getPackageManager(), intent, 786432, i);
                    }
                }
            } else {
                // With an empty package name every launcher activity is listed, then each
                // resolvable special package is inserted at index 0, so a resolved special
                // package's activity comes first.
                if (context != null) {
                    arrayList = context.getPackageManager().queryIntentActivities(intent, 786432);
                } else {
                    arrayList = Collections.emptyList();
                }
                for (String str3 : SPECIAL_PACKAGES) {
                    Optional findResolveActivity2 = findResolveActivity(context, str3);
                    if (findResolveActivity2.isPresent()) {
                        arrayList.add(0, (ResolveInfo) findResolveActivity2.get());
                    }
                }
            }
        }
        if (arrayList == null || arrayList.isEmpty()) {
            return null;
        }
        return arrayList.iterator().next().activityInfo.name;
    }

    /**
     * The context is dereferenced without a null check. With str2 set the intent targets that
     * exact component, otherwise any matching activity in the package; returns empty when the
     * package is not installed or nothing resolves.
     */
    public static Optional<ResolveInfo> findLauncherActivity(Context context, String str, String str2) {
        if (!DesktopFolder.isPackageInstalled(str)) {
            return Optional.empty();
        }
        String[] strArr = SPECIAL_PACKAGES;
        int length = strArr.length;
        boolean z = false;
        int i = 0;
        while (i < length) {
            if (TextUtils.equals(strArr[i], str)) {
                z = true;
            }
            i++;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        // Special packages match any MAIN activity, not only ones declared with LAUNCHER.
        if (!z) {
            intent.addCategory("android.intent.category.LAUNCHER");
        }
        if (!TextUtils.isEmpty(str2)) {
            intent.setComponent(new ComponentName(str, str2));
        } else {
            intent.setPackage(str);
        }
        return Optional.ofNullable(context.getPackageManager().resolveActivity(intent, 786560));
    }

    /**
     * Per-user form of findLauncherActivity; unlike it, a null package or null context returns
     * empty instead of throwing, and installation is checked for user i.
     */
    public static Optional<ResolveInfo> findLauncherActivityAsUser(Context context, String str, String str2, int i) {
        if (str == null || !DesktopFolder.isPackageInstalledForUser(i, str)) {
            return Optional.empty();
        }
        String[] strArr = SPECIAL_PACKAGES;
        int length = strArr.length;
        boolean z = false;
        int i2 = 0;
        while (i2 < length) {
            if (TextUtils.equals(strArr[i2], str)) {
                z = true;
            }
            i2++;
        }
        if (context == null) {
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        if (!z) {
            intent.addCategory("android.intent.category.LAUNCHER");
        }
        if (!TextUtils.isEmpty(str2)) {
            intent.setComponent(new ComponentName(str, str2));
        } else {
            intent.setPackage(str);
        }
        return Optional.ofNullable(PackageManagerEx.resolveActivityAsUser(packageManager, intent, 786560, i));
    }

    /**
     * Returns an activity only for an installed package with no MAIN/LAUNCHER activity, by
     * retrying without the LAUNCHER category. Example: a package whose only entry point declares
     * MAIN without LAUNCHER yields that activity; an ordinary app yields empty.
     */
    public static Optional<ResolveInfo> findResolveActivity(Context context, String str) {
        if (!DesktopFolder.isPackageInstalled(str)) {
            return Optional.empty();
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(str);
        if (context.getPackageManager().resolveActivity(intent, 786432) != null) {
            return Optional.empty();
        }
        intent.removeCategory("android.intent.category.LAUNCHER");
        return Optional.ofNullable(context.getPackageManager().resolveActivity(intent, 786432));
    }

    private AppResolver() {
    }
}
