// Stands in for the device framework's transliterator, over the stock android.icu one.
package com.hihonor.android.icu.text;

import android.icu.text.Transliterator;

public final class TransliteratorEx {
    private final Transliterator transliterator;

    private TransliteratorEx(Transliterator transliterator) {
        this.transliterator = transliterator;
    }

    /** Throws IllegalArgumentException when the id names no transliterator. */
    public static TransliteratorEx getInstance(String id) {
        return new TransliteratorEx(Transliterator.getInstance(id));
    }

    public String transliterate(String text) {
        return transliterator.transliterate(text);
    }
}
