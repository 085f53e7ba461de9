/*
 * Builds the built-in navigation entries from paired config arrays of paths and title resources.
 * Keys the user removed are left out, and a stored alias replaces a resource title. Removed keys
 * and aliases persist as a JSON list and a JSON map in preferences. The constructor loads both,
 * merges the older per-key preference values into them, and only then builds items, so the merged
 * data is already applied. remove and saveAlias update and persist these sets but leave the items
 * list unchanged.
 */
package com.hihonor.filemanager.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.GsonUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;

import app.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责导航栏上默认项的增删改等操作
 */
public final class DefaultNavigationStore {
    //默认侧边栏项名称，和Config.sidebarPaths需要做对应
    static final int[] defaultTitleResIds = Config.titleResIds;
    /**
     * This array is read by index together with defaultTitleResIds, so both arrays must list their
     * entries in the same order. defaultTitleResIds must also be at least as long as this array.
     */
    static final String[] defaultKeys = Config.sidebarPaths;

    //用户移除的默认项的集合，这里会持久化存储
    ArrayList<String> removedList;
    //所有默认的项集合，不包含删除的
    ArrayList<NavigationItem> items;
    //保存默认项别名的集合，key为项的key，名字为别名，这里会持久化存储
    HashMap<String, String> aliasMap;
    Context context;

    DefaultNavigationStore(Context ctx) {
        context = ctx;
        // These loads must run before transferFormatFromOldToNew and init, which read and add to
        // removedList and aliasMap.
        genRemoveList(context); //读取本地化存储数据，创建removedList
        genAliasMap(context);//读取本地化存储数据，创建aliasMap

        //判断是否需要对老版本中的KEY:DEFAULT:NAV:IS:REMOVED下面的值 进行转存
        transferFormatFromOldToNew(context);
        init(context);
    }

    /**
     * 已删除的默认导航关键字的集合
     *
     * @param context  上下文
     */
    private void genRemoveList(Context context) {
        // A missing or empty value, or a JSON null, gives an empty list. Malformed JSON also gives
        // an empty list and deletes the stored entry, so later loads start from no value.
        String val = PreferenceHelper.getString(context, "KEY:DEFAULT:NAV:IS:REMOVED:LIST", null);

        if (TextUtils.isEmpty(val)) {
            removedList = new ArrayList<>(10);
        } else {
            try {
                removedList = (ArrayList<String>) GsonUtils.fromJson(val);
                if (removedList == null) {
                    removedList = new ArrayList<>(10);
                }
            } catch (JsonSyntaxException ex) {
                ExceptionHelper.print(ex);
                cleanRemoveList(context);
                removedList = new ArrayList<>(10);
            }
        }
    }

    private void cleanRemoveList(Context ctx) {
        if (ctx != null) {
            // Removes the key directly from the "PhoenixCommon" preference file and commits
            // synchronously.
            SharedPreferences.Editor sp = ctx.getSharedPreferences(
                "PhoenixCommon", Context.MODE_PRIVATE).edit();
            sp.remove("KEY:DEFAULT:NAV:IS:REMOVED:LIST");
            sp.commit();
        }
    }

    /**
     * 生成默认导航的别名集合
     *
     * @param context  上下文
     */
    private void genAliasMap(Context context) {
        String val = PreferenceHelper.getString(context, "KEY:DEFAULT:NAV:ALIAS:MAP", null);

        if (TextUtils.isEmpty(val)) {
            aliasMap = new HashMap<>(16);
        } else {
            try {
                Map<String, String> stored = GsonUtils.fromJson(val);
                // The parsed map is copied into a HashMap. A null parse result falls through to
                // the empty map below.
                aliasMap = stored == null ? null : new HashMap<>(stored);
                if (aliasMap == null) {
                    aliasMap = new HashMap<>(16);
                }
            } catch (JsonSyntaxException ex) {
                ExceptionHelper.print(ex);
                cleanAliasMap(context);
                aliasMap = new HashMap<>(16);
            }
        }
    }

    private void cleanAliasMap(Context ctx) {
        if (ctx != null) {
            SharedPreferences.Editor sp = ctx.getSharedPreferences(
                "PhoenixCommon", Context.MODE_PRIVATE).edit();
            sp.remove("KEY:DEFAULT:NAV:ALIAS:MAP");
            sp.commit();
        }
    }

    /**
     * 初始化默认的导航项
     *
     * @param context  上下文
     */
    private void init(Context context) {
        items = new ArrayList<>(10);
        int rawIndex = 0;
        for (String key : defaultKeys) {
            // rawIndex advances for every key, including keys skipped below, which keeps each key
            // paired with the title at its own position.
            String title = context.getResources().getString(defaultTitleResIds[rawIndex++]);

            // Removal and aliases apply to every key but those in Config.cameraFolders, which always
            // appear with their resource title. An empty alias falls back to the resource title.
            if (!Config.cameraFolders.contains(key)) {
                // For example, with aliasMap {"k": "Work"} the item for key "k" gets the title
                // "Work", while {"k": ""} keeps the resource title.
                if (removedList.contains(key)) {
                    continue;
                }
                if (aliasMap.containsKey(key)) {
                    String tag = aliasMap.get(key);
                    if (!TextUtils.isEmpty(tag)) {
                        title = tag;
                    }
                }
            }

            NavigationItem item = new NavigationItem(key, title);
            items.add(item);
        }
    }

    /**
     * 从老版本通过hashmap的方式存储的数据中
     *      提取需要的数据到新的存储里
     * alias：提取
     * isRemoved：提取
     *
     * @param context  上下文
     */
    private void transferFormatFromOldToNew(Context context) {
        // Old per-key flags and aliases are merged into the new list and map. An old alias is
        // taken only when the map has none for that key. Data is written only when something changed.
        boolean isRemovedNeedSave = false;
        boolean isAliasNeedSave = false;

        for (String key: defaultKeys) {
            //提取isRemoved数据
            boolean isRemoved = PreferenceHelper.getBoolean(context,
                    "KEY:DEFAULT:NAV:IS:REMOVED:" + key,
                    false);
            if (isRemoved) {
                if (!removedList.contains(key)) {
                    removedList.add(key);
                    isRemovedNeedSave = true;
                }
            }

            //提取出Alias数据
            String alias = PreferenceHelper.getString(context,
                    "KEY:DEFAULT:NAV:ALIAS:" + key,
                    null);
            if (!TextUtils.isEmpty(alias)) {
                if (!aliasMap.containsKey(key)) {
                    aliasMap.put(key, alias);
                    isAliasNeedSave = true;
                }
            }
        }
        if (isRemovedNeedSave) {
            saveRemoveList(context);
        }
        if (isAliasNeedSave) {
            saveAliasMap(context);
        }
    }

    /**
     * 保存数据removedList到SP
     *
     * @param ctx  上下文
     */
    private void saveRemoveList(Context ctx) {
        // An empty list removes the stored entry instead of saving an empty list, so the next load
        // finds no value and starts empty.
        if (removedList == null || removedList.size() == 0) {
            cleanRemoveList(ctx);
        } else {
            PreferenceHelper.putString(ctx, "KEY:DEFAULT:NAV:IS:REMOVED:LIST",
                GsonUtils.toJson(removedList));
        }
    }

    /**
     * 保存数据aliasMap到SP
     *
     * @param ctx  上下文
     */
    private void saveAliasMap(Context ctx) {
        if (aliasMap == null || aliasMap.size() == 0) {
            cleanAliasMap(ctx);
        } else {
            PreferenceHelper.putString(ctx, "KEY:DEFAULT:NAV:ALIAS:MAP",
                GsonUtils.toJson(aliasMap));
        }
    }

    /**
     * 当删除默认项时，把key加入默认已删除列表（removedList）
     *
     * @param item 已删除的默认项
     */
    void remove(NavigationItem item) {
        // The path is the key that init checks, so the entry is left out the next time this store
        // is built. items is not changed here; NavigationDataManager drops the entry from its own
        // list.
        String key = item.getPath();
        if (!removedList.contains(key)) {
            removedList.add(key);
            saveRemoveList(context);
        }
    }

    /**
     * 当修改别名时，保存别名
     *
     * @param item  默认项
     */
    void saveAlias(NavigationItem item) {
        String key = item.getPath();
        String value = item.getTitle();
        // This overwrites any earlier alias for the key. An empty title is still stored, but init
        // then falls back to the resource title for that key.
        aliasMap.put(key, value);
        saveAliasMap(context);
    }
}
