/*
 * Persists a single search-depth setting under its own element in a configuration store and reads
 * it back onto an item. Saving writes the depth as a decimal string. Loading finds that element
 * under the root path, parses the string back to an integer and sets it on the target item. A
 * missing element, a missing property or an unparsable number leaves the item's current depth as
 * it was and is only logged. Store failures are rethrown wrapped in
 * ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.GltmPreferencesConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GltmPreferencesConfigurationItemStorager extends AbstractStorager<GltmPreferencesConfigurationItem> {
	/**
	 * Name of the element under the root that holds this item's properties; load looks it up
	 * through getStoragerRootElementName.
	 */
	private static final String GLTM_PREFERENCES_ITEM = "gltmPreferences";

	private static final String GLTM_SEARCH_DEPTH = "gltmSearchDepth";

	private static final Logger LOG = LoggerFactory.getLogger(GltmPreferencesConfigurationItemStorager.class);

	@Override
	protected void copyItemData(GltmPreferencesConfigurationItem sourceItem, GltmPreferencesConfigurationItem targetItem) {
		targetItem.setGltmSearchDepth(sourceItem.getGltmSearchDepth());
	}

	@Override
	protected GltmPreferencesConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new GltmPreferencesConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return GLTM_PREFERENCES_ITEM;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore, GltmPreferencesConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		ElementReference gltmDataElement = store.getElement(rootElement, getStoragerRootElementName());

		if (gltmDataElement != null) {
			try {
				String gltmSearchDepth = store.getProperty(gltmDataElement, GLTM_SEARCH_DEPTH);

				// A null or empty value keeps the item's current depth, and unlike the other
				// storagers here the item is not marked modified.
				if (StringUtils.isNotEmpty(gltmSearchDepth)) {
					try {
						// parseInt accepts only an optional sign and digits, so "4" gives 4, while
						// " 4" or "4.0" go to the catch below and leave the depth unchanged.
						targetItem.setGltmSearchDepth(Integer.parseInt(gltmSearchDepth));
					} catch (NumberFormatException e) {
						LOG.error("Bad GLTM search depth value, using default value", e);
					}
				} else if (LOG.isDebugEnabled()) {
					LOG.debug("No gltmSearchDepth property found, using default value!");
				}
			} catch (ConfigurationStoreException e) {
				throw new ProjectConfigurationItemStoragerException(e);
			}
		} else if (LOG.isWarnEnabled()) {
			LOG.warn("No GLTM preferences element found in store");
		}
	}

	@Override
	protected void storeProjectConfigurationItem(GltmPreferencesConfigurationItem item, ConfigurationStoreService store,
			String rootPathInStore) throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			ElementReference gltmPreferencesElement = recreateStoragerRootElement(store, rootElement);

			// The depth is written as a decimal string, e.g. 4 becomes "4", which is the form the
			// load path passes to Integer.parseInt.
			store.addProperty(gltmPreferencesElement, GLTM_SEARCH_DEPTH, String.valueOf(item.getGltmSearchDepth()));
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
