/*
 * Wraps a local file as a link entry with its own display name, marked not sortable, shareable or
 * renamable. Moving it onto a UserSpaceRoot does nothing. Renaming stores the new name in
 * preferences instead of renaming the file.
 */
package com.hihonor.filemanager.core;

import android.text.TextUtils;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.helpers.ConflictHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.systemui.SystemUIApplication;

import java.io.File;

import cancel.CancelSignal;
import app.mediafilter.ProgressListener;

/**
 * 继承ProxyLocalFile，产生一个虚拟链接文件..
 */
public final class LinkFile extends ProxyLocalFile {
    public LinkFile(File file, String name) {
        super(file);
        this.name = name;
        this.sortable = false;
        this.shareable = false;
        this.renamable = false;
    }

    @Override
    public void moveTo(FileSystemObject target, ConflictHelper conflictHelper,
                       CancelSignal signal, ProgressListener progressListener) throws Exception {
        // Moves onto a UserSpaceRoot return without error and without moving anything; any other
        // target uses the normal move.
        if (target instanceof UserSpaceRoot) {
            return;
        }
        super.moveTo(target, conflictHelper, signal, progressListener);
    }

    @Override
    public void rename(String newName) throws ExceptionDefBySelf {
        // An empty or null name is rejected before the existence check, and a missing file is
        // rejected after it. In both cases the preference is left unchanged.
        if (TextUtils.isEmpty(newName)) {
            throw new ExceptionDefBySelf(ResourceHelper
                    .getString(R.string.error_cannot_rename_empty_name));
        }
        if (isExists()) {
            // The key is "LINK_NAME_PRE:" plus the underlying file's name, so a file named a.lnk
            // stores its label under "LINK_NAME_PRE:a.lnk".
            PreferenceHelper.putString(SystemUIApplication.getAppContext(),
                    new StringBuilder("LINK_NAME_PRE:").append(mFile.getName()).toString(), newName);
            this.name = newName;
        } else {
            throw new ExceptionDefBySelf(
                ResourceHelper.getString(R.string.error_node_not_exist));
        }
    }
}
