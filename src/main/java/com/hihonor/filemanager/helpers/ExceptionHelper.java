/*
 * Shows an ExceptionShowDialog as an ErrorDialog built from its main message, message and level,
 * and logs other exceptions.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;

import com.hihonor.filemanager.dialogs.ErrorDialog;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;

public final class ExceptionHelper {
    public static void showExceptionDialog(Context context, ExceptionShowDialog exceptionShowDialog) {
        if (context != null) {
            new ErrorDialog(context, exceptionShowDialog.getMainMsg(), exceptionShowDialog.getMessage(), exceptionShowDialog.getLevel()).show();
        }
    }

    /**
     * Logs a fixed warning only; the exception's message and stack trace are not recorded.
     */
    public static void print(Exception exception) {
        if (exception != null) {
            LogUtils.logWarn("ExceptionHelper", "this is exception.");
        }
    }
}
