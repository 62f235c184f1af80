// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SpellcheckIgnoreRegexHolder.
package org.brarimex.tm3.api.spellcheck;

import java.util.regex.Pattern;

/**
 * A pattern whose matches the spell checker skips, with the ignore option it belongs to.
 */
public class SpellcheckIgnoreRegexHolder {

    private Pattern _regex;

    private int _option;

    public SpellcheckIgnoreRegexHolder(Pattern regex, int option) {
        _regex = regex;
        _option = option;
    }

    public Pattern getRegex() {
        return _regex;
    }

    public int getOption() {
        return _option;
    }
}
