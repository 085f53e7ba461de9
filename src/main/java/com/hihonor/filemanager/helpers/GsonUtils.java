/*
 * Thin wrappers that build a new Gson on every call and convert between JSON and objects using the
 * type captured by an anonymous TypeToken.
 */
package com.hihonor.filemanager.helpers;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * json utils
 */
public final class GsonUtils {
    public static <T> T fromJson(String src) {
        return new GsonBuilder().create().fromJson(src, new TypeToken<T>() {
        }.getType());
    }

    public static <T> String toJson(T src) {
        return new GsonBuilder().create().toJson(src, new TypeToken<T>() {
        }.getType());
    }
}
