/*
 * Exposes and updates the bilingual table options held in the project's general preferences item:
 * three column-visibility flags and a tag-formatting choice. The choice travels as an option
 * string, converted to and from the stored MsPreviewTagFormattingType through the utility class.
 * The full list of choices is sent alongside it as a static value/display table built once at
 * class load. activate checks the preference key and then saves the parameters.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.MsPreviewTagFormattingType;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class BilingualTableOptionsPreferencesTransformer extends AbstractWuiPreferenceTransformer {

	private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

	protected static final String SCORE_COLUMN_IN_BILINGUAL_TABLE = "scoreColumnInBilingualTable";

	protected static final String SEG_ID_IN_BILINGUAL_TABLE = "segmentIdColumnInBilingualTable";

	protected static final String SOURCE_COL_IN_BILINGUAL_TABLE = "sourceColumnInBilingualTable";

	protected static final String SELECTED_TAG_FORMAT_OPTION = "selectedTagFormattingOption";

	protected static final String TAG_FORMATTING_OPTIONS = "tagFormattingOptions";

	/**
	 * {value, display}
	 */
	protected static final String[][] TAG_FORMATTING_VALUES;

	static {
		final MsPreviewTagFormattingUIPreferenceType[] sortedTagFormattingOptions;
		sortedTagFormattingOptions = MsPreviewTagFormattingUIPreferenceType.sortedValues();
		// One row per option, in sortedValues order, with two strings in each row.
		TAG_FORMATTING_VALUES = new String[sortedTagFormattingOptions.length][2];
		for (int i = 0; i < TAG_FORMATTING_VALUES.length; i++) {
			MsPreviewTagFormattingUIPreferenceType tagFormattingOption = sortedTagFormattingOptions[i];
			// Row i is {option, display}; e.g. the first sorted option gives row 0 holding its
			// option string and then its display text.
			TAG_FORMATTING_VALUES[i] = new String[] { tagFormattingOption.getOption(), tagFormattingOption.getDisplay() };
		}
	}

	@Override
	public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
			throws PreferencesTransformerException {
		Map<String, Object> preferences = new HashMap<String, Object>();

		ConfigurationItemHolder itemHolder = config.getItemHolder();
		GeneralPreferencesConfigurationItem item = itemHolder
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

		preferences.put(SCORE_COLUMN_IN_BILINGUAL_TABLE, item.isScoreColInBilingualTable());
		preferences.put(SOURCE_COL_IN_BILINGUAL_TABLE, item.isSourceColInBilingualTable());
		preferences.put(SEG_ID_IN_BILINGUAL_TABLE, item.isSegIdColInBilingualTable());
		// The shared static array itself goes into the map, not a copy, so a caller that changes a
		// row changes it for every later call.
		preferences.put(TAG_FORMATTING_OPTIONS, TAG_FORMATTING_VALUES);
		MsPreviewTagFormattingType tagFormattingTypeStore = item.getSelectedTagFormatTypeInBilingualTable();
		// The stored type is converted to its UI counterpart, and only that option string is
		// returned, the same kind of value held in column 0 of the table.
		String selectedTagFormattingOption = MsPreviewTagFormattingUIPreferenceTypeUtils
				.convertToPrefTagFormattingType(tagFormattingTypeStore).getOption();
		preferences.put(SELECTED_TAG_FORMAT_OPTION, selectedTagFormattingOption);

		return preferences;
	}

	@Override
	public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
			throws PreferencesTransformerException {
		UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
		Object obj = config.getJsonPreferences();
		// Checked before the item is fetched, so a null payload leaves the item unchanged.
		if (obj == null) {
			throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
		}

		GeneralPreferencesConfigurationItem item = itemHolder
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

		// The cast fails with ClassCastException for any payload that is not a Gson JsonObject.
		JsonObject json = (JsonObject) obj;
		// Each flag passes the item's current value as the helper's default.
		item.setScoreColInBilingualTable(PreferenceTransformerHelper.getBoolean(json, SCORE_COLUMN_IN_BILINGUAL_TABLE,
				item.isScoreColInBilingualTable()));
		item.setSourceColInBilingualTable(PreferenceTransformerHelper.getBoolean(json, SOURCE_COL_IN_BILINGUAL_TABLE,
				item.isSourceColInBilingualTable()));
		item.setSegIdColInBilingualTable(PreferenceTransformerHelper.getBoolean(json, SEG_ID_IN_BILINGUAL_TABLE,
				item.isSegIdColInBilingualTable()));

		// The current selection, as an option string, is passed as the default for the
		// selected-option lookup.
		String defaultTagFormattingTypeValue = MsPreviewTagFormattingUIPreferenceTypeUtils
				.convertToPrefTagFormattingType(item.getSelectedTagFormatTypeInBilingualTable()).getOption();
		String tagFormattingType = PreferenceTransformerHelper.getString(json, SELECTED_TAG_FORMAT_OPTION,
				defaultTagFormattingTypeValue);
		// The option string is turned back into the UI type and then into the stored type,
		// reversing the path taken in getPreferences.
		MsPreviewTagFormattingUIPreferenceType tagFormattingTypePreferencesOption = MsPreviewTagFormattingUIPreferenceType
				.parse(tagFormattingType);
		item.setSelectedTagFormatTypeInBilingualTable(
				MsPreviewTagFormattingUIPreferenceTypeUtils.convertToStoreTagFormattingType(tagFormattingTypePreferencesOption));

		// Persists the changed item through the updatable holder.
		itemHolder.updateProjectConfigurationItem(item);

		return Collections.emptyList();
	}

	protected void activate(Map<Object, Object> map) {
		// The key is validated before the parameters are saved.
		validatePreferenceKey("catDialogsPreferencesBlocksBilingualTableOptions", map);
		savePreferenceParameters(map);
	}

}
