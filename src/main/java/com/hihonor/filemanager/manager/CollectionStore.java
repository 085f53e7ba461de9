/*
 * Keeps the user's favourite navigation items in memory and mirrors them to one preference entry
 * as a JSON list of strings. The constructor parses that entry once. add, remove and saveAlias
 * each change the in-memory list and then rewrite the whole entry through saveItems.
 */
package com.hihonor.filemanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.hihonor.filemanager.helpers.GsonUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;

import app.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责导航栏上收藏项的增删改等操作
 */
public final class CollectionStore {
    /**
     * 收藏集合
     */
    ArrayList<NavigationItem> items;
    Context context;

    /**
     * Each stored entry must be two non-empty parts joined by "##", so "a##b" gives an item built
     * from "a" and "b". Empty entries, entries like "a##" or "a##b##c", and any entry with an
     * empty part are dropped. Unparsable JSON is logged and leaves the list empty.
     */
    CollectionStore(Context ctx) {
        context = ctx;
        items = new ArrayList<>();
        String collection = PreferenceHelper.getString(context,
                "KEY:COLLECTION:NEW", "");
        List<String> newCollection = null;

        try {
            newCollection = (List<String>) GsonUtils.fromJson(collection);
        } catch (JsonSyntaxException ex) {
             LogUtils.logWarn("FavoriteDataManager", "init JsonSyntaxException");
        }

        if (newCollection != null) {
            for (String item : newCollection) {
                NavigationItem sidebar = null;
                if (!TextUtils.isEmpty(item)) {
                    String[] arr = item.split("##");
                    if (arr.length == 2 && !TextUtils.isEmpty(arr[0]) && !TextUtils.isEmpty(arr[1])) {
                        sidebar = new NavigationItem(arr[0], arr[1]);
                    }
                }
                if (sidebar != null) {
                    items.add(sidebar);
                }
            }
        }
    }

    public final void saveItems() {
        List<String> list = new ArrayList<>();

        // Each item is stored through toString(), so reloading in the constructor depends on that
        // text splitting on "##" into exactly two non-empty parts.
        for (NavigationItem item : items) {
            list.add(item.toString());
        }
        PreferenceHelper.putString(context, "KEY:COLLECTION:NEW", GsonUtils.toJson(list));
    }

    /**
     * 增加收藏
     *
     * @param item  收藏项
     */
    public void add(NavigationItem item) throws Exception {
        if (item != null) {
            if (items.contains(item)) {
                throw new Exception("item already in collection");
            } else if (items.size() > 30) {
                throw new Exception("collection item num over limit");
            } else {
                items.add(item);
                saveItems();
            }
        }
    }

    /**
     * 删除收藏项
     *
     * @param item  收藏项
     */
    public void remove(NavigationItem item) throws Exception {
        if (item != null) {
            if (!items.contains(item)) {
                throw new Exception("item is not in collection");
            } else {
                items.remove(item);
                saveItems();
            }
        }
    }

    /**
     * 修改别名
     *
     * @param item  收藏项
     */
    void saveAlias(NavigationItem item) {
        if (item != null) {
            // indexOf finds the stored instance by equality, so only that instance's title is
            // replaced and the passed item itself is not kept.
            int idx = items.indexOf(item);
            if (idx >= 0) {
                NavigationItem old = items.get(idx);
                old.setTitle(item.getTitle());
                saveItems();
            }
        }
    }
}
