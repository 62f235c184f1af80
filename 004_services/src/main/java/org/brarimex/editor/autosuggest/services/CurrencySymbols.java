/*
 * Builds a sorted table of characters once, in the static initializer, and answers whether a given
 * character is in it. Besides currency signs, the table also holds the hash, percent, tilde and
 * both parentheses, so isValid accepts those characters too.
 */
package org.brarimex.editor.autosuggest.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurrencySymbols {

    private static Character[] _symbols;

    static {
        List<Character> symbols = new ArrayList<Character>();
        symbols.add('\u0024'); // $
        symbols.add('\u00A2'); // ¢
        symbols.add('\u00A3'); // £
        symbols.add('\u00A4'); // ¤
        symbols.add('\u00A5'); // ¥
        symbols.add('\u0192'); // ƒ
        symbols.add('\u060B'); // ؋
        symbols.add('\u09F2'); // ৲
        symbols.add('\u09F3'); // ৳
        symbols.add('\u0AF1'); // ૱
        symbols.add('\u0BF9'); // ௹
        symbols.add('\u0E3F'); // ฿
        symbols.add('\u17DB'); // ៛
        symbols.add('\u2133'); // ℳ
        symbols.add('\u5143'); // 元
        symbols.add('\u5186'); // 円
        symbols.add('\u5706'); // 圆
        symbols.add('\u5713'); // 圓
        symbols.add('\uFDFC'); // ﷼
        symbols.add('\u0023'); // Hashzeichen
        symbols.add('\u0025'); // Prozentzeichen
        symbols.add('\u007E'); // Tilde
        symbols.add('\u0028'); // (
        symbols.add('\u0029'); // )
        // Both bounds are inclusive, so this adds 26 consecutive code points.
        for (int i = 8352; i <= 8377; i++) {
            symbols.add((char) i); // Währungssymbole U+20A0 bis U+20B9
        }
        _symbols = new Character[symbols.size()];
        _symbols = symbols.toArray(_symbols);
        // The sort is required because isValid uses binary search, whose result is undefined on an
        // unsorted array.
        Arrays.sort(_symbols);
    }

    /**
     * Private constructor since this is a utility class
     *
     */
    private CurrencySymbols() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isValid(Character character) {
        // Null is rejected up front because binary search would otherwise call compareTo against
        // null.
        if (character == null) {
            return false;
        }
        // A missing character yields a negative insertion point, so only a non-negative index
        // counts as a match.
        int position = Arrays.binarySearch(_symbols, character);
        return position >= 0;
    }
}
