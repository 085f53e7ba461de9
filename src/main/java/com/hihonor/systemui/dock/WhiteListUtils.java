/*
 * Decides which packages may run in PC mode. isPcSupported queries one package, getPcWhiteList
 * fetches and caches the full list from HwPCManagerEx, and getWhiteList builds a second cached
 * list from it with some packages removed. Both caches are filled on the first call under the
 * class lock and returned as the same instances afterwards, so later changes in the system list or
 * device support are not seen. Further helpers check the oversea assistant provider and the
 * system-app flag.
 */
package com.hihonor.systemui.dock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存PC白名单工具类
 */
public final class WhiteListUtils {
    /**
     * Read once at class load from a system property; true when unset.
     */
    public static final boolean pcWhitelistEnabled = SystemPropertiesEx.getBoolean("hn_support_pc_whitelist.property", true);
    private static final String EXPLORER = "com.hihonor.desktop.explorer";
    private static final String CHROME = "com.android.chrome";

    private static final String CMVIDEO = "com.cmcc.cmvideo";
    private static final String MIRROR = "com.hihonor.mirror";
    private static final String GOOGLE_SEARCH = "com.google.android.googlequicksearchbox";
    private static ArrayList whiteList;
    private static List<String> pcWhiteList;
    /**
     * Falls back to a fixed voice package name when the constant is empty.
     */
    private static final String magicVoicePackage = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT)
            ? "com.hihonor.magicvoice" : GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT;

    /**
     * Content URI whose authority is the oversea assistant package followed by
     * .setting.search.SearchSupportedProvider.
     */
    private static final Uri overseaSearchUri = Uri.parse(new StringBuilder("content://").append(GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT_OVERSEA)
            .append(".setting.search.SearchSupportedProvider")
            .toString());

    private static final String overseaVassistantPackage = GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT_OVERSEA;

    /**
     * True only when the PC manager reports state 1 for the package; a remote failure is logged
     * and gives false.
     */
    public static boolean isPcSupported(String pkgName) {
        try {
            if (HwPCManagerEx.getPackageSupportPcState(pkgName) == 1) {
                return true;
            }
        } catch (RemoteException e) {
            SystemUiHelper.logWarn("HwWhiteListUtils", "warning: has exception");
        }
        return false;
    }

    /**
     * An empty list is cached before the remote call, so a null result or a RemoteException leaves
     * that empty list as the lasting answer. On success the manager's list itself is cached, and
     * the voice package is removed from it in place when voice is unsupported.
     */
    public static synchronized List<String> getPcWhiteList() {
        if (pcWhiteList != null) {
            return pcWhiteList;
        } else {
            pcWhiteList = new ArrayList<>();

            try {
                List<String> tempList = HwPCManagerEx.getAllSupportPcAppList();
                if (tempList == null) {
                    return pcWhiteList;
                }

                pcWhiteList = tempList;
                if (!Utils.isVoiceSupported()) {
                    pcWhiteList.remove(magicVoicePackage);
                }
            } catch (RemoteException e) {
                SystemUiHelper.logWarn("HwWhiteListUtils", "getHwWhiteList has exception");
            }

            return pcWhiteList;
        }
    }

    /**
     * Copies the PC list, then removes EXPLORER, CHROME, CMVIDEO and GOOGLE_SEARCH, MIRROR on
     * foldable screens, and the oversea assistant unless its provider confirms support. The
     * context is used only on the first call, and a null context there counts as unsupported.
     */
    public static synchronized List<String> getWhiteList(Context context) {
        if (whiteList != null) {
            return whiteList;
        } else {
            whiteList = new ArrayList<>();
            List<String> tempList = getPcWhiteList();
            whiteList.addAll(tempList);
            whiteList.remove(EXPLORER);
            whiteList.remove(CHROME);
            whiteList.remove(CMVIDEO);
            whiteList.remove(GOOGLE_SEARCH);
            if (Utils.isFoldableScreen()) {
                whiteList.remove(MIRROR);
            }
            if (!isOverseaAssistantSupported(context)) {
                whiteList.remove(overseaVassistantPackage);
            }

            return whiteList;
        }
    }

    /**
     * Calls the provider's checkMenuIsSupportToShow method and reads IS_SUPPORT. A null bundle, or
     * the IllegalArgumentException ContentResolver.call throws for an unknown authority, gives
     * false.
     */
    private static boolean isOverseaAssistantSupported(Context context) {
        boolean isSupported = false;
        if (context == null) {
            SystemUiHelper.logError("HwWhiteListUtils", "isHiAssistantOverseaSupported context is null.");
            return false;
        }
        try {
            BaseBundle bundle = context.getContentResolver().call(overseaSearchUri, "checkMenuIsSupportToShow",
                    null, null);
            if (bundle != null) {
                isSupported = bundle.getBoolean("IS_SUPPORT");
            } else {
                SystemUiHelper.logError("HwWhiteListUtils", "bundle is null.");
            }
        } catch (IllegalArgumentException e) {
            SystemUiHelper.logInfo("HwWhiteListUtils", "get isHiAssistantSupported IllegalArgumentException");
        }
        SystemUiHelper.logInfo("HwWhiteListUtils", "isSupported : " + isSupported);
        return isSupported;
    }

    /**
     * Bit 1 of applicationInfo.flags is ApplicationInfo.FLAG_SYSTEM; an unknown package or a null
     * context gives false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        if (context == null) {
            SystemUiHelper.logWarn("HwWhiteListUtils", "warning: isSystemApk context is null");
            return false;
        } else {
            PackageManager pm = context.getPackageManager();

            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                if ((pi.applicationInfo.flags & 1) != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                SystemUiHelper.logWarn("HwWhiteListUtils", "warning: not find this app");
            }

            return false;
        }
    }
}
