/*
 * Keeps a set of custom key=value strings. It loads them as a list from the configuration store
 * under defaultSettings/propertiesBased/property, caches them as a map, and writes changes back by
 * replacing that subtree. After each load or store, the remote app URL entry is copied into the
 * matching system property when it parses as one or more URLs. loadProperties or
 * storeCustomStringList has to run before loadCustomStringsMap, because the cache starts unset.
 */
package org.brarimex.editor.context.desktop.impl;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.context.services.MajorApplicationSettingsService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide logic for load and store application settings for desktop
 */
public class MajorApplicationSettingsServiceImpl implements MajorApplicationSettingsService {

	private static final String DEFAULT_STORE_PATH = "defaultSettings";

	private static final Logger LOG = LoggerFactory.getLogger(MajorApplicationSettingsServiceImpl.class);

	private static final String PROPERTIES_BASED_ELEMENT = "propertiesBased";

	private static final String PROPERTY_ELEMENT = "property";

	/**
	 * Null until the first load or store, and always replaced as a whole rather than edited in
	 * place.
	 */
	private Map<String, String> _cachedStrings;

	private ConfigurationStoreService _configurationStore;

	/**
	 * OSGi setter
	 */
	public void addConfigurationStore(final ConfigurationStoreService configurationStore) {
		setConfigurationStore(configurationStore);
	}

	@Override
	public boolean isValidURL(final String url) {
		boolean isValid = false;
		String[] stringData = url.split(";");
		int i = 0;
		try {
			while (i < stringData.length) {
				URL associateURL = new URL(stringData[i]);
				associateURL.toURI();
				i++;
			}
			isValid = true;
		} catch (Exception e) {
			LOG.error("Invalid url: {}", stringData[i]);
		}
		return isValid;
	}

	public Map<String, String> loadCustomStringsMap() {
		// Returns a copy, so callers can't change the cache.
		return new HashMap<String, String>(getCachedStrings());
	}

	@Override
	public void loadProperties() {
		List<String> properties = getPropertiesFromStore();
		// The cache is rebuilt from the store first, and then the URL setting is applied from it.
		setCachedStrings(convertListToMap(properties));
		applySystemProperties();
	}

	/**
	 * OSGi setter called by DS to do cleanup
	 */
	public void removeConfigurationStore() {
		setConfigurationStore(null);
	}

	public void storeCustomStringList(final List<String> stringList) {
		// The cache is updated first, then the store is rewritten and saved, then the system
		// property is applied. The list is stored verbatim, not the parsed map.
		setCachedStrings(convertListToMap(stringList));
		savePropertiesInStore(stringList);
		applySystemProperties();
	}

	private void applySystemProperties() {
		// A missing key, or one stored without a value, becomes "", which isValidURL rejects, so the
		// system property is left unchanged.
		String remoteAppUrl = getCachedStrings().get("org.brarimex.remote.app.url") != null
				? getCachedStrings().get("org.brarimex.remote.app.url") : "";

		if (isValidURL(remoteAppUrl)) {
			System.setProperty("org.brarimex.remote.app.url", remoteAppUrl);
		}
	}

	private Map<String, String> convertListToMap(final List<String> list) {
		Map<String, String> map = new HashMap<String, String>();
		for (String string : list) {
			String key = null;
			String value = null;

			// Splits at the first '=' only, so "k=a=b" gives key k and value "a=b". An entry with
			// an empty key or value, such as "=v" or "k=", is kept whole as the key with a null
			// value, and so is an entry without '='. Later duplicates overwrite earlier ones.
			if (string.contains("=")) {
				String[] stringData = string.split("=", 2);
				key = stringData[0];
				value = stringData[1];

				if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
					key = string;
					value = null;
				}

			} else {
				key = string;
			}

			map.put(key, value);
		}
		return map;
	}

	private Map<String, String> getCachedStrings() {
		return _cachedStrings;
	}

	private ConfigurationStoreService getConfigurationStore() {
		return _configurationStore;
	}

	private List<String> getPropertiesFromStore() {
		// A missing store, root or element yields an empty list, so loading with nothing stored
		// leaves an empty cache.
		List<String> propertiesList = Collections.emptyList();

		ConfigurationStoreService store = getConfigurationStore();

		if (store != null) {
			ElementReference rootElement = store.getElement(null, DEFAULT_STORE_PATH);

			if (rootElement != null) {
				ElementReference element = store.getElement(rootElement, PROPERTIES_BASED_ELEMENT);

				if (element != null) {
					propertiesList = store.getList(element, PROPERTY_ELEMENT);
				}
			}
		}
		return propertiesList;
	}

	private void savePropertiesInStore(final List<String> elementValues) {
		// Saving requires a bound configuration store.
		ConfigurationStoreService store = getConfigurationStore();

		ElementReference rootElement = store.getElement(null, DEFAULT_STORE_PATH);

		// The old subtree is removed first, so entries from earlier saves don't pile up next to
		// the new ones.
		if (store.containsElement(rootElement, PROPERTIES_BASED_ELEMENT)) {
			store.removeTree(rootElement, PROPERTIES_BASED_ELEMENT);
		}

		// addProperty returns the new element, which becomes the parent of every property value
		// added below.
		rootElement = store.addProperty(rootElement, PROPERTIES_BASED_ELEMENT, null);

		for (String singleValue : elementValues) {
			store.addProperty(rootElement, PROPERTY_ELEMENT, singleValue);
		}

		store.save();
	}

	private void setCachedStrings(final Map<String, String> cachedStrings) {
		_cachedStrings = cachedStrings;
	}

	private void setConfigurationStore(final ConfigurationStoreService configurationStore) {
		_configurationStore = configurationStore;
	}
}
