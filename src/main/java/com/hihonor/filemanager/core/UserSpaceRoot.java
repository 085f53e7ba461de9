/*
 * Builds the user space root folder and lists what it shows. The constructor wraps
 * Config.personalSpacePath in a disabled PlainFile, creates the folder when it is missing, gives
 * it the user-space name, icon and title, and turns off sorting, sharing and renaming.
 * listChildren returns the folder's own children and then appends a LinkFile for each sibling of
 * the personal space folder whose name is in COMMON_FOLDER_NAMES.
 */
package com.hihonor.filemanager.core;

import android.annotation.SuppressLint;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * user space root folder, which cannot be sorted, shared or renamed
 */
public final class UserSpaceRoot extends PlainFile {
    // Common child folder names
    public static final List<String> COMMON_FOLDER_NAMES = Collections.unmodifiableList(Arrays.asList(
            "download",
            "documents",
            "pictures",
            "movies",
            "music",
            "ringtones",
            "ring",
            "bluetooth"
    ));

    /**
     * Constructor initialisation
     * @param shouldLoadTags :  whether to reset the menu items
     */
    public UserSpaceRoot(boolean shouldLoadTags) {
        super(new File(Config.personalSpacePath));
        // if not exists, create it
        if ((!mFile.exists()) && (mFile.mkdirs())) {
            initFromFile(mFile);
        }
        String personalSpaceName = ResourceHelper.getString(R.string.user_space);
        this.name = personalSpaceName;
        this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getSizedIconName("harddisk_person"));
        title = ResourceHelper.getString(R.string.virtual_disk);

        // no sort, share and rename operations for root folder permitted
        sortable = false;
        shareable = false;
        renamable = false;
        // clear the menu items
        if (shouldLoadTags) {
            setMenuItems(null);
        }
    }
    @SuppressLint("DefaultLocale")
    @Override
    public List<FileSystemObject> listChildren(boolean shouldLoadTags) throws ExceptionDefBySelf {
        List<FileSystemObject> children = super.listChildren(true);
        File personalParentPath = mFile;
        if (personalParentPath != null && personalParentPath.getParentFile() != null) {
            // The siblings of the personal space folder are scanned. A null listing, such as for
            // an unreadable parent, returns only the folder's own children.
            File[] files = mFile.getParentFile().listFiles();
            if (files == null) {
                return children;
            }
            for (File file : files) {
                // Lower-casing with Locale.ROOT makes "Download" or "DOWNLOAD" match "download"
                // the same way on every device locale.
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (!COMMON_FOLDER_NAMES.contains(name)) {
                    continue;
                }
                // A name saved under "LINK_NAME_PRE:" plus the folder name is used first;
                // otherwise the string resource named after the folder is used, so "music" looks
                // up the resource "music".
                String preName = PreferenceHelper.getString(
                        SystemUIApplication.getAppContext(),
                        "LINK_NAME_PRE:" + name,
                        ResourceHelper.getStringByName(name));
                FileSystemObject linkFile = new LinkFile(file, preName);
                linkFile.setMenuItems(this.menuItems);
                children.add(linkFile);
            }
        }
        return children;
    }
}
