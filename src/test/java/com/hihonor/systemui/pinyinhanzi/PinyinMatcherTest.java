package com.hihonor.systemui.pinyinhanzi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The initials matching that the start-menu search runs on an app's pinyin (AppSearchWatcher). */
@RunWith(RobolectricTestRunner.class)
public class PinyinMatcherTest {
    @Test
    public void matchesInitialsOfWordsAndMapsBackToTheName() {
        // the query covers every word: the whole name matches
        assertEquals(-2, PinyinMatcher.matchPinyinIndex("bei jing", "bj", 2));
        // a match starting at the second word gives that word's index
        assertEquals(1, PinyinMatcher.matchPinyinIndex("da bei jing", "bj", 2));
        // extra spaces before a word shift the index into the original text
        assertEquals(2, PinyinMatcher.matchPinyinIndex("zhong  guo", "g", 1));
        // a letter that continues the word matches too
        assertEquals(0, PinyinMatcher.matchPinyinIndex("bei jing", "be", 2));
    }

    @Test
    public void noMatchAndNoInput() {
        assertEquals(-1, PinyinMatcher.matchPinyinIndex("beijing", "bj", 2));
        assertEquals(-1, PinyinMatcher.matchPinyinIndex("bei jing", "x", 1));
        assertEquals(-1, PinyinMatcher.matchPinyinIndex(null, "b", 1));
        assertEquals(-1, PinyinMatcher.matchPinyinIndex("bei jing", "", 0));
    }
}
