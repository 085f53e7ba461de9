/*
 * Top of the category tree: a read-only virtual folder at path "#". Its children are a
 * UserSpaceRoot followed by one CategoryNode for each bucket id in Config.titleOrder. Each listing
 * also starts a new thread running CategoryRefreshTask, which calls categoryRefreshListener when
 * its pass ends.
 */
package com.hihonor.filemanager.core;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;

import callback.CategoryRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RootCategory.
 */
public final class RootCategory extends NullFileSystemObject {
    /**
     * Read by CategoryRefreshTask on its own thread when its pass ends; while null, no callback is
     * made.
     */
    CategoryRefreshListener categoryRefreshListener;

    public RootCategory() {
        super();
        this.exists = true;
        this.folder = true;
        this.readable = true;
        this.writable = false;
        this.shown = false;
        this.sortable = true;
        this.shareable = false;
        this.name = ResourceHelper.getString(R.string.new_app_name);
        this.path = "#";
        this.uri = "#";
        this.iconRes = ResourceHelper.getDrawableId(MimeTypeHelper.getIconName("server"));
    }

    @Override
    public List<FileSystemObject> listChildren(boolean showHidden) {
        List<FileSystemObject> result = new ArrayList<>();
        result.add(new UserSpaceRoot(true));
        for (int bucketId : Config.titleOrder) {
            result.add(new CategoryNode(bucketId));
        }
        CategoryRefreshTask task = new CategoryRefreshTask(this);
        // A new thread starts on every call, and the list is returned before that pass finishes.
        new Thread(task).start();
        return result;
    }
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setCategoryRefreshListener(CategoryRefreshListener listener) {
    }
}
