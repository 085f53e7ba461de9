package com.hihonor.filemanager.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import app.scan.ActionPolicyIntent;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.systemui.SystemUIApplication;

import app.mediafilter.ProgressListener;

import cancel.CancelSignal;

import hashing.CacheKeys;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * app app link store nodeFile
 *
 */
public final class ProxyAppLink extends ProxyLocalFile {

    // package name lookups, results unused
    static {
        SystemUIApplication.getAppContext().getPackageName();
        SystemUIApplication.getAppContext().getPackageName();
    }

    private static final String FILE_MANAGER_CLS_OLD = "com.hihonor.honorcloud.filemanager.FileManager";

    /**
     * Falls back to the fixed package name when the vendor constant is empty.
     */
    private static final String DEFAULT_FILE_MANAGER_PKG_OLD = TextUtils.isEmpty(
            GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER) ? "com.hihonor.filemanager"
            : "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".filemanager";

    private static final String FILE_MANAGER_CLS = TextUtils.isEmpty(GtaPkgNameConstant.
            GTA_PACKAGE_NAME_DISK) ? FILE_MANAGER_CLS_OLD :
            GtaPkgNameConstant.GTA_PACKAGE_NAME_DISK + ".filemanager.FileManager";

    /**
     * A class that defines the properties of an entry in the APP_LINKS
     *
     */
    public static final class AppLinkEntry {
        protected int nameResId;
        protected int iconResId;
        protected String target;

        public AppLinkEntry(int name, String target, int icon) {
            this.nameResId = name;
            this.iconResId = icon;
            this.target = target;
        }
    }

    /**
     * A mapping of app links available in Explorer, each of which has a unique key.
     */
    public static final Map<String, AppLinkEntry> APP_LINKS = Collections.unmodifiableMap(
            new HashMap<String, AppLinkEntry>(5) {
                {
                    // "home" has a null target, so open() reports an event for it instead of
                    // opening a folder.
                    put("home", new AppLinkEntry(R.string.new_app_name,
                            null, R.drawable.app_icon));

                    put("recycle", new AppLinkEntry(R.string.recyclebin,
                            Config.recyclePath, R.drawable.recycle_large));
                }

            });

    /**
     * When the disk package constant is empty, this falls back to FILE_MANAGER_CLS, which is then
     * FILE_MANAGER_CLS_OLD too. In that case both name the same class.
     */
    private static  final String FILE_MANAGER_ACTIVITY = TextUtils.isEmpty(GtaPkgNameConstant.
            GTA_PACKAGE_NAME_DISK) ? FILE_MANAGER_CLS :
            GtaPkgNameConstant.GTA_PACKAGE_NAME_DISK  + ".view.activity.file.FileManagerActivity";

    private String host;
    private String clsName;
    private Drawable icon;
    /**
     * Resolved through PackageManager once per instance, at construction.
     */
    private String fileManagerPkg = resolveFileManagerPkg();
    /**
     * Show application identification
     */
    private int userId;

    /**
     * Field initializers run only after super(file) returns, so the superclass constructor cannot
     * see these values.
     */
    private Context context = SystemUIApplication.getAppContext();

    private boolean isFileManager = false;
    private String appLinkKey;

    private String filePath;

    /**
     * Constructor of ProxyAppLink
     *
     * @param file the file in data structure
     */
    public ProxyAppLink(File file) {
        super(file);

        // The file name is itself the URL-encoded applink URI. If it does not parse, the early
        // return leaves host and clsName null and skips setting sortable and shareable.
        Uri uri = parseAppLinkUri(file.getName());
        if (uri == null) {
            return;
        }
        host = uri.getHost();
        clsName = CacheKeys.getQueryParam(uri, "cls");
        String userStr = CacheKeys.getQueryParam(uri, "user");
        if (userStr != null) {
            try {
                // A malformed user value is logged and userId stays 0.
                userId = Integer.parseInt(userStr);
            } catch (NumberFormatException e) {
                LogUtils.logWarn("ProxyAppLink", "warning: ProxyAppLink NumberFormatException");
            }
        }
        // A link to this app's own package is a file-manager entry whose "path" parameter names an
        // APP_LINKS key. An unknown key leaves name, filePath and icon unset. A missing path is
        // resolved like any other app.
        if (host != null && host.equals(context.getPackageName())) {
            isFileManager = true;
            appLinkKey = CacheKeys.getQueryParam(uri, "path");
            if (appLinkKey != null) {
                if (APP_LINKS.containsKey(appLinkKey)) {
                    this.name = context.getString(APP_LINKS.get(appLinkKey).nameResId);
                    this.filePath = APP_LINKS.get(appLinkKey).target;
                    if ("home".equalsIgnoreCase(appLinkKey)) {
                        setIcon(AppResolver.getAppInfo(context, fileManagerPkg, FILE_MANAGER_CLS));
                    } else {
                        this.iconRes = APP_LINKS.get(appLinkKey).iconResId;
                    }
                }
            } else {
                resolveDisplayInfo();
            }
        } else {
            resolveDisplayInfo();
        }
        this.sortable = true;
        this.shareable = true;
    }

    /**
     * The app link file mapping table is obtained through the package name and activity name,
     * if it does not exist, it is created
     *
     * @param hostName The package name
     * @param className the activity name
     * @return File the file of applink
     */
    public static File getOrCreateAppLinkFile(String hostName, String className) {
        String createPath = buildAppLinkPath(hostName, className);
        File f = new File(createPath);
        // An existing file is returned untouched; the preference update runs only when the file is
        // created.
        if (!f.exists()) {
            Context context = SystemUIApplication.getAppContext();
            boolean isChange = false;
            List<String> explorerPackages = DesktopFolder.explorerPackages;
            if (hostName != null && context != null) {
                if (!TextUtils.isEmpty(hostName)) {
                    // Requires at least two dot-separated segments, each starting with a letter.
                    // For example, "com.example" matches and "example" does not.
                    String pattern1 = "^([a-zA-Z][a-zA-Z0-9_]*)+([.][a-zA-Z][a-zA-Z0-9_]*)+$";
                    Pattern pattern = Pattern.compile(pattern1);
                    Matcher matcher = pattern.matcher(hostName);
                    if (!matcher.matches()) {
                        // not a valid package name
                        isChange = false;
                    } else {
                        isChange = true;
                    }
                }
            }
            if (isChange) {
                String desktopFolder = "KEY_VIDEO_LIST_REMOVED";
                String hasRemoved = "";
                String value = PreferenceHelper.getString(context, desktopFolder, hasRemoved);
                String replacePackage = hostName + ";";
                // Removes every whole "hostName;" entry from the stored list. The name is matched
                // literally and only at the start of the list or right after a ";".
                PreferenceHelper.putString(context, desktopFolder,
                        value.replaceAll("(?<![^;])" + Pattern.quote(replacePackage), hasRemoved));
            }
            try {
                // An IOException is only logged. The File is returned even if it was not created.
                f.getCanonicalFile().createNewFile();
            } catch (IOException e) {
                LogUtils.logWarn("ProxyAppLink", "createAppLinkFile2 has IOException : ");
            }
        }
        return f;
    }

    /**
     * Get Or Create UserAppLinkFile
     *
     * @param hostName The package name
     * @param className the activity name
     * @param userId the app user id
     * @return File the file of applink
     */
    public static File getOrCreateUserAppLinkFile(String hostName, String className, int userId) {
        // User 0 uses the link form without a user parameter, so both methods name the same file
        // for user 0.
        if (userId == 0) {
            return getOrCreateAppLinkFile(hostName, className);
        }

        String createPath = buildUserAppLinkPath(hostName, className, userId);
        File f = new File(createPath);
        if (!f.exists()) {
            try {
                f.getCanonicalFile().createNewFile();
            } catch (IOException e) {
                LogUtils.logWarn("ProxyAppLink", "createAppLinkFile2 has IOException : ");
            }
        }

        return f;
    }

    /**
     * encode applink uri
     *
     * @param fullpath the path of the uri
     * @return String the encoded result
     */
    public static String encodeAppLinkUri(String fullpath) {
        String encodedFullPath;
        try {
            encodedFullPath = URLEncoder.encode("applink://" + fullpath, "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodedFullPath = "applink://" + fullpath;
            LogUtils.logWarn("ProxyAppLink", "URLEncoder encode UnsupportedEncodingException ");
        }

        return encodedFullPath;
    }

    /**
     * build the path of the applink
     *
     * @param packageName The package name
     * @param className the activity name
     * @return String the path
     */
    public static String buildAppLinkPath(String packageName, String className) {
        String path = Config.desktopDir + File.separator;
        try {
            path += URLEncoder.encode("applink://" + packageName + "?cls=" + className, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logWarn("ProxyAppLink", "URLEncoder encode UnsupportedEncodingException ");
        }

        return path;
    }

    /**
     * build the path of the user applink
     *
     * @param packageName The package name
     * @param className the activity name
     * @param userId the app user id
     * @return String the path
     */
    public static String buildUserAppLinkPath(String packageName, String className, int userId) {
        String path = Config.desktopDir + File.separator;
        try {
            // "&user=" is encoded as "%26user%3D", so the user id becomes part of the single file
            // name.
            path += URLEncoder.encode("applink://" + packageName + "?cls=" + className + "&user="
                            + userId,
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logWarn("ProxyAppLink", "URLEncoder encode UnsupportedEncodingException ");
        }

        return path;
    }

    /**
     * build the encoded uri
     *
     * @param userId the app user id
     * @param packaName the app package name
     * @return String The encoded uri
     */
    public static String buildEncodedLink(int userId, String packaName) {
            // For user 0 the result is the encoded name only, without the desktop directory prefix
            // that the other branch adds.
            if (userId == 0) {
                return encodeAppLinkUri(packaName);
            }

            String path = Config.desktopDir + File.separator;
            try {
                String name = "applink://" + packaName + "?user=" + userId;
                path += URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.logWarn("ProxyAppLink",  "URLEncoder encode UnsupportedEncodingException ");
            }

            return path;
        }

    /**
     * resolve file Manager App packageName
     * @return fileManagerPkg
     */
    public static String resolveFileManagerPkg(){
        Context context = SystemUIApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        // Looks up the provider by authority. If none is installed, the fixed default package is
        // used.
        ProviderInfo providerInfo =
                packageManager.resolveContentProvider("hfilemanager", 0);
        String fileManagerPkg;
        if (providerInfo != null) {
            LogUtils.logDebug("ProxyAppLink", "getRealFileManagerPkName: get name from providerInfo.packageName");
            fileManagerPkg = providerInfo.packageName;
        } else {
            fileManagerPkg = DEFAULT_FILE_MANAGER_PKG_OLD;
        }
        return fileManagerPkg;
    }

    /**
     * parse the string as AppLink Uri
     *
     * @param uriString the string needed to be parsed
     * @return Uri the result of the parse action
     */
    public static Uri parseAppLinkUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        try {
            // Decoded before parsing, so "+" becomes a space. Malformed "%" escapes raise
            // IllegalArgumentException, and the method returns null.
            uriString = URLDecoder.decode(uriString, "utf-8");
            Uri uri = Uri.parse(uriString);
            return uri;
        } catch (NumberFormatException e) {
            LogUtils.logWarn("ProxyAppLink", "getUriFromName has NumberFormatException");
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Try and resolve the app display name and icon via the package manager.
     */
    private void resolveDisplayInfo() {
        AppResolver.AppInfo appInfo = AppResolver.getAppInfoAsUser(context, host, clsName, userId);
        // For the explorer host, the file manager's own info is preferred. The activity class is
        // retried only when both icon and name are missing. The app's own info is used if either
        // is still missing.
        if ("com.hihonor.desktop.explorer".equals(host)) {
           AppResolver.AppInfo info = AppResolver.getAppInfo(context, fileManagerPkg, FILE_MANAGER_CLS);
           if ((info.getIcon() == null) && (info.getName()) == null) {
               info = AppResolver.getAppInfo(context, fileManagerPkg, FILE_MANAGER_ACTIVITY);
           }

            if ((info.getIcon() == null) || (info.getName() == null)) {
                this.icon = appInfo.getIcon();
                // An empty resolved name keeps the name already set.
                if (!TextUtils.isEmpty(appInfo.getName())) {
                    this.name = appInfo.getName();
                }
            } else {
                this.icon = info.getIcon();
                this.name = ResourceHelper.getString(R.string.new_app_name);
            }
        } else {
            this.icon = appInfo.getIcon();
            if (!TextUtils.isEmpty(appInfo.getName())) {
                this.name = appInfo.getName();
            }
        }
    }

    /**
     * check the string param is a legal Applink
     *
     * @param uriString the string param needed to be check
     * @return true  if the uriString is a Applink, or false
     */
    public static boolean isAppLink(String uriString) {
        Uri uri = parseAppLinkUri(uriString);
        return (uri != null) && !TextUtils.isEmpty(uri.getScheme())
                && uri.getScheme().equalsIgnoreCase("applink");
    }

    private void setIcon(AppResolver.AppInfo appInfo) {
        AppResolver.AppInfo info = appInfo;
        // Retries with the activity class when the icon is missing. If the info is still null or
        // has no icon, the APP_LINKS resource for appLinkKey is used.
        if (info != null && info.getIcon() == null) {
            info = AppResolver.getAppInfo(context, fileManagerPkg, FILE_MANAGER_ACTIVITY);
        }

        if (info == null || info.getIcon() == null) {
            this.iconRes = APP_LINKS.get(appLinkKey).iconResId;
        } else {
            this.icon = info.getIcon();
        }
    }

    @Override
    public final void moveTo(FileSystemObject dest, ConflictHelper conflict,
                       CancelSignal signal, ProgressListener listener) throws ExceptionDefBySelf {
        // App links cannot be moved, renamed or copied; these operations always throw.
        throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_move_fail));
    }

    @Override
    public final void rename(String name) throws ExceptionDefBySelf {
        throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_node_cant_rename));
    }

    /**
     * get host (pkgname)
     * @return host
     */
    public final String getHost() {
        return host;
    }

    /**
     * get clsName
     * @return clsName
     */
    public final String getClsName() {
        return clsName;
    }

    @Override
    public final void copyInto(FileSystemObject dest, ConflictHelper conflict,
                         CancelSignal signal, ProgressListener listener, boolean processRubbish)
            throws ExceptionDefBySelf {
        throw new ExceptionDefBySelf(ResourceHelper.getString(R.string.error_copy_fail));
    }

    /**
     * get icon
     *
     * @return Drawable the icon
     */
    public final Drawable getIcon() {
        return icon;
    }

    /**
     * get user id
     * @return userId
     */
    public final int getUserId() {
        return userId;
    }

    /**
     * open the linked target
     *
     * @param context the activity context
     */
    public void open(Context context) {
        // File-manager links open their target folder. A link with no target only reports an
        // event.
        if (isFileManager) {
            Uri uri = TextUtils.isEmpty(filePath) ? null : Uri.fromFile(new File(filePath));
            LogUtils.logVerbose("ProxyAppLink", " open is mIsFileManager uri :" + uri);
            if (uri == null) {
                DeviceUtils.reportEvent(22, context, "");
            } else {
                ActionPolicyIntent.openFileManager(context, uri);
            }
        } else {
            // Without a class name, the app is opened by package for userId; otherwise that
            // specific activity is launched. In both cases a start event with the host is
            // reported.
            if (TextUtils.isEmpty(clsName)) {
                LogUtils.logVerbose("ProxyAppLink", " mClsName is null ");
                ActionPolicyIntent.openApp(userId, context, host);
            } else {
                LogUtils.logVerbose("ProxyAppLink", new StringBuilder()
                        .append(" mClsName is : ").append(clsName).toString());
                ActionPolicyIntent.launchActivity(context, host, clsName, userId);
            }
            DeviceUtils.reportEvent(15, context,
                    String.format(Locale.ROOT, "{startApp:%s}", host));
        }
    }

    /**
     * show app info
     *
     * @param context the activity context
     */
    public void showAppInfo(Context context) {
        ActionPolicyIntent.showAppInfo(context, host);
    }

    /**
     * start uninstall activity
     *
     * @param context the activity context
     */
    public void uninstall( Context context){
        ActionPolicyIntent.uninstallApp(context, host);
    }

}
