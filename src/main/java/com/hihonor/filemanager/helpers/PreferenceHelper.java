package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference Helper
 * @purpose: To provide common preference operation for app like: Put/Get String/Boolean
 *
 */
public final class PreferenceHelper {
    /**
     * @return new string provided in Sharedpreferences
     */
    public static String getString(Context context, String str, String str2) {
        // A null context gives null rather than the caller's default.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("PhoenixCommon", 0).getString(str, str2);
    }

    /**
     * @return new Boolean provided in Sharedpreferences
     */
    public static boolean getBoolean(Context context, String str, boolean z) {
        // A null context gives false, not the caller's default z.
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("PhoenixCommon", 0).getBoolean(str, z);
    }

    /**
     * Puts the default integer (2) in preferences.
     */
    public static void putDefaultInt(Context context, String str) {
        if (context == null) {
            return;
        }
        // All helpers share the "PhoenixCommon" file; commit writes synchronously on the calling
        // thread.
        SharedPreferences.Editor edit = context.getSharedPreferences("PhoenixCommon", 0).edit();
        edit.putInt(str, 2);
        edit.commit();
    }

    /**
     * Puts a new string in preferences.
     */
    public static void putString(Context context, String str, String str2) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("PhoenixCommon", 0).edit();
        edit.putString(str, str2);
        edit.commit();
    }

    /**
     * Puts a new boolean value in preferences.
     */
    public static void putBoolean(Context context, String str, boolean z) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("PhoenixCommon", 0).edit();
        edit.putBoolean(str, z);
        edit.commit();
    }
}
