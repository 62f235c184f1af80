/*
 * Moves a colors configuration item between its object form and a configuration store, as a
 * subclass of the generic storager that supplies the root element lookup and element recreation.
 * Storing writes one colorItem child per descriptor under the colors element, each holding value,
 * color and view properties. Loading counts those colorItem children, reads each by 1-based index
 * and builds a fresh map keyed by value. Each loaded descriptor gets the editorview view whatever
 * view was stored. Store exceptions are rewrapped as storager exceptions.
 */
package org.brarimex.editor.preferences.store;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.preferences.services.items.ColorDescriptor;
import org.brarimex.editor.preferences.services.items.ColorsConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorsConfigurationItemStorager extends AbstractStorager<ColorsConfigurationItem> {

	private final static String COLOR = "color";

	private final static String COLOR_ITEM = "colorItem";

	private final static String COLORS = "colors";

	private final static String EDITOR_VIEW = "editorview";

	private final static Logger LOG = LoggerFactory.getLogger(ColorsConfigurationItemStorager.class);

	private final static String VALUE = "value";

	private static final String VIEW = "view";

	@Override
	protected void copyItemData(ColorsConfigurationItem sourceItem, ColorsConfigurationItem targetItem) {
		// Hands the source's map object straight to the target; no per-descriptor copy is made
		// here.
		targetItem.setColors(sourceItem.getColors());
	}

	@Override
	protected ColorsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new ColorsConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	/**
	 * The same name addresses the element on both load and store, so storing and loading meet at
	 * one place.
	 */
	protected String getStoragerRootElementName() {
		return COLORS;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			ColorsConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		// This lookup sits outside the try block, so a ConfigurationStoreException raised here is
		// not rewrapped.
		ElementReference colorsRoot = store.getElement(rootElement, getStoragerRootElementName());
		try {
			// Items are addressed by 1-based array paths, so the loop runs from 1 through
			// colorCount inclusive; a count of zero yields an empty map.
			int colorCount = store.countElements(colorsRoot, COLOR_ITEM);
			Map<String, ColorDescriptor> colorMap = new HashMap<>(colorCount);
			for (int index = 1; index <= colorCount; index++) {
				ElementReference singleColor = store.getElement(colorsRoot,
						StorePathUtil.arrayElement(COLOR_ITEM, index));
				String stringPropertyValue = store.getProperty(singleColor, VALUE);
				String stringPropertyColor = store.getProperty(singleColor, COLOR);
				// Items lacking either value or color are skipped; since the map is keyed by
				// value, a later item with the same value replaces an earlier one.
				if (StringUtils.isNotEmpty(stringPropertyValue) && StringUtils.isNotEmpty(stringPropertyColor)) {
					ColorDescriptor newColorDesc = new ColorDescriptor(stringPropertyValue, stringPropertyColor,
							EDITOR_VIEW);
					colorMap.put(stringPropertyValue, newColorDesc);
				}
			}
			targetItem.setColors(colorMap);
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(ColorsConfigurationItem item, ConfigurationStoreService store,
			String rootPathInStore) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// New children go under the element returned by recreateStoragerRootElement rather
			// than under any existing one.
			ElementReference storagerRootElement = recreateStoragerRootElement(store, rootElement);
			Map<String, ColorDescriptor> colorsMap = item.getColors();
			for (ColorDescriptor colorDesc : colorsMap.values()) {
				// Each descriptor gets its own colorItem container, created with a null value,
				// whose value and color properties load later reads back; the write order follows
				// the HashMap's iteration order.
				ElementReference colorItem = store.addProperty(storagerRootElement, COLOR_ITEM, null);
				store.addProperty(colorItem, VALUE, colorDesc.getValue());
				store.addProperty(colorItem, COLOR, colorDesc.getColor());
				store.addProperty(colorItem, VIEW, colorDesc.getView());
			}
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
