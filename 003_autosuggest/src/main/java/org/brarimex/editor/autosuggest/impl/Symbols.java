package org.brarimex.editor.autosuggest.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fixed set of characters accepted by isValid; built once when the class loads and never changed
 * afterwards.
 */
class Symbols {

  private static Character[] _symbols;

  static {
    List<Character> _list = new ArrayList<>();

    _list.add('$');
    _list.add('\u00a2'); // CENT SIGN
    _list.add('\u00a3'); // POUND SIGN
    _list.add('\u00a4'); // CURRENCY SIGN
    _list.add('\u00a5'); // YEN SIGN
    _list.add('\u0192'); // LATIN SMALL LETTER F WITH HOOK
    _list.add('\u060b'); // AFGHANI SIGN
    _list.add('\u09f2'); // BENGALI RUPEE MARK
    _list.add('\u09f3'); // BENGALI RUPEE SIGN
    _list.add('\u0af1'); // GUJARATI RUPEE SIGN
    _list.add('\u0bf9'); // TAMIL RUPEE SIGN
    _list.add('\u0e3f'); // THAI CURRENCY SYMBOL BAHT
    _list.add('\u17db'); // KHMER CURRENCY SYMBOL RIEL
    _list.add('\u2133'); // SCRIPT CAPITAL M
    _list.add('\u5143'); // CJK UNIFIED IDEOGRAPH-5143
    _list.add('\u5186'); // CJK UNIFIED IDEOGRAPH-5186
    _list.add('\u5706'); // CJK UNIFIED IDEOGRAPH-5706
    _list.add('\u5713'); // CJK UNIFIED IDEOGRAPH-5713
    _list.add('\ufdfc'); // RIAL SIGN
    _list.add('#');
    _list.add('%');
    _list.add('~');

    // U+20A0 to U+20B9 (currency symbols block)
    for (int i = 8352; i <= 8377; i++) {
      // Range covers 26 code points, 8352 to 8377 inclusive, all below 0xFFFF so the cast loses
      // nothing.
      _list.add((char) i);
    }

    _symbols = _list.toArray(new Character[_list.size()]);

    // sorted for binary search in isValid
    Arrays.sort(_symbols);
  }

  /**
   * Returns false for null instead of letting binarySearch throw when unboxing during comparison.
   */
  static boolean isValid(Character symbol) {
    if (symbol == null) {
      return false;
    }
    // binarySearch needs the sorted array; adding symbols anywhere other than the static block,
    // after sorting, would make lookups miss them.
    int position = Arrays.binarySearch(_symbols, symbol);
    return position >= 0;
  }
}
