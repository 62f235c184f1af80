/*
 * Saves and loads a quick-tools analysis configuration item in a configuration store. The item
 * lives as one named child element under the project root element, with one text property per
 * setting. Loading reads each property and changes a setting only when the stored text is valid,
 * so bad or missing keys keep the item's current value. Storing writes every setting as text into
 * the element returned by recreateStoragerRootElement. Four parser fields turn enum options into
 * text on store and back into values on load, and store exceptions are wrapped in
 * ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtAnalyzeConfigurationItem;
import org.brarimex.editor.tm.store.AnalyzeByTypeEnumParser;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAnalyzeConfigurationItemStorager
		extends
		AbstractStorager<QtAnalyzeConfigurationItem> {

	private static final Logger LOG = LoggerFactory
			.getLogger(QtAnalyzeConfigurationItemStorager.class);

	/**
	 * Property keys inside the element; changing any value changes the stored format, so
	 * configurations saved under the old key would no longer be found on load.
	 */
	protected static final String ANALYZE_BY = "analyzeBy";

	protected static final String CALCULATE_INTERNAL_FUZZY = "calculateInternalFuzzy";

	protected static final String CONTEXT_MATCHES_AS_TRANSLATED = "contextMatchesAsTranslated";
	protected static final String EXACT_MATCHES_AS_TRANSLATED = "exactMatchesAsTranslated";
	protected static final String FUZZY_TRESHOLD = "fuzzyTreshold";

	protected static final String FUZZY_TRESHOLD_VALUE = "fuzzyTresholdValue";
	protected static final String IGNORE_LOCKED = "ignoreLocked";

	protected static final String IGNORE_TRANSLATED = "ignoreTranslated";
	protected static final String IGNORE_TRANSLATED_EXACTS = "ignoreTranslatedExacts";

	protected static final String INCLUDE_FUZZY_AS_TM = "includeFuzzyAsTm";
	protected static final String INCLUDE_WHITESPACES_IN_TOTAL_CHARACTER_COUNT = "includeWhitespacesInTotalCharacterCount";
	protected static final String INTERNAL_FUZZY_VALUE = "internalFuzzyValue";

	protected static final String LOCK_LEVERAGED_CONTEXT_MATCHES = "lockLeveragedContextMatches";
	protected static final String LOCK_LEVERAGED_EXACT_MATCHES = "lockLeveragedExactMatches";
	/**
	 * The key text matches the item property actionOnNoTmMatch rather than the constant's name.
	 */
	protected static final String NO_MATCH_ACTION = "actionOnNoTmMatch";
	protected static final String REPORT_LOCATION_OPTION = "reportLocationOption";

	protected static final String REPORT_TYPE = "reportType";

	/**
	 * Name of the child element, returned by getStoragerRootElementName and looked up under the
	 * root element when loading.
	 */
	protected static final String ROOT_ELEMENT = "qtAnalyzeConfiguration";
	protected static final String TM_LESS_SOURCE_LOCALE = "tmLessSourceLocale";

	protected static final String TM_LESS_TARGET_LOCALE = "tmLessTargetLocale";
	/**
	 * This key holds the value that the item exposes as txlfStoringOption.
	 */
	protected static final String XLIFF_STORING_OPTION = "xliffStoringOption";
	/**
	 * Each parser is used both ways: parse(String) yields the option value on load, and
	 * parse(option) yields its text on store. Both directions go through the same object, so they
	 * stay consistent.
	 */
	private final AnalyzeByTypeEnumParser _analyzeByTypeEnymParser = new AnalyzeByTypeEnumParser();

	private final QtNoMatchTypeEnumParser _noMatchTypeEnumParser = new QtNoMatchTypeEnumParser();

	private final QtReportLocationTypeEnumParser _reportLocationTypeEnumParser;

	private final QtStoringTypeEnumParser _storingTypeEnumParser = new QtStoringTypeEnumParser();

	/**
	 * Builds all four parsers up front, so every getter below returns a non-null parser.
	 */
	public QtAnalyzeConfigurationItemStorager() {
		super();

		_reportLocationTypeEnumParser = new QtReportLocationTypeEnumParser();
	}

	private AnalyzeByTypeEnumParser getAnalyzeByTypeEnumParser() {
		return _analyzeByTypeEnymParser;
	}

	private QtNoMatchTypeEnumParser getNoMatchTypeEnumParser() {
		return _noMatchTypeEnumParser;
	}

	private QtReportLocationTypeEnumParser getReportLocationTypeEnumParser() {
		return _reportLocationTypeEnumParser;
	}

	private QtStoringTypeEnumParser getStoringTypeEnumParser() {
		return _storingTypeEnumParser;
	}

	/**
	 * Copies the same twenty settings that the load and store methods handle. Setters run one by
	 * one, so the target ends up with the source's values, or shared references for object-typed
	 * values.
	 */
	@Override
	protected void copyItemData(QtAnalyzeConfigurationItem sourceItem,
			QtAnalyzeConfigurationItem targetItem) {
		targetItem.setTxlfStoringOption(sourceItem.getTxlfStoringOption());
		targetItem.setTmLessSourceLocale(sourceItem.getTmLessSourceLocale());
		targetItem.setTmLessTargetLocale(sourceItem.getTmLessTargetLocale());
		targetItem.setFuzzyTreshold(sourceItem.isFuzzyTreshold());
		targetItem.setIgnoreLocked(sourceItem.isIgnoreLocked());
		targetItem.setIgnoreTranslated(sourceItem.isIgnoreTranslated());
		targetItem.setIgnoreTranslatedExacts(sourceItem
				.isIgnoreTranslatedExacts());
		targetItem.setFuzzyTresholdValue(sourceItem.getFuzzyTresholdValue());
		targetItem.setLockLeveragedExactMatches(sourceItem
				.isLockLeveragedExactMatches());
		targetItem.setLockLeveragedContextMatches(sourceItem
				.isLockLeveragedContextMatches());
		targetItem.setReportType(sourceItem.getReportType());
		targetItem.setActionOnNoTmMatch(sourceItem.getActionOnNoTmMatch());
		targetItem.setAnalyzeBy(sourceItem.getAnalyzeBy());
		targetItem.setCalculateInternalFuzzy(sourceItem
				.isCalculateInternalFuzzy());
		targetItem.setInternalFuzzyValue(sourceItem.getInternalFuzzyValue());
		targetItem.setIncludeFuzzyAsTm(sourceItem.isIncludeFuzzyAsTm());
		targetItem.setIncludeWhitespacesInTotalCharacterCount(sourceItem
				.isIncludeWhitespacesInTotalCharacterCount());
		targetItem.setReportType(sourceItem.getReportType());
		targetItem.setReportLocationOption(sourceItem
				.getReportLocationOption());
		targetItem.setExactMatchesAsTranslated(sourceItem
				.isExactMatchesAsTranslated());
		targetItem.setContextMatchesAsTranslated(sourceItem
				.isContextMatchesAsTranslated());
	}

	/**
	 * Ignores the options type, so every call yields a fresh item holding the item class's own
	 * default values.
	 */
	@Override
	protected QtAnalyzeConfigurationItem createFactoryItem(
			MlProjectOptionsType mlProjectOptionsType) {
		return new QtAnalyzeConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	/**
	 * Used by the load path to find this storager's child element under the root element.
	 */
	protected String getStoragerRootElementName() {
		return ROOT_ELEMENT;
	}

	/**
	 * Updates the given item in place and returns nothing. Each setting keeps its prior value
	 * unless the store holds a valid replacement.
	 */
	@Override
	protected void loadProjectConfigurationItem(
			ConfigurationStoreService store,
			String rootPathInStore,
			QtAnalyzeConfigurationItem item) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		// Returns null when no element with this name exists. The else branch then only logs a
		// warning and leaves the item untouched.
		ElementReference qtAnalyzeElement = store.getElement(rootElement,
				getStoragerRootElementName());
		if (qtAnalyzeElement != null) {
			try {
				// xliffStoringOption
				String stringProperty = store.getProperty(qtAnalyzeElement,
						XLIFF_STORING_OPTION);
				// If the text cannot be parsed, the warning is logged and the item keeps its
				// previous storing option. Loading then continues with the next key.
				try {
					item.setTxlfStoringOption(getStoringTypeEnumParser()
							.parse(stringProperty));
				}
				catch (EnumParserException e) {
					LOG.warn("QtStoringType option isn't available. Using default.");
				}

				// tmLessSourceLocale
				stringProperty = store.getProperty(qtAnalyzeElement,
						TM_LESS_SOURCE_LOCALE);
				// The locale is replaced only when the stored text passes checkLocale, so an
				// absent or malformed value leaves the item's current locale in place.
				if (Locale.checkLocale(stringProperty)) {
					item.setTmLessSourceLocale(Locale
							.makeLocale(stringProperty));
				}
				// tmLessTargetLocale
				stringProperty = store.getProperty(qtAnalyzeElement,
						TM_LESS_TARGET_LOCALE);
				if (Locale.checkLocale(stringProperty)) {
					item.setTmLessTargetLocale(Locale
							.makeLocale(stringProperty));
				}
				// fuzzyTreshold
				boolean booleanProperty = store.getBooleanProperty(
						qtAnalyzeElement,
						FUZZY_TRESHOLD,
						item.isFuzzyTreshold());
				item.setFuzzyTreshold(booleanProperty);
				// ignoreLocked
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						IGNORE_LOCKED,
						item.isIgnoreLocked());
				item.setIgnoreLocked(booleanProperty);
				// ignoreTranslated
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						IGNORE_TRANSLATED,
						item.isIgnoreTranslated());
				item.setIgnoreTranslated(booleanProperty);
				// ignoreTranslatedExacts
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						IGNORE_TRANSLATED_EXACTS,
						item.isIgnoreTranslatedExacts());
				item.setIgnoreTranslatedExacts(booleanProperty);
				// fuzzyTresholdValue
				stringProperty = store.getProperty(qtAnalyzeElement,
						FUZZY_TRESHOLD_VALUE);
				// Empty or absent text leaves the value unchanged, while text such as "75" sets
				// 75. Non-numeric text makes Integer.parseInt throw NumberFormatException, and the
				// catch below does not handle it.
				if (StringUtils.isNotEmpty(stringProperty)) {
					item.setFuzzyTresholdValue(Integer.parseInt(stringProperty));
				}
				// lockLeveragedExactMatches
				booleanProperty = store
						.getBooleanProperty(qtAnalyzeElement,
								LOCK_LEVERAGED_EXACT_MATCHES,
								item.isLockLeveragedExactMatches());
				item.setLockLeveragedExactMatches(booleanProperty);
				// lockLeveragedContextMatches
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						LOCK_LEVERAGED_CONTEXT_MATCHES,
						item.isLockLeveragedContextMatches());
				item.setLockLeveragedContextMatches(booleanProperty);
				// actionOnNoTmMatch
				stringProperty = store
						.getProperty(qtAnalyzeElement, NO_MATCH_ACTION);
				// Works the same way as the storing option: a parse failure logs a warning and
				// leaves the previous no-match action in place.
				try {
					item.setActionOnNoTmMatch(getNoMatchTypeEnumParser().parse(
							stringProperty));
				}
				catch (EnumParserException e) {
					LOG.warn("QtNoMatch option isn't available. Using default.");
				}
				// calculateInternalFuzzy
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						CALCULATE_INTERNAL_FUZZY,
						item.isCalculateInternalFuzzy());
				item.setCalculateInternalFuzzy(booleanProperty);
				// includeFuzzyAsTm
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						INCLUDE_FUZZY_AS_TM,
						item.isIncludeFuzzyAsTm());
				item.setIncludeFuzzyAsTm(booleanProperty);
				// includeWhitespacesInTotalCharacterCount
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						INCLUDE_WHITESPACES_IN_TOTAL_CHARACTER_COUNT,
						item.isIncludeWhitespacesInTotalCharacterCount());
				item.setIncludeWhitespacesInTotalCharacterCount(booleanProperty);
				// exactMatchesAsTranslated
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						EXACT_MATCHES_AS_TRANSLATED,
						item.isExactMatchesAsTranslated());
				item.setExactMatchesAsTranslated(booleanProperty);
				// contextMatchesAsTranslated
				booleanProperty = store.getBooleanProperty(qtAnalyzeElement,
						CONTEXT_MATCHES_AS_TRANSLATED,
						item.isContextMatchesAsTranslated());
				item.setContextMatchesAsTranslated(booleanProperty);

				// analyzeBy
				stringProperty = store
						.getProperty(qtAnalyzeElement, ANALYZE_BY);
				// A parse failure here affects only analyzeBy. The settings loaded above stay
				// applied, and the keys below are still read.
				try {
					item.setAnalyzeBy(getAnalyzeByTypeEnumParser().parse(
							stringProperty));
				}
				catch (EnumParserException e) {
					LOG.warn("AnalyzeBy option isn't available. Using default.");
				}

				stringProperty = store.getProperty(qtAnalyzeElement,
						REPORT_LOCATION_OPTION);
				// The report location option follows the same rule: it changes only when the
				// parser accepts the stored text.
				try {
					item.setReportLocationOption(getReportLocationTypeEnumParser()
							.parse(stringProperty));
				}
				catch (EnumParserException e) {
					LOG.warn("QtReportLocationType option isn't available. Using default.");
				}

				stringProperty = store
						.getProperty(qtAnalyzeElement, REPORT_TYPE);
				// isValid is checked before parse, so unknown or absent report type names leave
				// the current report type in place.
				if (ReportFileType.isValid(stringProperty)) {
					item.setReportType(ReportFileType.parse(stringProperty));
				}

				stringProperty = store.getProperty(qtAnalyzeElement,
						INTERNAL_FUZZY_VALUE);
				// Follows the same rule as fuzzyTresholdValue: the value is set only for non-empty
				// text, and that text must be a decimal integer.
				if (StringUtils.isNotEmpty(stringProperty)) {
					item.setInternalFuzzyValue(Integer.parseInt(stringProperty));
				}
			}
			catch (ConfigurationStoreException e) {
				throw new ProjectConfigurationItemStoragerException(e);
			}
		}
		else {
			// The warning is built only when warn logging is enabled.
			if (LOG.isWarnEnabled()) {
				LOG.warn("No qtAnalyze configuration element found in store");
			}
		}
	}

	/**
	 * Writes every setting of the item into the element. The keys are written in a different order
	 * from the load path, but each one is read back by name, so the order does not matter.
	 */
	@Override
	protected void storeProjectConfigurationItem(
			QtAnalyzeConfigurationItem item,
			ConfigurationStoreService store,
			String rootPathInStore) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// All properties below are added to this element, so none of them are written directly
			// under the root.
			ElementReference qtAnalyzeElement = recreateStoragerRootElement(
					store,
					rootElement);
			try {
				// If the option cannot be turned into text, the error is logged and the key is
				// skipped. Storing continues with the rest, and a later load finds no value for
				// this key.
				store.addProperty(qtAnalyzeElement,
						XLIFF_STORING_OPTION,
						getStoringTypeEnumParser().parse(
								item.getTxlfStoringOption()));
			}
			catch (EnumParserException e) {
				LOG.error("Can't parse QtStoringType to String.", e);
			}

			// Both locales are used directly via toString, so they must be non-null here. A later
			// load keeps the text only if Locale.checkLocale accepts it.
			store.addProperty(qtAnalyzeElement,
					TM_LESS_SOURCE_LOCALE,
					item.getTmLessSourceLocale().toString());

			store.addProperty(qtAnalyzeElement,
					TM_LESS_TARGET_LOCALE,
					item.getTmLessTargetLocale().toString());
			// Booleans are written as "true" or "false" through String.valueOf. getBooleanProperty
			// reads them back on load.
			store.addProperty(qtAnalyzeElement,
					FUZZY_TRESHOLD,
					String.valueOf(item.isFuzzyTreshold()));
			// Integers are written as decimal text, so 75 becomes "75", which Integer.parseInt
			// turns back into 75 on load.
			store.addProperty(qtAnalyzeElement,
					FUZZY_TRESHOLD_VALUE,
					String.valueOf(item.getFuzzyTresholdValue()));
			store.addProperty(qtAnalyzeElement,
					INTERNAL_FUZZY_VALUE,
					String.valueOf(item.getInternalFuzzyValue()));
			store.addProperty(qtAnalyzeElement,
					LOCK_LEVERAGED_EXACT_MATCHES,
					String.valueOf(item.isLockLeveragedExactMatches()));
			store.addProperty(qtAnalyzeElement,
					LOCK_LEVERAGED_CONTEXT_MATCHES,
					String.valueOf(item.isLockLeveragedContextMatches()));
			store.addProperty(qtAnalyzeElement,
					IGNORE_LOCKED,
					String.valueOf(item.isIgnoreLocked()));
			store.addProperty(qtAnalyzeElement,
					IGNORE_TRANSLATED,
					String.valueOf(item.isIgnoreTranslated()));
			store.addProperty(qtAnalyzeElement,
					IGNORE_TRANSLATED_EXACTS,
					String.valueOf(item.isIgnoreTranslatedExacts()));
			try {
				// Uses the same skip-on-failure handling as the storing option. It is logged at
				// error level here, while load uses warn level.
				store.addProperty(qtAnalyzeElement,
						NO_MATCH_ACTION,
						getNoMatchTypeEnumParser().parse(
								item.getActionOnNoTmMatch()));
			}
			catch (EnumParserException e) {
				LOG.error("Can't parse QtNoMatchType to String.", e);
			}
			store.addProperty(qtAnalyzeElement,
					CALCULATE_INTERNAL_FUZZY,
					String.valueOf(item.isCalculateInternalFuzzy()));
			store.addProperty(qtAnalyzeElement,
					INCLUDE_FUZZY_AS_TM,
					String.valueOf(item.isIncludeFuzzyAsTm()));
			store.addProperty(qtAnalyzeElement,
					EXACT_MATCHES_AS_TRANSLATED,
					String.valueOf(item.isExactMatchesAsTranslated()));
			store.addProperty(qtAnalyzeElement,
					CONTEXT_MATCHES_AS_TRANSLATED,
					String.valueOf(item.isContextMatchesAsTranslated()));
			store.addProperty(qtAnalyzeElement,
					INCLUDE_WHITESPACES_IN_TOTAL_CHARACTER_COUNT,
					String.valueOf(item.isIncludeWhitespacesInTotalCharacterCount()));

			try {
				// A failure here omits only the analyzeBy key. The properties already added stay
				// in the element.
				store.addProperty(qtAnalyzeElement,
						ANALYZE_BY,
						getAnalyzeByTypeEnumParser().parse(item.getAnalyzeBy()));
			}
			catch (EnumParserException e) {
				LOG.error("Can't parse AnalyzeByType to String.", e);
			}

			// The report type must be non-null. Its name is what ReportFileType.isValid and parse
			// check on load, so the two must agree for the value to be read back.
			store.addProperty(qtAnalyzeElement,
					REPORT_TYPE,
					item.getReportType().getName());

			try {
				// The report location is written last. If parsing fails, the element simply has no
				// key for it.
				store.addProperty(qtAnalyzeElement,
						REPORT_LOCATION_OPTION,
						getReportLocationTypeEnumParser().parse(
								item.getReportLocationOption()));
			}
			catch (EnumParserException e) {
				LOG.error("Can't parse QtReportLocationType to String.", e);
			}
		}
		catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
