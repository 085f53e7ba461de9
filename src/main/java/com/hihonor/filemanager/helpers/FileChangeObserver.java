/*
 * Watches the constructor's path for the events in mask 960 and, for each one, logs its code and
 * tells the listener.
 */
package com.hihonor.filemanager.helpers;

import android.os.FileObserver;

import com.hihonor.launcher.presenters.LauncherPresenter;

public final class FileChangeObserver extends FileObserver {
    FileChangeListener listener;

    public interface FileChangeListener {
    }

    public FileChangeObserver(String str, FileChangeListener fileChangeListener) {
        super(str, 960);
        this.listener = fileChangeListener;
    }

    @Override
    public final void onEvent(int i, String str) {
        LogUtils.logDebug("FileChanged", String.valueOf(i));
        FileChangeListener fileChangeListener = this.listener;
        // A non-null listener must be a LauncherPresenter; the cast fails for any other
        // implementation.
        if (fileChangeListener != null) {
            ((LauncherPresenter) fileChangeListener).onFileChanged();
        }
    }
}
