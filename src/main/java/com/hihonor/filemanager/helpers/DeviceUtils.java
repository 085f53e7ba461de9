/*
 * Collects device helpers that read system properties once at class load into static flags and
 * keep mutable static settings that callers set and read later: the wire device id, grayscale
 * badging, display mode and work profile user id. App icons are loaded from the owning package's
 * resources at a density worked out from the PC casting display, which is cached once found, and
 * are badged for a non-zero user id. Wallpaper albums are hidden or shown by creating or deleting
 * a marker file and then sending a media scanner broadcast. Call setDeviceIdEnabled before
 * setWireDeviceId, because the gate is checked only when the id is stored. The rest covers labels,
 * themed toasts, density conversion and package checks.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.launcher.presenters.LauncherPresenter;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DeviceUtils
 */
public final class DeviceUtils {

    /**
     * defined from GtaPkgNameConstant
     */
    public static final String worksPackage = "com." +
            GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".works";

    /**
     * const
     */
    private static final boolean isFactoryMode = SystemPropertiesEx.get("ro.runmode", "normal").equals("factory");

    /**
     * const
     */
    private static final boolean isMmiTestRunning =
            SystemPropertiesEx.get("runtime.mmitest.isrunning", "false").equals("true");

    /**
     * Read once when the class loads and never refreshed; false when the property is missing. Of
     * the mode flags, only this one and isPadPcMode feed isPcModeEnabled.
     */
    private static final boolean isDesktopMode = SystemPropertiesEx.getBoolean(
            "msc.config.desktop_mode", false);

    /**
     * Read once at class load like the other mode flags, defaulting to false when the property is
     * unset.
     */
    private static final boolean isDpPcMode = SystemPropertiesEx.getBoolean(
            "msc.config.dp_pc_mode", false);

    private static final boolean isWfdPcMode = SystemPropertiesEx.getBoolean(
            "msc.config.wfd_pc_mode", false);

    private static final boolean isWfdOptimize = SystemPropertiesEx.getBoolean(
            "msc.config.wfd_optimize", false);

    /**
     * const
     */
    private static final boolean isPadPcMode =
            SystemPropertiesEx.getBoolean("msc.config.pad_pc_mode", false);

    /**
     * const
     */
    private static final boolean isCastMode =
            SystemPropertiesEx.getBoolean("msc.config.cast_mode", false);

    /**
     * const
     */
    private static final boolean isScreenShare = SystemPropertiesEx.getBoolean(
            "msc.multiscreen.castfeature_enable", false);

    /**
     * Magic version
     */
    private static final String magicVersion = SystemPropertiesEx.get("ro.build.version.magic", null);

    /**
     * defined from GtaPkgNameConstant
     */
    private static final String gameCenterPackage =
            TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_GAMEBOX) ?
                    "com.hihonor.gamecenter" : GtaPkgNameConstant.GTA_PACKAGE_NAME_GAMEBOX;

    /**
     * defined from GtaPkgNameConstant
     */
    private static final String hwIdPackage = GtaPkgNameConstant.GTA_PACKAGE_NAME_HWID;

    /**
     * defined from GtaPkgNameConstant
     */
    private static final String appMarketPackage = GtaPkgNameConstant.GTA_PACKAGE_NAME_APPMARKET;

    /**
     * Fallback id stored whenever ids are disabled or an empty id is supplied, so getWireDeviceId
     * never returns null.
     */
    private static final String WIRE_DEVICE_ID_DEFAULT = "default_wire_device_id";

    /**
     * Checked only inside setWireDeviceId, so turning it off later does not reset an id already
     * stored.
     */
    private static boolean deviceIdEnabled;

    private static String wireDeviceId = WIRE_DEVICE_ID_DEFAULT;

    /**
     * When true, loadAppIconForUser desaturates icons that it badges for a non-zero user id.
     */
    private static boolean grayscaleBadge;

    private static int displayMode;

    private static int afwUserId;

    /**
     * Fixed density used for the game center package's icon in place of the bucket worked out from
     * the display.
     */
    private static int gameCenterIconDensity;

    /**
     * cached PC casting display
     */
    private static Display pcDisplay;

    static {
        // Sets the same values the fields would default to; wireDeviceId keeps its initializer and
        // displayMode stays 0 until setDisplayMode is called.
        deviceIdEnabled = false;
        grayscaleBadge = false;
        afwUserId = 0;
        gameCenterIconDensity = 520;
        pcDisplay = null;
    }

    /**
     * constructor
     */
    private DeviceUtils() {
    }

    /**
     * wire device id setter
     *
     * @param deviceId deviceId
     */
    public static void setWireDeviceId(String deviceId) {
        // The gate is read at call time: while deviceIdEnabled is false, setWireDeviceId("abc")
        // stores the fallback id, and a null or empty id also stores it when enabled.
        if (!deviceIdEnabled || TextUtils.isEmpty(deviceId)) {
            wireDeviceId = WIRE_DEVICE_ID_DEFAULT;
        } else {
            wireDeviceId = deviceId;
        }
    }

    /**
     * grayscaleBadge setter
     *
     * @param enabled boolean
     */
    public static void setGrayscaleBadge(boolean enabled) {
        grayscaleBadge = enabled;
    }

    /**
     * deviceIdEnabled setter
     *
     * @param enabled boolean
     */
    public static void setDeviceIdEnabled(boolean enabled) {
        deviceIdEnabled = enabled;
    }

    /**
     * displayMode setter
     *
     * @param mode int
     */
    public static void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * closeQuietly
     *
     * @param closeable closeable
     */
    public static void closeQuietly(final Closeable closeable) {
        // A null argument is accepted and ignored.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught and logged; a runtime exception from close still reaches
            // the caller.
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "closeQuietly ioException");
        }
    }

    /**
     * addNoMediaToHwWallpaperAlbum
     *
     * @param context context
     */
    public static void addNoMediaToHwWallpaperAlbum(Context context) {
        LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "addNoMediaToHwWallpaperAlbum");
        if (context == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "addNoMediaToHwWallpaperAlbum context = null");
            return;
        }
        // The marker file's path comes from LauncherPresenter; creating the file hides the album
        // from media indexing.
        File file = new File(LauncherPresenter.noMediaDir);
        try {
            // Nothing happens, and no rescan runs, when the marker already exists.
            if (!file.exists()) {
                boolean isCreated = file.createNewFile();
                if (isCreated) {
                    LogUtils.logInfo("com.hihonor.filemanager.helpers.u",
                            "addNoMediaToHwWallpaperAlbum createNewFile success .");
                }
                // The rescan runs even when createNewFile returns false, which means the file
                // appeared in the meantime.
                scannerDir(context);
            }
        } catch (IOException e) {
            // A creation failure is only logged, and the directory is not rescanned.
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "addNoMediaToHwWallpaperAlbum createNewFile failed");
        }
    }

    /**
     * PC counterpart of addNoMediaToHwWallpaperAlbum; the rescan goes through scannerFile, whose
     * broadcast names no receiver class.
     */
    private static void addNoMediaToPcWallpaperAlbum(Context context) {
        if (context == null) {
            LogUtils.logError("com.hihonor.filemanager.helpers.u", "addNoMediaToPcWallpaperAlbum context = null");
            return;
        }
        File file = new File(LauncherPresenter.pcNoMediaDir);
        try {
            if (!file.exists()) {
                boolean isCreated = file.createNewFile();
                if (isCreated) {
                    LogUtils.logInfo("com.hihonor.filemanager.helpers.u",
                            "addNoMediaToPcWallpaperAlbum createNewFile success .");
                }
                scannerFile(context);
            }
        } catch (IOException e) {
            LogUtils.logError("com.hihonor.filemanager.helpers.u", "addNoMediaToPCWallpaperAlbum createNewFile failed");
        }
    }

    /**
     * copyToFileOrThrow
     *
     * @param destFile    destFile
     * @param inputStream inputStream
     * @throws IOException IOException
     */
    public static void copyToFileOrThrow(File destFile, InputStream inputStream) throws IOException {
        // A null stream returns quietly without touching destFile and without throwing.
        if (inputStream == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "fail to copyToFileOrThrow: inputStream == null.");
            return;
        }
        // Deleting first is not required for correctness, since FileOutputStream truncates the
        // file anyway, so a failed delete is only left unlogged.
        if (destFile.exists()) {
            boolean isDeleted = destFile.delete();
            if (isDeleted) {
                LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "destFile delete success");
            }
        }
        // If the file cannot be opened, FileNotFoundException reaches the caller before the copy
        // loop starts.
        FileOutputStream out = new FileOutputStream(destFile);
        try {
            // Copies in 4096-byte chunks until read returns -1. A 10000-byte stream writes 4096,
            // 4096 and then 1808 bytes.
            byte[] buffer = new byte[4096];
            int byteCount;
            while ((byteCount = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, byteCount);
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtils.logWarn("com.hihonor.filemanager.helpers.u",
                        "inputStream.close ,copyToFileOrThrow has IOException .");
            }
            try {
                out.flush();
                // sync asks the OS to put the written bytes on storage before the stream is
                // closed.
                out.getFD().sync();
            } catch (IOException e) {
                LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "copyToFileOrThrow has IOException .");
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "copyToFileOrThrow has IOException .");
                }
            }
        }
    }

    /**
     * Loads the icon through PackageManager.getResourcesForApplication at the density of the PC display.
     *
     * @param context     context
     * @param resolveInfo resolveInfo
     * @return Drawable
     */
    static Drawable loadAppIcon(Context context, ResolveInfo resolveInfo) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        try {
            // A NameNotFoundException skips the density logic and falls through to the activity's
            // own icon.
            Resources resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
            // Starts at 160 dpi when no PC display is found, which mapDensityBucket then raises to
            // 240.
            int density = DisplayMetrics.DENSITY_DEFAULT;

            Display display = DeviceUtils.getPcDisplay(context);
            if (display != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                density = outMetrics.densityDpi;
            }
            // Raises the density one bucket, so a 320 dpi cast display loads 480 dpi icon assets.
            density = DeviceUtils.mapDensityBucket(density);

            // The game center package always gets the fixed gameCenterIconDensity, whatever the
            // display.
            if (DeviceUtils.gameCenterPackage.equals(activityInfo.packageName)) {
                density = DeviceUtils.gameCenterIconDensity;
            }
            // Passing a null theme loads the drawable without theme attributes applied.
            return resources.getDrawableForDensity(resolveInfo.getIconResource(), density, null);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "loadIcon has Exception .");
        }
        // Reached only after a NameNotFoundException; otherwise the method returns from the try
        // block.
        return activityInfo.loadIcon(pm);
    }

    /**
     * loadAppIconForUser
     *
     * @param context      context
     * @param resolveInfo  resolveInfo
     * @param persistentId persistentId
     * @return Drawable
     */
    static Drawable loadAppIconForUser(Context context, ResolveInfo resolveInfo, int persistentId) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        Drawable drawable = null;
        try {
            Resources resources;
            // For a non-zero user id, the hidden per-user resources method is called through
            // LogUtils.invokeMethod with the package name and the id. A result that is not a
            // Resources becomes null.
            if (persistentId != 0) {
                Object obj = LogUtils.invokeMethod(pm, "getResourcesForApplicationAsUser",
                        new Class[] { String.class, int.class },
                        new Object[] { activityInfo.packageName, persistentId });
                resources = (obj instanceof Resources) ? (Resources) obj : null;
            } else {
                resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
            }
            // The density is chosen exactly as in loadAppIcon: the PC display's dpi, or 160
            // without one, raised one bucket, with the game center override.
            int density = DisplayMetrics.DENSITY_DEFAULT;
            Display display = DeviceUtils.getPcDisplay(context);
            if (display != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                density = outMetrics.densityDpi;
            }
            density = DeviceUtils.mapDensityBucket(density);

            if (DeviceUtils.gameCenterPackage.equals(activityInfo.packageName)) {
                density = DeviceUtils.gameCenterIconDensity;
            }
            // When the resources are null, drawable stays null and the fallbacks below take over.
            if (resources != null) {
                drawable = resources.getDrawableForDensity(resolveInfo.getIconResource(), density, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "loadIcon has Exception .");
        }

        // Falls back first to the activity's icon and then to the resolve info's icon, so a null
        // drawable here means both loads failed.
        if (drawable == null) {
            drawable = activityInfo.loadIcon(pm);
        }
        if (drawable == null) {
            drawable = resolveInfo.loadIcon(pm);
        }

        // Only icons for a non-zero user are badged. A saturation of 0 turns the whole badged
        // drawable grey when grayscaleBadge is set.
        if (drawable != null && persistentId != 0) {
            drawable = pm.getUserBadgedIcon(drawable, UserHandleEx.getUserHandle(persistentId));
            if (grayscaleBadge) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.0f);
                drawable.setColorFilter(new ColorMatrixColorFilter(cm));
            }
        }
        return drawable;
    }

    /**
     * clickEvent
     *
     * @param tag     tag
     * @param context context
     * @param event   event
     */
    public static void reportEvent(int tag, Context context, String event) {
        // The event id is the tag added to a fixed base, so tag 5 gives 990750005. The event
        // string and the app info from the context go into the report.
        HiViewEx.report(HiViewEx.byJson(990750000 + tag,
                event).putAppInfo(context));
    }

    // maps a display density to the next larger density bucket
    private static int mapDensityBucket(int density) {
        // Known buckets step up one level: 120→160, 160→240, 213 and 240→320, 320→480 and 480→640.
        // Any other value is scaled by 1.5 and rounded, so 640 becomes 960 and 400 becomes 600.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW: {
                density = DisplayMetrics.DENSITY_MEDIUM;
                break;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                density = DisplayMetrics.DENSITY_HIGH;
                break;
            }
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH: {
                density = DisplayMetrics.DENSITY_XHIGH;
                break;
            }
            case DisplayMetrics.DENSITY_XHIGH: {
                density = DisplayMetrics.DENSITY_XXHIGH;
                break;
            }
            case DisplayMetrics.DENSITY_XXHIGH: {
                density = DisplayMetrics.DENSITY_XXXHIGH;
                break;
            }
            default:
                density = (int) ( density * 1.5f + 0.5f);
        }
        return density;
    }

    /**
     * postButtonFocus
     *
     * @param button button
     */
    public static void postButtonFocus(HwButton button) {
        // Posting defers the FocusRunnable to the button's message queue, so it runs later on the
        // UI thread rather than during this call.
        button.post(new FocusRunnable(button));
    }

    /**
     * dpToPx
     *
     * @param resources resources
     * @param px        px
     * @return float
     */
    public static float dpToPx(Resources resources, float px) {
        // Multiplies by the display density and adds 0.5 so that a later int cast rounds: 10 at
        // density 3.0 gives 30.5, or 30 as an int. Null resources give 0.
        if (resources == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "file to dp2px: resources == null.");
            return 0.0f;
        }
        return px * resources.getDisplayMetrics().density + 0.5f;
    }

    /**
     * isPcModeEnabled
     *
     * @return boolean
     */
    public static boolean isPcModeEnabled() {
        // True only when the device is in neither factory mode nor an MMI test and both the
        // desktop-mode and pad-PC-mode properties are set. All four values are fixed at class
        // load.
        return (!isFactoryMode && !isMmiTestRunning && isDesktopMode) && isPadPcMode;
    }

    /**
     * checkFoldableScreen
     */
    public static void checkFoldableScreen() {
        try {
            // The return value is discarded. The call's only effect here is to raise
            // NoClassDefFoundError where the fold-screen class is absent, and that error is caught
            // and logged.
            HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError error) {
            LogUtils.logError("com.hihonor.filemanager.helpers.u", "NoClassDefFoundError on get isFoldableScreen");
        }
    }

    /**
     * setAfwUserId
     *
     * @param userId the work profile's user id, 0 for none
     */
    public static void setAfwUserId(int userId) {
        afwUserId = userId;
    }


    public static int getAfwUserId() {
        return afwUserId;
    }

    /**
     * getDisplayMode
     *
     * @return int
     */
    public static int getDisplayMode() {
        return displayMode;
    }

    /**
     * isChinaRegion
     *
     * @return boolean
     */
    public static boolean isChinaRegion() {
        // Compares the region property without regard to case; a missing property reads as "" and
        // gives false.
        String regionName = "CN";
        return regionName.equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""));
    }

    /**
     * wrapWithMagicTheme
     *
     * @param context context
     * @return Context
     */
    public static Context wrapWithMagicTheme(Context context) {
        // Null stays null, and a context without resources is returned unchanged.
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return context;
        }
        ContextThemeWrapper magicThemeContext = null;
        String magicTheme = "androidhnext:style/Theme.Magic";
        // Resolves the fully qualified style name; getIdentifier returns 0 when the theme does not
        // exist, and the original context is then returned.
        int magicStyleId = resources.getIdentifier(magicTheme, null, null);
        if (magicStyleId > 0) {
            magicThemeContext = new ContextThemeWrapper(context, magicStyleId);
        }
        return magicThemeContext != null ? magicThemeContext : context;
    }

    /**
     * get activity oemAppLabel
     *
     * @param context        context
     * @param activityInfo   activityInfo
     * @param packageManager packageManager
     * @return String
     */
    public static String getOemAppLabel(Context context, ActivityInfo activityInfo, PackageManager packageManager) {
        // Null inputs give an empty string rather than null.
        if (activityInfo == null || packageManager == null) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "activityInfo or packageManager is null, return");
            return "";
        }
        // The manifest label is the default result for every early return below.
        String label = activityInfo.loadLabel(packageManager).toString();
        String pkgName = activityInfo.packageName;
        /*
            The oem name from the manifest metadata is only used when "com.hihonor.appmarket" is not
            system installed, the hwid package constant is set, and the activity belongs to the
            system installed app market package.
         */
        boolean isNewDevice = isSysInstalled(context, "com.hihonor.appmarket")
                || TextUtils.isEmpty(DeviceUtils.hwIdPackage)
                || TextUtils.isEmpty(DeviceUtils.appMarketPackage)
                || !DeviceUtils.appMarketPackage.equals(pkgName)
                || !isSysInstalled(context, pkgName);
        // isSysInstalled returns false when a lookup fails, so an unknown package also falls back
        // to the plain label.
        if (isNewDevice) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "isNewDevice or no OEM_NAME");
            return label;
        }

        if (activityInfo.metaData == null) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "metaData is null");
            return label;
        }

        // Bundle.getInt returns 0 when the key is missing or not an int, which the next check
        // turns into the plain label.
        int resId = activityInfo.metaData.getInt("oem_name");

        if (resId <= 0) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "resId <= 0, return");
            return label;
        }
        String oemLabel = null;
        try {
            // The string is read from the target app's own resources, not this app's; any failure
            // leaves oemLabel null.
            oemLabel = getOemNameFromAppRes(packageManager, activityInfo, resId);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "getOemNameFromAppRes. App not found:"
                    + activityInfo.loadLabel(packageManager).toString());
        } catch (Exception e) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "getOemNameFromAppRes. Unknown err.");
        }
        return oemLabel != null ? oemLabel : label;
    }

    /**
     * Any exception, including a package that is not installed, gives false.
     */
    private static boolean isSysInstalled(Context context, String packageName) {
        boolean isSysInstalled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            // Only the FLAG_SYSTEM bit is tested, so an update to a system app still counts as
            // system installed.
            isSysInstalled = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (Exception e) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "isSysInstalled. Unknown err.");
        }
        return isSysInstalled;
    }

    private static String getOemNameFromAppRes(PackageManager pm, ActivityInfo ai, int resId)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package's resources cannot be loaded; getString
        // throws if resId is not a string.
        return pm.getResourcesForApplication(ai.applicationInfo).getString(resId);
    }

    /**
     * getPcDisplay
     *
     * @param context context
     * @return Display
     */
    public static Display getPcDisplay(Context context) {
        // A null context gives null, even when a display is already cached.
        if (context == null) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u", "getPcDisplay context == null");
            return null;
        }
        // Once found, the display is reused by every later call, whatever the context or any later
        // change to the property.
        if (pcDisplay != null) {
            LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "getPcDisplay sPCDisplay = " + pcDisplay);
            return pcDisplay;
        }

        DisplayManager displayManager = (DisplayManager) context.getSystemService(DisplayManager.class);
        // The property defaults to -1, and id 0 is the default display, so both mean there is no
        // casting display.
        int displayId = SystemPropertiesEx.getInt("mscw.pc.casting.displayid", -1);
        Display display = null;
        if (displayManager != null && displayId != -1 && displayId != 0) {
            display = displayManager.getDisplay(displayId);
        }

        // A failed lookup is not cached, so later calls query DisplayManager again.
        if (display != null) {
            pcDisplay = display;
            LogUtils.logVerbose("com.hihonor.filemanager.helpers.u", "getPcDisplay display = " + display);
        }
        return display;
    }

    /**
     * getDisplayContext
     *
     * @param context   context
     * @param displayId displayId
     * @return Context
     */
    public static Context getDisplayContext(Context context, int displayId) {
        // Falls back to the given context whenever a display context cannot be made.
        if (context == null) {
            return context;
        }
        DisplayManager displayManager = (DisplayManager) context.getSystemService(DisplayManager.class);
        if (displayManager == null) {
            return context;
        }
        // getDisplay returns null for an unknown id, which keeps the original context.
        Display display = displayManager.getDisplay(displayId);
        LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "getDisplayContext display == " + display);
        Context displayContext = null;
        if (display != null) {
            displayContext = context.createDisplayContext(display);
        }
        return displayContext != null ? displayContext : context;
    }

    // a point with a scale value
    public static final class ScaledPoint {
        /**
         * Mutable holder with no validation: the point is null and the scale 0 until the setters
         * run.
         */
        private Point point;
        private float scale;

        public final float getScale() {
            return scale;
        }

        public final Point getPoint() {
            return point;
        }

        public final void setScale(float scale) {
            this.scale = scale;
        }

        public final void setPoint(Point point) {
            this.point = point;
        }
    }

    /**
     * showThemedToast
     *
     * @param context context
     * @param resId   resId
     */
    public static void showThemedToast(Context context, int resId) {
        // Each wrapping pass returns its input when the theme id is not found, so a null context
        // is caught by the check below.
        Context customContext = wrapWithMagicTheme(wrapWithMagicTheme(context));
        if (customContext == null || resId < 0) {
            LogUtils.logWarn("com.hihonor.filemanager.helpers.u",
                    "fail to hwThemeToast: themeContext == null or resId < 0");
            return;
        }

        // Places the toast 60 dp above the bottom, using the unwrapped context's density; at
        // density 3.0 that is 180 px.
        int offset = (int) (context.getResources().getDisplayMetrics().density * 60);
        TypedValue outValue;
        HwTextView tv;
        Toast hwTheme = Toast.makeText(customContext, resId, Toast.LENGTH_SHORT);
        // The text color is adjusted only when the toast provides a view; the toast is shown
        // either way.
        View view = hwTheme.getView();
        hwTheme.setGravity(Gravity.BOTTOM, 0, offset);
        if (view != null) {
            // Looks up the framework's "message" id; the view found under it is cast to
            // HwTextView.
            int messageId = context.getResources().getIdentifier("message", "id", "android");
            if (messageId != 0) {
                tv = (HwTextView) view.findViewById(messageId);
                outValue = new TypedValue();
                int textColor = 0;
                // resourceId is non-zero only when the attribute resolves to a resource, such as a
                // color state list. A raw color value leaves textColor at 0, and the text color
                // stays unchanged.
                if (customContext.getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true)) {
                    textColor = outValue.resourceId;
                }
                if (tv != null && textColor != 0) {
                    tv.setTextColor(customContext.getResources().getColor(textColor));
                }
            }
        }
        hwTheme.show();
    }

    /**
     * hasMagicVersion
     *
     * @return boolean
     */
    public static boolean hasMagicVersion() {
        // magicVersion is null when the property is absent, and LogUtils.isBlankString decides
        // what counts as blank.
        return !LogUtils.isBlankString(magicVersion);
    }

    /**
     * isIntentResolvable
     *
     * @param context context
     * @param intent  intent
     * @return boolean
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        // A null context gives false; otherwise any matching activity gives true.
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
            return resolveInfoList.size() > 0;
        }
        return false;
    }

    private static void scannerDir(Context context) {
        LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "scannerDir");
        // The broadcast is sent only when the wallpaper directory exists. It targets the media
        // scanner receiver by class, carries the directory as a file URI and gets the extra flag
        // 16 through IntentExEx.
        File wallpaper = new File(LauncherPresenter.wallpaperDir);
        if (wallpaper.exists()) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(wallpaper));
            IntentExEx.addHwFlags(intent, 16);
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "scannerDir sendBroadcast");
            context.sendBroadcast(intent);
        }
    }

    private static void scannerFile(Context context) {
        LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "scannerFile");
        // Unlike scannerDir, this broadcast names no component, so every matching receiver gets
        // it.
        File wallpaper = new File(LauncherPresenter.pcWallpaperDir);
        if (wallpaper.exists()) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(wallpaper));
            IntentExEx.addHwFlags(intent, 16);
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "scannerFile sendBroadcast");
            context.sendBroadcast(intent);
        }
    }

    /**
     * showHwPcWallpaper
     *
     * @param context context
     */
    public static void showHwPcWallpaper(Context context) {
        if (context == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "ShowHwPcWallpaper context = null");
            return;
        }
        File wallpaper = new File(LauncherPresenter.pcWallpaperDir);
        // The marker is removed only when the PC wallpaper path is a directory. The delete result
        // is ignored, and the rescan follows regardless.
        if (wallpaper.exists() && wallpaper.isDirectory()) {
            File noMedia = new File(LauncherPresenter.pcNoMediaDir);
            if (noMedia.exists()) {
                noMedia.delete();
                scannerFile(context);
            }
        }
    }

    /**
     * isPackageInstalled
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isPackageInstalled(String packageName) {
        // Empty or null names give false without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Uses the application singleton's package manager, not a caller's context;
            // NameNotFoundException means the package is not installed.
            SystemUIApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * setButtonFocusFromTouch
     *
     * @param view view
     */
    public static void setButtonFocusFromTouch(View view) {
        if (view == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "fail to setButtonFocusFromTouch: view == null.");
            return;
        }
        // Deferred through the view's message queue, so it runs later on the UI thread.
        view.post(new IdTargetRunnable(1, view));
    }

    /**
     * getLocaleTag
     *
     * @return String
     */
    public static String getLocaleTag() {
        // Joins language and country with an underscore, for example "en_US". A locale without a
        // country gives "en_".
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * getWireDeviceId
     *
     * @return String
     */
    static String getWireDeviceId() {
        return wireDeviceId;
    }

    /**
     * whitelist of activity packages
     */
    private static ArrayList whitelistPackages;

    /**
     * whitelist of activity package
     *
     * @return list
     */
    public static synchronized List<String> getWhitelistPackages() {
        // Built lazily under the class lock. Every caller gets the same mutable list instance, so
        // changes made by one caller are seen by all.
        if (whitelistPackages != null) {
            return whitelistPackages;
        }
        whitelistPackages = new ArrayList();
        whitelistPackages.add("com.cmcc.cmvideo");
        whitelistPackages.add("com.android.chrome");
        whitelistPackages.add("com.google.android.googlequicksearchbox");
        return whitelistPackages;
    }

    /**
     * Adds the PC marker only when the PC wallpaper path exists; the helper returns early if the
     * marker is already there.
     */
    public static void hideHwPcWallpaper(Context context) {
        if (context == null) {
            LogUtils.logError("com.hihonor.filemanager.helpers.u", "HideHwPcWallpaper context = null");
            return;
        }
        File wallpaper = new File(LauncherPresenter.pcWallpaperDir);
        if (wallpaper.exists()) {
            addNoMediaToPcWallpaperAlbum(context);
        }
    }

    // add .nomedia
    public static void hideHwWallpaperAlbum(Context context) {
        LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "hideHwWallpaperAlbum");
        if (context == null) {
            LogUtils.logInfo("com.hihonor.filemanager.helpers.u", "hideHwWallpaperAlbum context = null");
            return;
        }
        // Starts a new thread on every call and returns at once. The existence check, the marker
        // creation and the rescan broadcast all run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File wallpaper = new File(LauncherPresenter.wallpaperDir);
                if (wallpaper.exists()) {
                    LogUtils.logInfo("com.hihonor.filemanager.helpers.u",
                            "hideHwWallpaperAlbum addNoMediaToHwWallpaperAlbum");
                    addNoMediaToHwWallpaperAlbum(context);
                }
            }
        }).start();
    }
}
