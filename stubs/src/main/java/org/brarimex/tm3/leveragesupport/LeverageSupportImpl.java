// Stand-in for the maker's tm3 leverage support library: LeverageSupport for a language pair.
package org.brarimex.tm3.leveragesupport;

import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;

public class LeverageSupportImpl implements LeverageSupport {

    private static final Pattern NUMBERS = Pattern.compile("[\\s\\u00A0]*([-+\u2212]?[\\p{Nd}]+([.,'\u00A0\u202F ][\\p{Nd}]+)*[%\u2030]?[\\s\\u00A0.,:;/\\-]*)+");

    /** The checks read letters and digits of any script, so they hold for every language pair. */
    public LeverageSupportImpl(Locale sourceLocale, Locale targetLocale) {
    }

    @Override
    public boolean isLeveragable(String text) {
        return text != null && text.codePoints().anyMatch(Character::isLetter);
    }

    @Override
    public boolean isNumber(String text) {
        return text != null && !text.trim().isEmpty() && NUMBERS.matcher(text).matches();
    }
}
