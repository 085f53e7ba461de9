/*
 * Static helpers for system UI running on a PC-casting or desktop display: package and launcher
 * queries, icon and label loading, display and density lookups, reflective access to framework
 * resources, and text highlighting. Icon loading runs through loadAppIcon, getPcDensityDpi and
 * getCachedPcDisplay, which reads the casting display id from a system property and caches the
 * matching Display. Shared static state includes the grayscale, talkback, casting and window-mode
 * flags, the cached display, the trusted-package list and the framework Resources. Callers set
 * this state through the setters and read it back through the getters. getAndroidResourceId needs
 * setAndroidResource to be called first, and both launcher queries are serialized on one lock.
 */
package com.hihonor.systemui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.brarilia.CommonUtils;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * System Utils
 *
 */
public final class Utils {
    /**
     * The package name of works
     */
    public static final String WORKS_PACKAGE_NAME =
            "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".works";
    /**
     * file manager package name
     */
    public static final String FILE_MANAGER_PACKAGE_NAME =
            "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".filemanager";
    /**
     * The package name of game box
     */
    public static final String GAMEBOX_PACKAGE_NAME =
            TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_GAMEBOX)
                    ? "com.hihonor.gamecenter" : GtaPkgNameConstant.GTA_PACKAGE_NAME_GAMEBOX;

    /**
     * The density of game box
     */
    public static int gameboxIconDensity = 520;

    /**
     * getOemName only looks up an OEM name when both of these constants are non-empty and the
     * activity's package equals APPMARKET_PACKAGE_NAME.
     */
    private static final String HWID_PACKAGE_NAME =
            GtaPkgNameConstant.GTA_PACKAGE_NAME_HWID;
    private static final String APPMARKET_PACKAGE_NAME =
            GtaPkgNameConstant.GTA_PACKAGE_NAME_APPMARKET;

    /**
     * Stays null until setAndroidResource is called; until then getAndroidResourceId returns 0.
     */
    private static Resources sAndroidResources;
    /**
     * Read once at class initialization from the system resources, so getDefaultIconSize ignores
     * per-context densities and any later density change.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    private static final Canvas sCanvas = new Canvas();
    /**
     * Shared by queryLauncherActivities and queryLauncherActivitiesAsUser, so only one of these
     * package queries runs at a time.
     */
    private static final Object QUERY_LOCK = new Object();

    /**
     * Both properties are read once at class load, so isDesktopPad, isPad, isWakeLockDisabled and
     * getDesktopSuffix never see later property changes.
     */
    private static final boolean DESKTOP_MODE =
            SystemPropertiesEx.getBoolean("msc.config.desktop_mode", false);
    private static final boolean PAD_PC_MODE =
            SystemPropertiesEx.getBoolean("msc.config.pad_pc_mode", false);

    /**
     * Null until the first getTrustedPackages call fills it; after that the same list instance is
     * returned every time.
     */
    private static ArrayList<String> sTrustedPackages;

    /**
     * Holds the last casting display found by getCachedPcDisplay, which reuses it while its id
     * still equals the property value.
     */
    private static Display mPCDisplay = null;

    /**
     * Written by setGrayscaleEnabled; loadAppIcon desaturates only the badged icons of non-zero
     * users when it is set.
     */
    private static boolean sIsGrayscaleEnabled = false;

    /**
     * Only stored by setPcWindowMode and returned by getPcWindowMode; isInPcWindowMode queries the
     * mode itself and does not read this field.
     */
    private static int sPcWindowMode = 0;

    /**
     * Snapshot written by setTalkBalkEnable; isTalkBackEnabled returns this value, not the live
     * setting, so it stays stale until the setter runs again.
     */
    private static boolean sIsTalkBackEnabled = false;

    /**
     * Only written by setPcCastingEnabled and read by isPcCastingEnabled.
     */
    private static boolean sIsPcCastingEnabled = false;

    /**
     * Both reflective fields are overwritten on every isInPcWindowMode call that gets past the
     * multi-window check.
     */
    private static Class<?> mClass;

    private static Object mInstance;

    /**
     * Get the promoted density for a density.
     *
     * @param densityDpi densityDpi
     * @return adjusted density
     */
    public static int getAdjustedDensity(int densityDpi) {
        int dpi = 0;

        // Each standard bucket moves up one level, e.g. XHIGH 320 gives XXHIGH 480, and TV (213)
        // is grouped with HIGH, giving 320.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_XXHIGH:
                dpi = DisplayMetrics.DENSITY_XXXHIGH;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = DisplayMetrics.DENSITY_XXHIGH;
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                dpi = DisplayMetrics.DENSITY_XHIGH;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_LOW:
                dpi = DisplayMetrics.DENSITY_MEDIUM;
                break;
            default:
                // Any non-standard density is scaled by 1.5 and rounded half up, e.g. 400 gives
                // 400 * 1.5 + 0.5 = 600.5, truncated to 600.
                dpi = (int) (densityDpi * 1.5f + 0.5f);
                break;
        }
        return dpi;
    }

    /**
     * loadAppIcon
     *
     * @param context context
     * @param item item
     * @param adjust adjust
     * @param userId userId
     * @return Drawable
     */
    public static Drawable loadAppIcon(Context context, ResolveInfo item, boolean adjust, int userId) {
        // Only context is checked; item and its activityInfo are dereferenced below without a null
        // check.
        if (context == null) {
            SystemUiHelper.logWarn("Utils",
                    "loadIcon context or resolveInfo is null");
            return null;
        }

        PackageManager pm = context.getPackageManager();
        final ActivityInfo activityInfo = item.activityInfo;
        Drawable icon = null;

        try {
            Resources resources = null;

            // For a non-zero user the per-user resources are fetched by reflection, and any result
            // that is not a Resources leaves resources null so the fallbacks further down supply
            // the icon.
            if (userId != 0) {
                Object resourcesObj = SystemUiHelper.invokeMethod(
                        pm, "getResourcesForApplicationAsUser",
                        new Class[]{String.class, int.class},
                        new Object[]{activityInfo.packageName, userId});
                if (resourcesObj instanceof Resources) {
                    resources = (Resources) resourcesObj;
                }
            } else {
                resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
            }

            // The density comes from the cached casting display, or 160 (DENSITY_DEFAULT) when
            // there is none; adjust promotes it one bucket through getAdjustedDensity.
            int pcPromotedDensityDpi = getPcDensityDpi(context);
            int pcPromotedDensityDpis = adjust
                            ? getAdjustedDensity(pcPromotedDensityDpi)
                            : pcPromotedDensityDpi;

            // The game box package always uses gameboxIconDensity, overriding both the display
            // density and the adjust promotion.
            if (GAMEBOX_PACKAGE_NAME.equals(activityInfo.packageName)) {
                pcPromotedDensityDpis = gameboxIconDensity;
            }
            if (resources != null) {
                // A missing icon resource throws Resources.NotFoundException, which is caught
                // below and leaves icon null for the fallbacks.
                icon = resources.getDrawableForDensity(item.getIconResource(), pcPromotedDensityDpis, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            SystemUiHelper.logWarn("Utils",
                    "warning: loadIcon name not found exception");
        } catch (Resources.NotFoundException e) {
            SystemUiHelper.logWarn("Utils",
                    "warning: loadIcon icon res not found exception!");
        }

        // Fallback order: the activity's own icon first, then the ResolveInfo's icon, both at the
        // package manager's default density.
        if (icon == null) {
            icon = activityInfo.loadIcon(pm);
            if (icon == null) {
                icon = item.loadIcon(pm);
            }
        }

        // Only icons for non-zero users get the user badge, and the grayscale filter is applied
        // only in that branch, so user 0 icons stay in color even when grayscale is enabled.
        if (icon != null && userId != 0) {
            icon = pm.getUserBadgedIcon(icon, UserHandleEx.getUserHandle(userId));
            if (sIsGrayscaleEnabled) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.0f);
                icon.setColorFilter(new ColorMatrixColorFilter(cm));
            }
        }
        return icon;
    }

    /**
     * getOemName
     *
     * @param context context
     * @param activityInfo activityInfo
     * @param packageManager packageManager
     * @return String
     */
    public static String getOemName(Context context, ActivityInfo activityInfo, PackageManager packageManager) {
        // Returns an empty string rather than a label when either argument is missing; context is
        // not checked.
        if (activityInfo == null || packageManager == null) {
            SystemUiHelper.logDebug("Utils", "activityInfo or packageManager is null, return");
            return "";
        }

        String label = activityInfo.loadLabel(packageManager).toString();
        String packageName = activityInfo.packageName;
        boolean isNewDevice = true;

        boolean isSysInstalled = false;
        // A fixed app store package is checked for FLAG_SYSTEM; any exception, including the
        // package not being installed, counts as not system-installed.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.hihonor.appmarket", 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSysInstalled = true;
            } else {
                isSysInstalled = false;
            }
        } catch (Exception e) {
            LogUtils.logWarn("Utils",
                    "isSysInstalled. Unknown err.");
            isSysInstalled = false;
        }

        // An OEM name is used only when that fixed package is not a system app, both constant
        // names are set, the activity belongs to APPMARKET_PACKAGE_NAME, and that package is a
        // system app.
        if ((!isSysInstalled) && !TextUtils.isEmpty(HWID_PACKAGE_NAME)
                && !TextUtils.isEmpty(APPMARKET_PACKAGE_NAME)
                && APPMARKET_PACKAGE_NAME.equals(packageName)
                && isSysInstalled(context, packageName)) {
            isNewDevice = false;
            SystemUiHelper.logDebug("Utils", "system need OEM_NAME");
        }

        if (isNewDevice) {
            SystemUiHelper.logDebug("Utils", "isNewDevice or no OEM_NAME");
            return label;
        }

        Bundle metaData = activityInfo.metaData;
        if (metaData == null) {
            SystemUiHelper.logDebug("Utils", "metaData is null");
            return label;
        }

        // Bundle.getInt returns 0 when the key is absent, so activities without this meta-data
        // fall back to the plain label here.
        int resId = metaData.getInt("oem_name");
        if (resId <= 0) {
            SystemUiHelper.logDebug("Utils", "resId <= 0, return");
            return label;
        }

        String oemName = null;
        try {
            // The string is resolved from the target app's own resources, because the id in the
            // meta-data refers to that package.
            oemName = packageManager.getResourcesForApplication(activityInfo.applicationInfo).getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            SystemUiHelper.logWarn("Utils",
                    new StringBuilder("getOemNameFromAppRes. App not found:")
                            .append(activityInfo.loadLabel(packageManager).toString())
                            .toString());
        } catch (Exception e) {
            SystemUiHelper.logWarn("Utils",
                    "getOemNameFromAppRes. Unknown err.");
        }

        // Any failure above leaves oemName null, so the caller always gets either the OEM name or
        // the loaded label.
        return oemName != null ? oemName : label;
    }

    /**
     * Returns true only when the package resolves and carries FLAG_SYSTEM; a missing package or
     * any other exception gives false.
     */
    private static boolean isSysInstalled(Context context, String packageName) {
        boolean isSysInstalled = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSysInstalled = true;
            } else {
                isSysInstalled = false;
            }
        } catch (Exception e) {
            LogUtils.logWarn("Utils",
                    "isSysInstalled. Unknown err.");
            isSysInstalled = false;
        }
        return isSysInstalled;
    }

    /**
     * Returns an activity only for an installed package that has an ACTION_MAIN activity but no
     * launcher activity; packages with a launcher entry get null so the normal launcher query
     * covers them.
     */
    private static ResolveInfo resolveNonLauncherActivity(Context context, String pkgName) {
        if (!PackageManagerEx.isPackageAvailable(context.getPackageManager(), pkgName)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        ResolveInfo dfm = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DIRECT_BOOT_AWARE
                        | PackageManager.MATCH_DIRECT_BOOT_UNAWARE | PackageManager.GET_META_DATA);
        // A launcher activity exists, so the caller's ordinary CATEGORY_LAUNCHER query already
        // finds it and no extra entry is needed.
        if (dfm != null) {
            return null;
        }
        // The retry drops the launcher category and resolves any ACTION_MAIN activity in the
        // package, with its meta-data.
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        dfm = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DIRECT_BOOT_AWARE
                        | PackageManager.MATCH_DIRECT_BOOT_UNAWARE | PackageManager.GET_META_DATA);
        if (dfm == null) {
            return null;
        }
        return dfm;
    }

    /**
     * readLines
     *
     * @param bufferedReader bufferedReader
     * @param arrayList arrayList
     * @throws IOException IOException
     */
    public static void readLines(BufferedReader bufferedReader, ArrayList arrayList) throws IOException {
        // read line by line, at most 512 lines
        for (int lineNumber = 0; lineNumber < 512; ++lineNumber) {
            // A fresh buffer per line, so text from one line never carries into the next.
            StringBuffer lineBuilder = new StringBuffer();

            // 换行符结束，或者达到最大长度512，结束本次循环；
            boolean lineEndFlag = false;
            boolean isEndOfFile = false;
            // A line stops after 512 characters, and the rest is read as the next line, e.g. a
            // 600-character line yields entries of 512 and 88 characters. At most 512 lines are
            // read, and any further input is left unread.
            for (int index = 0; index < 512 && !lineEndFlag; ++index) {
                // 读取下一个字符
                int character = bufferedReader.read();
                // 文件读取结束，停止循环
                if (character < 0) {
                    isEndOfFile = true;
                    lineEndFlag = true;
                    continue;
                }
                // 读取到换行符，结束本行
                if (character == '\n') {
                    lineEndFlag = true;
                    continue;
                }
                // Carriage returns are dropped wherever they appear, so CRLF endings yield the
                // same text as LF endings.
                if (character != '\r') {
                    lineBuilder.append((char) character);
                }
            }
            // not add empty line
            if (lineBuilder.length() > 0) {
                // Blank lines are not added, but each still uses one of the 512 line slots.
                arrayList.add(lineBuilder.toString());
            }
            // 读取到文件结尾，结束读取
            if (isEndOfFile) {
                break;
            }
        }
    }

    /**
     * Report a HiView event.
     *
     * @param eventOffset eventOffset
     * @param context context
     * @param json json
     */
    public static void reportHiViewEvent(int eventOffset, Context context, String json) {
        // The event id is eventOffset plus 990740000, e.g. an offset of 3 reports id 990740003,
        // and the JSON payload is sent with the app info attached.
        HiViewEx.report(HiViewEx.byJson(eventOffset + 990740000, json).putAppInfo(context));
    }

    /**
     * queryLauncherActivities
     *
     * @param context context
     * @param pkgName pkgName
     * @return List<ResolveInfo>
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String pkgName) {
        // Holds QUERY_LOCK for the whole query, including the extra explorer resolution, so the
        // result is built as one step.
        synchronized (QUERY_LOCK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (!TextUtils.isEmpty(pkgName)) {
                // The explorer package is returned as a single-entry list when it has only a
                // non-launcher main activity; otherwise the normal filtered query runs.
                if (TextUtils.equals(pkgName, "com.hihonor.desktop.explorer")) {
                    ResolveInfo dfm = resolveNonLauncherActivity(context, pkgName);
                    if (dfm != null) {
                        ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
                        resolveInfos.add(dfm);
                        return resolveInfos;
                    }
                }
                intent.setPackage(pkgName);
                // Direct-boot aware and unaware components are both matched, so results do not
                // depend on the user's unlock state, and meta-data is included for getOemName.
                return context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                                | PackageManager.GET_META_DATA);
            } else {
                // The unfiltered query lists every launcher activity, then the explorer's
                // non-launcher entry, if any, is inserted at index 0 so it comes first.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                                | PackageManager.GET_META_DATA);
                ResolveInfo dfm = resolveNonLauncherActivity(context, "com.hihonor.desktop.explorer");
                if (dfm != null) {
                    resolveInfos.add(0, dfm);
                }
                return resolveInfos;
            }
        }
    }

    /**
     * Calls queryIntentActivitiesAsUser by reflection with the same direct-boot and meta-data
     * flags as the single-user query.
     */
    private static List<ResolveInfo> queryActivitiesAsUser(Context context, Intent intent, int userId) {
        final PackageManager pm = context.getPackageManager();
        Object ret = SystemUiHelper.invokeMethod(pm, "queryIntentActivitiesAsUser",
                new Class[]{Intent.class, int.class, int.class},
                new Object[]{intent, PackageManager.MATCH_DIRECT_BOOT_AWARE
                        | PackageManager.MATCH_DIRECT_BOOT_UNAWARE | PackageManager.GET_META_DATA, userId});
        // Any result that is not a List gives an empty list, so callers never receive null.
        if (ret instanceof List) {
            return (List) ret;
        }
        return new ArrayList<>();
    }

    /**
     * queryLauncherActivitiesAsUser
     *
     * @param userId userId
     * @param context context
     * @param pkgName pkgName
     * @return List
     */
    public static List queryLauncherActivitiesAsUser(int userId, Context context, String pkgName) {
        // Shares QUERY_LOCK with queryLauncherActivities; an empty pkgName queries every package
        // for that user.
        synchronized (QUERY_LOCK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }

            return queryActivitiesAsUser(context, intent, userId);
        }
    }

    /**
     * 设置Activity是否需要全面屏
     *
     * @param activity activity
     */
    public static void setFullScreenIfLandscape(Activity activity) {
        if (activity == null) {
            SystemUiHelper.logWarn("Utils", "setActivityFullScreenIfNeeded activity is null");
            return;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        // Flags follow the current orientation only when this runs, so it must be called again
        // after a configuration change to stay in step.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 获取Display width
     *
     * @param context context
     * @return display width
     */
    public static int getDisplayWidth(Context context) {
        // A null context, or one without a WindowManager, yields 0 instead of a width.
        if (context != null) {
            WindowManager windowManager = context.getSystemService(WindowManager.class);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                // Width is taken from the default display of the context's WindowManager, not from
                // the casting display.
                display.getSize(point);
                return point.x;
            }
        }
        return 0;
    }

    /**
     * 设置PC字体的大小
     *
     * @param resources Resources
     * @return Resources
     */
    public static Resources resetDisplayDensity(Resources resources) {
        // Resets the configuration to the default display's initial density and to a font scale of
        // 1.0, returning the same Resources object; a null argument gives null.
        int density = -1;
        if (resources == null) {
            SystemUiHelper.logError("Utils", "resources is null");
            return null;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            SystemUiHelper.logError("Utils", "configuration is null ");
            return resources;
        }
        try {
            // WindowManagerGlobal's window manager service is reached through reflection to read
            // the initial density of the default display.
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);

            Object windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
            Class<?> windowManagerServiceClass = windowManagerService.getClass();
            Method getInitialDisplayDensityMethod = windowManagerServiceClass.
                    getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMethod.setAccessible(true);

            density = (int) getInitialDisplayDensityMethod.invoke(windowManagerService, Display.DEFAULT_DISPLAY);

        } catch (ClassNotFoundException e) {
            SystemUiHelper.logError("Utils", "getDefaultDisplayDensity ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            SystemUiHelper.logError("Utils", "getDefaultDisplayDensity NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SystemUiHelper.logError("Utils", "getDefaultDisplayDensity IllegalAccessException");
        } catch (InvocationTargetException e) {
            SystemUiHelper.logError("Utils", "getDefaultDisplayDensity InvocationTargetException");
        }
        // Any reflection failure leaves density at -1, and the resources are returned unchanged.
        if (density == -1) {
            SystemUiHelper.logError("Utils", "Failed to get densityDpi");
            return resources;
        }
        // Updates only on a difference, e.g. fontScale 1.3 with matching density becomes 1.0 while
        // the density stays as it is, which avoids needless configuration updates.
        if (configuration.fontScale != 1.0f
                || configuration.densityDpi != density) {
            configuration.fontScale = 1.0f;
            configuration.densityDpi = density;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Set PC windowMode.
     *
     * @param windowMode windowMode
     */
    public static void setPcWindowMode(int windowMode) {
        Utils.sPcWindowMode = windowMode;
    }

    /**
     * Check if the substring bounds are valid
     *
     * @param beginIndex beginIndex
     * @param chars chars
     * @param endIndex endIndex
     * @return 是否满足StringBuilder.substring的索引规范
     */
    public static boolean checkSubStringBounds(int beginIndex, String chars, int endIndex) {
        // Checks the same bounds as String.substring, e.g. (0, "abc", 3) passes while (2, "abc",
        // 1) or (0, "abc", 4) fails; empty or null text always fails.
        if (TextUtils.isEmpty(chars)) {
            Log.e("Utils",
                    "SubString The target text cannot be empty.");
            return false;
        }
        if (beginIndex < 0) {
            Log.e("Utils",
                    "SubString index out of Bounds ：beginIndex < 0");
            return false;
        } else if (endIndex > chars.length()) {
            Log.e("Utils",
                    "SubString index out of Bounds ：endIndex > Chars.length()");
            return false;
        } else if (endIndex - beginIndex < 0) {
            Log.e("Utils",
                    "SubString index out of Bounds : beginIndex > endIndex");
            return false;
        }
        return true;
    }

    /**
     * Set image grayscale.
     *
     * @param isEnabled isEnabled
     */
    public static void setGrayscaleEnabled(boolean isEnabled) {
        Utils.sIsGrayscaleEnabled = isEnabled;
    }

    /**
     * Close quietly.
     *
     * @param closeable resource which needs close
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                SystemUiHelper.logWarn("Utils",
                        "closeSilently : IOException happen");
            }
        }
    }

    /**
     * Delete file recursively.
     *
     * @param filePath filePath
     * @return boolean
     */
    public static boolean deleteRecursively(File filePath) {
        // Depth-first, so a directory is deleted only after its children; the first failing child
        // stops the walk and its false result is returned, leaving the remaining entries in place.
        if (filePath.isDirectory()) {
            for (File files : filePath.listFiles()) {
                boolean success = deleteRecursively(files);
                if (!success) {
                    return success;
                }
            }
        }
        return filePath.delete();
    }

    /**
     * Get PCDisplay WindowManager.
     *
     * @param context context
     * @return displayContext
     */
    public static Context getPcDisplayContext(Context context) {
        // The id comes from the casting property, with -1 as default; when no display matches, the
        // original context is returned, which is null for a null input.
        int displayId = SystemPropertiesEx.getInt("mscw.pc.casting.displayid", -1);
        Context displayContext = context;
        if (context != null) {
            DisplayManager dm = context.getSystemService(DisplayManager.class);
            if (dm != null) {
                Display pcDisplay = dm.getDisplay(displayId);
                SystemUiHelper.logInfo("Utils", "getPCDisplayContext display == " + pcDisplay);
                if (pcDisplay != null) {
                    // The created context resolves resources and window metrics against the
                    // casting display rather than the display of the caller's context.
                    Context createdContext = context.createDisplayContext(pcDisplay);
                    if (createdContext != null) {
                        displayContext = createdContext;
                    }
                }
            }
        }
        return displayContext;
    }

    /**
     * Returns a color resource id, not a color value; the fixed color resource is the fallback
     * when there is no context or the attribute does not resolve.
     */
    public static int getThemeTextColorId(Context context) {
        if (context == null) {
            return R.color.qs_tile_text_enable_chaozuo;
        }
        TypedValue typedValue = new TypedValue();
        // theme attribute of the system resource package
        if (context.getTheme().resolveAttribute(33620227, typedValue, true)) {
            return typedValue.resourceId;
        } else {
            return R.color.qs_tile_text_enable_chaozuo;
        }
    }


    /**
     * Copy source file to dest file.
     *
     * @param src source file path
     * @param dest dest file path.
     */
    public static void copyFile(String src, String dest) {
        // Nothing happens if the source is missing; an existing destination is truncated and
        // overwritten, since append is false.
        File file = new File(src);
        if (file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(src);
                os = new FileOutputStream(dest, false);
                byte[] buffer = new byte[4098];
                int offset;

                // Copies until read returns 0 or -1, writing only the bytes actually read in each
                // pass.
                while ((offset = is.read(buffer)) > 0) {
                    os.write(buffer, 0, offset);
                }
            } catch (IOException e) {
                SystemUiHelper.logError("Utils",
                        "occur IOException, copy file fail");
            } finally {
                // Each stream is closed in its own try block, so a failure closing one does not
                // keep the other open.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        SystemUiHelper.logWarn("Utils",
                                "is close has IOException ");
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        SystemUiHelper.logWarn("Utils",
                                "os close has IOException ");
                    }
                }
            }
        }
    }

    /**
     * Check Layout RTL.
     *
     * @param context context
     * @return status
     */
    public static boolean isLayoutRtl(Context context) {
        if (context == null) {
            SystemUiHelper.logWarn("Utils", "isLayoutRtl: context is null");
            return false;
        }
        // Direction comes from the context's current configuration, so it follows locale changes
        // the context has received.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * set PC casting status.
     *
     * @param isEnabled isEnabled
     */
    public static void setPcCastingEnabled(boolean isEnabled) {
        sIsPcCastingEnabled = isEnabled;
    }

    /**
     * Copy FontScale.
     *
     * @param context context
     * @param resources resources
     */
    public static void copyFontScale(Context context, Resources resources) {
        // The application context's font scale is copied onto the given resources, e.g. so
        // resources reset by resetDisplayDensity follow the user's scale again.
        if (resources != null && context != null) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * getDefaultIconSize
     *
     * @return int
     */
    public static int getDefaultIconSize() {
        // 20 dp at the system density, e.g. a density of 3.0 gives 60 px and 2.75 gives 55 px.
        int size = Math.round(20 * DENSITY);
        return size;
    }

    /**
     * dpToPx
     *
     * @param context context
     * @param dp dp
     * @return int
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            return 0;
        }
        float density =
                context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 15 dp at a density of 2.75 gives 41.25, rounded to 41;
        // a null context gives 0.
        return Math.round(dp * density);
    }

    /**
     * isDesktopPad
     *
     * @return boolean
     */
    public static boolean isDesktopPad() {
        // True only when both configuration properties were true at class load.
        return DESKTOP_MODE && PAD_PC_MODE;
    }

    /**
     * A pad in PC mode, whether or not it is in desktop mode.
     *
     * @return boolean
     */
    public static boolean isPad() {
        return PAD_PC_MODE;
    }

    /**
     * On a desktop pad the pad keeps its own screen lock, so the lock screen's wake lock is not
     * used.
     *
     * @return boolean
     */
    public static boolean isWakeLockDisabled() {
        return isDesktopPad();
    }

    /**
     * The voice assistant is offered only where msc.config.optb is 156.
     *
     * @return boolean
     */
    public static boolean isVoiceSupported() {
        return "156".equals(SystemPropertiesEx.get("msc.config.optb", "0"));
    }

    /**
     * AppLabelMap.DEFAULT_PINNED_APP is pinned on the first start only when it is installed.
     *
     * @return boolean
     */
    public static boolean shouldPinDefaultApp() {
        return PackageManagerEx.isPackageAvailable(SystemUIApplication.getAppContext().getPackageManager(),
                AppLabelMap.DEFAULT_PINNED_APP);
    }

    /**
     * The device's file manager, pinned on the first start.
     *
     * @return package name
     */
    public static String getDefaultPinnedPackage() {
        return getRealFileManagerPackageName();
    }

    /**
     * focusEditTextDelayed
     *
     * @param context context
     * @param editText editText
     * @param isSwitchInputMethod isSwitchInputMethod
     */
    public static void focusEditTextDelayed(Context context, HwEditText editText, boolean isSwitchInputMethod) {
        if (context == null || editText == null) {
            return;
        }
        // The Handler is tied to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new SoftInputRunnable(context, editText, isSwitchInputMethod), 100);
    }

    /**
     * A color span that also switches to a named medium typeface and removes underlines;
     * highlightMatches uses it for matched text.
     */
    static class BoldColorSpan extends ForegroundColorSpan {
        private int color;

        BoldColorSpan(int color) {
            super(color);
            this.color = color;
        }

        @Override
        public final void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                SystemUiHelper.logWarn("Utils", "updateDrawState textPaint is null");
                return;
            }
            // The parent applies its color first, then the typeface, the stored color and the
            // underline setting override whatever the paint carried.
            super.updateDrawState(textPaint);
            textPaint.setTypeface(Typeface.create("HnChinese-medium", Typeface.NORMAL));
            textPaint.setColor(color);
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Prefixes each regex metacharacter with a backslash. The backslash comes first in the array
     * so the backslashes added for later characters are not escaped again; null or empty input is
     * returned unchanged.
     */
    private static String escapeRegex(String str) {
        if (!TextUtils.isEmpty(str)) {
            final String[] chars = new String[]{"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
            for (String text : chars) {
                if (str.contains(text)) {
                    str = str.replace(text, "\\" + text);
                }
            }
        }
        return str;
    }

    /**
     * Highlight matching string.
     *
     * @param oriString oriString
     * @param pickup pickup
     * @param color color
     * @return spannableString
     */
    public static SpannableString highlightMatches(String oriString, String pickup, int color) {
        // The span target is built from the unescaped text before escaping, so span offsets must
        // be mapped back from the escaped string.
        SpannableString spannableString = new SpannableString(oriString);
        oriString = escapeRegex(oriString);
        pickup = escapeRegex(pickup);
        // An empty original or pickup leaves the text without spans.
        if ((TextUtils.isEmpty(oriString)) || (TextUtils.isEmpty(pickup))) {
            return spannableString;
        }
        // Cheap case-insensitive containment test on the escaped strings; no match skips compiling
        // a pattern.
        if (!oriString.toLowerCase(Locale.ENGLISH)
                .contains(pickup.toLowerCase(Locale.ENGLISH))) {
            return spannableString;
        }
        // The (?i) flag makes matching case-insensitive, and the escaped pickup matches its
        // metacharacters literally.
        Pattern pickupPattern = Pattern.compile("(?i)" + pickup);
        Matcher matcher = pickupPattern.matcher(oriString);
        while (matcher.find()) {
            int startNum = 0;
            // Counts the metacharacters up to and including the match start; each of them gained
            // one backslash during escaping, so the count is the shift between escaped and
            // original offsets.
            if (checkSubStringBounds(0, oriString, matcher.start() + 1)) {
                String text = oriString.substring(0, matcher.start() + 1);
                if (text != null && !TextUtils.isEmpty(text)) {
                    String[] param = {"$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
                    for (int i = 0; i < text.length(); i++) {
                        String words = String.valueOf(text.charAt(i));
                        for (int k = 0; k < param.length; k++) {
                            if (param[k].contentEquals(words)) {
                                startNum += 1;
                            }
                        }
                    }
                }
                // E.g. original "a.b", pickup "b": escaped text "a\.b" matches at 3 to 4, one "."
                // precedes it, so the span covers 2 to 3, which is "b" in the original.
                int beginIndex = matcher.start() - startNum;
                int endIndex = matcher.end() - startNum;
                spannableString.setSpan(new BoldColorSpan(color),
                        beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * getDensityDpi.
     *
     * @param context context
     * @return density
     */
    public static int getDensityDpi(Context context) {
        if (context == null) {
            SystemUiHelper.logWarn("Utils", "getDensityDpi: context is null");
            return 0;
        }
        // Density of the context's own display, not of the casting display; a null context gives
        // 0.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * getDesktopSuffix.
     *
     * @return isDesktopPad
     */
    public static String getDesktopSuffix() {
        // The suffix follows isDesktopPad, so it is fixed from class load onward.
        if (isDesktopPad()) {
            return ".desktop_pad";
        }
        return ".desktop_phone";
    }
    /**
     * set Android Resource.
     *
     * @param context context
     */
    public static void setAndroidResource(Context context) {
        if (context != null) {
            // Stores the given context's Resources; a null context leaves any earlier value in
            // place.
            sAndroidResources = context.getResources();
        }
    }

    /**
     * get Android Resource Id.
     *
     * @param resType resType
     * @param resName resName
     * @return ret
     */
    public static int getAndroidResourceId(String resType, String resName) {
        int ret = 0;
        try {
            if (sAndroidResources != null) {
                // Looks the name up in the framework "android" package; it stays 0 when
                // setAndroidResource was never called or the name is unknown.
                ret = sAndroidResources.getIdentifier(resName, resType, "android");
            }
        } catch (Exception e) {
            SystemUiHelper.logWarn("Utils", "error: com.android.internal.R." + resType + "." + resName);
        }
        return ret;
    }

    /**
     * getAndroidDialogStyle.
     *
     * @return ret
     */
    public static int getAndroidDialogStyleId() {
        int ret = 0;
        try {
            Object obj = null;
            try {
                Class<?> style = Class.forName("com.android.internal.R$style");
                // Scans the framework's internal style class by field name and reads the static
                // field, giving 0 when the class or field is missing or the value is not an
                // Integer.
                for (Field field : style.getFields()) {
                    if ("Theme_Dialog_RecentApplications".equals(field.getName())) {
                        obj = field.get(style);
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                SystemUiHelper.logWarn("Utils", "getAndroidStyle error!");
            }
            if (obj instanceof Integer) {
                ret = (int) obj;
            }
        } catch (Exception e) {
            SystemUiHelper.logWarn("Utils", " com.android.internal.R.style.Theme_Dialog_RecentApplications");
        }
        return ret;
    }

    /**
     * Returns the raw static field value, which may be an Integer or an int array depending on the
     * entry, or null when the class or name is not found.
     */
    private static Object getAndroidStyleable(String resName) throws IllegalAccessException {
        Object obj = null;
        try {
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            for (Field field : styleable.getFields()) {
                if (resName.equals(field.getName())) {
                    obj = field.get(styleable);
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            SystemUiHelper.logWarn("Utils", "getAndroidStyleable error!");
        }
        return obj;
    }

    /**
     * getAndroidStyleableId.
     *
     * @param resName resName
     * @return ret
     */
    public static int getAndroidStyleableId(String resName) {
        int ret = 0;
        try {
            Object obj = getAndroidStyleable(resName);
            if (obj != null) {
                // An int-array entry fails this cast; the outer catch then logs and returns 0.
                ret = (int) obj;
            }
        } catch (Exception e) {
            SystemUiHelper.logWarn("Utils", " com.android.internal.R.styleable." + resName);
        }
        return ret;
    }

    /**
     * getAndroidStyleableArray.
     *
     * @param resName resName
     * @return ret
     */
    public static int[] getAndroidStyleableArray(String resName) {
        // Starts with an empty array, so callers get a zero-length array, never null, when the
        // entry is missing or is not an int array.
        int[] ret = new int[0];
        try {
            Object obj = getAndroidStyleable(resName);
            if (obj instanceof int[]) {
                ret = (int[]) obj;
            }
        } catch (Exception e) {
            SystemUiHelper.logWarn("Utils", "error: com.android.internal.R.styleable." + resName);
        }
        return ret;
    }

    /**
     * Resolve resource id by name.
     *
     * @param context context
     * @param name name
     * @return id
     */
    public static int getResourceIdByName(Context context, String name) {
        // Looks up an "id" resource in the androidhnext package; getIdentifier yields 0 for an
        // unknown name, and -1 comes back only when an exception is thrown.
        try {
            return (context.getResources().getIdentifier(name, "id",
                    "androidhnext"));
        } catch (Exception e) {
            SystemUiHelper.logWarn("Utils", "warning: Overly_Broad_Catch");
            return -1;
        }
    }

    /**
     * get cached PCDisplay
     *
     * @param context context
     * @return PCDisplay
     */
    public static Display getCachedPcDisplay(Context context) {
        if (context == null) {
            SystemUiHelper.logWarn("Utils", "getPCDisplay context == null");
            return null;
        }
        // The property is re-read on every call, so a changed casting id invalidates the cached
        // display.
        int displayId = SystemPropertiesEx.getInt("mscw.pc.casting.displayid", -1);
        // The cache is reused only while its id still equals the current property value.
        if (mPCDisplay != null && mPCDisplay.getDisplayId() == displayId) {
            SystemUiHelper.logVerbose("Utils",
                    "getPCDisplay mPCDisplay = " + mPCDisplay);
            return mPCDisplay;
        }
        Display displays = null;
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        // Ids -1 (unset) and 0 are never looked up, so this method returns null for them, even
        // when a display is cached.
        if (dm != null && displayId != -1 && displayId != 0) {
            displays = dm.getDisplay(displayId);
        }
        // The cache is replaced only on a successful lookup; a failed lookup returns null but
        // leaves the old display cached.
        if (displays != null) {
            mPCDisplay = displays;
            SystemUiHelper.logVerbose("Utils",
                    "getPCDisplay display = " + displays);
        }
        return displays;
    }

    /**
     * get PC PCDisplay
     *
     * @param context context
     * @param displayId displayId
     * @return displays
     */
    public static Display getPcDisplay(Context context, int displayId) {
        if (context == null) {
            return null;
        }
        int ptDisplayId = SystemPropertiesEx.getInt("mscw.pc.casting.displayid", -1);
        // Only display 0 or the current casting display id are served; -1 and any other id give
        // null.
        boolean isPTScreen = displayId != -1
                && (displayId == 0 || displayId == ptDisplayId);
        if (isPTScreen) {
            DisplayManager dm = context.getSystemService(DisplayManager.class);
            if (dm != null) {
                return dm.getDisplay(displayId);
            }
        }
        return null;
    }

    /**
     * get FileManager PackageName.
     *
     * @param context context
     * @return FileManager PackageName
     */
    public static String getExplorerPackageName(Context context) {
        if (context == null) {
            SystemUiHelper.logWarn("Utils", "warning: getFileManagerPackageName context is null");
            return "";
        }
        // Returns the explorer package name only when it is installed, otherwise an empty string,
        // as for a null context.
        if (PackageManagerEx.isPackageAvailable(context.getPackageManager(),
            "com.hihonor.desktop.explorer")) {
            return "com.hihonor.desktop.explorer";
        } else {
            return "";
        }
    }

    /**
     * set talkback status.
     *
     * @param contentResolver contentResolver
     */
    public static void setTalkBalkEnable(ContentResolver contentResolver) {
        // Only a setting value of exactly 1 counts as enabled; a missing setting falls back to 0
        // and gives false.
        sIsTalkBackEnabled = Settings.Secure.getInt(contentResolver,
                "accessibility_screenreader_enabled", 0) == 1;
    }

    /**
     * get talkback status.
     *
     * @return talkback status
     */
    public static boolean isTalkBackEnabled() {
        return sIsTalkBackEnabled;
    }

    /**
     * get PcDensityDpi
     *
     * @param context context
     * @return densityDpi
     */
    public static int getPcDensityDpi(Context context) {
        Display display = getCachedPcDisplay(context);
        // 160 dpi is the fallback when no casting display is found, which loadAppIcon then
        // promotes or uses as is.
        int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        }
        return densityDpi;
    }

    /**
     * Get FileManager PackageName.
     *
     * @return Real FileManager PackageName
     */
    public static String getRealFileManagerPackageName() {
        Context context = SystemUIApplication.getAppContext();
        // Prefers whichever package provides the "hfilemanager" content provider, and falls back
        // to the constant file manager name when none does.
        ProviderInfo providerInfo =
                context.getPackageManager().resolveContentProvider("hfilemanager", 0);
        if (providerInfo != null) {
            SystemUiHelper.logDebug("Utils", "getRealFileManagerPkName: get name from providerInfo.packageName");
            return providerInfo.packageName;
        }
        return FILE_MANAGER_PACKAGE_NAME;
    }

    /**
     * get getTopTaskInfo
     *
     * @return runningTaskInfo
     */
    public static ActivityManager.RunningTaskInfo getTopTaskInfo() {
        // Asks for a single task, so the first entry is the top one; an empty result gives null.
        List<ActivityManager.RunningTaskInfo> recentTasks = ActivityManagerEx.getTasks(1);
        if (!recentTasks.isEmpty()) {
            ActivityManager.RunningTaskInfo topTask = recentTasks.get(0);
            return topTask;
        }
        return null;
    }

    /**
     * showPcToast.
     *
     * @param context context
     * @param resId resId
     */
    public static void showPcToast(Context context, int resId) {
        // The wrapped context is null only when context is null; a negative resId also shows
        // nothing.
        Context pcDisplayContext = Utils.wrapWithMagicTheme(context);
        if (pcDisplayContext == null || resId < 0) {
            return;
        }
        CommonUtils.showToastAtBottom(pcDisplayContext, resId);
    }

    /**
     * isCurvedScreen.
     *
     * @return true or false
     */
    public static boolean isCurvedScreen() {
        // The curved-screen check is true only when this class can be loaded on the device.
        try {
            Class.forName("com.hihonor.android.view.DisplaySideRegionEx");
            return true;
        } catch (ClassNotFoundException e) {
            SystemUiHelper.logInfo("Utils", "Curved screen internal is not exist.");
            return false;
        }
    }

    /**
     * isFoldableScreen.
     *
     * @return true or false.
     */
    public static boolean isFoldableScreen() {
        // A NoClassDefFoundError from a device without the fold-screen library counts as not
        // foldable.
        try {
            return HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError e) {
            SystemUiHelper.logError("Utils",
                    "NoClassDefFoundError on get isFoldableScreen");
            return false;
        }
    }

    /**
     * getFoldDisplayMode.
     *
     * @return displaymode.
     */
    public static int getFoldDisplayMode() {
        // A missing fold-screen library gives mode 0.
        try {
            return HwFoldScreenManagerEx.getDisplayMode();
        } catch (NoClassDefFoundError e) {
            SystemUiHelper.logError("Utils",
                    "NoClassDefFoundError on getDisplayMode");
            return 0;
        }
    }

    /**
     * getTrustedPackages
     *
     * @return package names
     */
    public static synchronized List<String> getTrustedPackages() {
        // Synchronized on the class, so the list is built only once even under concurrent first
        // calls; the fold check runs only at that first build.
        if (sTrustedPackages != null) {
            return sTrustedPackages;
        }
        sTrustedPackages = new ArrayList<>();
        // The shared list is returned, not a copy, so any change a caller makes is seen by every
        // later caller.
        sTrustedPackages.add("com.bankid.bus");
        sTrustedPackages.add("com.cmcc.cmvideo");
        sTrustedPackages.add("com.android.chrome");
        sTrustedPackages.add("com.google.android.googlequicksearchbox");
        sTrustedPackages.add("com.hihonor.xrmn");
        if (isFoldableScreen()) {
            sTrustedPackages.add("com.hihonor.mirror");
        }
        return sTrustedPackages;
    }

    /**
     * Get image grayscale.
     *
     * @return sIsGrayscaleEnabled
     */
    public static boolean isGrayscaleEnabled() {
        return sIsGrayscaleEnabled;
    }

    /**
     * check if PCMode is at Windows Mode.
     *
     * @param activity activity
     * @return isWindowMode
     */
    public static boolean isInPcWindowMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean isInMultiWindow = activity.isInMultiWindowMode();
        // Outside multi-window mode the answer is always false, without any reflection.
        if (!isInMultiWindow) {
            return false;
        }
        int pcWindowMode = 0;
        try {
            // getActivityWindowMode is invoked reflectively on a new instance; any reflection
            // failure leaves pcWindowMode at 0.
            mClass = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            mInstance = mClass.newInstance();


            if (mClass != null) {
                Method method = mClass.getDeclaredMethod("getActivityWindowMode", Activity.class);

                Object object = method.invoke(mInstance, activity);

                if (object instanceof Integer) {
                    pcWindowMode = (Integer) object;
                }
            }
        } catch (NoSuchMethodException e) {
            SystemUiHelper.logError("Utils", "invoke ActivityManagerEx NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            SystemUiHelper.logError("Utils", "invoke ActivityManagerEx Exception ClassNotFoundException");
        } catch (IllegalAccessException e) {
            SystemUiHelper.logError("Utils", "invoke ActivityManagerEx Exception IllegalAccessException");
        } catch (InvocationTargetException e) {
            SystemUiHelper.logError("Utils", "invoke ActivityManagerEx Exception InvocationTargetException");
        } catch (InstantiationException e) {
            SystemUiHelper.logError("Utils", "invoke ActivityManagerEx does not found!");
        }

        // Any mode other than 102 counts as window mode, including the 0 left behind by a failed
        // reflective call.
        return pcWindowMode != 102;
    }

    /**
     * getPcWindowMode
     * @return pcWindowMode
     */

    public static int getPcWindowMode() {
        return sPcWindowMode;
    }

    /**
     * isChinaRegion
     * @return true or false.
     */

    public static boolean isChinaRegion() {
        // The region property is compared without regard to case; an unset property gives false.
        return "CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""));
    }

    /**
     * isPcCastingEnabled
     * @return sIsPcCastingEnabled
     */

    public static boolean isPcCastingEnabled() {
        return sIsPcCastingEnabled;
    }

    /**
     * getFileManagerIcon
     * @param context context
     * @return IconHolder
     */

    public static IconHolder getFileManagerIcon(Context context) {
        if (context == null) {
            SystemUiHelper.logWarn("Utils", "getHwhidiskInfo: context is null");
            return null;
        }
        String pkgName = getRealFileManagerPackageName();
        // Returns null unless the file manager package found by getRealFileManagerPackageName is
        // installed and has a default launcher activity.
        if (!PackageManagerEx.isPackageAvailable(context.getPackageManager(), pkgName)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default category.
        ResolveInfo dfcInfo = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (dfcInfo == null) {
            return null;
        }
        IconHolder holder = new IconHolder();
        // The icon is loaded for user 0 with density promotion, so no badge or grayscale filter is
        // applied.
        holder.icon = Utils.loadAppIcon(context, dfcInfo, true,0 );
        return holder;
    }

    /**
     * Holds a loaded icon.
     */

    public static final class IconHolder {
        /**
         * Written directly by getFileManagerIcon and may be null when every icon fallback fails.
         */
        private Drawable icon;
        public final Drawable getIcon(){
            return this.icon;
        }

    }

    /**
     * wrapWithMagicTheme.
     *
     * @param context context
     * @return context with magic theme
     */
    public static Context wrapWithMagicTheme(Context context) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return context;
        }
        // A full "package:type/name" string is resolved with null type and package; an unknown
        // style gives 0 and the plain context is returned.
        int styleId = resources.getIdentifier(
                "androidhnext:style/Theme.Magic",
                null,
                null);
        Context wrappedContext = null;
        if (styleId > 0) {
            wrappedContext = new ContextThemeWrapper(context, styleId);
        }
        return wrappedContext != null ? wrappedContext : context;
    }

    /**
     * getPCDialogBuilder
     *
     * @param context context
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder getPcDialogBuilder(Context context) {
        // getPcDisplayContext returns null only for a null context, falling back to the given
        // context when there is no casting display.
        Context displayContext = getPcDisplayContext(context);
        // 上下文为空，则不在创建窗口
        if (displayContext == null) {
            SystemUiHelper.logWarn("Utils", "getPcDialogBuilder : displayContext is null ");
            return null;
        }
        // 默认的主题，包括不限于背景色、控件颜色等
        int styleId = displayContext.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        // Sets the theme on the display context itself, so the base theme also applies to anything
        // else created from that context.
        displayContext.setTheme(styleId);
        // 背景框的样式，大小等
        int dialogStyleId =
                displayContext.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        // The alert dialog style is used both as the wrapper theme and as the builder's theme, so
        // the dialog takes its look from that style over the base theme.
        Context wrappedContext = new ContextThemeWrapper(displayContext, dialogStyleId);
        return new AlertDialog.Builder(wrappedContext, dialogStyleId);
    }
}
