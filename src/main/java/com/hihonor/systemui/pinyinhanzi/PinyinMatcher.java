/*
 * Matches a query of letters against the words of a space-separated string, where each query
 * letter either starts the next word or continues the current one. matchRecursive collects word
 * initials and consumes the query one letter per call, and mapToOriginalIndex turns the matched
 * word into the returned value. The result is -1 for no match and -2 when the query is exactly the
 * initials of every word. Otherwise it is the matched word's position, adjusted for extra spaces.
 */
package com.hihonor.systemui.pinyinhanzi;

import java.util.Arrays;

public final class PinyinMatcher {
    /**
     * queryLength is passed unchanged to every recursion. Only a call whose query length equals it
     * counts as the full query, and only that call maps results or goes on to later words.
     */
    public static int matchPinyinIndex(String source, String query, int queryLength) {
        if (source == null || query == null) {
            return -1;
        }
        return PinyinMatcher.matchRecursive(source.toCharArray(), query.toCharArray(), queryLength);
    }

    private static int matchRecursive(char[] source, char[] query, int queryLength) {
        boolean isFullQuery = queryLength == query.length;
        if (source.length == 0 || query.length == 0) {
            return -1;
        }
        CharSegments charSegments = new CharSegments();
        boolean isWordStart = true;
        // Starts at 1, so spaces[0] is one more than the number of leading spaces; later entries
        // hold the spaces since the previous word.
        int spaceCount = 1;
        int count = 0;
        char[] initials = new char[20];
        int[] starts = new int[20];
        int[] spaces = new int[20];
        // collect the first letter of every space separated word
        for (int i = 0; i < source.length; i++) {
            char c = source[i];
            if (c == ' ') {
                isWordStart = true;
                spaceCount++;
                continue;
            }
            if (isWordStart) {
                int oldLength = initials.length;
                int lastIndex = oldLength - 1;
                // The arrays double when the 21st word arrives, and the three arrays keep equal
                // lengths.
                if (count > lastIndex) {
                    initials = Arrays.copyOf(initials, oldLength * 2);
                    initials[count] = c;
                } else {
                    initials[count] = c;
                }
                if (count > lastIndex) {
                    starts = Arrays.copyOf(starts, oldLength * 2);
                    starts[count] = i;
                } else {
                    starts[count] = i;
                }
                if (count > lastIndex) {
                    spaces = Arrays.copyOf(spaces, oldLength * 2);
                    spaces[count] = spaceCount;
                } else {
                    spaces[count] = spaceCount;
                }
                count++;
                isWordStart = false;
                spaceCount = 0;
            }
        }
        charSegments.chars = initials;
        charSegments.starts = starts;
        charSegments.spaces = spaces;
        charSegments.count = count;
        for (int index = 0; ; index++) {
            if (index >= charSegments.count) {
                return -1;
            }
            if (query[0] != charSegments.chars[index]) {
                continue;
            }
            // One letter is left and it matched: the full query returns -2 for a one-word source
            // and the word's position otherwise, while a nested call returns 0.
            if (query.length <= 1) {
                if (isFullQuery) {
                    return PinyinMatcher.mapToOriginalIndex(charSegments.spaces, index, charSegments.count == 1);
                }
                return 0;
            }
            // the next query letter starts the following word
            if (index < charSegments.count - 1 && query[1] == charSegments.chars[index + 1]) {
                // Recurses on the source from the next word on. For "hm" against "ni hao ma", word
                // 1 matches h and the nested call on "ma" with "m" returns 0, so the full query
                // maps word 1 to 1.
                int start = charSegments.starts[index + 1];
                char[] subSource = new char[source.length - start];
                System.arraycopy(source, start, subSource, 0, source.length - start);
                char[] subQuery = new char[query.length - 1];
                System.arraycopy(query, 1, subQuery, 0, query.length - 1);
                int result = PinyinMatcher.matchRecursive(subSource, subQuery, queryLength);
                if (result >= 0) {
                    if (isFullQuery) {
                        // -2 requires the word count to equal the query length and the nested
                        // match to have used initials alone (result 0); "nh" against "ni hao" is
                        // such a case.
                        return PinyinMatcher.mapToOriginalIndex(charSegments.spaces, index,
                                charSegments.count == queryLength && result == 0);
                    }
                    return result;
                }
            }
            // the next query letter continues the current word
            int next = charSegments.starts[index];
            // Recurses from the word's second letter, which acts as a word start in the nested
            // call; for example, "nih" against "ni hao" recurses on "i hao" with "ih".
            if (next < source.length - 1) {
                next++;
                if (query[1] == source[next]) {
                    char[] subSource = new char[source.length - next];
                    System.arraycopy(source, next, subSource, 0, source.length - next);
                    int subLength = query.length - 1;
                    char[] subQuery = new char[subLength];
                    System.arraycopy(query, 1, subQuery, 0, subLength);
                    int result = PinyinMatcher.matchRecursive(subSource, subQuery, queryLength);
                    if (result >= 0) {
                        if (isFullQuery) {
                            return PinyinMatcher.mapToOriginalIndex(charSegments.spaces, index, false);
                        }
                        // Setting the low bit makes the result nonzero, so an enclosing next-word
                        // step cannot report -2 once a letter continued inside a word.
                        return result | 1;
                    }
                }
            }
            // A nested call gives up after its first matching word; only the full query keeps
            // scanning.
            if (!isFullQuery) {
                return -1;
            }
        }
    }

    /**
     * Adds to index the surplus spaces up to that word, that is spaces[i] minus 1 for each i from
     * 0 to index. For "ni  hao" (two spaces), spaces is {1, 2}, so word 1 maps to 1 + 0 + 1 = 2;
     * with single spaces the result equals index.
     */
    private static int mapToOriginalIndex(int[] spaces, int index, boolean isWholeMatch) {
        if (isWholeMatch) {
            return -2;
        }
        int result = index;
        for (int i = 0; i <= index; i++) {
            result += spaces[i] - 1;
        }
        return result;
    }

    /**
     * Holds the word initials, their start offsets in the source, the space counts before each
     * word, and how many entries are in use.
     */
    private static final class CharSegments {
        char[] chars;
        int count;
        int[] spaces;
        int[] starts;

        private CharSegments() {
        }
    }

}
