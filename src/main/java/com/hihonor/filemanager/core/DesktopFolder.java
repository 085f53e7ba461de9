/*
 * Represents the desktop directory at Config.desktopDir and lists its entries after checking each
 * app link. For every ProxyAppLink, listChildren compares the stored package and class with the
 * current launch activity for the link's user. Links that are uninstalled, changed, explorer or
 * whitelisted are dropped from the result, and their files are deleted on an I/O thread. A new
 * link is created when the package, or its replacement from AppLabelMap, is installed and resolves
 * an activity. Separately, loadDefaultDesktopPackages fills a shared static list from a config
 * XML, picking pad or phone entries.
 */
package com.hihonor.filemanager.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.AppLabelMap;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Desktop folder of app links; links whose app is missing or changed are dropped.
 */
public final class DesktopFolder extends ProxyLocalFile {
    /**
     * Set from GTA_PACKAGE_NAME_DISK, or from a fixed package name when that constant is empty. In
     * listChildren it allows a removed link's package to be swapped for its replacement.
     */
    private static final String selfPackageName;

    /**
     * Unmodifiable list with a single package; links to it are always removed from the listing.
     */
    public static final List<String> explorerPackages;
    /**
     * Shared result of loadDefaultDesktopPackages. It is created on the first call and cleared and
     * refilled on later calls. Every caller gets this same list object, so a later load changes
     * lists returned earlier.
     */
    private static volatile ArrayList desktopAppPackages;

    static {
        boolean isEmpty = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_DISK);
        String str = GtaPkgNameConstant.GTA_PACKAGE_NAME_DISK;
        if (isEmpty) {
            str = "com.hihonor.filemanager";
        }
        selfPackageName = str;
        desktopAppPackages = null;
        ArrayList arrayList = new ArrayList();
        arrayList.add("com.hihonor.desktop.explorer");
        explorerPackages = Collections.unmodifiableList(arrayList);
    }

    public DesktopFolder() {
        super(new File(Config.desktopDir));
    }

    /**
     * Process Load Default Desktop Packages.
     *
     * @param isPad 是否为平板
     * @return default desktop Packages
     */
    public static List<String> loadDefaultDesktopPackages(boolean isPad) {
        if (desktopAppPackages == null) {
            desktopAppPackages = new ArrayList(5);
        } else {
            desktopAppPackages.clear();
        }

        Context appContext = SystemUIApplication.getAppContext();
        InputStream inputStream = null;
        try {
            if (appContext != null) {
                inputStream =
                        LogUtils.openCfgXml(appContext,
                                "pc_mode_whiteapps_list.xml");
            }
            // A null context or missing config file only logs and returns the now-empty list. A
            // parse error is also logged, and the packages added before it are kept.
            if (inputStream == null) {
                LogUtils.logError("ProxyDeskTop",
                        "loadDefaultDesktopXml,  in is null");
            } else {
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(inputStream, null);
                parsePackageXml(pullParser, isPad);
            }

        } catch (XmlPullParserException xmlEx) {
            LogUtils.logError("ProxyDeskTop",
                    "loadDefaultDesktopXml has XmlPullParserException");

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeEx) {
                    LogUtils.logError("ProxyDeskTop",
                            "loadDefaultDesktopXml:- IOE while closing stream occur IOException");
                }
            }
        }
        return desktopAppPackages;
    }

    /**
     * 判断应用在当前用户是否安装.
     *
     * @param userHandle 用户id
     * @param packageName 应用包名
     * @return boolean
     */
    public static boolean isPackageInstalledForUser(int userHandle, String packageName) {
        // User 0 uses the plain package manager lookup, and other users use the per-user lookup
        // with flags 0. In both cases, NameNotFoundException means the package is not installed
        // for that user.
        if (userHandle == 0) {
            return isPackageInstalled(packageName);
        }
        final PackageManager packageManager =
                SystemUIApplication.getAppContext().getPackageManager();
        try {
            PackageManagerEx.getPackageInfoAsUser(packageManager, packageName,
                    /* flags= */ 0, userHandle);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * isPackageInstalled.
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = SystemUIApplication.getAppContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Walks events to the end of the document. It adds the packageName attribute of each
     * pad_default_desktop_app tag when isPad is true, or of each phone_default_desktop_app tag
     * otherwise. Empty attributes and duplicates are skipped, keeping first-seen order. An
     * XmlPullParserException ends the walk with the packages found so far.
     */
    private static void parsePackageXml(XmlPullParser parser, boolean isPad) {
        boolean isNeedBreak;
        try {
            int parserEvents = parser.getEventType();
            while (parserEvents != XmlPullParser.END_DOCUMENT) {
                if (parserEvents != XmlPullParser.START_TAG) {
                    isNeedBreak = false;
                } else {
                    isNeedBreak = false;
                    if ((isPad && "pad_default_desktop_app".equals(parser.getName()))
                            || (!isPad && "phone_default_desktop_app".equals(parser.getName()))) {
                        String packageName = parser.getAttributeValue(null, "packageName");
                        if (!TextUtils.isEmpty(packageName)) {
                            isNeedBreak = false;
                            if (!desktopAppPackages.contains(packageName)) {
                                desktopAppPackages.add(packageName);
                            }
                        }
                    } else {
                        isNeedBreak = false;
                    }
                }
                if (!isNeedBreak) {
                    try {
                        parserEvents = parser.next();
                    } catch (IOException iOException) {
                        LogUtils.logError("ProxyDeskTop", "parserPackageXML has IOException");
                    }
                }
            }
        } catch (XmlPullParserException e2) {
            LogUtils.logError("ProxyDeskTop", "parserPackageXML has XmlPullParserException");
        }
    }

    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) throws ExceptionDefBySelf {
        List<FileSystemObject> tmpFileList = new ArrayList<>(5);
        // Works on a copy of the parent listing, so links can be removed through the iterator and
        // the filtered copy is returned.
        tmpFileList.addAll(super.listChildren(showHidden));
        List<String> whitelistPackages = DeviceUtils.getWhitelistPackages();
        Iterator<FileSystemObject> it = tmpFileList.iterator();
        while (it.hasNext()) {
            FileSystemObject fso = it.next();
            if (fso instanceof ProxyAppLink) {
                ProxyAppLink proxyAppLink = (ProxyAppLink) fso;
                String packageName = proxyAppLink.getHost();
                String className = proxyAppLink.getClsName();
                int userId = proxyAppLink.getUserId();
                // Both the launch activity and the install check use the link's own user id.
                String actualClassName = AppResolver.getDefaultLaunchActivity(
                        userId, SystemUIApplication.getAppContext(), packageName);
                boolean installed = isPackageInstalledForUser(userId, packageName);
                boolean isApkDeletedOrChanged = false;
                // A link counts as deleted or changed when its package is not installed for the
                // user, or when its stored class differs from the current launch activity. It also
                // counts when it has no stored class but one now resolves, or when its package is
                // an explorer package. For example, stored class A while the package now launches
                // B marks it changed.
                if (!installed || (!TextUtils.isEmpty(className)
                            && !className.equals(actualClassName))
                        || (TextUtils.isEmpty(className)
                            && !TextUtils.isEmpty(actualClassName))
                        || explorerPackages.contains(packageName)) {
                    isApkDeletedOrChanged = true;
                }
                // Whitelisted packages are removed too, even when unchanged. The entry leaves the
                // returned list at once, while its file is deleted asynchronously.
                if (isApkDeletedOrChanged || whitelistPackages.contains(packageName)) {
                    LogUtils.logInfo("ProxyDeskTop",
                            "the package is not installed or className is changed, so remove it"
                                + packageName + ":" + userId);
                    it.remove();
                    deleteFileAsync(fso);
                    // For uninstalled, self or explorer packages listed in REPLACED_PACKAGES, the
                    // package is swapped for its replacement and the launch activity is resolved
                    // again for it.
                    if (!installed || selfPackageName.equals(packageName)
                        || explorerPackages.contains(packageName)) {
                        if (AppLabelMap.REPLACED_PACKAGES.containsKey(packageName)) {
                            packageName = (String) AppLabelMap.REPLACED_PACKAGES.get(packageName);
                            actualClassName = AppResolver.getDefaultLaunchActivity(
                                    userId, SystemUIApplication.getAppContext(), packageName);
                        }
                    }
                    // A link is fetched or created only when the possibly replaced package is
                    // installed for the user and resolves a launch activity. For a changed
                    // activity, this points the new link at the new class.
                    if (isPackageInstalledForUser(userId, packageName) && actualClassName != null) {
                        LogUtils.logInfo("ProxyDeskTop", "add new ClassName, packageName:"
                                + packageName + ",className:" + actualClassName);
                        ProxyAppLink.getOrCreateUserAppLinkFile(packageName, actualClassName, userId);
                    }
                }
            }
        }
        return tmpFileList;
    }


    /**
     * Deletes the link's file on an RxJava io thread, and errors go to the missing-error handler.
     * The subscription is not kept, so the deletion cannot be cancelled. The log line fires when
     * the deletion is still pending as this method returns.
     */
    private void deleteFileAsync(FileSystemObject fso) {
        if (!Observable.just(fso.path)
                .subscribeOn(Schedulers.io())
                .subscribe(path -> {
                    File file1 = new File((String) path);
                    if (file1.delete()) {
                        LogUtils.logInfo("ProxyDeskTop", "file delete success .");
                    }
                }, Functions.ON_ERROR_MISSING).isDisposed()) {
            LogUtils.logInfo("ProxyDeskTop", "disposable isDisposed is false .");
        }
    }

    /**
     * 获取原始的列表（不过滤用户数据）.
     *
     * @return List<FileSystemObject>
     * @throws ExceptionDefBySelf 异常
     */
    public ArrayList<FileSystemObject> listUnfilteredChildren() throws ExceptionDefBySelf {
        // Returns the parent listing without hidden entries and without any of the app-link checks
        // or deletions done by listChildren.
        return (ArrayList<FileSystemObject>) super.listChildren(false);
    }

}
