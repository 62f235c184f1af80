/*
 * Applies an override string of semicolon-separated key=value pairs to four project configuration
 * items held by an UpdatableConfigurationItemHolder. updateItems splits the string once into a
 * map. Each private step then fetches its item from the holder, sets only the boolean flags whose
 * keys are present, and writes the item back. Keys with no matching flag are ignored.
 */
package org.brarimex.editor.preferences.services;

import com.google.common.base.Splitter;

import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class SettingsOverrider {
	
	private static final String AUTO_OPEN_LIVE_PREVIEW = "automaticallyOpenLivePreviewForSupportedFiles"; //$NON-NLS-1$
	/**
	 * Keys are matched exactly, with no trimming, so " cursorOnTheEnd=true" with a leading space
	 * changes nothing.
	 */
	private static final String CURSOR_ON_THE_END = "cursorOnTheEnd"; //$NON-NLS-1$
	private static final String DEFAULT_LOCATION_CHANGE_WARNING = "showChangeDefaultLocationTmGlossaryBlocklist"; //$NON-NLS-1$
	private static final String DELETE_BAD_TAGS = "alwaysDeleteBadTags"; //$NON-NLS-1$
	private static final String KEY_VALUE_SEPARATOR = "="; //$NON-NLS-1$
	private static final String LEVERAGE_FIRST_SEGMENT = "automaticallyLeverageFirstSegment"; //$NON-NLS-1$
	private static final String LEVERAGE_NEXT_SEGMENT = "automaticallyLeverageNextSegment"; //$NON-NLS-1$
	private static final String OPEN_LAST_EDITED_SEG = "automaticallyOpenLastEditedSegment"; //$NON-NLS-1$
	/**
	 * Example: "cursorOnTheEnd=true;alwaysDeleteBadTags=false" sets the layout cursor flag to true
	 * and the placeables bad-tag flag to false.
	 */
	private static final String PROP_SEPARATOR = ";"; //$NON-NLS-1$
	
	public void updateItems(String preferences, UpdatableConfigurationItemHolder itemHolder) {
		// An empty string, as StringUtils.isNotEmpty judges it, leaves every item untouched and
		// makes no holder updates.
		if (StringUtils.isNotEmpty(preferences)) {
			// Guava's map splitter throws IllegalArgumentException when an entry lacks "=" or a
			// key repeats. So "a=1;;b=2" or "a=1;a=2" stops before any item is changed.
			Map<String, String> params = Splitter.on(PROP_SEPARATOR)
					.withKeyValueSeparator(KEY_VALUE_SEPARATOR).split(preferences);
			
			updateGenPrefItem(itemHolder, params);
			updatePlaceablesItem(itemHolder, params);
			updateLayoutItem(itemHolder, params);
			updateWarningItem(itemHolder, params);
		}
	}
	
	private void updateGenPrefItem(UpdatableConfigurationItemHolder itemHolder, Map<String, String> params) {
		GeneralPreferencesConfigurationItem generalItem = itemHolder.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
		if (params.containsKey(AUTO_OPEN_LIVE_PREVIEW)) {
			generalItem.setAutomaticallyOpenLivePreview(Boolean.parseBoolean(params.get(AUTO_OPEN_LIVE_PREVIEW)));
		}
		// The item is written back even when no key matched.
		itemHolder.updateProjectConfigurationItem(generalItem);
	}
	
	private void updateLayoutItem(UpdatableConfigurationItemHolder itemHolder, Map<String, String> params) {
		EditorLayoutConfigurationItem editorLayoutItem = itemHolder.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
		if (params.containsKey(LEVERAGE_FIRST_SEGMENT)) {
			// With Boolean.parseBoolean, only "true" in any case sets the flag. "TRUE" sets it,
			// while "yes" or "1" sets it to false.
			editorLayoutItem.setAutomaticallyLeverageFirstSegment(Boolean.parseBoolean(params.get(LEVERAGE_FIRST_SEGMENT)));
		}
		if (params.containsKey(LEVERAGE_NEXT_SEGMENT)) {
			editorLayoutItem.setAutomaticallyLeverageNextSegment(Boolean.parseBoolean(params.get(LEVERAGE_NEXT_SEGMENT)));
		}
		if (params.containsKey(OPEN_LAST_EDITED_SEG)) {
			editorLayoutItem.setAutomaticallyOpenLastEditedSegment(Boolean.parseBoolean(params.get(OPEN_LAST_EDITED_SEG)));
		}
		if (params.containsKey(CURSOR_ON_THE_END)) {
			editorLayoutItem.setCursorOnTheEnd(Boolean.parseBoolean(params.get(CURSOR_ON_THE_END)));
		}
		itemHolder.updateProjectConfigurationItem(editorLayoutItem);
	}
	
	private void updatePlaceablesItem(UpdatableConfigurationItemHolder itemHolder, Map<String, String> params) {
		PlaceablesProjectConfigurationItem placablesItem = itemHolder.getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);
		if (params.containsKey(DELETE_BAD_TAGS)) {
			placablesItem.setAlwaysDeleteBadTags(Boolean.parseBoolean(params.get(DELETE_BAD_TAGS)));
		}
		itemHolder.updateProjectConfigurationItem(placablesItem);
	}
	
	private void updateWarningItem(UpdatableConfigurationItemHolder itemHolder, Map<String, String> params) {
		WarningsConfigurationItem warningItem = itemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);
		if (params.containsKey(DEFAULT_LOCATION_CHANGE_WARNING)) {
			warningItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(Boolean.parseBoolean(params.get(DEFAULT_LOCATION_CHANGE_WARNING)));
		}
		itemHolder.updateProjectConfigurationItem(warningItem);
	}
}
