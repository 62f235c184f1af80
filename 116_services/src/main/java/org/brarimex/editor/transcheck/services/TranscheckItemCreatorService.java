package org.brarimex.editor.transcheck.services;

import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Fills transcheck option items, either from an existing configuration or from factory defaults.
 */
public interface TranscheckItemCreatorService {

    /**
     * Populate transcheck item with params from {@link TransCheckConfig}
     *
     * @param srcConfig
     *            transcheck configuration which will be populated in item
     * @param destItem
     *            item which will be populated with params from config
     */
    void populateTranscheckItem(TransCheckConfig srcConfig, TranscheckOptionsConfigurationItem destItem);

    TranscheckOptionsConfigurationItem provideFactoryTranscheckItem();
}
