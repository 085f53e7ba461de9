/*
 * Resolves resources through the application context captured once at class load, and turns raw
 * error messages from lower layers into localized strings. translateError scans a table of message
 * fragments mapped to string ids and returns the string for the first fragment found in the
 * message. ExceptionShowDialog builds its dialog text from that string.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public final class ResourceHelper {
    /**
     * Taken during class initialization, so SystemUIApplication.getAppContext() must already
     * return a context when any member is first used.
     */
    private static final Context appContext;
    public static final int DEFAULT_VALUE;

    /**
     * Keys are substrings searched for within a message, and several keys share one id. HashMap
     * iteration order is unspecified, so when a message holds two keys, such as "Failed to
     * connect: timed out", which string wins is not fixed.
     */
    private static final HashMap<String, Integer> errorMessages;

    static {
        DEFAULT_VALUE = 0;
        errorMessages = new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put("Read-only file system", R.string.error_ro_file_system);
                put("Wrong Password", R.string.error_wrong_password);
                put("crcError", R.string.error_crc_check_fail);
                Integer noPermission = R.string.error_no_permission;
                put("Permission Deny", noPermission);
                put("Permission denied", noPermission);
                put("Access is denied", noPermission);
                put("net not connected", R.string.error_no_wifi_connected);
                put("item already in collection", R.string.error_collection_item_exist);
                put("collection item num over limit", R.string.error_collection_item_too_many_new);
                put("item is not in collection", R.string.error_collection_item_not_exist);
                put("Invalid operation for workgroups", R.string.error_can_not_opt_workgroups);
                Integer timedOut = R.string.error_timedout;
                put("timeout", timedOut);
                put("timedout", timedOut);
                put("time out", timedOut);
                put("timed out", timedOut);
                Integer failedConnect = R.string.error_failed_connect;
                put("Failed to connect:", failedConnect);
                put("failed to connect to", failedConnect);
                put("not a zip file", R.string.error_bad_file);
                put("unknown user name or bad password", R.string.error_auth_wrong);
                put("No space left", R.string.error_no_space);
                put("it is being used by another process", R.string.error_file_being_used);
                Integer nodeNotExist = R.string.error_node_not_exist;
                put("No such file or directory", nodeNotExist);
                put("Unable to resolve host", R.string.error_unable_to_resolve_host);
                put("same name node exist", R.string.error_file_already_exist);
                put("dest node not exist", nodeNotExist);
                put("No Activity found", R.string.error_no_app_can_open);
                put("file not exist", nodeNotExist);
            }
        };
        appContext = SystemUIApplication.getAppContext().getApplicationContext();
    }

    /**
     * getIdentifier returns 0 for an unknown name. That case and an UnsupportedOperationException
     * both fall back to file_small for image style 0 and to file_large otherwise.
     */
    public static int getDrawableId(String name) {
        int fileLarge = R.drawable.file_large;
        try {
            Context context = appContext;
            int identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (identifier == 0) {
                return ImageStyleUtils.getImageStyle() == 0 ? R.drawable.file_small : fileLarge;
            }
            return identifier;
        } catch (UnsupportedOperationException e) {
            LogUtils.logWarn("ResourceHelper", "resource not found");
            return ImageStyleUtils.getImageStyle() == 0 ? R.drawable.file_small : fileLarge;
        }
    }

    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    public static String getFormattedString(int resId, String arg) {
        return appContext.getResources().getString(resId, arg);
    }

    /**
     * An unknown name yields id 0, getString then throws Resources.NotFoundException, and the
     * catch returns the literal "unknown".
     */
    public static String getStringByName(String name) {
        try {
            Context context = appContext;
            return getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Exception e) {
            LogUtils.logError("ResourceHelper", "resource not found");
            return "unknown";
        }
    }

    /**
     * Null or empty input, and messages with no known fragment, both give an empty string.
     * Matching is a case-sensitive substring search; for example, "open failed: ENOENT (No such
     * file or directory)" resolves to error_node_not_exist. The collection-limit string is the
     * only one formatted, with 30 rendered by the default locale's number format.
     */
    public static String translateError(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        for (Map.Entry<String, Integer> entry : errorMessages.entrySet()) {
            if (message.contains(entry.getKey())) {
                return entry.getValue().intValue() == R.string.error_collection_item_too_many_new ? getFormattedString(entry.getValue().intValue(), NumberFormat.getNumberInstance().format(30L)) : getString(entry.getValue().intValue());
            }
        }
        return "";
    }
}
