/*
 * Converts mistranslation rule sets between the check engine's MistranslationConfig and the
 * editor's MistranslationConfig. The engine form holds a list of rule groups, each carrying its
 * own source and target locale. The editor form keys rule groups by LocalePair in a map. Each
 * direction builds a fresh result object and rebuilds every rule from the same five values:
 * correct source word, correct target word, source regexp, and the correct and incorrect target
 * regexp lists. Those lists are passed to the new rule exactly as the getters return them.
 */
package org.brarimex.editor.transcheck.services.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.transcheck.mistranslated.MistranslationConfig;
import org.brarimex.tm3.transcheck.MistranslationRule;
import org.brarimex.tm3.transcheck.MistranslationRules;

public class MistranslationConfigConverter {

	/**
	 * Engine list to editor map: each locale-direction group becomes one map entry whose rules
	 * keep their list order.
	 */
	public MistranslationConfig convert(org.brarimex.tm3.transcheck.MistranslationConfig mistranslationConfig) {
		MistranslationConfig editorMistranslationConfig = new MistranslationConfig();
		
		List<MistranslationRules> rulesPerLocaleDirection = mistranslationConfig.getRulesPerLanguage();
		
		
		for (MistranslationRules singleLocaleDirectionRules : rulesPerLocaleDirection) {
			
			// The key is built from the group's own source and target locale.
			LocalePair localePair = new LocalePair(singleLocaleDirectionRules.getSourceLocale(), singleLocaleDirectionRules.getTargetLocale());
			
			List<MistranslationRule> mistranslationRules = singleLocaleDirectionRules.getRules();
			org.brarimex.editor.transcheck.mistranslated.MistranslationRules editorMistranslationRules = new org.brarimex.editor.transcheck.mistranslated.MistranslationRules();
			
			
			for (MistranslationRule mistranslationRule : mistranslationRules) {
				String correctSourceWord = mistranslationRule.getCorrectSourceWord();
				String correctTargetWord = mistranslationRule.getCorrectTargetWord();
				String sourceRegexp = mistranslationRule.getSourceRegexp();
				List<String> correctTargetRegexps = mistranslationRule.getCorrectTargetRegexps();
				List<String> incorrectTargetRegexps = mistranslationRule.getIncorrectTargetRegexps();
				org.brarimex.editor.transcheck.mistranslated.MistranslationRule editorMistranslationRule = new org.brarimex.editor.transcheck.mistranslated.MistranslationRule(correctSourceWord, correctTargetWord, sourceRegexp, correctTargetRegexps, incorrectTargetRegexps);
				
				// Rules are appended to the list the new editor group returns from getRules, so
				// that group must hand out a mutable list.
				editorMistranslationRules.getRules().add(editorMistranslationRule);
			}
			
			// Map.put keeps one group per key, so a later group whose LocalePair equals an earlier
			// one's replaces it instead of merging.
			editorMistranslationConfig.getRulesPerLocaleDirection().put(localePair, editorMistranslationRules);
			
		}
		
		return editorMistranslationConfig;
	}

	/**
	 * Editor map to engine list: each map entry becomes one MistranslationRules whose locales come
	 * from the LocalePair key. The order of the resulting list follows the map's iteration order.
	 */
	public org.brarimex.tm3.transcheck.MistranslationConfig convert(MistranslationConfig editorMistranslationConfig) {
		org.brarimex.tm3.transcheck.MistranslationConfig mistranslationConfig = new org.brarimex.tm3.transcheck.MistranslationConfig();
		
		List<MistranslationRules> mistranslationRulesList = new ArrayList<MistranslationRules>();
		
		Map<LocalePair, org.brarimex.editor.transcheck.mistranslated.MistranslationRules> rulesPerLocaleDirection = editorMistranslationConfig.getRulesPerLocaleDirection();
		
		for (Map.Entry<LocalePair, org.brarimex.editor.transcheck.mistranslated.MistranslationRules> singleLocaleDirectionRulesEntry : rulesPerLocaleDirection.entrySet()) {
			LocalePair localePair = singleLocaleDirectionRulesEntry.getKey();
			org.brarimex.editor.transcheck.mistranslated.MistranslationRules editorMistranslationRules = singleLocaleDirectionRulesEntry.getValue();
			
			
			
			List<MistranslationRule> mistranslationRuleList = new ArrayList<MistranslationRule>();
			
			for (org.brarimex.editor.transcheck.mistranslated.MistranslationRule editorMistranslationRule : editorMistranslationRules.getRules()) {
				// The rule is rebuilt field by field through the engine's five-argument
				// constructor, in the same argument order the other direction uses.
				MistranslationRule mistranslationRule = new MistranslationRule(editorMistranslationRule.getCorrectSourceWord(), editorMistranslationRule.getCorrectTargetWord(), editorMistranslationRule.getSourceRegexp(), editorMistranslationRule.getCorrectTargetRegexps(), editorMistranslationRule.getIncorrectTargetRegexps());
				
				mistranslationRuleList.add(mistranslationRule);
			}
			
			MistranslationRules mistranslationRules = new MistranslationRules(localePair.getSourceLocale(), localePair.getTargetLocale(), mistranslationRuleList);
			
			mistranslationRulesList.add(mistranslationRules);
			
		}
		
		// The whole list is set at once, after every group has been built.
		mistranslationConfig.setRulesPerLanguage(mistranslationRulesList);
		
		return mistranslationConfig;
	}
}
