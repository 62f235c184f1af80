/*
 * Saves an icon size and a display-text flag under an "icon" element of a configuration store and
 * restores them onto an item. Loading reads each property on its own, so one missing or invalid
 * value does not stop the other from being applied. Each fallback keeps the item's current value
 * for that property and marks the item modified. A missing element is only logged, and store
 * failures surface as ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.IconsConfigurationItem;
import org.brarimex.editor.preferences.services.items.IconsIconSizeEnum;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconsConfigurationItemStorager extends AbstractStorager<IconsConfigurationItem> {
	private static final String DISPLAY_TEXT = "displayText";

	private static final String ICON = "icon";

	private static final String ICON_SIZE = "iconSize";

	private static final Logger LOG = LoggerFactory.getLogger(IconsConfigurationItemStorager.class);

	/**
	 * Shared fallback for a property that is empty or unknown: it logs a warning and sets the
	 * modified flag, but leaves that property's value on the item as it was.
	 */
	private void prepareUsingDefaultValue(IconsConfigurationItem item, String property) {
		if (LOG.isWarnEnabled()) {
			LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ", property));
		}

		item.setModified(true);
	}

	@Override
	protected void copyItemData(IconsConfigurationItem sourceItem, IconsConfigurationItem targetItem) {
		targetItem.setIconSize(sourceItem.getIconSize());
		targetItem.setDisplayText(sourceItem.isDisplayText());
	}

	@Override
	protected IconsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new IconsConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return ICON;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore, IconsConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		ElementReference iconElement = store.getElement(rootElement, getStoragerRootElementName());

		if (iconElement != null)
			try {
				String propertyActiveView = store.getProperty(iconElement, ICON_SIZE);

				// A null from parse means the name matches no size, and this check keeps a null
				// from reaching setIconSize. A second parse call then supplies the value that is
				// actually set.
				if (StringUtils.isNotEmpty(propertyActiveView) && (IconsIconSizeEnum.parse(propertyActiveView) != null)) {
					targetItem.setIconSize(IconsIconSizeEnum.parse(propertyActiveView));
				} else {
					prepareUsingDefaultValue(targetItem, ICON_SIZE);
				}

				String displayText = store.getProperty(iconElement, DISPLAY_TEXT);

				if (StringUtils.isNotEmpty(displayText)) {
					// Boolean.parseBoolean returns true only for "true" in any letter case, so any
					// other non-empty text such as "yes" sets false instead of using the default.
					targetItem.setDisplayText(Boolean.parseBoolean(displayText));
				} else {
					prepareUsingDefaultValue(targetItem, DISPLAY_TEXT);
				}

			} catch (ConfigurationStoreException e) {
				throw new ProjectConfigurationItemStoragerException(e);
			}
		else if (LOG.isWarnEnabled()) {
			LOG.warn("No " + ICON + " element found in store");
		}
	}

	@Override
	protected void storeProjectConfigurationItem(IconsConfigurationItem item, ConfigurationStoreService store, String rootPathInStore)
			throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			ElementReference iconElement = recreateStoragerRootElement(store, rootElement);

			// The size is stored by the enum's name, which is the same string the load path passes
			// to IconsIconSizeEnum.parse.
			store.addProperty(iconElement, ICON_SIZE, item.getIconSize().getName());

			store.addProperty(iconElement, DISPLAY_TEXT, String.valueOf(item.isDisplayText()));

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

}
