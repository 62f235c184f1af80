/*
 * Converts a project's segmentation configuration item into a flat preferences map for the UI, and
 * writes UI preferences sent as JSON back into that item. getPreferences copies each flag, the
 * segmentation type as a UI string, the ESM characters as one string and a per-language list whose
 * abbreviations are comma-joined. updatePreferences reverses this: each key is read from the JSON,
 * with the item's current value passed as the default, and the changed item is then handed back to
 * the holder. Both methods need the holder to contain a SegmentationConfigurationItem and throw
 * PreferencesTransformerException when it does not.
 */
package org.brarimex.editor.xliff.desktop.project;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationItem;
import org.brarimex.editor.xliff.project.config.SegmentationType;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentationPreferenceTransformer extends AbstractSinglePreferenceTransformer {

	/**
	 * Key under which each language entry carries its comma-joined abbreviations, both in the map
	 * built here and in the JSON read back.
	 */
	protected static final String ABBREVIATIONS = "abbreviations";

	protected static final String KEY_CR_ESM = "carriageReturnEsm";
	protected static final String KEY_ESM_CHARACTERS = "esmCharacters";
	protected static final String KEY_LF_ESM = "lineFeedEsm";
	protected static final String KEY_NBSP_ESM = "nbspEsm";
	protected static final String KEY_RULE_1_ENABLED = "rule_1_enabled";
	protected static final String KEY_RULE_2_ENABLED = "rule_2_enabled";
	protected static final String KEY_RULE_3_ENABLED = "rule_3_enabled";
	protected static final String KEY_SEGMENTATION_TYPE = "segmentationType";
	protected static final String KEY_SPACE_ESM = "spaceEsm";
	protected static final String KEY_SRX_FILE_PATH = "srxFilePath";
	protected static final String KEY_TAB_ESM = "tabEsm";
	protected static final String LANGUAGES = "languages";
	protected static final String SEGMENTATION_ON_BREAK = "segmentationOnBreak";

	/**
	 * Key read from each incoming language entry to get the language code passed to
	 * Locale.makeLocale.
	 */
	private static final String VALUE = "value";

	private static final Logger LOG = LoggerFactory.getLogger(SegmentationPreferenceTransformer.class);

	@Override
	public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
			throws PreferencesTransformerException {
		Map<String, Object> preferences = new HashMap<>();

		ConfigurationItemHolder itemHolder = config.getItemHolder();
		PreferencesType type = config.getType();

		SegmentationConfigurationItem item = itemHolder
				.getProjectConfigurationItem(SegmentationConfigurationItem.class);
		if (item == null) {
			throw new PreferencesTransformerException("No SegmentationConfigurationItem found");
		}

		preferences.put(SEGMENTATION_ON_BREAK, item.isSegmentationOnBreak());
		// The stored type is exposed as the UI enum's string, such as "SRX"; the conversion throws
		// IllegalArgumentException for a stored type it cannot map.
		SegmentationUIType prefSegmentationType = SegmentationUITypeUtils
				.convertToPrefSegmentationType(item.getSegmentationType());

		preferences.put(KEY_SEGMENTATION_TYPE, prefSegmentationType.getValue());
		// The character list is joined with an empty separator into one string;
		// extractEsmCharacters splits that string back into single characters on update.
		preferences.put(KEY_ESM_CHARACTERS, StringUtils.join(item.getEsmCharacters(), ""));
		preferences.put(KEY_SRX_FILE_PATH, item.getSrxFilePath());
		preferences.put(KEY_CR_ESM, item.isCarriageReturnEsm());
		preferences.put(KEY_LF_ESM, item.isLineFeedEsm());
		preferences.put(KEY_NBSP_ESM, item.isNbspEsm());
		preferences.put(KEY_RULE_1_ENABLED, item.isRule1Enabled());
		preferences.put(KEY_RULE_2_ENABLED, item.isRule2Enabled());
		preferences.put(KEY_RULE_3_ENABLED, item.isRule3Enabled());
		preferences.put(KEY_SPACE_ESM, item.isSpaceEsm());
		preferences.put(KEY_TAB_ESM, item.isTabEsm());

		List<Object> languages;
		// DEFAULT, DUMMY and FACTORY list every available language sorted by name, each with any
		// abbreviations stored for it.
		switch (type) {
			case DEFAULT:
			case DUMMY:
			case FACTORY:
				List<Locale> availableLanguagesSortedByName = LocaleUtils.getAvailableLanguagesSortedByName();
				languages = getLanguagesAbbreviations(item, availableLanguagesSortedByName);
				break;
			case USER:
				// Only the opened project's source language is offered
				MlProject openedMlProject = config.getOpenedMlProject();
				// USER preferences need an opened project, since its source locale is read with no
				// null check.
				Locale sourceLocale = openedMlProject.getSourceLocale();
				List<Locale> sourceLocaleList = new ArrayList<>(1);
				sourceLocaleList.add(sourceLocale);
				languages = getLanguagesAbbreviations(item, sourceLocaleList);
				break;
			// Any preference type not handled above is rejected rather than returning a map
			// without languages.
			default:
				throw new PreferencesTransformerException(type + ": unknown preference type.");
		}

		preferences.put(LANGUAGES, languages);

		return preferences;
	}

	/**
	 * Always returns an empty error list when it completes; failures surface as exceptions
	 * instead.
	 */
	@SuppressWarnings("PMD.UnusedLocalVariable")
	@Override
	public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
			throws PreferencesTransformerException {
		UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
		Object jsonPreferences = config.getJsonPreferences();

		SegmentationConfigurationItem item = itemHolder
				.getProjectConfigurationItem(SegmentationConfigurationItem.class);
		if (item == null) {
			throw new PreferencesTransformerException("No SegmentationConfigurationItem found");
		}

		// The JSON preferences must be a JsonObject, otherwise the cast throws ClassCastException.
		JsonObject json = ((JsonObject) jsonPreferences);
		item.setSegmentationOnBreak(PreferenceTransformerHelper.getBoolean(json, SEGMENTATION_ON_BREAK,
				item.isSegmentationOnBreak()));
		item.setCarriageReturnEsm(PreferenceTransformerHelper.getBoolean(json, KEY_CR_ESM,
				item.isCarriageReturnEsm()));
		item.setLineFeedEsm(PreferenceTransformerHelper.getBoolean(json, KEY_LF_ESM, item.isLineFeedEsm()));
		item.setNbspEsm(PreferenceTransformerHelper.getBoolean(json, KEY_NBSP_ESM, item.isNbspEsm()));
		item.setRule1Enabled(PreferenceTransformerHelper.getBoolean(json, KEY_RULE_1_ENABLED, item.isRule1Enabled()));
		item.setRule2Enabled(PreferenceTransformerHelper.getBoolean(json, KEY_RULE_2_ENABLED, item.isRule2Enabled()));
		item.setRule3Enabled(PreferenceTransformerHelper.getBoolean(json, KEY_RULE_3_ENABLED, item.isRule3Enabled()));

		// An unrecognised type string is logged and ignored, so the other settings are still
		// applied.
		updateSegmentationType(json, item);

		item.setSpaceEsm(PreferenceTransformerHelper.getBoolean(json, KEY_SPACE_ESM, item.isSpaceEsm()));
		item.setTabEsm(PreferenceTransformerHelper.getBoolean(json, KEY_TAB_ESM, item.isTabEsm()));

		// Unlike the flags, this key is read directly, so the JSON must contain it; the stored
		// character list is replaced as a whole.
		item.setEsmCharacters(extractEsmCharacters(json.get(KEY_ESM_CHARACTERS).getAsString()));
		item.setSrxFilePath(PreferenceTransformerHelper.getString(json, KEY_SRX_FILE_PATH, item.getSrxFilePath()));
		// The whole abbreviation map is rebuilt from the JSON, so any language missing from the
		// incoming list loses its stored abbreviations.
		item.setAbbreviationsMap(provideAbbreviationsMap(json));

		// Changes to the item are applied to the project configuration only through this call.
		itemHolder.updateProjectConfigurationItem(item);

		return Collections.emptyList();
	}

	/**
	 * A missing key falls back to the current type's string, so the type is set to its own value;
	 * an unknown string such as "XYZ" makes parse throw, which is caught and logged, leaving the
	 * item's type as it was.
	 */
	private void updateSegmentationType(JsonObject json, SegmentationConfigurationItem item) {
		SegmentationUIType defaultSegmentationType = SegmentationUITypeUtils
				.convertToPrefSegmentationType(item.getSegmentationType());
		String segmentationUIPrefType = PreferenceTransformerHelper.getString(json, KEY_SEGMENTATION_TYPE,
				defaultSegmentationType.getValue());
		try {
			SegmentationType segmentationType = SegmentationUITypeUtils
					.convertToStoreSegmentationType(SegmentationUIType.parse(segmentationUIPrefType));
			item.setSegmentationType(segmentationType);
		} catch (IllegalArgumentException e) {
			LOG.warn("Unable to update SegmentationType type for configItem", e);
		}
	}

	/**
	 * Inverse of the comma join in getLanguagesAbbreviations, so "etc.,e.g." yields the entries
	 * "etc." and "e.g.".
	 */
	private List<String> extractAbbreviations(String abbreviations) {
		return StringUtils.split(abbreviations, ",");
	}

	// Splits the string into its single characters
	private List<String> extractEsmCharacters(String esmCharacters) {
		return StringUtils.split(esmCharacters, "");
	}

	/**
	 * Builds one locale info map per locale, in the given order; the abbreviations key is added
	 * only when the locale has a non-empty list, so the UI sees no key rather than an empty
	 * string.
	 */
	private List<Object> getLanguagesAbbreviations(SegmentationConfigurationItem item, List<Locale> locales) {
		Map<Locale, List<String>> abbreviationsMap = item.getAbbreviationsMap();
		List<Object> availableLanguages = new ArrayList<>();
		for (Locale locale : locales) {
			Map<String, Object> lang = LocaleUtils.createLocaleInfo(locale);
			List<String> list = abbreviationsMap.get(locale);
			if (list != null && !list.isEmpty()) {
				lang.put(ABBREVIATIONS, StringUtils.join(list, ","));
			}
			availableLanguages.add(lang);
		}
		return availableLanguages;
	}

	/**
	 * A LinkedHashMap keeps the languages in array order, and a repeated language code overwrites
	 * its earlier entry. The "languages" array must be present and each entry must have a "value";
	 * entries without abbreviations or with an empty list are left out of the map.
	 */
	private Map<Locale, List<String>> provideAbbreviationsMap(JsonObject jsonPreferences) {

		Map<Locale, List<String>> abbMap = new LinkedHashMap<>();

		JsonArray jsonArray = jsonPreferences.getAsJsonArray(LANGUAGES);
		Iterator<JsonElement> iterator = jsonArray.iterator();
		while (iterator.hasNext()) {
			JsonObject next = iterator.next().getAsJsonObject();
			String language = next.get(VALUE).getAsString();
			JsonElement abbreviations = next.get(ABBREVIATIONS);

			if (abbreviations != null) {
				String abbreviationsString = abbreviations.getAsString();
				List<String> abbList = extractAbbreviations(abbreviationsString);
				if (!abbList.isEmpty()) {
					abbMap.put(Locale.makeLocale(language), abbList);
				}
			}
		}

		return abbMap;
	}
}
