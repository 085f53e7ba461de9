/*
 * Checks that IcuTransliterator writes Han text as space-separated Latin syllables under a
 * compound rule id. For an unknown rule id it returns an empty string rather than throwing, and it
 * does the same for null input.
 */
package com.hihonor.systemui.pinyinhanzi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The platform's ICU transliteration, as the pinyin search reaches it. */
@RunWith(RobolectricTestRunner.class)
public class IcuTransliteratorTest {
    @Test
    public void writesHanCharactersInLatinLetters() {
        assertEquals("bei jing", new IcuTransliterator("Han-Latin; Latin-Ascii").transliterate("北京"));
    }

    @Test
    public void anUnknownTransliterationGivesNothing() {
        IcuTransliterator unknown = new IcuTransliterator("Nowhere-Latin");
        assertEquals("", unknown.transliterate("北京"));
        assertEquals("", unknown.transliterate(null));
    }
}
