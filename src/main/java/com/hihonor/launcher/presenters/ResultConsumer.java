/*
 * Consumes RxJava results in one of two ways chosen by the type given at construction. Type 0
 * takes the value as a Throwable from a content-view relayout and logs a warning. Any other type
 * takes the value as a file path, deletes that file and logs only when the deletion succeeds, so a
 * failed delete is silent.
 */
package com.hihonor.launcher.presenters;

import com.hihonor.filemanager.helpers.LogUtils;

import app.clonedata.CloneDataManager;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

public final class ResultConsumer implements Consumer {

    public final int type;

    public ResultConsumer(int type) {
        this.type = type;
    }

    @Override
    public void accept(Object value) {
        switch (type) {
            case 0:
                Throwable throwable = (Throwable) value;
                LogUtils.logWarn("LauncherPresenter", "relayout content view error");
                break;
            default:
                String pathToDelete = (String) value;
                int error = CloneDataManager.INVALID_INDEX;
                if (new File(pathToDelete).delete()) {
                    LogUtils.logInfo("CloneDataManager", "file delete success .");
                }
                break;
        }
    }
}
