// Stand-in for the maker's tm3 spell-check library: kinds of words the spell checker may skip; the
// ordinal tags a SpellcheckIgnoreRegexHolder.
package org.brarimex.tm3.spellcheck;

public enum IgnoreOptionsEnum {
    NUMBERS, URL, EMAIL, FILE_PATH, UPPERCASE
}
