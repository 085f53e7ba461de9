package com.hihonor.systemui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPrefsHelper
 */
public final class SharedPrefsHelper {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private static volatile SharedPrefsHelper sInstance;

    /**
     * One editor is created here and reused by every put and remove call.
     */
    private SharedPrefsHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPreferences.edit();
    }

    /**
     * SharedPrefsHelper calls singleton pattern.
     */
    public static SharedPrefsHelper getInstance(Context context) {
        // Double-checked locking; volatile on sInstance makes the built object visible to other
        // threads. Only the first caller's context is used, and later contexts are ignored.
        if (sInstance == null) {
            synchronized (SharedPrefsHelper.class) {
                if (sInstance == null) {
                    sInstance = new SharedPrefsHelper(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Get boolean type data from the configuration file.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Get Int type data from the configuration file.
     */
    public int getInt(int defaultValue, String key) {
        // Parameter order is default first, then key, the reverse of getBoolean.
        return mPreferences.getInt(key, defaultValue);
    }

    /**
     * Get Long type data from the configuration file.
     */
    public long getLong(String key) {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // value.
        return mPreferences.getLong(key, -1);
    }

    /**
     * Write boolean type data to the configuration file.
     */
    public void putBoolean(String key, boolean value) {
        // apply writes to disk asynchronously, while removeThirdAppsFolderId uses commit, which
        // writes synchronously.
        mEditor.putBoolean(key, value).apply();
    }

    /**
     * Write Int type data to the configuration file.
     */
    public void putInt(int value, String key) {
        mEditor.putInt(key, value).apply();
    }

    /**
     * Set AfwApps folder id.
     */
    public void setAfwAppsFolderId(long value) {
        mEditor.putLong("AFW_APPS_FOLDER_ID", value).apply();
    }

    /**
     * Delete third-party applications ID. Call remove interface
     */
    public void removeThirdAppsFolderId() {
        mEditor.remove("THIRD_APPS_FOLDER_ID").commit();
    }
}
