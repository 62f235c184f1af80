/*
 * Reads and replaces the project's color scheme in its colors configuration item, and after a real
 * update pushes the new colors into the live web UI. getPreferences returns the item's color map
 * under one key. updatePreferences rebuilds the whole map from the JSON colors object and stores
 * it. Unless the update is of FACTORY or DUMMY type, it then updates every perspective, marks each
 * open editor for refresh and recreates UI state through the base class.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.ColorDescriptor;
import org.brarimex.editor.preferences.services.items.ColorsConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorsPreferenceTransformer extends AbstractWuiPreferenceTransformer {

	private static final Logger LOG = LoggerFactory.getLogger(ColorsPreferenceTransformer.class);

	/**
	 * Key used both for the returned map and for the nested object expected in the update JSON.
	 */
	protected static final String COLORS = "colors";

	@Override
	public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
			throws PreferencesTransformerException {
		Map<String, Object> preferences = new HashMap<String, Object>();

		ConfigurationItemHolder itemHolder = config.getItemHolder();
		ColorsConfigurationItem item = itemHolder.getProjectConfigurationItem(ColorsConfigurationItem.class);

		Map<String, ColorDescriptor> itemColors = item.getColors();

		// The item's own map goes in as returned by getColors.
		preferences.put(COLORS, itemColors);
		return preferences;

	}

	@Override
	public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
			throws PreferencesTransformerException {
		UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
		Object obj = config.getJsonPreferences();
		PreferencesType type = config.getType();
		if (obj == null) {
			throw new PreferencesTransformerException("Null preferences object");
		}

		ColorsConfigurationItem item = itemHolder.getProjectConfigurationItem(ColorsConfigurationItem.class);

		JsonObject colors = (JsonObject) obj;

		// Replaces the map wholesale, so colors absent from the JSON are dropped, not kept.
		populateConfigurationItem(item, colors);

		itemHolder.updateProjectConfigurationItem(item);

		// FACTORY and DUMMY updates change only the stored item and leave the UI alone.
		if (PreferencesType.FACTORY != type && PreferencesType.DUMMY != type) {
			// Refresh all cached perspectives and editors with the new colors
			WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
					.getElement(WuiPerspectiveCollector.class);
			List<WuiPerspective> perspectives = perspectiveCollector.getPerspectives();
			for (WuiPerspective wuiPerspective : perspectives) {
				wuiPerspective.setColors(item);
				// Colors are set before the state is rebuilt, so the new state carries them.
				this.createState(wuiPerspective);
			}

			XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
			List<SingleXliffEditor> editors = xliffEditor.getSubElements();
			for (SingleXliffEditor singleEditor : editors) {
				// Sub-editors are only flagged; a single createState on the parent editor follows
				// the loop.
				singleEditor.setRefreshNeeded();
			}
			this.createState(xliffEditor);

			TmLookupTable tmLookupTable = getWuiElementHolder().getElement(TmLookupTable.class);
			// Refreshed last, after the perspectives and editors.
			this.createState(tmLookupTable);
		}

		return Collections.emptyList();
	}

	private void populateConfigurationItem(ColorsConfigurationItem colorsConfigurationItem, JsonObject editorObject)
			throws NumberFormatException {
		// Starts empty and is assigned on every path, so a missing colors field leaves the item
		// with no colors at all.
		Map<String, ColorDescriptor> newColorsMap = new HashMap<String, ColorDescriptor>();

		if (editorObject.has(COLORS)) {
			JsonObject jsonColors = editorObject.getAsJsonObject(COLORS);
			if (jsonColors.isJsonObject()) {
				@SuppressWarnings("unchecked")
				Map<String, JsonObject> jsonColorsMap = (Map<String, JsonObject>) JSONUtils.toBean(JSONUtils.putAll(jsonColors),
						Map.class);
				for (Map.Entry<String, JsonObject> jsonColorEntry : jsonColorsMap.entrySet()) {
					Object jsonColor = jsonColorEntry.getValue();
					// Each value is converted on its own into a ColorDescriptor and stored under
					// its original JSON key.
					ColorDescriptor newColorDescriptor = JSONUtils.toBean(JSONUtils.putAll(jsonColor),
							ColorDescriptor.class);
					newColorsMap.put(jsonColorEntry.getKey(), newColorDescriptor);
				}
			} else {
				LOG.error("Bad field colors");
			}
		} else {
			// Only logged; no exception is thrown, and the empty map below is still stored.
			LOG.error("Missing field colors");
		}

		colorsConfigurationItem.setColors(newColorsMap);
	}
}
