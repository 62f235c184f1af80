/*
 * Saves a project's transcheck options item to a configuration store and reads it back. Storing
 * writes a "transchecks" element under the storager root. That element holds the active flag and
 * one "transcheck" element per test, and each property is written in a shape chosen by its type:
 * map entries, list entries, a delegated mistranslation config or a plain string. Loading reads
 * the same layout by 1-based indexed lookups into a fresh item, then merges it into the target, so
 * only tests and properties the target already has take stored values. Factory items come from the
 * item creator service and are then passed through the postconfiguration service, both held in
 * synchronized fields.
 */
package org.brarimex.editor.transcheck.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.FactoryItemPostconfigurationService;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.transcheck.mistranslated.MistranslationConfig;
import org.brarimex.editor.transcheck.services.TranscheckItemCreatorService;
import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckProperties;
import org.brarimex.editor.transcheck.services.config.TranscheckProperty;
import org.brarimex.editor.transcheck.services.config.TranscheckPropertyType;
import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckOptionsConfigurationItemStorager extends
		AbstractStorager<TranscheckOptionsConfigurationItem>{

	/**
	 * Element and property names for the map and list value shapes; the store and load paths must
	 * use the same names or stored values will not be found again.
	 */
	private static final String KEY = "key";
	private static final String LIST = "list";
	private static final String LIST_ENTRY = "listEntry";
	private static final Logger LOG =
			LoggerFactory.getLogger(TranscheckOptionsConfigurationItemStorager.class);
	private static final String MAP = "map";
	private static final String MAP_ENTRY = "mapEntry";

	private static final String TRANSCHECK_SETTINGS = "transcheckSettings";
	/**
	 * Placeholders are filled in the order ugly name, pretty name, type string.
	 */
	private static final String UNKNOWN_PROPERTY_TYPE_DETECTED =
			"Unknown PROPERTY_TYPE detected. Skipping property [propertyUglyName=%s] [propertyPrettyName=%s], [propertyTypeString=%s]";
	private static final String VALUE = "value";

	/**
	 * Bound and cleared through the add and remove methods; createFactoryItem calls it directly,
	 * so it must be bound before a factory item is requested.
	 */
	private FactoryItemPostconfigurationService _factoryItemPostconfigurationService;

	/**
	 * One helper per storager, used in both directions for MISTRANSLATED_CONFIG properties.
	 */
	private final MistranslationConfigStorager _mistranslationConfigStorager =
			new MistranslationConfigStorager();

	private TranscheckItemCreatorService _transcheckItemCreatorService;

	/**
	 * Turns any value into a string for the default property case, with null becoming empty so the
	 * stored property always has a value; for example, an Integer 5 is stored as "5".
	 */
	private String extractStringValue(Object currentValueObject) {
		String resultedString = "";
		if (currentValueObject != null) {
			resultedString = currentValueObject.toString();
		}
		return resultedString;
	}

	/**
	 * Synchronized like its setter, so a service bound or cleared on another thread is seen here.
	 */
	private synchronized FactoryItemPostconfigurationService
			getFactoryItemPostconfigurationService() {
		return _factoryItemPostconfigurationService;
	}

	private MistranslationConfigStorager getMistranslationConfigStorager() {
		return _mistranslationConfigStorager;
	}

	private synchronized TranscheckItemCreatorService
			getTranscheckItemCreatorService() {
		return _transcheckItemCreatorService;
	}

	private Object loadMistranslationConfig(ConfigurationStoreService store,
			ElementReference propertyElement) {
		return getMistranslationConfigStorager().loadMistranslationConfig(store,
				propertyElement);
	}

	/**
	 * Builds a new item purely from the store; mergeItems later decides which of its values reach
	 * the real item.
	 */
	private TranscheckOptionsConfigurationItem loadStoredItem(
			ConfigurationStoreService store, ElementReference rootElement) {
		TranscheckOptionsConfigurationItem item =
				new TranscheckOptionsConfigurationItem();
		ElementReference rootSettingsElement =
				store.getElement(rootElement, TRANSCHECK_SETTINGS);
		ElementReference transchecks =
				store.getElement(rootSettingsElement, "transchecks");
		// A missing flag reads as false, which mergeItems then copies onto the target.
		boolean active = store.getBooleanProperty(transchecks,
				"activeTranscheck", false);
		item.setActiveTranscheck(active);
		int countTranschecks = store.countElements(transchecks, "transcheck");
		// Store arrays are 1-based, so with a count of 3 this visits transcheck 1, 2 and 3 through
		// StorePathUtil.arrayElement.
		for (int i = 1; i <= countTranschecks; i++) {
			ElementReference singleGroup = store.getElement(transchecks,
					StorePathUtil.arrayElement("transcheck", i));
			String uglyTranscheckName = store.getProperty(singleGroup, "uglyName");
			// Entries without an uglyName are skipped, since tests are matched by that id during
			// the merge.
			if (StringUtils.isNotEmpty(uglyTranscheckName)) {
				// Boolean.parseBoolean yields true only for "true" in any case, so a missing or
				// malformed flag loads as disabled.
				boolean enabled = Boolean
						.parseBoolean(store.getProperty(singleGroup, "enabled"));
				ElementReference propertiesElement =
						store.getElement(singleGroup, "properties");
				TranscheckProperties transcheckProperties =
						loadTranscheckProperties(store, propertiesElement);
				// The stored transcheckDisplayName is not read; mergeTranscheck takes the display
				// name from the target test instead.
				String displayName = null;
				SingleTranscheckTestConfiguration singleTranscheckTestConfiguration =
						new SingleTranscheckTestConfiguration(uglyTranscheckName,
								displayName, transcheckProperties, enabled);
				item.addTranscheckTest(singleTranscheckTestConfiguration);
			}
		}
		return item;
	}

	/**
	 * Returns whatever the store yields for the listEntry children of the "list" element,
	 * mirroring storeCurrentValueAsList.
	 */
	private Object loadTranscheckListFromStore(ConfigurationStoreService store,
			ElementReference propertyElement) {
		ElementReference listElement = store.getElement(propertyElement, LIST);
		return store.getList(listElement, LIST_ENTRY);
	}

	/**
	 * Rebuilds the key/value pairs written by storeCurrentValueAsMap; if two entries share a key,
	 * HashMap.put keeps the later one.
	 */
	private Object loadTranscheckMapFromStore(ConfigurationStoreService store,
			ElementReference propertyElement) {
		Map<String, String> map = new HashMap<>();
		ElementReference mapElement = store.getElement(propertyElement, MAP);
		int countEntries = store.countElements(mapElement, MAP_ENTRY);
		for (int m = 1; m <= countEntries; m++) {
			ElementReference element = store.getElement(mapElement,
					StorePathUtil.arrayElement(MAP_ENTRY, m));
			String key = store.getProperty(element, KEY);
			String value = store.getProperty(element, VALUE);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Reads each indexed "property" element into a TranscheckProperty, choosing how to read the
	 * value from the stored type string.
	 */
	private TranscheckProperties loadTranscheckProperties(
			ConfigurationStoreService store, ElementReference propertiesElement) {
		int countProperties = store.countElements(propertiesElement, "property");
		TranscheckProperties transcheckProperties = new TranscheckProperties();
		for (int m = 1; m <= countProperties; m++) {
			ElementReference propertyElement = store.getElement(propertiesElement,
					StorePathUtil.arrayElement("property", m));
			String propertyUglyName =
					store.getProperty(propertyElement, "propertyUglyName");
			String propertyPrettyName =
					store.getProperty(propertyElement, "propertyPrettyName");
			String propertyTypeString =
					store.getProperty(propertyElement, "propertyType");
			TranscheckPropertyType propertyType;
			try {
				propertyType =
						TranscheckPropertyType.getType(propertyTypeString);
			}
			catch (IllegalArgumentException e) {
				LOG.error(String.format(UNKNOWN_PROPERTY_TYPE_DETECTED,
						propertyUglyName, propertyPrettyName, propertyTypeString), e);
				continue;
			}
			Object currentValue;
			// These cases must stay in step with the switch in storeProperties, or values will be
			// read from a shape other than the one written.
			switch (propertyType) {
			case DIGITMAP:
			case PUNCTUATIONMAP:
				currentValue = loadTranscheckMapFromStore(store, propertyElement);
				break;
			case LIST:
			case CHARLIST:
				currentValue = loadTranscheckListFromStore(store, propertyElement);
				break;
			case MISTRANSLATED_CONFIG:
				currentValue = loadMistranslationConfig(store, propertyElement);
				break;
			default:
				// All other types are written as a single string and come back as that string, not
				// converted back to their original type.
				currentValue = store.getProperty(propertyElement, "propertyCurrentValue");
				break;
			}

			TranscheckProperty transcheckProperty = new TranscheckProperty(
					propertyUglyName, propertyPrettyName, propertyType, currentValue);
			transcheckProperties.addTranscheckProperty(transcheckProperty);
		}
		return transcheckProperties;
	}

	// Only tests already known to the target item take over stored settings.
	private void mergeItems(TranscheckOptionsConfigurationItem loadedItem,
			TranscheckOptionsConfigurationItem targetItem) {
		// The active flag always comes from the loaded item, even when the store had none and it
		// defaulted to false.
		targetItem.setActiveTranscheck(loadedItem.isActiveTranscheck());
		// Iterating the target's names means tests found only in the store are ignored, and target
		// tests missing from the store keep their factory settings.
		for (String transcheckKey : targetItem.getTranscheckTestNames()) {
			SingleTranscheckTestConfiguration loadedTranscheck =
					loadedItem.getTranscheckTest(transcheckKey);
			if (loadedTranscheck != null) {
				SingleTranscheckTestConfiguration targetTranscheck =
						targetItem.getTranscheckTest(transcheckKey);
				SingleTranscheckTestConfiguration mergedTc =
						mergeTranscheck(loadedTranscheck, targetTranscheck);
				// The merged configuration is added back to the target under the same test name.
				targetItem.addTranscheckTest(mergedTc);
			}
		}
	}

	/**
	 * Combines one stored test with its target: id and enabled state come from the stored copy,
	 * the display name from the target, and properties from mergeTranscheckProperties.
	 */
	private SingleTranscheckTestConfiguration mergeTranscheck(
			SingleTranscheckTestConfiguration loadedTranscheck,
			SingleTranscheckTestConfiguration targetTranscheck) {
		TranscheckProperties targetProperties =
				targetTranscheck.getProperties();
		TranscheckProperties loadedProperties =
				loadedTranscheck.getProperties();
		TranscheckProperties mergedProperties =
				mergeTranscheckProperties(targetProperties, loadedProperties);
		return new SingleTranscheckTestConfiguration(loadedTranscheck.getTestId(),
				targetTranscheck.getDisplayName(), mergedProperties,
				loadedTranscheck.isEnabled());
	}

	/**
	 * The result holds exactly the target's property ids, each taking the stored property when one
	 * with the same id exists. For example, target {a, b} and loaded {b', c} give {a, b'}: c is
	 * dropped and a keeps its target value.
	 */
	private TranscheckProperties mergeTranscheckProperties(
			TranscheckProperties targetProperties,
			TranscheckProperties loadedProperties) {
		TranscheckProperties mergedProperties;
		if (loadedProperties == null) {
			// With nothing loaded, the target's own properties object is returned, not a copy.
			mergedProperties = targetProperties;
		} else {
			mergedProperties = new TranscheckProperties();
			Map<String, TranscheckProperty> loadedPropertiesById =
					loadedProperties.getTranscheckProperties();
			for (TranscheckProperty targetProperty : targetProperties.getTranscheckProperties().values()){
				TranscheckProperty loadedProperty = null;
				// Matches by getPropertyId rather than by map key, so the result depends only on
				// the ids the properties carry.
				for (TranscheckProperty tp : loadedPropertiesById.values()) {
					if (tp.getPropertyId().equals(targetProperty.getPropertyId())) {
						loadedProperty = tp;
						break;
					}
				}
				if (loadedProperty != null) {
					// The stored property is taken whole, including its stored pretty name and
					// type.
					mergedProperties.addTranscheckProperty(loadedProperty);
				}
				else {
					mergedProperties.addTranscheckProperty(targetProperty);
				}
			}
		}
		return mergedProperties;
	}

	private synchronized void setFactoryItemPostconfigurationService(
			FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
		_factoryItemPostconfigurationService = factoryItemPostconfigurationService;
	}

	private synchronized void setTranscheckItemCreatorService(
			TranscheckItemCreatorService transcheckItemCreatorService) {
		_transcheckItemCreatorService = transcheckItemCreatorService;
	}

	/**
	 * Always writes a "list" element; a value that is not a List is logged and stored as an empty
	 * list, which loads back as no entries.
	 */
	private void storeCurrentValueAsList(ConfigurationStoreService store,
			ElementReference singlePropertyElement, Object currentValueObject) {
		ElementReference listElement =
				store.addProperty(singlePropertyElement, LIST, null);
		List<String> list = new ArrayList<>();
		if (currentValueObject instanceof List) {
			// Unchecked cast: the elements are taken to be Strings, as loadTranscheckListFromStore
			// reads them back.
			list = (List<String>) currentValueObject;
		}
		else {
			LOG.warn("expecting list for transcheck property");
		}
		store.addList(listElement, LIST_ENTRY, list, true);
	}

	/**
	 * Writes one mapEntry with key and value children per entry; a value that is not a Map leaves
	 * an empty "map" element, which loads back as an empty HashMap.
	 */
	private void storeCurrentValueAsMap(ConfigurationStoreService store,
			ElementReference singlePropertyElement, Object currentValueObject) {
		ElementReference mapElement =
				store.addProperty(singlePropertyElement, MAP, null);
		if (currentValueObject instanceof Map) {
			Map<String, String> map = (Map<String, String>) currentValueObject;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				ElementReference mapEntryElement =
						store.addProperty(mapElement, MAP_ENTRY, null);
				store.addProperty(mapEntryElement, KEY, entry.getKey());
				store.addProperty(mapEntryElement, VALUE, entry.getValue());
			}
		}
		else {
			LOG.warn("expecting map for transcheck property");
		}
	}

	/**
	 * Delegates to the shared helper; a value of another type is only logged, so nothing beyond
	 * name and type is written for that property.
	 */
	private void storeMistranslationConfig(ConfigurationStoreService store,
			ElementReference singlePropertyElement, Object currentValueObject) {
		if (currentValueObject instanceof MistranslationConfig) {
			MistranslationConfig mistranslationConfig =
					(MistranslationConfig) currentValueObject;
			getMistranslationConfigStorager().storeMistranslationConfig(store,
					singlePropertyElement, (mistranslationConfig));
		}
		else {
			LOG.warn("expecting MistranslationConfig for transcheck property");
		}
	}

	/**
	 * Writes each property's id, display name and type string, then its value in the shape its
	 * type needs; loadTranscheckProperties reverses this.
	 */
	private void storeProperties(ConfigurationStoreService store,
			TranscheckProperties tcProperties,
			ElementReference transcheckElement) {
		ElementReference propertiesElement =
				store.addProperty(transcheckElement, "properties", null);
		for (TranscheckProperty tcProperty : tcProperties.getTranscheckProperties().values()) {
			ElementReference singlePropertyElement =
					store.addProperty(propertiesElement, "property", null);
			String propertyUglyName = tcProperty.getPropertyId();
			store.addProperty(singlePropertyElement, "propertyUglyName",
					propertyUglyName);
			String propertyPrettyName = tcProperty.getDisplayName();
			store.addProperty(singlePropertyElement, "propertyPrettyName",
					propertyPrettyName);
			TranscheckPropertyType propertyType = tcProperty.getPropertyType();
			// The enum's toString is written, and loading turns it back through
			// TranscheckPropertyType.getType, so the two must agree.
			String propertyTypeString = propertyType.toString();
			store.addProperty(singlePropertyElement, "propertyType",
					propertyTypeString);
			Object currentValueObject = tcProperty.getCurrentValue();
			switch (propertyType) {
			case DIGITMAP:
			case PUNCTUATIONMAP:
				storeCurrentValueAsMap(store, singlePropertyElement, currentValueObject);
				break;
			case LIST:
			case CHARLIST:
				storeCurrentValueAsList(store, singlePropertyElement,
						currentValueObject);
				break;
			case MISTRANSLATED_CONFIG:
				storeMistranslationConfig(store, singlePropertyElement, currentValueObject);
				break;
			default:
				String currentValueString =
						extractStringValue(currentValueObject);
				store.addProperty(singlePropertyElement, "propertyCurrentValue",
						currentValueString);
				break;
			}
		}
	}

	/**
	 * The add and remove methods let outside code bind and unbind these services while the
	 * storager exists.
	 */
	protected void
			addFactoryItemPostconfigurationService(
					FactoryItemPostconfigurationService service) {
		setFactoryItemPostconfigurationService(service);
	}

	protected void addTranscheckItemCreatorService(
			TranscheckItemCreatorService transcheckItemCreatorService) {
		setTranscheckItemCreatorService(transcheckItemCreatorService);
	}

	/**
	 * Cloning each test keeps the target from sharing test configurations with the source; the
	 * modified flag is copied too.
	 */
	@Override
	protected void copyItemData(TranscheckOptionsConfigurationItem sourceItem,
			TranscheckOptionsConfigurationItem targetItem) {
		for (String groupKey : sourceItem.getTranscheckTestNames()) {
			SingleTranscheckTestConfiguration originalTranscheckTest =
					sourceItem.getTranscheckTest(groupKey);
			SingleTranscheckTestConfiguration copiedSingleTranscheckConfig =
					originalTranscheckTest.clone();
			targetItem.addTranscheckTest(copiedSingleTranscheckConfig);
		}
		targetItem.setActiveTranscheck(sourceItem.isActiveTranscheck());
		targetItem.setModified(sourceItem.isModified());
	}

	/**
	 * The item from the creator service is post-configured in place before it is returned; both
	 * services must be bound.
	 */
	@Override
	protected TranscheckOptionsConfigurationItem createFactoryItem(
			@SuppressWarnings("unused") MlProjectOptionsType mlProjectOptionsType) {
		TranscheckOptionsConfigurationItem item =
				getTranscheckItemCreatorService().provideFactoryTranscheckItem();
		getFactoryItemPostconfigurationService().postConfigureItem(item);
		return item;
	}

	protected Logger getLog() {
		return LOG;
	}

	/**
	 * Must match the TRANSCHECK_SETTINGS element that loadStoredItem reads from.
	 */
	protected String getStoragerRootElementName() {
		return TRANSCHECK_SETTINGS;
	}

	/**
	 * Loads into a separate item and merges, so stored data only updates tests the target already
	 * defines.
	 */
	@Override
	protected void loadProjectConfigurationItem(
			ConfigurationStoreService store, String rootPathInStore,
			TranscheckOptionsConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		TranscheckOptionsConfigurationItem loadedItem =
				loadStoredItem(store, rootElement);
		mergeItems(loadedItem, targetItem);
	}

	/**
	 * Clears the field only when the given service equals the bound one, so removing a service
	 * that was already replaced leaves the newer one bound; the argument must not be null.
	 */
	protected void removeFactoryItemPostconfigurationService(
			FactoryItemPostconfigurationService service) {
		if (service.equals(getFactoryItemPostconfigurationService())) {
			setFactoryItemPostconfigurationService(null);
		}
	}

	protected void removeTranscheckItemCreatorService(
			TranscheckItemCreatorService service) {
		if (service.equals(getTranscheckItemCreatorService())) {
			setTranscheckItemCreatorService(null);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(
			TranscheckOptionsConfigurationItem item,
			ConfigurationStoreService store, String rootPathInStore)
					throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// All content is written below the element returned by recreateStoragerRootElement.
			ElementReference settingsElement =
					recreateStoragerRootElement(store, rootElement);
			ElementReference tcElement =
					store.addProperty(settingsElement, "transchecks", null);
			store.addProperty(tcElement, "activeTranscheck",
					Boolean.toString(item.isActiveTranscheck()));
			// One "transcheck" element is appended per test, in the order getTranscheckTestNames
			// returns; loading reads them back by position and matches them by uglyName.
			for (String groupKey : item.getTranscheckTestNames()) {
				SingleTranscheckTestConfiguration transcheck =
						item.getTranscheckTest(groupKey);
				ElementReference singleTranscheck =
						store.addProperty(tcElement, "transcheck", null);
				String displayName = transcheck.getDisplayName();
				store.addProperty(singleTranscheck, "transcheckDisplayName",
						displayName);
				String uglyName = transcheck.getTestId();
				store.addProperty(singleTranscheck, "uglyName", uglyName);
				boolean enabled = transcheck.isEnabled();
				store.addProperty(singleTranscheck, "enabled",
						Boolean.toString(enabled));
				TranscheckProperties transcheckProperties =
						transcheck.getProperties();
				storeProperties(store, transcheckProperties, singleTranscheck);
			}
		}
		catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
		}
	}
}
