/*
 * Converts the project's TM options configuration item into a flat preference map keyed by string
 * constants, and applies a JSON object of preferences back onto that same item. getPreferences
 * reads the leverage and cleanup option objects of the item found through the configuration's item
 * holder. updatePreferences reads each key from the JSON, falling back to the item's current
 * value, and calls setters on the option objects the item returns before passing the item back to
 * the holder. Both methods throw a PreferencesTransformerException when the holder has no TM
 * options item. A copy-source choice table, built once at class load, goes into every preference
 * map.
 */
package org.brarimex.editor.tm.desktop.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.file.AnalyzeByUIType;
import org.brarimex.editor.project.file.AnalyzeByUITypeUtils;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.copysource.CopySourceUIPreferenceType;
import org.brarimex.editor.tm.copysource.CopySourceUIPreferenceTypeUtils;
import org.brarimex.editor.tm.services.AnalyzeByType;
import org.brarimex.editor.tm.services.CleanupOptions;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TuUpdateOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transformer from the TM options configuration item values to a
 * preference map and back.
 */
public class TmPreferenceTransformer extends
		AbstractSinglePreferenceTransformer {
	private static final Logger LOG = LoggerFactory
			.getLogger(TmPreferenceTransformer.class);

	private static final String MAX_RESULT_SIZE = "maxResultSize";

	protected static final String ANALYZE_BY = "analyzeBy";

	protected static final String CALCULATE_INTERNAL_FUZZY = "calculateInternalFuzzy";

	protected static final String COPY_SOURCE_NO_MATCH_OPTIONS = "copySourceNoMatchOptions";

	/**
	 * Each row pairs an option string with its display text, in the order given by
	 * CopySourceUIPreferenceType.sortedValues(); for example, three sorted values give a 3 by 2
	 * table.
	 */
	protected static final String[][] COPY_SOURCE_NO_TARGET_MATCH_OPTIONS;

	protected static final String COPY_SOURCE_OPTION = "copySourceOption";

	protected static final String COPY_SRC_NO_MATCH = "copySrcNoMatch";

	protected static final String EDIT_EXIST_TU = "editExistTU";

	protected static final String FUZZY_TRASHOLD = "fuzzyTrashold";

	protected static final String INCLUDE_FUZZY_AS_TM = "includeFuzzyAsTm";

	protected static final String INTERNAL_FUZZY_VALUE = "internalFuzzyValue";

	protected static final String WRITE_CONTEXT_MATCHES = "writeContextMatches";

	protected static final String WRITE_EXACT_MATCHES = "writeExactMatches";

	protected static final String WRITE_UNEDITED_AUTOPROPAGATED_FUZZY = "writeUneditedAutopropagatedFuzzy";

	protected static final String WRITE_UNEDITED_FUZZY = "writeUneditedFuzzy";

	protected static final String WRITE_UNEDITED_MT = "writeUneditedMt";

	static {
		// Fills the table once when the class loads, so every getPreferences call reuses the same
		// array.
		CopySourceUIPreferenceType[] sortedCopySourceOptions = CopySourceUIPreferenceType
				.sortedValues();

		COPY_SOURCE_NO_TARGET_MATCH_OPTIONS = new String[sortedCopySourceOptions.length][2];

		for (int i = 0; i < COPY_SOURCE_NO_TARGET_MATCH_OPTIONS.length; i++) {
			CopySourceUIPreferenceType copySourceOption = sortedCopySourceOptions[i];
			COPY_SOURCE_NO_TARGET_MATCH_OPTIONS[i] = new String[] {
					copySourceOption.getOption(),
					copySourceOption.getDisplayText() };
		}
	}

	/**
	 * Builds a fresh map on each call. Enum-like settings are stored as their preference strings:
	 * analyze-by is converted to an AnalyzeByUIType and copy-source to a
	 * CopySourceUIPreferenceType before taking the string.
	 */
	@Override
	public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
			throws PreferencesTransformerException {
		Map<String, Object> tmOptions = new HashMap<>();
		ConfigurationItemHolder itemHolder = config.getItemHolder();
		
		TmOptionsConfigurationItem tmOptionsItem = itemHolder
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		
		
		// Checked before anything is added to the map, so a missing item yields no partial map.
		if (tmOptionsItem == null) {
			throw new PreferencesTransformerException("No TmItem found");
		}

		// The static array itself is placed in the map, so every returned map shares one instance
		// of the choice table.
		tmOptions.put(COPY_SOURCE_NO_MATCH_OPTIONS,
				COPY_SOURCE_NO_TARGET_MATCH_OPTIONS);

		// Leverage info
		LeverageOptions leverageOptions = tmOptionsItem.getLeverageOptions();

		// The key constants, including this spelling, are also the names updatePreferences looks
		// up in the JSON, so changing one changes both directions.
		tmOptions.put(FUZZY_TRASHOLD, leverageOptions.getFuzzyTreshold());

		AnalyzeByUIType prefAnalyzeByType = AnalyzeByUITypeUtils
				.convertToPrefAnalyzeByType(leverageOptions.getAnalyzeBy());

		tmOptions.put(ANALYZE_BY, prefAnalyzeByType.getValue());
		tmOptions.put(CALCULATE_INTERNAL_FUZZY,
				leverageOptions.isCalculateInternalFuzzy());
		tmOptions.put(INTERNAL_FUZZY_VALUE,
				leverageOptions.getInternalFuzzyValue());
		tmOptions.put(INCLUDE_FUZZY_AS_TM,
				leverageOptions.isIncludeInternalMatchesAsTmMatches());
		tmOptions.put(COPY_SRC_NO_MATCH,
				leverageOptions.isCopySourceOnNoMatch());
		tmOptions.put(COPY_SOURCE_OPTION,
				CopySourceUIPreferenceTypeUtils.convertToCopySourceUIPreference(
						leverageOptions.getCopySourceOption()).getOption());
		tmOptions
				.put(EDIT_EXIST_TU, leverageOptions.getTuUpdateOption().getValue());

		// Cleanup info
		CleanupOptions cleanupOptions = tmOptionsItem.getCleanupOptions();

		tmOptions.put(WRITE_UNEDITED_FUZZY,
				cleanupOptions.isWriteUneditedFuzzy());
		tmOptions.put(WRITE_EXACT_MATCHES,
				cleanupOptions.isWriteUneditedExactMatches());
		tmOptions.put(WRITE_CONTEXT_MATCHES,
				cleanupOptions.isWriteUneditedContextMatches());
		tmOptions.put(WRITE_UNEDITED_AUTOPROPAGATED_FUZZY,
				cleanupOptions.isWriteUneditedAutopropagatedFuzzy());
		tmOptions.put(WRITE_UNEDITED_MT, cleanupOptions.isWriteUneditedMt());
		// Although it is placed after the cleanup values, this value comes from the leverage
		// options.
		tmOptions.put(MAX_RESULT_SIZE, leverageOptions.getMaxResultSize());

		return tmOptions;
	}

	/**
	 * Keys missing from the JSON keep the item's current values, because each helper call receives
	 * the current value as its default. The returned error list is always empty.
	 */
	@Override
	public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
			throws PreferencesTransformerException {
		
		UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
		Object jsonPreferences = config.getJsonPreferences();
		
		TmOptionsConfigurationItem item = itemHolder
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		if (item == null) {
			throw new PreferencesTransformerException("No TmItem found");
		}

		// The JSON preferences are cast without a check, so any other object type raises
		// ClassCastException instead of the transformer exception.
		JsonObject json = (JsonObject) jsonPreferences;
		LeverageOptions leverageOptions = item.getLeverageOptions();
		
		// Update the leverage options.
		leverageOptions.setFuzzyTreshold(PreferenceTransformerHelper.getInt(json,
				FUZZY_TRASHOLD, leverageOptions.getFuzzyTreshold()));

		// The default is the current store value converted to its UI form, so when the key is
		// absent the same analyze-by type is parsed and set back.
		AnalyzeByUIType defaultAnalyzeByType = AnalyzeByUITypeUtils
				.convertToPrefAnalyzeByType(leverageOptions.getAnalyzeBy());

		String analyzeByUIPrefType = PreferenceTransformerHelper.getString(json,
				ANALYZE_BY, defaultAnalyzeByType.getValue());
		// An IllegalArgumentException from parsing or converting is logged, and analyze-by keeps
		// its previous value while the remaining settings are still applied.
		try {
			AnalyzeByType analyzeByType = AnalyzeByUITypeUtils
					.convertToStoreAnalyzeByType(AnalyzeByUIType
							.parse(analyzeByUIPrefType));

			leverageOptions.setAnalyzeBy(analyzeByType);

		} catch (IllegalArgumentException e) {
			LOG.warn("Unable to update AnalyzeBy type for configItem", e);
		}

		leverageOptions.setCalculateInternalFuzzy(PreferenceTransformerHelper
				.getBoolean(json, CALCULATE_INTERNAL_FUZZY,
						leverageOptions.isCalculateInternalFuzzy()));
		leverageOptions.setInternalFuzzyValue(PreferenceTransformerHelper.getInt(
				json, INTERNAL_FUZZY_VALUE,
				leverageOptions.getInternalFuzzyValue()));
		leverageOptions
				.setIncludeInternalMatchesAsTmMatches(PreferenceTransformerHelper
						.getBoolean(json, INCLUDE_FUZZY_AS_TM,
								leverageOptions
										.isIncludeInternalMatchesAsTmMatches()));
		leverageOptions.setCopySourceOnNoMatch(PreferenceTransformerHelper
				.getBoolean(json, COPY_SRC_NO_MATCH,
						leverageOptions.isCopySourceOnNoMatch()));

		// The current copy-source option is converted to its UI option string so that it can act
		// as the default for the JSON lookup.
		String defaultCopySourceStoreOptionValue = CopySourceUIPreferenceTypeUtils
				.convertToCopySourceUIPreference(
						leverageOptions.getCopySourceOption()).getOption();

		String stringValue = PreferenceTransformerHelper.getString(json,
				COPY_SOURCE_OPTION, defaultCopySourceStoreOptionValue);
		// This parse and the TuUpdateOption decode below are not wrapped in a catch, so any
		// exception they throw leaves the method after the earlier setters have already run.
		CopySourceUIPreferenceType copySourcePreferencesOption = CopySourceUIPreferenceType
				.parse(stringValue);

		leverageOptions.setCopySourceOption(CopySourceUIPreferenceTypeUtils
				.convertToCopySourceType(copySourcePreferencesOption));
		// The edit-existing-TU setting travels as the TuUpdateOption value string and is turned
		// back into an option with decode.
		stringValue = PreferenceTransformerHelper.getString(json, EDIT_EXIST_TU,
				leverageOptions.getTuUpdateOption().getValue());
		leverageOptions.setTuUpdateOption(TuUpdateOption.decode(stringValue));
		
		// Update the cleanup options.
		CleanupOptions cleanupOptions = item.getCleanupOptions();
		
		cleanupOptions.setWriteUneditedFuzzy(PreferenceTransformerHelper
				.getBoolean(json, WRITE_UNEDITED_FUZZY,
						cleanupOptions.isWriteUneditedFuzzy()));
		cleanupOptions.setWriteUneditedExactMatches(PreferenceTransformerHelper
				.getBoolean(json, WRITE_EXACT_MATCHES,
						cleanupOptions.isWriteUneditedExactMatches()));
		cleanupOptions.setWriteUneditedContextMatches(
				PreferenceTransformerHelper.getBoolean(json,
						WRITE_CONTEXT_MATCHES,
						cleanupOptions.isWriteUneditedContextMatches()));
		cleanupOptions.setWriteUneditedMt(PreferenceTransformerHelper.getBoolean(
				json, WRITE_UNEDITED_MT, cleanupOptions.isWriteUneditedMt()));
		cleanupOptions
				.setWriteUneditedAutopropagatedFuzzy(PreferenceTransformerHelper
						.getBoolean(json, WRITE_UNEDITED_AUTOPROPAGATED_FUZZY,
								cleanupOptions
										.isWriteUneditedAutopropagatedFuzzy()));
		// Max result size belongs to the leverage options even though it is updated last, which
		// mirrors its position in getPreferences.
		leverageOptions.setMaxResultSize(PreferenceTransformerHelper.getInt(json,
				MAX_RESULT_SIZE, leverageOptions.getMaxResultSize()));
		
		// The item is handed back only after every setter has run, so the holder receives all the
		// changes in a single update.
		itemHolder.updateProjectConfigurationItem(item);
		
		return Collections.emptyList();
	}
}
