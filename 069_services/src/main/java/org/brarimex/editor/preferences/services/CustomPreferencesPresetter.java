/*
 * Applies a preference string of the form "key=value&key=value" to three configuration items held
 * by a project. updateItems splits the string into a map with Guava's Splitter and passes that
 * same map to three helpers. Each helper fetches one item from the project, sets only the booleans
 * whose keys appear in the map, and writes the item back. Keys the helpers do not check have no
 * effect.
 */
package org.brarimex.editor.preferences.services;

import com.google.common.base.Splitter;

import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.MlProject;

public class CustomPreferencesPresetter {

	private static final String PROP_SEPARATOR = "&";
	private static final String KEY_VALUE_SEPARATOR = "=";

	private static final String DELETE_BAD_TAGS = "alwaysDeleteBadTags";
	private static final String LEVERAGE_FIRST_SEGMENT = "automaticallyLeverageFirstSegment";
	private static final String LEVERAGE_NEXT_SEGMENT = "automaticallyLeverageNextSegment";
	private static final String OPEN_LAST_EDITED_SEG = "automaticallyOpenLastEditedSegment";
	private static final String CURSOR_ON_THE_END = "cursorOnTheEnd";
	private static final String AUTO_OPEN_LIVE_PREVIEW = "automaticallyOpenLivePreviewForSupportedFiles";

	public static void updateItems(String preferences, MlProject mlProject) {
		// When the string is empty, no item is read or written.
		if (StringUtils.isNotEmpty(preferences)) {
			// Example: "cursorOnTheEnd=true&alwaysDeleteBadTags=false" becomes a map with two
			// entries. Guava throws IllegalArgumentException for a fragment without "=" or for a
			// repeated key, and the helpers never run in that case.
			Map<String, String> params = Splitter.on(PROP_SEPARATOR).withKeyValueSeparator(KEY_VALUE_SEPARATOR)
					.split(preferences);

			updateGenPrefItem(mlProject, params);
			updatePlaceablesItem(mlProject, params);
			updateLayoutItem(mlProject, params);

		}

	}

	private static void updateGenPrefItem(MlProject mlProject, Map<String, String> params) {
		// The item is fetched fresh from the project, so only keys present in the map overwrite
		// its stored values.
		GeneralPreferencesConfigurationItem generalItem = mlProject
				.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

		if (params.containsKey(AUTO_OPEN_LIVE_PREVIEW)) {
			// Boolean.parseBoolean ignores case: "TRUE" gives true, but any other text, such as
			// "yes" or "1", gives false instead of leaving the setting unchanged.
			generalItem.setAutomaticallyOpenLivePreview(Boolean.parseBoolean(params.get(AUTO_OPEN_LIVE_PREVIEW)));
		}

		// The item is written back even when none of its keys were present.
		mlProject.updateProjectConfigurationItem(generalItem);
	}

	private static void updateLayoutItem(MlProject mlProject, Map<String, String> params) {
		EditorLayoutConfigurationItem editorLayoutItem = mlProject
				.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

		// Each of the four keys is checked on its own, so a string can change any subset of these
		// layout settings.
		if (params.containsKey(LEVERAGE_FIRST_SEGMENT)) {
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

		mlProject.updateProjectConfigurationItem(editorLayoutItem);
	}

	private static void updatePlaceablesItem(MlProject mlProject, Map<String, String> params) {
		PlaceablesProjectConfigurationItem placablesItem = mlProject
				.getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);

		if (params.containsKey(DELETE_BAD_TAGS)) {
			placablesItem.setAlwaysDeleteBadTags(Boolean.parseBoolean(params.get(DELETE_BAD_TAGS)));
		}

		mlProject.updateProjectConfigurationItem(placablesItem);
	}
}
