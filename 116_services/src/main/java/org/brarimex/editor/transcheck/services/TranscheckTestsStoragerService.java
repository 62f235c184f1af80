/*
 * Contract for persisting the test settings of a TranscheckConfigurationItem: copying between two
 * items, a createFactory step on one item, and loading from or storing to a
 * ConfigurationStoreService under an ElementReference. load and store take their arguments in
 * different orders.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public interface TranscheckTestsStoragerService {

    void copy(TranscheckConfigurationItem source, TranscheckConfigurationItem target);

    void createFactory(TranscheckConfigurationItem transcheckItem);

    void load(ConfigurationStoreService store, ElementReference pid, TranscheckConfigurationItem transcheckItem);

    void store(TranscheckConfigurationItem transcheckItem, ConfigurationStoreService store, ElementReference pid);
}
