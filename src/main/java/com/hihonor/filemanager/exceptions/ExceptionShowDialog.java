/*
 * Checked exception that carries the text for an error dialog. Its message is a localized
 * translation of a lower-level failure when ResourceHelper recognizes it, and mainMsg travels
 * separately to the dialog.
 */
package com.hihonor.filemanager.exceptions;

import android.text.TextUtils;

import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.filemanager.helpers.ResourceHelper;

public class ExceptionShowDialog extends Exception {
    private static final long serialVersionUID = 5900809383615958750L;
    /**
     * Always 3, since the only constructor sets it and nothing else writes it; ExceptionHelper
     * passes it to ErrorDialog.
     */
    private int mLevel;
    private String mMainMsg;

    public ExceptionShowDialog(String message, String mainMsg) {
        super(message);
        this.mLevel = 3;
        this.mMainMsg = mainMsg;
    }

    /**
     * A null throwable yields an empty message. A self-defined exception falls back to its raw
     * message when translateError finds no match, while any other throwable gets an empty message,
     * so unrecognized system text never reaches the dialog. Example: an IOException containing
     * "Permission denied" becomes the error_no_permission string.
     */
    public static ExceptionShowDialog fromThrowable(Throwable throwable, String mainMsg) {
        if (throwable == null) {
            return new ExceptionShowDialog("", mainMsg);
        }
        String message = "";
        if (throwable instanceof ExceptionDefBySelf) {
            String translated = ResourceHelper.translateError(throwable.getMessage());
            if (TextUtils.isEmpty(translated)) {
                return new ExceptionShowDialog(throwable.getMessage(), mainMsg);
            }
            return new ExceptionShowDialog(translated, mainMsg);
        }
        String translatedMessage = ResourceHelper.translateError(throwable.getMessage());
        if (!TextUtils.isEmpty(translatedMessage)) {
            message = translatedMessage;
        }
        return new ExceptionShowDialog(message, mainMsg);
    }

    public final int getLevel() {
        return this.mLevel;
    }

    public final String getMainMsg() {
        return this.mMainMsg;
    }
}
