/*
 * Represents one app entry for display, either backed by a StartUpDataItem or standing on its own
 * fields. While source is set, class name, title and package name come from it. copyWith makes a
 * shallow clone with source cleared, so those getters fall back to the copied fields. The icon is
 * always looked up in AppIconCache by the item's own package and activity fields. Pinyin and its
 * initials are computed from the title passed in, both at construction and again in copyWith.
 */
package com.hihonor.systemui.dock.startup.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.dock.startup.AppIconCache;

/**
 * DataItem for display
 */
public final class AppDisplayItem implements DisplayItem, Cloneable {
    private StartUpDataItem source;

    String packageName;

    String activityName;

    String title;

    Drawable icon;

    private String pinyin;

    private String pinyinInitials;

    AppDisplayItem(StartUpDataItem source, String title, String packageName, String activityName,
                   Drawable icon) {
        this.source = source;
        this.packageName = packageName;
        this.activityName = activityName;
        this.title = title;
        this.icon = icon;
        // Initials take the first character of each space-separated pinyin token and skip the
        // empty tokens left by repeated spaces; "zhong wen" gives "zw", and an empty or null
        // pinyin gives an empty string.
        pinyin = HanziToPinyin.getInstance().toPinyin(title);
        StringBuilder initial = new StringBuilder(5);
        if (!TextUtils.isEmpty(pinyin)) {
            for (String str : pinyin.split(" ")) {
                if (!TextUtils.isEmpty(str)) {
                    initial.append(str.charAt(0));
                }
            }
        }
        pinyinInitials = initial.toString();
    }

    private void setPinyinFirstLetter(AppDisplayItem displayItem) {
        StringBuilder initial = new StringBuilder(5);
        if (!TextUtils.isEmpty(displayItem.pinyin)) {
            for (String str : displayItem.pinyin.split(" ")) {
                if (!TextUtils.isEmpty(str)) {
                    initial.append(str.charAt(0));
                }
            }
        }
        displayItem.pinyinInitials = initial.toString();
    }

    @Override
    public final StartUpDataItem getItem() {
        return source;
    }

    @Override
    public final String getClassName() {
        StartUpDataItem appInfo = source;
        return appInfo != null ? appInfo.getActivityName() : activityName;
    }

    @Override
    public final String getTitle() {
        StartUpDataItem appInfo = source;
        return appInfo != null ? appInfo.getName() : title;
    }

    @Override
    public final String getPackageName() {
        StartUpDataItem appInfo = source;
        return appInfo != null ? appInfo.getPackageName() : packageName;
    }

    @Override
    public final Drawable getIcon() {
        // Unlike the other getters, this ignores source and keys the cache on the stored package
        // and activity fields.
        return AppIconCache.getInstance().getCachedIcon(packageName, activityName);
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the icon Drawable and the
        // strings with the original.
        return super.clone();
    }

    /**
     * Shallow clone with source cleared, so the getters read the new fields; pinyin and initials
     * are rebuilt for the new title. Because this class implements Cloneable, the null
     * branch is not reached.
     */
    final AppDisplayItem copyWith(AppDisplayItem itemInfo, String title, String packageName,
                                  String activityName) {
        AppDisplayItem newItem;
        try {
            newItem = (AppDisplayItem) itemInfo.clone();
            newItem.source = null;
            newItem.packageName = packageName;
            newItem.activityName = activityName;
            newItem.title = title;
            newItem.pinyin = HanziToPinyin.getInstance().toPinyin(title);
            // Writes the initials into newItem, not into this instance; itemInfo, not this, is the
            // item that gets cloned.
            setPinyinFirstLetter(newItem);
        } catch (CloneNotSupportedException e) {
            newItem = null;
            SystemUiHelper.logWarn("AppDisplayItem", "warning: CloneNotSupportedException");
        }
        return newItem;
    }

    public final String getPinyin() {
        return pinyin;
    }

    public final String getPinyinInitials() {
        return pinyinInitials;
    }
}
