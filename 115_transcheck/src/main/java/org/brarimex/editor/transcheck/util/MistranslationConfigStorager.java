/*
 * Reads and writes a MistranslationConfig in the configuration store as a tree. A
 * "mistranslationConfig" element holds one "mistranslationRulesConfig" child per locale pair. Each
 * child carries source and target locale codes and a "rules" element with one "rule" child per
 * rule. Each rule stores two words, a source regexp and two lists of "regexp" children. The store
 * methods append elements with addProperty. The load methods walk the same layout by counting
 * children and fetching each by a 1-based index built with StorePathUtil.arrayElement.
 */
package org.brarimex.editor.transcheck.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.transcheck.mistranslated.MistranslationConfig;
import org.brarimex.editor.transcheck.mistranslated.MistranslationRule;
import org.brarimex.editor.transcheck.mistranslated.MistranslationRules;
import org.brarimex.foundation.locale.Locale;

/**
 * Holds no state: the protected load/store pair is the entry point, and each private helper
 * handles one level of the tree.
 */
public class MistranslationConfigStorager {

	/**
	 * These keys are shared by the load and store sides; a renamed key changes both, and data
	 * written under the old name can then no longer be found.
	 */
	private static final String CORRECT_SOURCE_WORD = "correctSourceWord";

	private static final String CORRECT_TARGET_REGEXPS = "correctTargetRegexps";

	private static final String CORRECT_TARGET_WORD = "correctTargetWord";

	private static final String INCORRECT_TARGET_REGEXPS = "incorrectTargetRegexps";

	private static final String MISTRANSLATION_CONFIG = "mistranslationConfig";

	private static final String MISTRANSLATION_RULES_CONFIG = "mistranslationRulesConfig";

	private static final String REGEXP = "regexp";

	private static final String RULE = "rule";

	private static final String RULES = "rules";

	private static final String SOURCE_LOCALE = "sourceLocale";

	private static final String SOURCE_REGEXP = "sourceRegexp";

	private static final String TARGET_LOCALE = "targetLocale";

	/**
	 * @param store
	 *            the configuration store service
	 * @param ruleElement
	 *            the rule element into mistranslation rule list
	 * @return the mistranslation rule
	 */
	private MistranslationRule loadMistranslationRule(ConfigurationStoreService store, ElementReference ruleElement) {
		// Reads the three scalar properties and the two regexp lists, then passes them to the
		// constructor in the order it expects.
		String correctSourceWord = store.getProperty(ruleElement, CORRECT_SOURCE_WORD);
		String correctTargetWord = store.getProperty(ruleElement, CORRECT_TARGET_WORD);
		String sourceRegexp = store.getProperty(ruleElement, SOURCE_REGEXP);
		ElementReference correctTargetRegexpsElement = store.getElement(ruleElement, CORRECT_TARGET_REGEXPS);
		List<String> correctTargetRegexps;
		// Collects every "regexp" child under the container element into a list.
		correctTargetRegexps = store.getList(correctTargetRegexpsElement, REGEXP);
		ElementReference incorrectTargetRegexpsElement = store.getElement(ruleElement, INCORRECT_TARGET_REGEXPS);
		List<String> incorrectTargetRegexps;
		incorrectTargetRegexps = store.getList(incorrectTargetRegexpsElement, REGEXP);
		return new MistranslationRule(correctSourceWord, correctTargetWord, sourceRegexp, correctTargetRegexps,
				incorrectTargetRegexps);
	}

	/**
	 * @param store
	 *            the configuration store service
	 * @param mistranslationRulesConfigElement
	 *            the mistranslation rules config
	 * @return the loaded mistranslationRules
	 */
	private MistranslationRules loadMistranslationRules(ConfigurationStoreService store,
			ElementReference mistranslationRulesConfigElement) {
		// Rules are loaded in index order, so the list order matches the order in which
		// storeMistranslationRules wrote them.
		List<MistranslationRule> rules = new ArrayList<>();
		ElementReference rulesElement = store.getElement(mistranslationRulesConfigElement, RULES);
		int rulesCount = store.countElements(rulesElement, RULE);
		// Indexes run from 1 to the count inclusive; a count of 0 yields an empty rules object.
		for (int i = 1; i <= rulesCount; i++) {
			ElementReference ruleElement = store.getElement(rulesElement, StorePathUtil.arrayElement(RULE, i));
			MistranslationRule mistranslationRule = loadMistranslationRule(store, ruleElement);
			rules.add(mistranslationRule);
		}
		// The loaded rules are put into a new MistranslationRules through the list returned by
		// getRules().
		MistranslationRules mistranslationRules = new MistranslationRules();
		mistranslationRules.getRules().addAll(rules);
		return mistranslationRules;
	}

	/**
	 * @param store
	 *            the configuration store service
	 * @param ruleElement
	 *            the rule element into mistranslation rule list
	 * @param mistranslationRule
	 *            the mistranslation rule
	 */
	private void storeMistranslationRule(ConfigurationStoreService store, ElementReference ruleElement,
			MistranslationRule mistranslationRule) {
		// Mirrors loadMistranslationRule: same keys, with each regexp list placed under its own
		// container element.
		store.addProperty(ruleElement, CORRECT_SOURCE_WORD, mistranslationRule.getCorrectSourceWord());
		store.addProperty(ruleElement, CORRECT_TARGET_WORD, mistranslationRule.getCorrectTargetWord());
		store.addProperty(ruleElement, SOURCE_REGEXP, mistranslationRule.getSourceRegexp());
		// The container is created with a null value so that it serves only as the parent of the
		// list entries.
		ElementReference correctTargetRegexpsElement = store.addProperty(ruleElement, CORRECT_TARGET_REGEXPS, null);
		store.addList(correctTargetRegexpsElement, REGEXP, mistranslationRule.getCorrectTargetRegexps(), true);
		ElementReference incorrectTargetRegexpsElement = store.addProperty(ruleElement, INCORRECT_TARGET_REGEXPS, null);
		store.addList(incorrectTargetRegexpsElement, REGEXP, mistranslationRule.getIncorrectTargetRegexps(), true);
	}

	/**
	 * @param store
	 *            the configuration store service
	 * @param mistranslationRulesConfigElement
	 *            the mistranslation rules config
	 * @param mistranslationRules
	 *            the mistranslation rules list into mistranslation rules config
	 */
	private void storeMistranslationRules(ConfigurationStoreService store,
			ElementReference mistranslationRulesConfigElement, MistranslationRules mistranslationRules) {
		// One "rules" container is created, then one "rule" child per rule in iteration order; the
		// loader later reads them back by position.
		ElementReference rulesElement = store.addProperty(mistranslationRulesConfigElement, RULES, null);
		for (MistranslationRule mistranslationRule : mistranslationRules.getRules()) {
			ElementReference ruleElement;
			ruleElement = store.addProperty(rulesElement, RULE, null);
			storeMistranslationRule(store, ruleElement, mistranslationRule);
		}
	}

	/**
	 * @param store
	 *            the configuration store service
	 * @param propertyElement
	 *            the element holding mistranslationConfig
	 * @return the loaded mistranslationConfig
	 */
	protected MistranslationConfig loadMistranslationConfig(ConfigurationStoreService store,
			ElementReference propertyElement) {
		// Builds one map entry per stored locale pair, keyed by a LocalePair made from the two
		// locale codes.
		MistranslationConfig mistranslationConfig = new MistranslationConfig();
		ElementReference mistranslationConfigElement;
		mistranslationConfigElement = store.getElement(propertyElement, MISTRANSLATION_CONFIG);
		// With no rules-config children the returned config has an empty map.
		int mistranslationRulesConfigCount = store.countElements(mistranslationConfigElement, MISTRANSLATION_RULES_CONFIG);
		for (int i = 1; i <= mistranslationRulesConfigCount; i++) {
			ElementReference mistranslationRulesConfigElement;
			mistranslationRulesConfigElement = store.getElement(mistranslationConfigElement,
					StorePathUtil.arrayElement(MISTRANSLATION_RULES_CONFIG, i));
			String sourceLocale = store.getProperty(mistranslationRulesConfigElement, SOURCE_LOCALE);
			String targetLocale = store.getProperty(mistranslationRulesConfigElement, TARGET_LOCALE);
			// Locale codes stored as strings are turned back into Locale objects; this reverses
			// the getCode() calls in storeMistranslationConfig.
			LocalePair localeDirection = new LocalePair(Locale.makeLocale(sourceLocale), Locale.makeLocale(targetLocale));
			MistranslationRules mistranslationRules;
			mistranslationRules = loadMistranslationRules(store, mistranslationRulesConfigElement);
			mistranslationConfig.getRulesPerLocaleDirection().put(localeDirection, mistranslationRules);
		}
		return mistranslationConfig;
	}

	/**
	 * @param store
	 *            the store service
	 * @param propertyElement
	 *            the element holding the MistranslationConfig
	 * @param mistranslationConfig
	 *            the mistranslationConfig
	 */
	protected void storeMistranslationConfig(ConfigurationStoreService store, ElementReference propertyElement,
			MistranslationConfig mistranslationConfig) {
		ElementReference mistranslationConfigElement;
		// Writes one child per map entry, in the map's iteration order, each storing the two
		// locale codes before its rules.
		mistranslationConfigElement = store.addProperty(propertyElement, MISTRANSLATION_CONFIG, null);
		for (Map.Entry<LocalePair, MistranslationRules> mistranslationRulesPerLocaleDirection : mistranslationConfig
				.getRulesPerLocaleDirection().entrySet()) {
			ElementReference mistranslationRulesConfigElement = store.addProperty(mistranslationConfigElement,
					MISTRANSLATION_RULES_CONFIG, null);
			LocalePair localeDirection = mistranslationRulesPerLocaleDirection.getKey();
			// Only the locale codes are stored, so loading them back relies on Locale.makeLocale
			// accepting the codes that getCode() produced.
			store.addProperty(mistranslationRulesConfigElement, SOURCE_LOCALE,
					localeDirection.getSourceLocale().getCode());
			store.addProperty(mistranslationRulesConfigElement, TARGET_LOCALE,
					localeDirection.getTargetLocale().getCode());
			MistranslationRules mistranslationRules;
			mistranslationRules = mistranslationRulesPerLocaleDirection.getValue();
			storeMistranslationRules(store, mistranslationRulesConfigElement, mistranslationRules);
		}
	}
}
