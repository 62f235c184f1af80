// Stand-in for the maker's tm3 transcheck library: the mistranslation rules for every language
// direction.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation.locale.Locale;

public class MistranslationConfig {

    private List<MistranslationRules> _rulesPerLanguage = new ArrayList<>();

    public List<MistranslationRules> getRulesPerLanguage() {
        return _rulesPerLanguage;
    }

    public void setRulesPerLanguage(List<MistranslationRules> rulesPerLanguage) {
        _rulesPerLanguage = rulesPerLanguage == null ? new ArrayList<>() : rulesPerLanguage;
    }

    /** The rules of every rule set that applies to the direction. */
    public List<MistranslationRule> getRules(Locale source, Locale target) {
        List<MistranslationRule> rules = new ArrayList<>();
        for (MistranslationRules languageRules : _rulesPerLanguage) {
            if (languageRules.appliesTo(source, target)) {
                rules.addAll(languageRules.getRules());
            }
        }
        return rules;
    }
}
