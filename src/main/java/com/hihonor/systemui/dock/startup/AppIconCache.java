package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LruCache;

import com.hihonor.android.os.UserHandleEx;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.List;

/**
 * Cache of application icons. When an application icon is loaded into HwImageView, it is taken
 * directly from the cache if it has already been loaded.
 */
public final class AppIconCache {
    /**
     * Keys are the package name, "+", and the class name. With LruCache's default entry size of
     * one, this holds at most 1024 icons and evicts the least recently used beyond that.
     */
    private static final LruCache<String, Drawable> iconCache = new LruCache<>(1024);

    /**
     * Guards every cache access and the one-time creation of the instance.
     */
    private static final Object lock = new Object();

    /**
     * Volatile so the double-checked creation in getInstance never hands out a partly built
     * object.
     */
    private static volatile AppIconCache instance;

    private AppIconCache() {
    }

    /**
     * Trim the cache.
     */
    public static void trimCache() {
        if (iconCache != null) {
            // A max size of -1 evicts every entry, including any of size zero.
            iconCache.trimToSize(-1);
        }
    }

    /**
     * Get cached icon from iconCache.
     *
     * @param packageName the package name of application.
     * @param className   the class name of activity.
     * @return the icon of activity corresponding to packageName.
     */
    public static Drawable getCachedIcon(String packageName, String className) {
        Drawable drawable = null;
        // A null or empty package name never reaches the cache and yields null. A null class name
        // still forms a key, with the text "null".
        if (TextUtils.isEmpty(packageName)) {
            return drawable;
        }
        synchronized (lock) {
            // Must be built exactly as in putCachedIcon, e.g. "com.example+com.example.Main".
            drawable = iconCache.get(packageName + "+" + className);
        }
        return drawable;
    }

    /**
     * Get the instance.
     */
    public static AppIconCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppIconCache();
                }
            }
        }
        return instance;
    }

    /**
     * Load the icon.
     *
     * @param context the context.
     * @param pkg     the package name of application to be loaded icon, optionally followed by "#" and a user id.
     * @param name    the class name of activity to be loaded icon.
     */
    public static Drawable loadIcon(Context context, String pkg, String name) {
        Drawable result = null;
        if (null == context || TextUtils.isEmpty(pkg)) {
            SystemUiHelper.logWarn("ImageLoader", "context or pkgName is null.");
            return null;
        }

        int userId = 0;
        String pkgName = pkg;
        PackageManager pm = context.getPackageManager();
        // "com.example#10" gives package "com.example" and user 10. Without "#" the user stays 0.
        // Parts after a second "#" are ignored.
        String[] pkgNameSplit = pkg.split("#");
        if (pkgNameSplit.length >= 2) {
            pkgName = pkgNameSplit[0];
            try {
                userId = Integer.parseInt(pkgNameSplit[1]);
            } catch (NumberFormatException e) {
                // A non-numeric user part falls back to user 0 instead of failing the load.
                SystemUiHelper.logWarn("ImageLoader", "warning: loadIcon NumberFormatException");
                userId = 0;
            }
        }

        List<ResolveInfo> activities = Utils.queryLauncherActivitiesAsUser(userId, context, pkgName);
        int infoSize = activities.size();
        int infoIndex = 0;
        boolean isHappened = false;
        // infoIndex keeps the matching position and is read after the loop. Names compare
        // case-insensitively, and a null requested name never matches.
        for (infoIndex = 0; infoIndex < infoSize; infoIndex++) {
            // Find the activity whose class name matches the requested one.
            String className = activities.get(infoIndex).activityInfo.name;
            if (null != className && className.equalsIgnoreCase(name)) {
                isHappened = true;
                break;
            }
        }
        // Without a matching launcher activity no icon is returned, not even a default one.
        if (!isHappened) {
            SystemUiHelper.logInfo("ImageLoader", "There is no satisfied activity name.");
            return result;
        }

        ResolveInfo info = activities.get(infoIndex);
        ActivityInfo activityInfo = info.activityInfo;
        Resources resources = null;

        try {
            // For another user, the resources are loaded for that user by reflection.
            if (userId != 0) {
                // For a non-zero user the resources come through reflection, given the package
                // name and user id.
                resources = (Resources) SystemUiHelper.invokeMethod(pm, "getResourcesForApplicationAsUser",
                    new Class[] {
                        String.class, int.class}, new Object[] {
                        activityInfo.packageName, userId});
            } else {
                resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
            }

            // An id of 0 means no icon resource, so the default loaders below are used.
            int id = info.getIconResource();
            if (id != 0) {
                // The icon is decoded at the adjusted PC display density.
                int densityDpi = Utils.getAdjustedDensity(Utils.getPcDensityDpi(context));
                if (Utils.GAMEBOX_PACKAGE_NAME.equals(activityInfo.packageName)) {
                    // Gamebox icons use their own density.
                    densityDpi = Utils.gameboxIconDensity;
                }

                result = resources.getDrawableForDensity(id, densityDpi, null);
            }
        } catch (Resources.NotFoundException e) {
            SystemUiHelper.logError("ImageLoader", "warning: loadIcon getDrawableForDensity the given id is not exist");
        } catch (Exception e) {
            SystemUiHelper.logError("ImageLoader", "warning: loadIcon exception");
        }

        // If the icon is empty, go the default entry.
        if (result == null) {
            // The activity's own icon is tried first, then the icon of the resolve info.
            result = activityInfo.loadIcon(pm);

            if (result == null) {
                result = info.loadIcon(pm);
            }
        }

        // Deal with multi-user.
        if (result != null && userId != 0) {
            UserHandle userHandle = UserHandleEx.getUserHandle(userId);
            if (userHandle != null) {
                result = pm.getUserBadgedIcon(result, userHandle);

                // If grayscale is enabled, the icon must be in grayscale mode.
                if (Utils.isGrayscaleEnabled()) {
                    ColorMatrix cm = new ColorMatrix();
                    // A saturation of 0 turns the badged icon gray.
                    cm.setSaturation(0);
                    ColorFilter colorMatrixFilter = new ColorMatrixColorFilter(cm);
                    result.setColorFilter(colorMatrixFilter);
                }
            }
        }

        return result;
    }

    /**
     * Remove cached icon.
     *
     * @param packageName the package name.
     */
    public static void removeCachedIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (lock) {
            String prefix = packageName + "+";
            for (String key : iconCache.snapshot().keySet()) {
                if (key.startsWith(prefix)) {
                    iconCache.remove(key);
                }
            }
        }
    }

    /**
     * the method of loading icon for application in iconView.
     *
     * @param iconView    the iconView to load.
     * @param packageName the package name of application to be loaded icon.
     * @param className   the className of application to be loaded icon.
     * @param context     the context.
     */
    public static void loadIconInto(HwImageView iconView, final String packageName,
                                    String className, Context context) {
        // A hit with a view sets the background right away. Otherwise, including a hit with a null
        // view, loading goes to the startup executor.
        Drawable drawable = getCachedIcon(packageName, className);
        if (drawable != null && iconView != null) {
            iconView.setBackground(drawable);
        } else {
            Runnable run = new IconLoadTask(iconView, packageName, className, context);
            StartupExecutor.getInstance().execute(run);
        }
    }

    /**
     * the method of putting icon to iconCache from application in iconView.
     *
     * @param pkgName the package name of application to be loaded icon.
     * @param name    the className of application to be loaded icon.
     * @param result  the icon of application to be cached.
     */
    public static void putCachedIcon(String pkgName, String name, Drawable result) {
        if (TextUtils.isEmpty(pkgName) || result == null) {
            return;
        }
        synchronized (lock) {
            // Replaces any icon stored earlier under the same key.
            iconCache.put(pkgName + "+" + name, result);
        }
    }

    /**
     * the method of loading icon for application in iconView.
     */
    private static final class IconLoadTask implements Runnable {
        String activityName;

        Context context;

        HwImageView iconView;

        String packageName;

        IconLoadTask(HwImageView iconView, String packageName,
                     String className, Context context) {
            this.packageName = packageName;
            this.activityName = className;
            this.iconView = iconView;
            this.context = context;
        }

        @Override
        public final void run() {
            Drawable result = null;
            // For this package the icon from getFileManagerIcon wins. Only if it is missing is the
            // MAIN activity's icon used, and only if both give nothing does the generic loader
            // run.
            if (packageName.equals("com.hihonor.desktop.explorer")) {
                Utils.IconHolder holder = Utils.getFileManagerIcon(context);
                if (holder == null || holder.getIcon() == null) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setPackage("com.hihonor.desktop.explorer");
                    ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                    if (info != null) {
                        result = Utils.loadAppIcon(context, info, false, 0);
                    }
                }
                if (holder != null && holder.getIcon() != null) {
                    result = holder.getIcon();
                }
            }
            if (result == null) {
                result = AppIconCache.loadIcon(context, packageName, activityName);
            }
            if (result != null) {
                // Cached before posting, because the posted runnable reads the icon back from the
                // cache.
                AppIconCache.getInstance().putCachedIcon(packageName, activityName, result);
                if (iconView != null) {
                    iconView.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Runs on the view's thread. If the entry was evicted or trimmed
                            // meanwhile, the background stays unchanged.
                            Drawable icon = AppIconCache.getInstance().getCachedIcon(packageName, activityName);
                            if (icon != null && iconView != null) {
                                iconView.setBackground(icon);
                            }
                        }
                    });
                }
            }
        }
    }
}
