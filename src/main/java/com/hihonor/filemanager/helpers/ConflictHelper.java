/*
 * Wraps one ConflictDialog that shows a source and target FileSystemObject pair.
 * handleConflictAsync posts the dialog to the main thread, and handleConflict then reads the
 * stored choice for files or folders. Choice 3 also cancels the supplied CancelSignal, and dismiss
 * cancels the dialog.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import errorhandling.ErrorHandlers;

import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.dialogs.ConflictDialog;

import cancel.CancelSignal;

public final class ConflictHelper {
    ConflictDialog dialog;

    public ConflictHelper(Context context, String title) {
        this.dialog = new ConflictDialog(context, title);
    }

    public final int handleConflict(boolean isFolder, CancelSignal cancelSignal) {
        int choice = this.dialog.getChoice(isFolder);
        String tag = "ConflictHelper";
        // Choice 3 is passed on by cancelling the signal with mayInterrupt true. A null signal, or
        // a cancel that throws, is only logged, and the choice is still returned.
        if (choice == 3) {
            try {
                if (cancelSignal != null) {
                    cancelSignal.cancel(true);
                } else {
                    LogUtils.logError(tag, "IWaitingMaster cancel has Exception: waitingMaster == null.");
                }
            } catch (Exception e) {
                LogUtils.logError(tag, "IWaitingMaster cancel has Exception.");
            }
        }
        // Unless apply-all is set for this kind (file or folder), the stored choice is reset, so
        // the next call does not reuse it.
        if (!this.dialog.isApplyAll(isFolder)) {
            this.dialog.resetChoice(isFolder);
        }
        return choice;
    }

    public final void dismiss() {
        ConflictDialog conflictDialog = this.dialog;
        if (conflictDialog != null) {
            conflictDialog.cancel();
        }
    }

    public final void handleConflictAsync(FileSystemObject source, FileSystemObject target) {
        // Nothing is shown when either object is null. The just("") emission only serves to move
        // onto the main thread, and errors go to ErrorHandlers.DEFAULT_ERROR.
        if (source != null && target != null) {
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                public final void accept(Object value) {
                    ConflictHelper.this.dialog.show(source, target);
                }
            }, ErrorHandlers.DEFAULT_ERROR);
        }
    }
}
