/*
 * Stores configuration items keyed by their exact runtime class, so a container holds at most one
 * item per concrete class. Callers store items with setProjectConfigurationItem and read them back
 * by class, and the key list comes out as a snapshot. The map is synchronized, so single reads and
 * writes can be shared across threads.
 */
package org.brarimex.editor.project.services.edit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.ConfigurationItem;

public class ItemContainer {

	/**
	 * Key is always the value's own getClass(), never a supertype or interface.
	 */
	private final
	Map<Class<? extends ConfigurationItem>, ConfigurationItem> _itemMap = Collections
			.synchronizedMap(new HashMap<Class<? extends ConfigurationItem>, ConfigurationItem>());

	/**
	 * The unchecked cast holds because the item was stored under its own class, which equals
	 * configItemClass; asking with a superclass or interface finds no key and yields null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ConfigurationItem> T getProjectConfigurationItem(
			Class<T> configItemClass) throws ConfigurableProjectException {
		ConfigurationItem item = getItemMap().get(configItemClass);
		if (item == null) {
			return null;
		}
		return (T) item;
	}

	public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
		List<Class<? extends ConfigurationItem>> list;
		// Iterating a synchronizedMap view needs the map's own lock, so the keys are copied inside
		// it; the caller gets an independent list.
		synchronized (getItemMap()) {
			list = new ArrayList<Class<? extends ConfigurationItem>>(getItemMap()
					.keySet());
		}
		return list;
	}
	
	public <T extends ConfigurationItem> void setProjectConfigurationItem(
			T projectConfigurationItem) throws ConfigurableProjectException {
		if (projectConfigurationItem == null) {
			throw new ConfigurableProjectException(
					"Null project configuration item");
		}
		// Keyed by the runtime class, so storing a second item of the same class replaces the
		// first.
		Class<? extends ConfigurationItem> clazz = projectConfigurationItem
				.getClass();
		getItemMap().put(clazz, projectConfigurationItem);
	}

	private Map<Class<? extends ConfigurationItem>, ConfigurationItem> getItemMap() {
		return _itemMap;
	}
}
