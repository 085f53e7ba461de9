/*
 * Combines three stores into one map from section title to item list. Under the collection title,
 * built-in entries come first, followed by favourites; under the local title are the storage
 * volumes. One instance is shared through getInstance and is rebuilt when
 * DeviceUtils.getLocaleTag() returns a new value. Each change goes both to the combined list and
 * to the store that owns the item. removeCollection and saveAlias pick that owner by checking the
 * built-in store first.
 */
package com.hihonor.filemanager.manager;

import android.content.Context;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.systemui.SystemUIApplication;

import app.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 管理导航栏上数据（收藏+本地）的增删改等操作
 */
public final class NavigationDataManager {
    //地址栏上3个模块
    public static final String collectionTitle = ResourceHelper.getString(R.string.collection);
    public static final String localTitle = ResourceHelper.getString(R.string.local);
    public static final String networkTitle = ResourceHelper.getString(R.string.network);

    /**
     * The order of sections here gives the module index sent in refresh broadcasts, where local is
     * index 1.
     */
    private final List<String> navigationTitles = new ArrayList<String>() {
        {
            add(collectionTitle);
            add(localTitle);
            add(networkTitle);
        }
    };

    /**
     * 当前地址栏上的数据
     * key为名称，包括（收藏,本地）
     * value为所有子项
     */
    private HashMap itemsByTitle = new HashMap<String, ArrayList<NavigationItem>>(16);


    private ExternalStorageLoader storageStore;

    private CollectionStore collectionStore;

    private DefaultNavigationStore defaultStore;
    private Context context;


    private static NavigationDataManager instance;
    private static String cachedUserId;
    private NavigationDataManager(Context context) {
        this.context = context;
        ArrayList<NavigationItem> collectionList = new ArrayList<>(10);

        // The built-in items are added before the favourites, so they come first in the collection
        // list.
        defaultStore = new DefaultNavigationStore(this.context);
        if (defaultStore.items != null) {
            collectionList.addAll(defaultStore.items);
        }
        collectionStore = new CollectionStore(this.context);
        if (collectionStore.items != null) {
            collectionList.addAll(collectionStore.items);
        }
        itemsByTitle.put(collectionTitle, collectionList);

        storageStore = new ExternalStorageLoader(this.context);
        // At this point the local entry is the loader's own items list. loadVolumes later swaps in
        // a new list, so from then on this map entry is a separate list that is refreshed by
        // copying.
        itemsByTitle.put(localTitle, storageStore.items);
    }

    public static synchronized NavigationDataManager getInstance() {
        // cachedUserId is read only when instance is non-null, and the two are set together below,
        // so it is not null here.
        if (instance == null || !cachedUserId.equals(DeviceUtils.getLocaleTag())) {
            instance = new NavigationDataManager(SystemUIApplication.getAppContext());
            cachedUserId = DeviceUtils.getLocaleTag();
        }
        return instance;
    }

    /**
     * 删除默认项
     *
     * @param item 默认项
     */
    private void removeDefault(NavigationItem item) {
        ((List) itemsByTitle.get(collectionTitle)).remove(item);
        defaultStore.remove(item);
    }

    /**
     * 删除收藏项
     *
     * @param item  收藏项
     */
    private void removeFavorite(NavigationItem item) throws Exception {
        ((List) itemsByTitle.get(collectionTitle)).remove(item);
        collectionStore.remove(item);
    }

    /**
     * 增加收藏
     *
     * @param item  收藏项
     */
    public void addFavorite(NavigationItem item) throws Exception {
        ((List) itemsByTitle.get(collectionTitle)).add(item);
        collectionStore.add(item);
    }

    /**
     * 更新本地数据，并通知变化的位置
     */
    public final void refreshLocalItems() {
        // loadVolumes must run first. It replaces storageStore.items with a fresh list, while the
        // map still holds the previous result to compare against.
        storageStore.loadVolumes();
        int action;
        List scanList;
        List compareList;
        // 1：新增存储卷，2：移除存储卷
        if (((List) itemsByTitle.get(localTitle)).size() < storageStore.items.size()) {
            scanList = storageStore.items;
            compareList = (List) itemsByTitle.get(localTitle);
            action = 1;
        } else {
            compareList = storageStore.items;
            scanList = (List) itemsByTitle.get(localTitle);
            action = 2;
        }
        int pos = -1;
        Iterator it = scanList.iterator();
        int index = 0;
        while (it.hasNext()) {
            NavigationItem item = (NavigationItem) it.next();
            if (!compareList.contains(item)) {
                pos = index;
                break;
            } else {
                index++;
            }
        }

        ((List) this.itemsByTitle.get(localTitle)).clear();
        ((List) this.itemsByTitle.get(localTitle)).addAll(storageStore.items);
        int moduleIndex = this.navigationTitles.indexOf(localTitle);
        LocalBroadcasts.sendNavigationRefresh(action, moduleIndex, pos);
    }

    /**
     * 删除收藏项
     *
     * @param item  收藏项
     */
    public void removeCollection(NavigationItem item) throws Exception {
        if (item == null) {
            LogUtils.logError("NavigationDataManager", "removeCollection null item");
            return;
        }
        // Built-in items are checked first. An item found in neither store is only logged.
        if (defaultStore.items.contains(item)) {
            removeDefault(item);
        } else if (collectionStore.items.contains(item)){
            removeFavorite(item);
        } else {
            LogUtils.logWarn("NavigationDataManager", " invalid item:" + item);
        }
    }

    /**
     * 保存别名
     *
     * @param item  收藏项
     */
    public void saveAlias(NavigationItem item) {
        if (item == null) {
            LogUtils.logError("NavigationDataManager", "saveAlias item is null");
            return;
        }

        if (defaultStore.items.contains(item)) {
            defaultStore.saveAlias(item);
        } else if (collectionStore.items.contains(item)) {
            collectionStore.saveAlias(item);
        } else {
            LogUtils.logWarn("NavigationDataManager", " invalid item:" + item);
        }
    }
}
