/*
 * Persists font settings in two parts inside a Fonts element: per-locale fonts under
 * specificLanguges and per-table fonts under perspectiveFonts. Storing writes one font child per
 * map entry, carrying name and size plus either the locale code and display name or the table
 * type's system and display values. Loading replaces the locale map with one built from storage,
 * but only updates descriptors already present in the target's table map, matched by system value,
 * so unknown table types are ignored. copyItemData rebuilds both maps with new descriptors.
 */
package org.brarimex.editor.preferences.store;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.font.FontsProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.VirtualTableFontType;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontsConfigurationItemStorager extends AbstractStorager<FontsProjectConfigurationItem> {

	private static final String FONT = "font";

	private static final String FONT_NAME = "fontName";

	private static final String FONTS = "Fonts";

	private static final String ITEM_DISPLAY_NAME = "itemDisplayName";

	private static final String ITEM_NAME = "itemName";

	private static final String LANGUAGE = "language";

	private static final String LOCALE = "locale";

	private static final Logger LOG = LoggerFactory.getLogger(FontsConfigurationItemStorager.class);

	private static final String PERSPECTIVE_FONTS = "perspectiveFonts";

	private static final String SIZE = "size";

	private static final String SPECIFIC_LANGUGES = "specificLanguges";

	private void loadPerspectiveFontsData(FontsProjectConfigurationItem configurationItem,
			ConfigurationStoreService store, ElementReference fontsElement) {
		// When perspectiveFonts is absent, the method returns early and the target's table fonts
		// stay as they were.
		ElementReference perspectiveFontsElement = store.getElement(fontsElement, PERSPECTIVE_FONTS);

		if (perspectiveFontsElement == null) {
			return;
		}

		// The item's own map is passed on, so its descriptors are changed in place and no new map
		// is set.
		LinkedHashMap<VirtualTableFontType, FontDescriptor> itemMap = configurationItem.getVirtualTableMap();

		updateFontsFromStorage(store, perspectiveFontsElement, itemMap);
	}

	private void loadSpecificLanguagesData(FontsProjectConfigurationItem configurationItem,
			ConfigurationStoreService store, ElementReference fontsElement) {
		ElementReference specLangElement = store.getElement(fontsElement, SPECIFIC_LANGUGES);
		// When specificLanguges is absent, the target's locale map is left untouched; otherwise it
		// is replaced by a new map in storage order.
		LinkedHashMap<Locale, FontDescriptor> specificLanguagesMap = null;

		if (specLangElement != null) {
			int count = store.countElements(specLangElement, FONT);
			specificLanguagesMap = new LinkedHashMap<>(count);
			// Font children are addressed by 1-based array paths, so the loop runs from 1 through
			// count inclusive.
			for (int i = 1; i <= count; i++) {
				ElementReference singleFontElement = store.getElement(specLangElement,
						StorePathUtil.arrayElement(FONT, i));
				String fontName = store.getProperty(singleFontElement, FONT_NAME);
				String sizeString = store.getProperty(singleFontElement, SIZE);
				String stringLocale = store.getProperty(singleFontElement, LOCALE);
				// Only the stored locale code is parsed back; the language display name that store
				// writes is not read.
				Locale locale = Locale.makeLocale(stringLocale);
				// A size that is missing or not an integer makes Integer.parseInt throw
				// NumberFormatException; a repeated locale replaces the earlier entry.
				specificLanguagesMap.put(locale, new FontDescriptor(fontName, Integer.parseInt(sizeString)));
			}
			configurationItem.setSpecificLanguageMap(specificLanguagesMap);
		}
	}

	private void storePerspectiveSettings(FontsProjectConfigurationItem configurationItem,
			ConfigurationStoreService store, ElementReference fontsElement) {
		// The container is created with a null value, and each entry becomes a font child in the
		// map's insertion order.
		ElementReference perspectiveFontsElement = store.addProperty(fontsElement, PERSPECTIVE_FONTS, null);
		LinkedHashMap<VirtualTableFontType, FontDescriptor> virtualTableMap = configurationItem.getVirtualTableMap();
		for (Map.Entry<VirtualTableFontType, FontDescriptor> virtualTable : virtualTableMap.entrySet()) {
			FontDescriptor fontDescriptor = virtualTable.getValue();
			ElementReference fontElement = store.addProperty(perspectiveFontsElement, FONT, null);
			VirtualTableFontType tableFontType = virtualTable.getKey();
			store.addProperty(fontElement, FONT_NAME, fontDescriptor.getFont());
			// The display name is written alongside the item name, but load matches entries only
			// on itemName.
			store.addProperty(fontElement, ITEM_DISPLAY_NAME, tableFontType.getDisplayValue());
			store.addProperty(fontElement, ITEM_NAME, tableFontType.getSystemValue());
			store.addProperty(fontElement, SIZE, Integer.toString(fontDescriptor.getSize()));
		}
	}

	private void storeSpecificLanguagesSettings(FontsProjectConfigurationItem configurationItem,
			ConfigurationStoreService store, ElementReference fontsElement) {
		ElementReference specLangElement = store.addProperty(fontsElement, SPECIFIC_LANGUGES, null);
		LinkedHashMap<Locale, FontDescriptor> specificLanguageMap = configurationItem.getSpecificLanguageMap();

		for (Map.Entry<Locale, FontDescriptor> specificLanguage : specificLanguageMap.entrySet()) {
			FontDescriptor fontDescriptor = specificLanguage.getValue();
			ElementReference fontElement = store.addProperty(specLangElement, FONT, null);
			Locale locale = specificLanguage.getKey();
			// This code is what load turns back into a Locale through makeLocale.
			store.addProperty(fontElement, LOCALE, locale.getCode());
			store.addProperty(fontElement, FONT_NAME, fontDescriptor.getFont());
			store.addProperty(fontElement, LANGUAGE, locale.getDisplayName());
			store.addProperty(fontElement, SIZE, Integer.toString(fontDescriptor.getSize()));
		}
	}

	private void updateFontsFromStorage(ConfigurationStoreService store, ElementReference perspectiveFontsElement,
			LinkedHashMap<VirtualTableFontType, FontDescriptor> itemMap) {
		// The loop is 1-based and inclusive, matching the array paths the store uses.
		int count = store.countElements(perspectiveFontsElement, FONT);
		for (int i = 1; i <= count; i++) {
			ElementReference fontElement = store.getElement(perspectiveFontsElement, StorePathUtil.arrayElement(FONT, i));
			String fontName = store.getProperty(fontElement, FONT_NAME);
			String sizeString = store.getProperty(fontElement, SIZE);
			String itemName = store.getProperty(fontElement, ITEM_NAME);
			// Entries are skipped when itemName is null, when getBySystemValue returns null for
			// it, or when the target map has no descriptor for that type; stored fonts never add
			// new table types.
			if (itemName != null) {
				VirtualTableFontType tableType = VirtualTableFontType.getBySystemValue(itemName);
				if (tableType != null) {
					FontDescriptor fontDescriptor = itemMap.get(tableType);
					if (fontDescriptor != null) {
						fontDescriptor.setFont(fontName);
						// The size is parsed only after a descriptor is found, so an unmatched
						// entry with a bad size is never parsed.
						fontDescriptor.setSize(Integer.parseInt(sizeString));
					}
				}
			}
		}
	}
	@Override
	protected void copyItemData(FontsProjectConfigurationItem sourceItem, FontsProjectConfigurationItem targetItem) {
		// Both maps are rebuilt with new descriptors, so setting a font or size on the target's
		// descriptors leaves the source's descriptor objects as they were; the keys themselves are
		// shared.
		LinkedHashMap<Locale, FontDescriptor> specificLanguageMap = sourceItem.getSpecificLanguageMap();
		LinkedHashMap<Locale, FontDescriptor> copiedLanguageMap = new LinkedHashMap<>();
		for (Locale loc : specificLanguageMap.keySet()) {
			FontDescriptor fontDescriptor = specificLanguageMap.get(loc);
			copiedLanguageMap.put(loc, new FontDescriptor(fontDescriptor));
		}
		LinkedHashMap<VirtualTableFontType, FontDescriptor> virtualTableMap = sourceItem.getVirtualTableMap();
		LinkedHashMap<VirtualTableFontType, FontDescriptor> copiedVirtualTableMap = new LinkedHashMap<>();
		for (VirtualTableFontType table : virtualTableMap.keySet()) {
			FontDescriptor fontDescriptor = virtualTableMap.get(table);
			copiedVirtualTableMap.put(table, new FontDescriptor(fontDescriptor.getFont(), fontDescriptor.getSize()));
		}
		targetItem.setSpecificLanguageMap(copiedLanguageMap);
		targetItem.setVirtualTableMap(copiedVirtualTableMap);
	}

	@Override
	protected FontsProjectConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new FontsProjectConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return FONTS;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			FontsProjectConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			ElementReference fontsElement = store.getElement(rootElement, FONTS);

			// Locale fonts load before table fonts; the two parts read separate child elements and
			// do not depend on each other.
			loadSpecificLanguagesData(targetItem, store, fontsElement);
			loadPerspectiveFontsData(targetItem, store, fontsElement);
		} catch (ConfigurationStoreException e) {
			// A load failure is rewrapped as a new ConfigurationStoreException with a message,
			// whereas a store failure becomes a ProjectConfigurationItemStoragerException.
			throw new ConfigurationStoreException("Error while loading FontsProjectConfigurationItem", e);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(FontsProjectConfigurationItem item,
			ConfigurationStoreService store, String rootPathInStore)
			throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			// Both parts are written under the element returned by recreateStoragerRootElement,
			// locale fonts first.
			ElementReference fontsElement = recreateStoragerRootElement(store, rootElement);

			storeSpecificLanguagesSettings(item, store, fontsElement);

			storePerspectiveSettings(item, store, fontsElement);
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException("Error while storing FontsProjectConfigurationItem.", e);
		}

		// The debug message is logged only after both parts are written without an exception.
		if (LOG.isDebugEnabled()) {
			LOG.debug("FontsProjectConfigurationItem stored.");
		}
	}
}
