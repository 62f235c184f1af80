package org.brarimex.editor.preferences.services;

import org.brarimex.editor.project.services.ConfigurationItem;

/**
 * Service which generated instance of the configuration items with the default
 * factory values.
 */
public interface FactoryItemCreatorService {

    /**
     * Creates new configuration item witch default values.
     * 
     * @param itemClass
     *            class of the configuration item. Different configuration items
     *            provides different values.
     * @return configuration item with the default values
     */
    <T extends ConfigurationItem> T createItem(Class<T> itemClass);

}
