// Stand-in for the maker's tm3 transcheck library: the mistranslation rules of one language direction.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation.locale.Locale;

public class MistranslationRules {

    private final Locale _sourceLocale;
    private final Locale _targetLocale;
    private final List<MistranslationRule> _rules;

    public MistranslationRules(Locale sourceLocale, Locale targetLocale, List<MistranslationRule> rules) {
        _sourceLocale = sourceLocale;
        _targetLocale = targetLocale;
        _rules = rules == null ? new ArrayList<>() : rules;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public List<MistranslationRule> getRules() {
        return _rules;
    }

    /** Same languages; a rule set without region applies to every region of its language. */
    boolean appliesTo(Locale source, Locale target) {
        return matches(_sourceLocale, source) && matches(_targetLocale, target);
    }

    private static boolean matches(Locale ruleLocale, Locale locale) {
        if (ruleLocale == null || locale == null) {
            return ruleLocale == null;
        }
        return ruleLocale.equals(locale)
                || ruleLocale.getCountry().isEmpty() && ruleLocale.getLanguage().equals(locale.getLanguage());
    }
}
