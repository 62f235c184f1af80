/*
 * Contract for one check's storager: it names its check, and it creates factory defaults for,
 * copies, loads and stores that check's properties on a TranscheckConfigurationItem. Loads and
 * stores work relative to the check's own element reference.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public interface TranscheckTestStorager {

    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem);

    public String getCheckName();

    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement);

    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement);

    public void createFactoryProperties(TranscheckConfigurationItem item);

}
