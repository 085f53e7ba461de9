/*
 * Holds storage folder paths and sidebar tables, all computed once in static initializers when the
 * class first loads, plus some shared mutable state: the current folder, a folder history map and
 * a ready flag. Several tables key on desktopDir, which is fixed at load time by whether PC mode
 * is enabled, so later mode changes are not reflected in these fields. Call renameDesktopFolder
 * before createDesktopFolders. Once createDesktopFolders has made desktopDir, the rename finds its
 * target present and leaves the generic .desktop folder untouched.
 */
package com.hihonor.filemanager.configs;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import app.brarilia.CommonUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * general settings
 *
 */
public final class Config {

    /**
     * storage root
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator;
    /**
     * personal space path
     */
    public static final String personalSpacePath = storageRoot + "PersonalSpace";
    /**
     * download file path
     */
    public static final String downloadPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     *  file path for transfer media file
     */
    private static final String receiveFilesPath = downloadPath + File.separator + "ReceiveFiles";
    /**
     * document file path
     */
    public static final String documentsPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + "Documents";
    /**
     * path to picture floder
     */
    public static final String picturePath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();
    /**
     * path to recycle path
     */
    public static final String recyclePath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".recycle";
    /**
     * desktop path phone
     */
    public static final String desktopPhonePath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".desktop_phone";
    /**
     * desktop path
     */
    public static final String desktopPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".desktop";
    /**
     * desktop path pad
     */
    public static final String desktopPadPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".desktop_pad";

    /**
     * desktop path of the current device type
     */
    public static final String desktopDir = DeviceUtils.isPcModeEnabled() ? desktopPadPath : desktopPhonePath;

    /**
     * Computed at class load from the application context, so SystemUIApplication must already
     * hold a context when Config is first referenced.
     */
    private static final String viewpath = FileUtils.getDiskCacheDir(SystemUIApplication.getAppContext());

    /**
     * path to camera floder
     */
    public static final String cameraPath = Environment
            .getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + File.separator + "Camera";

    /**
     * label resources of the sidebar entries
     */
    public static final int[] titleResIds = {
            R.string.desktop, R.string.download, R.string.documents,
            R.string.picture, R.string.recyclebin
    };

    /**
     * Each entry pairs with the label at the same index in titleResIds. Both
     * arrays must keep the same length and order.
     */
    public static final int[] titleOrder = {
            1, 3, 2, 5, 6
    };


    /**
     * Wrapping a copy in an unmodifiable list means callers cannot add or remove permissions; add,
     * remove or set calls throw UnsupportedOperationException.
     */
    public static final List<String> runtimePermissions = Collections
            .unmodifiableList(new ArrayList<>(Arrays
                    .asList(new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    })));


    @SuppressWarnings("unused")
    private static final List<String> preventTagPaths = Collections
            .unmodifiableList(new ArrayList<>(Arrays
                    .asList(new String[] {
                            downloadPath, documentsPath, cameraPath,
                            picturePath, desktopDir, viewpath,
                            Config.recyclePath, Config.personalSpacePath,
                            Config.receiveFilesPath
                    })));

    /**
     * paths of sidebar
     */
    public static final String[] sidebarPaths = {
            desktopDir, downloadPath, documentsPath, picturePath
    };

    /**
     * camera's floder
     */
    public static final List<String> cameraFolders = Collections
            .unmodifiableList(new ArrayList<>(Arrays.asList(new String[] {
                    cameraPath,
            })));

    /**
     * Fixed order: video, extra video, then image; the list is read-only like the other tables.
     */
    public static final List<MimeTypeHelper.MimeTypeCategory> mimeCategories = Collections
            .unmodifiableList(new ArrayList<>(Arrays.asList(new MimeTypeHelper.MimeTypeCategory[] {
                    MimeTypeHelper.MimeTypeCategory.VIDEO,
                    MimeTypeHelper.MimeTypeCategory.EXTRAVIDEO,
                    MimeTypeHelper.MimeTypeCategory.IMAGE,
            })));

    /**
     * Keyed by the exact absolute path strings above, with no trailing separator. A lookup with
     * "Download/" instead of the downloadPath value finds nothing. The recycle folder has an icon
     * here even though it is absent from sidebarPaths.
     */
    public static final Map<String, String> sideIconNames = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                // Needed because the anonymous subclass inherits Serializable from HashMap.
                private static final long serialVersionUID = 1L;

                {
                    put(desktopDir, "sideicon_desktop");
                    put(downloadPath, "sideicon_download");
                    put(documentsPath, "sideicon_document");
                    put(picturePath, "sideicon_picture");
                    put(recyclePath,
                            "sideicon_recycle");
                }
            });

    /**
     * empty side icon map
     */
    public static final Map<String, String> emptySideIconMap = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                // Holds no entries, and any put through the unmodifiable wrapper throws.
                private static final long serialVersionUID = 1L;
            });

    /**
     * The folders that createDesktopFolders makes sure exist. desktopDir resolves to the pad or
     * phone variant chosen at load time.
     */
    private static final String[] desktopFolders = {
            desktopDir, Config.documentsPath,
            Config.recyclePath,
    };

    /**
     * Insertion-ordered. getFolderHistory returns this same instance, so any caller's changes are
     * seen by all others.
     */
    private static LinkedHashMap folderHistory = new LinkedHashMap();

    /**
     * Starts false; markNotReady resets it.
     */
    private static boolean ready = false;

    /**
     * Null until setCurrentFolder is first called.
     */
    private static String currentFolder;


    /**
     * create desktop folders
     */
    public static void createDesktopFolders() {
        LogUtils.logInfo("Config", "createDesktopFolder");

        // Each folder has its own try block, so a failure on one still lets the rest be created.
        for (String path : desktopFolders) {
            try {
                Path curPath = Paths.get(path);
                // The existence check skips folders already present. createDirectories also builds
                // any missing parent directories.
                if (!Files.exists(curPath)) {
                    Files.createDirectories(curPath);
                }
            } catch (IOException e) {
                // The error is only logged; no exception reaches the caller, so a missing folder
                // is not reported back.
                LogUtils.logWarn("Config", "createDesktopFolder has expection.");
            }
        }
    }

    /**
     * get currentFolder
     *
     * @return currentFolder
     */
    public static String getCurrentFolder() {
        return currentFolder;
    }

    /**
     * get folderHistory
     *
     * @return folderHistory
     */
    public static LinkedHashMap getFolderHistory() {
        return folderHistory;
    }

    /**
     * rename the generic desktop folder to the one of the current device type
     */
    public static void renameDesktopFolder() {
        LogUtils.logInfo("Config", "initDesktopFolder");
        File desktop = new File(desktopPath);
        File desktopPad = new File(desktopPadPath);
        File desktopPhone = new File(desktopPhonePath);
        // Only renames when the generic folder exists and the device-specific one does not.
        // Example: in PC mode with .desktop present and .desktop_pad absent, .desktop becomes
        // .desktop_pad. If both exist, nothing changes.
        if (DeviceUtils.isPcModeEnabled()) {
            if (desktop.exists() && !desktopPad.exists()) {
                // renameTo returns false on failure; that case is silently ignored and only
                // success is logged.
                if (desktop.renameTo(desktopPad)) {
                    LogUtils.logDebug("Config", "change desktop foldername success");
                }
            }
        } else {
            if (desktop.exists() && !desktopPhone.exists()) {
                if (desktop.renameTo(desktopPhone)) {
                    LogUtils.logDebug("Config", "change phone desktop foldername success");
                }
            }
        }
    }

    /**
     * return ready status
     *
     * @return true if Config ready,otherwise false
     */
    public static boolean isReady() {
        return ready;
    }


    /**
     * set currentFolder
     *
     * @param currentFolders currentFolder
     */
    public static void setCurrentFolder(String currentFolders) {
        currentFolder = currentFolders;
    }

    /**
     * mark Config as not ready
     */
    public static void markNotReady() {
        ready = false;
    }

    /**
     * switch show hidden file
     *
     * @param context activity context
     */
    public static void switchShowHiddenFile(Context context) {
        // Reads the current flag, defaulting to false when unset. The toast describes the new
        // state: if hidden files are shown (true), the hide tip appears and false is stored.
        boolean isShowHidden = PreferenceHelper.
                getBoolean(SystemUIApplication.getAppContext(), "KEY:IS:SHOW:HIDDEN", false);
        if (isShowHidden) {
            CommonUtils.showToastAtBottom(context, R.string.hide_files_tips);
        } else {
            CommonUtils.showToastAtBottom(context, R.string.show_files_tips);
        }
        // Stores the inverted flag through the application context; the passed context is used
        // only for the toast.
        PreferenceHelper.putBoolean(SystemUIApplication.getAppContext(), "KEY:IS:SHOW:HIDDEN", !isShowHidden);
    }

    /**
     * read the screen reader setting
     *
     * @param contentResolver contentResolver
     */
    public static void setTalkBalkEnable(ContentResolver contentResolver){
        // Reads the secure setting and falls back to 0 when it is absent.
        int num = Settings.Secure.getInt(contentResolver, "accessibility_screenreader_enabled", 0);
    }
}
