package com.hihonor.systemui.dock.startup.data;

import android.text.TextUtils;

import com.hihonor.android.icu.text.TransliteratorEx;
import com.hihonor.systemui.base.SystemUiHelper;

/**
 * Utility class to get pinyin string of given hanzi.
 * @see TransliteratorEx#getInstance(String)
 * @see TransliteratorEx#transliterate(String)
 */
public final class HanziToPinyin {
    // Lazily created singleton.
    private static volatile HanziToPinyin instance = null;

    private TransliteratorEx transliterator;

    private HanziToPinyin() {
        try {
            // The chain converts Han characters with name readings to Latin, folds the result to
            // ASCII, then uppercases it.
            transliterator = TransliteratorEx.getInstance(
                    "Han-Latin/Names; Latin-Ascii; Any-Upper");
        } catch (IllegalArgumentException e) {
            // transliterator stays null here, so toPinyin returns null for every input.
            SystemUiHelper.logWarn("HanziToPinyin",
                    "Han-Latin/Names transliterator data is missing," + " HanziToPinyin is disabled");
        }
    }

    /**
     * Get hanzi to pinyin instance.
     *
     * @return the shared instance.
     */
    public static HanziToPinyin getInstance() {
        // Double-checked locking. The volatile field makes sure other threads see a fully
        // constructed instance.
        if (instance == null) {
            synchronized (HanziToPinyin.class) {
                if (instance == null) {
                    instance = new HanziToPinyin();
                }
            }
        }
        return instance;
    }

    /**
     * Get pinyin string for string.
     *
     * @return null if the transliterator is unavailable or the string is empty.
     */
    String toPinyin(String str) {
        boolean isAvailable = (transliterator != null);
        if (isAvailable && !TextUtils.isEmpty(str)) {
            return transliterator.transliterate(str);
        } else {
            return null;
        }
    }
}
