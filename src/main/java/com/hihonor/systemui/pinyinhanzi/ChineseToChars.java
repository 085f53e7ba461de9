package com.hihonor.systemui.pinyinhanzi;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a title into tokens for pinyin search: each Han character gives a token with its pinyin
 * (read by ICU's Han-Latin transliterator, a run of Han at once so that readings follow the
 * context), each run of Latin letters and digits gives a token of its own, and any other character
 * only separates tokens.
 */
public final class ChineseToChars {
    private static volatile ChineseToChars instance = null;

    private final IcuTransliterator transliterator;

    private ChineseToChars() {
        transliterator = new IcuTransliterator("Han-Latin; Latin-Ascii; Any-Lower");
    }

    public static ChineseToChars getInstance() {
        if (instance == null) {
            synchronized (ChineseToChars.class) {
                if (instance == null) {
                    instance = new ChineseToChars();
                }
            }
        }
        return instance;
    }

    public ArrayList<Token> getTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        int length = input.length();
        int start = 0;
        while (start < length) {
            int codePoint = input.codePointAt(start);
            int end = start + Character.charCount(codePoint);
            if (isHan(codePoint)) {
                while (end < length && isHan(input.codePointAt(end))) {
                    end += Character.charCount(input.codePointAt(end));
                }
                addHanTokens(tokens, input.substring(start, end));
            } else if (Character.isLetterOrDigit(codePoint)) {
                while (end < length && !isHan(input.codePointAt(end))
                        && Character.isLetterOrDigit(input.codePointAt(end))) {
                    end += Character.charCount(input.codePointAt(end));
                }
                String word = input.substring(start, end);
                tokens.add(new Token(word.toLowerCase(Locale.ENGLISH)));
            }
            start = end;
        }
        return tokens;
    }

    /** One token per syllable; the run itself stands in when it cannot be read. */
    private void addHanTokens(ArrayList<Token> tokens, String run) {
        String pinyin = transliterator.transliterate(run).trim();
        if (pinyin.isEmpty()) {
            tokens.add(new Token(run));
            return;
        }
        for (String syllable : pinyin.split("\\s+")) {
            tokens.add(new Token(syllable));
        }
    }

    private static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    /** The pinyin of a Han character, or a Latin word as it is. */
    public static final class Token {
        private final String pinyin;

        Token(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getPinyin() {
            return pinyin;
        }
    }
}
