/*
 * Restores a cloned launcher desktop. It merges a restored JSON slot-order list of desktop links
 * with the device's current list, then moves staged files from a hidden clone folder onto the
 * desktop and checks each app link against installed packages. setBackupPreferenceValue keeps the
 * merged list and a package-to-link map on the instance. recoverDesktopFiles moves the files and
 * then calls reFreshAppLinks, which uses that map to rewrite a slot when an app's launch class
 * changed. A slot can only be rewritten if setBackupPreferenceValue ran earlier on the same
 * instance.
 */
package app.clonedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.core.DesktopFolder;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyAppLink;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.helpers.AppResolver;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.GsonUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.launcher.presenters.ResultConsumer;
import com.hihonor.systemui.SystemUIApplication;

import errorhandling.ErrorHandlers;

import io.reactivex.rxjava3.core.Observable;

import app.scheduler.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CloneDataManager {
    public static final int INVALID_INDEX = 0;
    /**
     * Staging root under the desktop directory; recoverDesktopFiles empties its .desktop_phone or
     * .desktop_pad subfolder and then tries to delete both folders.
     */
    private static final String CLONE_FILES_DIR = new StringBuilder().append(Config.desktopDir).append(File.separator).append(".cloneFiles").toString();
    /**
     * Empty until setBackupPreferenceValue sets it (a restore with no saved slot order keeps it
     * empty); reFreshAppLinks reads it when a link has to be rewritten.
     */
    private ArrayList appLinks = new ArrayList(10);
    /**
     * Maps a package name (link host) to the restored link string holding its slot; mergeAppLinks
     * fills it and reFreshAppLinks reads it. It is keyed by package only, so a later link for the
     * same package, or any link whose package gave the empty key, overwrites the earlier one.
     */
    private HashMap pkgToAppLink = new HashMap(16);

    private ArrayList mergeAppLinks(List list, List list2) {
        LogUtils.logDebug("CloneDataManager", "recoverAppLinks");
        ArrayList arrayList = new ArrayList(10);
        if (list != null) {
            arrayList.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str != null && str.contains("applink")) {
                    Uri parseAppLinkUri = ProxyAppLink.parseAppLinkUri(str);
                    String uri = parseAppLinkUri != null ? parseAppLinkUri.toString() : "";
                    String pkgName;
                    if (uri.indexOf("applink://") > 0) {
                        LogUtils.logDebug("CloneDataManager", "getPkgName realPath: " + uri.substring(uri.indexOf("applink://")));
                        pkgName = new ProxyAppLink(new File(str)).getHost();
                    } else {
                        pkgName = "";
                    }
                    this.pkgToAppLink.put(pkgName, str);
                }
            }
        }
        LogUtils.logDebug("CloneDataManager", new StringBuilder("mCurPrefsAppLinkList is null: ").append(list2 == null).toString());
        if (list2 != null) {
            Iterator it2 = list2.iterator();
            while (it2.hasNext()) {
                String curAppLink = (String) it2.next();
                if (!arrayList.contains(curAppLink) && !"empty://".equals(curAppLink)) {
                    int size = arrayList.size();
                    // Stays true when the scan breaks on an empty slot; it is cleared only when
                    // every slot was scanned without finding one.
                    boolean replaced = true;
                    int i = 0;
                    // Fill the first empty slot, otherwise append
                    while (true) {
                        if (i >= size) {
                            replaced = false;
                            break;
                        } else if ("empty://".equals(arrayList.get(i))) {
                            arrayList.set(i, curAppLink);
                            LogUtils.logDebug("CloneDataManager", "index:" + i);
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (!replaced) {
                        arrayList.add(curAppLink);
                    }
                } else {
                    LogUtils.logWarn("CloneDataManager", "contain or empty curAPP.");
                }
            }
        }
        return arrayList;
    }

    /**
     * Drops each desktop app link whose package is not installed for its user or whose stored
     * launch class differs from the default launch activity. For an installed app with a known
     * activity, it creates a new link file, puts its path into the old link's slot and saves the
     * order list.
     */
    private void reFreshAppLinks(Context context) throws ExceptionDefBySelf, IOException {
        DesktopFolder desktopFolder = new DesktopFolder();
        ArrayList arrayList = new ArrayList(10);
        arrayList.addAll(desktopFolder.listUnfilteredChildren());
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FileSystemObject fileSystemObject = (FileSystemObject) it.next();
            if (!(fileSystemObject instanceof ProxyAppLink)) {
                continue;
            }
            ProxyAppLink proxyAppLink = (ProxyAppLink) fileSystemObject;
            String host = proxyAppLink.getHost();
            String clsName = proxyAppLink.getClsName();
            int userId = proxyAppLink.getUserId();
            String defaultLaunchActivity = AppResolver.getDefaultLaunchActivity(userId, SystemUIApplication.getAppContext(), host);
            LogUtils.logInfo("CloneDataManager", "pkgName:" + host + ",clsName:" + clsName + ",newClsName:" + defaultLaunchActivity);
            if (DesktopFolder.isPackageInstalledForUser(userId, host)) {
                boolean isEmpty = TextUtils.isEmpty(clsName);
                // A link is kept when installed and either its class equals the default activity
                // or both are empty. Example: stored "" with default "X" is rebuilt; stored "A"
                // with default null is removed and not recreated, because the rebuild step needs a
                // non-null activity.
                boolean classNameChanged = !isEmpty && !clsName.equals(defaultLaunchActivity);
                if (!classNameChanged) {
                    boolean classNameAdded = TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(defaultLaunchActivity);
                    // Installed and the launch class is unchanged: keep the link
                    if (!classNameAdded) {
                        continue;
                    }
                }
            }
            LogUtils.logInfo("CloneDataManager", "the package is not installed or className is changed, so remove it" + host + ":" + userId);
            // This only removes the entry from the local copy; the file path is handed to a
            // ResultConsumer on the IO scheduler, and the disposable check only logs.
            it.remove();
            if (!Observable.just(fileSystemObject.getFilePath()).subscribeOn(Schedulers.getIoScheduler()).subscribe(new ResultConsumer(1), ErrorHandlers.DEFAULT_ERROR).isDisposed()) {
                LogUtils.logInfo("CloneDataManager", "disposable isDisposed is false .");
            }
            if (DesktopFolder.isPackageInstalledForUser(userId, host) && defaultLaunchActivity != null) {
                LogUtils.logInfo("CloneDataManager", "add new ClassName:" + defaultLaunchActivity);
                File orCreateUserAppLinkFile = ProxyAppLink.getOrCreateUserAppLinkFile(host, defaultLaunchActivity, userId);
                // Finds the slot through this package's restored link. It is -1 when
                // setBackupPreferenceValue has not filled the map, and the list is then written
                // back unchanged.
                int indexOf = this.appLinks.indexOf((String) this.pkgToAppLink.get(host));
                LogUtils.logInfo("CloneDataManager", host + ",userId: " + userId + ",index:" + indexOf);
                if (indexOf != -1) {
                    this.appLinks.set(indexOf, orCreateUserAppLinkFile.getCanonicalPath());
                }
                PreferenceHelper.putString(context, "LAUNCHER_FILE_POS", GsonUtils.toJson(this.appLinks));
            }
        }
    }

    /**
     * Moves staged desktop files out of the clone folder (the pad variant in PC mode), deletes the
     * folders, then refreshes app links. A missing folder or a null listing returns before
     * anything is moved or refreshed.
     */
    public void recoverDesktopFiles(Context context) {
        LogUtils.logDebug("CloneDataManager", "recoverDesktopFiles");
        StringBuilder sb = new StringBuilder();
        String str = CLONE_FILES_DIR;
        String tmpDesktopDir = sb.append(str).append(File.separator).append(".desktop_phone").toString();
        if (DeviceUtils.isPcModeEnabled()) {
            tmpDesktopDir = str + File.separator + ".desktop_pad";
        }
        LogUtils.logDebug("CloneDataManager", "recoverDesktopFiles genTmpDesktopDirFile:" + tmpDesktopDir);
        File file = new File(tmpDesktopDir);
        LogUtils.logDebug("CloneDataManager", new StringBuilder("recoverDesktopFiles has subfolder:").append(file.exists()).toString());
        if (!file.exists()) {
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            LogUtils.logWarn("CloneDataManager", "no sub files, no need to recover desktop files in .cloneFiles");
            return;
        }
        for (File file2 : listFiles) {
            // App-link files move atomically only when the desktop has no file of that name; the
            // staged copy is deleted either way, so an existing desktop link wins.
            if (file2.getName().startsWith("applink")) {
                File file3 = new File(Config.desktopDir, file2.getName());
                if (!file3.exists()) {
                    try {
                        Files.move(Paths.get(file2.getCanonicalPath()), Paths.get(file3.getCanonicalPath()), StandardCopyOption.ATOMIC_MOVE);
                    } catch (IOException e) {
                        LogUtils.logWarn("CloneDataManager", "createAppLinkFile fail:IOException happened.");
                    }
                }
                LogUtils.logDebug("CloneDataManager", "del clone file result:" + file2.delete());
            } else {
                // Other entries move to the same name on the desktop through
                // ProxyLocalFile.moveTo; failures are only logged.
                String trimTrailingSeparators = FileUtils.trimTrailingSeparators(Config.desktopDir + File.separator + file2.getName());
                ProxyLocalFile proxyLocalFile = new ProxyLocalFile(file2);
                ProxyLocalFile proxyLocalFile2 = new ProxyLocalFile(new File(trimTrailingSeparators));
                try {
                    proxyLocalFile.moveTo(proxyLocalFile2, null, null, null);
                } catch (ExceptionDefBySelf e) {
                    LogUtils.logDebug("CloneDataManager", "recoverFile fail ExceptionDefBySelf.");
                } catch (Exception e) {
                    LogUtils.logDebug("CloneDataManager", "recoverFile fail.");
                }
            }
        }
        LogUtils.logDebug("CloneDataManager", "delete tmpFilePhoneModi");
        try {
            // Files.delete removes only empty directories. If the device folder cannot be deleted,
            // the exception also skips the root delete, but the refresh still runs.
            Files.delete(Paths.get(file.getCanonicalPath()));
            Files.delete(Paths.get(Uri.decode(CLONE_FILES_DIR)));
        } catch (IOException e) {
            LogUtils.logWarn("CloneDataManager", "delete .clonePhone fail");
        }
        try {
            reFreshAppLinks(context);
        } catch (ExceptionDefBySelf | IOException e) {
            LogUtils.logDebug("CloneDataManager", "Exception happened when reFreshAppLinks.");
        }
        LogUtils.logDebug("CloneDataManager", "recoverDesktopFiles End!");
    }

    /**
     * Writes restored settings into the PhoenixCommon preferences. For LAUNCHER_FILE_POS, the
     * restored list is merged with the value currently saved through PreferenceHelper, and the
     * merged JSON overwrites the raw value put first in the same editor. When the map lacks the
     * key, an empty string is stored; a null context writes nothing.
     */
    public final void setBackupPreferenceValue(Context context, HashMap hashMap) {
        if (context != null) {
            LogUtils.logDebug("CloneDataManager", "set preference values into backup or restore xml file");
            SharedPreferences.Editor edit = context.getSharedPreferences("PhoenixCommon", 0).edit();
            Object obj = hashMap.get("LAUNCHER_FILE_POS");
            String str = "";
            String value = obj instanceof String ? (String) obj : str;
            if (hashMap.containsKey("LAUNCHER_FILE_POS")) {
                String savedValue = PreferenceHelper.getString(context, "LAUNCHER_FILE_POS", str);
                if (obj instanceof String) {
                    edit.putString("LAUNCHER_FILE_POS", (String) obj);
                }
                try {
                    // Both parses sit inside the try, so malformed JSON leaves appLinks unchanged
                    // and the raw restored string is what gets applied.
                    List savedList = (List) GsonUtils.fromJson(savedValue);
                    this.appLinks = mergeAppLinks((List) GsonUtils.fromJson(value), savedList);
                    edit.putString("LAUNCHER_FILE_POS", GsonUtils.toJson(this.appLinks));
                } catch (JsonSyntaxException e) {
                    LogUtils.logWarn("CloneDataManager", "JsonSyntaxException happened in setBackupPreferenceValue.");
                }
            } else {
                edit.putString("LAUNCHER_FILE_POS", value);
            }
            edit.apply();
            LogUtils.logDebug("CloneDataManager", "set preference values end!");
            return;
        }
        LogUtils.logDebug("CloneDataManager", "fail to set preference values into backup or restore xml file: context == null or settingMap == null");
    }
}
