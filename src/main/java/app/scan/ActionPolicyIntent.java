/*
 * Builds and launches Android intents for opening, sharing and managing files, starting apps for a
 * given user, opening settings screens, uninstalling apps and setting wallpaper. Most launch paths
 * build an intent, set flags and pass it to startActivitySafely, which logs and shows a toast when
 * no activity can handle it. Viewing goes through createViewIntent, which both openFile and
 * openWithChooser reuse; openWithChooser swaps in a plain-text intent when the real type has no
 * handler. The per-user app launchers query activities through a reflective call on the
 * PackageManager and start only if that query finds something. The only shared state is the pair
 * of video-player package names set once in the static block.
 */
package app.scan;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.brarilia.CommonUtils;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.activities.TaskDialogController;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.ContentUriHelper;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.models.Clipboard;
import com.hihonor.filemanager.models.TransferTask;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stateless utility class; every member is static, and the only fields are constants fixed at
 * class load.
 */
public final class ActionPolicyIntent {
    /**
     * Preferred video player package, tried first when a video view intent would otherwise resolve
     * to the system chooser.
     */
    private static final String moviePackage;
    /**
     * Fallback video player package, tried only when moviePackage is not installed.
     */
    private static final String overseasMoviePackage;
    public static final int NONE;

    static {
        NONE = 0;
        // An empty constant falls back to the literal package name, so moviePackage is never
        // empty.
        moviePackage = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_MOVIE) ? "com.hihonor.hnvideoplayer"
                : GtaPkgNameConstant.GTA_PACKAGE_NAME_MOVIE;
        // Built from the raw constant, not from the fallback, so an empty constant yields just
        // ".overseas".
        overseasMoviePackage = GtaPkgNameConstant.GTA_PACKAGE_NAME_MOVIE + ".overseas";
    }

    /**
     * Opens a file through the system chooser with the always-use option; folders and null inputs
     * do nothing, and only the null case is logged.
     */
    public static void openWithChooser(Context context, FileSystemObject fileSystemObject) {
        if (context != null && fileSystemObject != null) {
            if (!fileSystemObject.isFolder()) {
                // Passes false, so the video-player preference in createViewIntent is never
                // applied here.
                Intent intent = createViewIntent(context, fileSystemObject, false);
                if (!DeviceUtils.isIntentResolvable(context, intent)) {
                    // No handler for the real type: offer the file as plain text
                    Intent intent2 = new Intent();
                    intent2.setAction("android.intent.action.VIEW");
                    intent2.setFlags(402653184);
                    // The fallback builds its URI from the raw path through the app's FileProvider
                    // authority, not through ContentUriHelper, and forces the type to text/plain
                    // so a text viewer can offer to open the file.
                    intent2.setDataAndType(FileProvider.getUriForFile(context, "com.hihonor.desktop.systemui.fileprovider", new File(fileSystemObject.getPath())), "text/plain");
                    intent2.addFlags(3);
                    IntentExEx.addHwFlags(intent2, 16);
                    intent = intent2;
                }
                // The chooser wraps whichever intent survived the resolvability check, with its
                // own title from resources.
                Intent createChooser = Intent.createChooser(intent, context.getString(R.string.choose_open_mode));
                createChooser.setFlags(268435456);
                createChooser.putExtra("alwaysUseOption", true);
                startActivitySafely(context, createChooser);
                return;
            }
            return;
        }
        LogUtils.logWarn("ActionPolicyIntent", "fail to createChooser: ctx == null or fso == null");
    }

    /**
     * Works out one MIME type shared by all URIs and returns a SEND intent with that type; an
     * empty list returns null, and a null list throws.
     */
    public static Intent createShareIntent(Context context, ArrayList<Uri> arrayList) {
        if (arrayList.size() == 0) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Iterator<Uri> it = arrayList.iterator();
        String str = "*/*";
        String str2 = "*/*";
        String str3 = null;
        // Use the common type of all uris; "*/*" once two of them differ
        while (true) {
            if (!it.hasNext()) {
                str = str2;
                break;
            }
            Uri next = it.next();
            // Null entries are skipped and never affect the result.
            if (next == null) {
                continue;
            }
            String type = contentResolver.getType(next);
            // The first URI whose type is non-null becomes the reference. If the first type is
            // null, str3 stays null and the next URI takes over as reference.
            if (str3 == null) {
                str3 = type;
                str2 = str3;
                continue;
            }
            if (type != null && !type.equals(str3)) {
                break;
            }
        }
        // The returned intent carries only action, flag and type; the URIs themselves are not
        // attached here.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setFlags(268435456);
        intent.setType(str);
        return intent;
    }

    /**
     * Builds a VIEW intent for one file with URI-grant flags; z asks for the video player to be
     * pinned when no default app would handle it.
     */
    public static Intent createViewIntent(Context context, FileSystemObject fileSystemObject, boolean z) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.addFlags(3);
        // A null MIME type falls back to text/plain, so the intent always has both data and type.
        String mimeType = MimeTypeHelper.getMimeType(context, fileSystemObject);
        if (mimeType != null) {
            intent.setDataAndType(ContentUriHelper.getFileUri(context, fileSystemObject), mimeType);
        } else {
            intent.setDataAndType(ContentUriHelper.getFileUri(context, fileSystemObject), "text/plain");
        }
        IntentExEx.addHwFlags(intent, 16);
        // With a null context the resolve step is skipped and the intent is returned unpinned.
        if (context != null) {
            ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, 65536);
            // Resolved only to the system chooser: prefer the video player if installed
            if (z && resolveActivity != null && ("android".equals(resolveActivity.activityInfo.packageName)
                    || "com.hihonor.android.internal.app".equals(resolveActivity.activityInfo.packageName))) {
                // Pinning happens only when resolution lands on a chooser package; if neither
                // player is installed the intent stays unpinned and the chooser appears.
                if (DeviceUtils.isPackageInstalled(moviePackage)) {
                    intent.setPackage(moviePackage);
                } else if (DeviceUtils.isPackageInstalled(overseasMoviePackage)) {
                    intent.setPackage(overseasMoviePackage);
                } else {
                    LogUtils.logInfo("ActionPolicyIntent", "no himovie app.");
                }
            }
        }
        return intent;
    }

    /**
     * Starts an app's launcher activity as user i. Packages listed in Config.emptySideIconMap go
     * straight to their mapped activity; others are looked up for that user first.
     */
    public static void openApp(int i, Context context, String str) {
        Map<String, String> map = Config.emptySideIconMap;
        if (map.containsKey(str)) {
            launchActivity(context, str, map.get(str), i);
        } else if (context == null) {
            LogUtils.logWarn("ActionPolicyIntent", "openApp context is null, return.");
        } else {
            PackageInfo packageInfo = null;
            try {
                // A missing package is only logged at debug level, and packageInfo stays null so
                // the method returns quietly.
                packageInfo = PackageManagerEx.getPackageInfoAsUser(context.getPackageManager(), str, 0, i);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logDebug("ActionPolicyIntent", "openApp NameNotFoundException: pkgName=" + str);
            }
            if (packageInfo == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(packageInfo.packageName);
            // Starts as an empty list so a failed or non-list reflective result leads to no launch
            // rather than an exception.
            List arrayList = new ArrayList(10);
            PackageManager packageManager = context.getPackageManager();
            Class<?>[] clsArr = {Intent.class, Integer.TYPE, Integer.TYPE};
            Object[] objArr = {intent, 0, Integer.valueOf(i)};
            // Hidden API, called by reflection
            Object invokeMethod = LogUtils.invokeMethod(packageManager, "queryIntentActivitiesAsUser", clsArr, objArr);
            if (invokeMethod instanceof List) {
                arrayList = (List) invokeMethod;
            }
            Iterator it = arrayList.iterator();
            // Only the first launcher activity found is started; any others are ignored.
            ResolveInfo resolveInfo = it.hasNext() ? (ResolveInfo) it.next() : null;
            if (resolveInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String str2 = activityInfo.packageName;
                String str3 = activityInfo.name;
                Intent intent2 = new Intent("android.intent.action.MAIN");
                intent2.addCategory("android.intent.category.LAUNCHER");
                ComponentName componentName = new ComponentName(str2, str3);
                intent2.setComponent(componentName);
                intent2.setFlags(268435456);
                try {
                    // Launch failures and missing permission show a toast instead of propagating.
                    ContextEx.startActivityAsUser(context, intent2, null, UserHandleEx.getUserHandle(i));
                } catch (ActivityNotFoundException | SecurityException e2) {
                    LogUtils.logWarn("ActionPolicyIntent", "startActivityAsUser ActivityNotFoundException");
                    CommonUtils.showToastAtBottom(context, R.string.open_setting_fail);
                }
            }
        }
    }

    /**
     * Starts a known package/activity pair as user i, but only if the reflective query finds at
     * least one matching activity; otherwise it returns silently.
     */
    public static void launchActivity(Context context, String str, String str2, int i) {
        if (context == null) {
            LogUtils.logInfo("ActionPolicyIntent", "fail to openApp: ctx == null.");
            return;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        ComponentName componentName = new ComponentName(str, str2);
        intent.setComponent(componentName);
        intent.setFlags(268435456);
        PackageManager packageManager = context.getPackageManager();
        Class<?>[] clsArr = {Intent.class, Integer.TYPE, Integer.TYPE};
        Object[] objArr = {intent, 917504, Integer.valueOf(i)};
        // Hidden API, called by reflection
        Object invokeMethod = LogUtils.invokeMethod(packageManager, "queryIntentActivitiesAsUser", clsArr, objArr);
        // Anything but a List from the reflective call counts as no matches.
        List emptyList = invokeMethod instanceof List ? (List) invokeMethod : Collections.emptyList();
        LogUtils.logVerbose("ActionPolicyIntent", " apps.size() is : " + emptyList.size());
        if (emptyList.size() > 0) {
            try {
                ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(i));
            } catch (ActivityNotFoundException | SecurityException e) {
                LogUtils.logWarn("ActionPolicyIntent", "startActivityAsUser ActivityNotFoundException");
                CommonUtils.showToastAtBottom(context, R.string.open_setting_fail);
            }
        }
    }

    /**
     * Opens a file in its default viewer. Video categories ask createViewIntent to prefer the
     * video player; folders and null inputs are skipped.
     */
    public static void openFile(Context context, FileSystemObject fileSystemObject) {
        try {
            if (!(context == null || fileSystemObject == null || fileSystemObject.isFolder())) {
                startActivitySafely(context, createViewIntent(context, fileSystemObject, fileSystemObject.getCategory() == MimeTypeHelper.MimeTypeCategory.VIDEO || fileSystemObject.getCategory() == MimeTypeHelper.MimeTypeCategory.EXTRAVIDEO));
            }
        } catch (Exception e) {
            // Any exception from building or starting the intent becomes an error dialog rather
            // than a crash.
            ExceptionHelper.showExceptionDialog(context, ExceptionShowDialog.fromThrowable(e, context.getString(R.string.error_in_open_file)));
        }
    }

    /**
     * Opens the given URI in this package's own file-manager activity, addressed by explicit
     * component.
     */
    public static void openFileManager(Context context, Uri uri) {
        if (context == null) {
            LogUtils.logWarn("ActionPolicyIntent", "openFileManager context is null, return.");
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.hihonor.filemanager.activities.MainActivity");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setComponent(componentName);
        intent.setFlags(402653184);
        IntentExEx.addHwFlags(intent, 16);
        startActivitySafely(context, intent);
    }

    public static final void gotoDeviceInfo(Context context) {
        Intent intent = new Intent("android.settings.DEVICE_INFO_SETTINGS");
        intent.setFlags(268435456);
        startActivitySafely(context, intent);
    }

    public static final void gotoDisplaySetting(Context context) {
        Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
        intent.setFlags(268435456);
        startActivitySafely(context, intent);
    }

    /**
     * Opens a folder view in whichever file-manager package ProxyAppLink resolves; with a null
     * object or path the intent has no data.
     */
    public static void openFileManagerByHidisk(Context context, FileSystemObject fileSystemObject) {
        LogUtils.logDebug("ActionPolicyIntent", "openFileManagerByHidisk");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage(ProxyAppLink.resolveFileManagerPkg());
        if (fileSystemObject != null && fileSystemObject.getPath() != null) {
            intent.setDataAndType(Uri.parse(fileSystemObject.getPath()), "filemanager.dir/*");
        }
        // The flag set depends on the target app's SDK level: one set for level 29 and above,
        // another below it.
        intent.setFlags(AppResolver.getTargetSdkVersion(ProxyAppLink.resolveFileManagerPkg()) >= 29 ? 402653184 : 268468224);
        IntentExEx.addHwFlags(intent, 16);
        startActivitySafely(context, intent);
    }

    /**
     * Hands a copy, move or similar operation to a TaskDialogController. Only a move is checked
     * for being pointless before it starts.
     */
    public static void startFileOperation(Context context, ArrayList<FileSystemObject> arrayList, FileSystemObject fileSystemObject, Clipboard.OpType opType, int i) {
        boolean z = false;
        // Moving files into their own folder is a no-op
        if (opType == Clipboard.OpType.OP_MOVE) {
            // A move with no files or no destination counts as a no-op and returns early.
            if (arrayList.size() == 0 || fileSystemObject == null) {
                z = true;
            } else {
                // Only the first item's parent path is compared, so the check assumes all items
                // share one folder; an empty parent path never counts as a no-op.
                String parentPath = arrayList.get(0).getParentPath();
                if (!TextUtils.isEmpty(parentPath)) {
                    z = parentPath.equals(fileSystemObject.getPath());
                }
            }
        }
        if (z) {
            return;
        }
        // A shallow copy is taken before the list is given to the task, so the scan task keeps its
        // own list even if the original changes.
        ArrayList arrayList2 = new ArrayList(arrayList);
        TransferTask transferTask = new TransferTask();
        transferTask.setFiles(arrayList);
        transferTask.setDst(fileSystemObject);
        // The task is marked completed before its type is set and before the controller is
        // created.
        transferTask.markCompleted();
        transferTask.setOpType(opType);
        // The controller is built but not stored; the scan task receives the same user id and the
        // copied file list.
        new TaskDialogController(context, transferTask, i, new app.scan.MediaScanTask(i, context, arrayList2));
    }

    /**
     * Opens the system app-details page for a package; a null name shows an error toast instead.
     */
    public static void showAppInfo(Context context, String str) {
        LogUtils.logInfo("ActionPolicyIntent", "showAppInfo: pkgName=" + str);
        if (str != null) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", str, null));
            intent.setFlags(268435456);
            startActivitySafely(context, intent);
            return;
        }
        CommonUtils.showToastAtBottom(context, R.string.error_get_app_info_fail);
    }

    /**
     * Common launch path: a null context is logged, and a missing handler shows a themed toast.
     * Other exceptions still propagate to the caller.
     */
    private static void startActivitySafely(Context context, Intent intent) {
        try {
            if (context == null) {
                LogUtils.logError("ActionPolicyIntent", "ctx or intent is null");
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarn("ActionPolicyIntent", "startActivity ActivityNotFoundException ");
            DeviceUtils.showThemedToast(context, R.string.error_in_open_file);
        }
    }

    /**
     * Requests uninstall through a permission-protected broadcast. System apps and a null name get
     * a "cannot uninstall" toast, and a null context does nothing.
     */
    public static void uninstallApp(Context context, String str) {
        if (context != null) {
            LogUtils.logDebug("ActionPolicyIntent", "uninstallApp: pkgName=" + str + " className:");
            if (str != null) {
                int i = AppResolver.DEFAULT_VALUE;
                boolean z = false;
                PackageManager packageManager = context.getPackageManager();
                try {
                    // System apps cannot be uninstalled
                    if ((packageManager.getPackageInfo(str, 0).applicationInfo.flags & 1) != 0) {
                        z = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.logWarn("PackageUtils", "warning PackageManager.NameNotFoundException");
                }
                if (!z) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.server.pc.action.UNINSTALL_APP");
                    intent.putExtra("PACKAGE_NAME", str);
                    // Only receivers holding the named permission get the package name.
                    context.sendBroadcast(intent, "com.hihonor.permission.SWITCH_MODE");
                    return;
                }
            }
            DeviceUtils.showThemedToast(context, R.string.cannot_uninstall);
        }
    }

    /**
     * Opens this package's preview activity by explicit component with no extras.
     */
    public static void openPreview(Context context) {
        if (context == null) {
            LogUtils.logDebug("ActionPolicyIntent", "fail to openPreview: ctx == null.");
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.hihonor.common.preview.PreviewActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        startActivitySafely(context, intent);
    }

    /**
     * Broadcasts a refresh action limited to this package and to receivers holding the named
     * permission; a null context sends nothing.
     */
    public static void sendRefreshIntent(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("INTENT:ACTION:REFRESH");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, "com.hihonor.desktop.explorer.permission.SELF");
    }

    /**
     * Opens wallpaper setting in the preferred gallery app, or in any app that handles it if the
     * pinned one has no matching activity.
     */
    public static void setWallPaper(Context context) {
        if (context == null) {
            LogUtils.logInfo("ActionPolicyIntent", "fail to setWallPaper: ctx == null");
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.SET_WALLPAPER");
        // Package availability is checked with the application context's package manager, while
        // the activity query below uses the passed context's.
        if (PackageManagerEx.isPackageAvailable(SystemUIApplication.getAppContext().getPackageManager(), "com.hihonor.photos")) {
            intent.setPackage("com.hihonor.photos");
        } else {
            intent.setPackage("com.android.gallery3d");
        }
        // The pinned intent is used only when at least one activity matches it.
        if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
            intent.setFlags(268435456);
            startActivitySafely(context, intent);
            return;
        }
        // The fallback is unpinned, so the system picks or offers any wallpaper handler.
        Intent intent2 = new Intent("android.intent.action.SET_WALLPAPER");
        intent2.setFlags(268435456);
        startActivitySafely(context, intent2);
    }
}
