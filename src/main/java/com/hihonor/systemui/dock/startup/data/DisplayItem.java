package com.hihonor.systemui.dock.startup.data;

import android.graphics.drawable.Drawable;

/**
 * A displayable item of the start-up list, either an application or a folder.
 *
 * @see FolderDisplayItem
 * @see AppDisplayItem
 */
public interface DisplayItem {
    /**
     * Folders return empty strings from getClassName and getPackageName.
     */
    StartUpDataItem getItem();

    String getTitle();

    Drawable getIcon();

    String getClassName();

    String getPackageName();
}
