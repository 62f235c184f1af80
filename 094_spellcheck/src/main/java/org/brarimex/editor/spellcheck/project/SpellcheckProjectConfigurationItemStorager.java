/*
 * Storage adapter that gives the base class the root element name "spellcheck" and a new default
 * SpellcheckConfigurationItem for every options type. Its copy, load and store hooks have empty
 * bodies, so a load leaves the target item at its defaults, a store writes nothing to the
 * configuration store, and a copy leaves the target as it was.
 */
package org.brarimex.editor.spellcheck.project;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckProjectConfigurationItemStorager extends AbstractStorager<SpellcheckConfigurationItem> {
    private static final Logger LOG = LoggerFactory.getLogger(SpellcheckProjectConfigurationItemStorager.class);

    /**
     * Returned to the base class as the root element name in storage.
     */
    private static final String SPELLCHECK = "spellcheck"; //$NON-NLS-1$

    @Override
    protected void copyItemData(SpellcheckConfigurationItem sourceItem, SpellcheckConfigurationItem targetItem) {
    }

    /**
     * The options type is not consulted; each call returns a fresh item with the defaults set by
     * its constructor.
     */
    @Override
    protected SpellcheckConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new SpellcheckConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return SPELLCHECK;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store,
                                                String rootPathInStore,
                                                SpellcheckConfigurationItem targetItem) {
    }

    @Override
    protected void storeProjectConfigurationItem(SpellcheckConfigurationItem item,
                                                 ConfigurationStoreService store,
                                                 String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {
    }
}
