/*
 * Serves factory-level configuration items, loaded on first access from every storager in the
 * application holder and then every storager in the ml holder. Each storager is asked for its
 * FACTORY item with all other arguments null, and the result goes into an ItemContainer that both
 * read methods use. The holder only reads: it offers no update, and nothing is written back. The
 * loaded flag is set after loading completes, and a failed load leaves it false, so the next read
 * tries again.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.List;

import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.ConfigurationItemHolderException;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.edit.ConfigurableProjectException;
import org.brarimex.editor.project.services.edit.ItemContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The holder of configuration items whose each field filled by values from factory.<br>
 * Domain sign: Encapsulation of configuration items that represents non-initialized configuration.<br>
 * Items are loaded lazily from the given {@link StoragerHolder} instances on the first access.
 */
public class FactoryConfigurationItemHolder implements ConfigurationItemHolder {

    private static final Logger LOG = LoggerFactory.getLogger(FactoryConfigurationItemHolder.class);

    private final StoragerHolder _applicationStoragerHolder;

    /**
     * False until loadItems returns normally; a failed load leaves it false.
     */
    private boolean _fullyInitialized;

    private final ItemContainer _itemContainer;

    private final StoragerHolder _mlStoragerHolder;

    protected FactoryConfigurationItemHolder(final StoragerHolder applicationStoragerHolder,
            final StoragerHolder mlStoragerHolder) throws MlProjectException {
        _applicationStoragerHolder = applicationStoragerHolder;
        _mlStoragerHolder = mlStoragerHolder;
        _itemContainer = new ItemContainer();
        setFullyInitialized(false);
    }

    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> configItemClass)
            throws ConfigurationItemHolderException {
        // Any item class is accepted, because there is no level check here, unlike in the default
        // and application holders.
        checkInitialization();
        try {
            return getItemContainer().getProjectConfigurationItem(configItemClass);
        } catch (ConfigurableProjectException e) {
            throw new ConfigurationItemHolderException(e);
        }
    }

    @Override
    public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
        checkInitialization();
        return getItemContainer().getProjectConfigurationItemClasses();
    }

    private void checkInitialization() throws ConfigurationItemHolderException {
        if (!isFullyInitialized()) {
            lateInitialization();
        }
    }

    private StoragerHolder getApplicationStoragerHolder() {
        return _applicationStoragerHolder;
    }

    private ItemContainer getItemContainer() {
        return _itemContainer;
    }

    private StoragerHolder getMlStoragerHolder() {
        return _mlStoragerHolder;
    }

    private boolean isFullyInitialized() {
        return _fullyInitialized;
    }

    private void lateInitialization() throws ConfigurationItemHolderException {
        loadItems();
        setFullyInitialized(true);
        // The message is a constant string, so it is logged without an isDebugEnabled check.
        LOG.debug("Factory item holder fully initialized");
    }

    private void loadItems() {
        for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager:
            getApplicationStoragerHolder().getStoragerList()) {
            try {
                getItemContainer().setProjectConfigurationItem(
                        storager.loadItem(ConfigurationItemLevel.FACTORY, null, null, null));
            } catch (ConfigurableProjectException e) {
                // The first failing storager aborts the load; items already set stay in the
                // container, and the flag remains false.
                throw new ConfigurationItemHolderException(e);
            }
        }

        for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager:
            getMlStoragerHolder().getStoragerList()) {
            try {
                getItemContainer().setProjectConfigurationItem(
                        storager.loadItem(ConfigurationItemLevel.FACTORY, null, null, null));
            } catch (ConfigurableProjectException e) {
                // The ml loop fails the same way, after every application item has already been
                // set.
                throw new ConfigurationItemHolderException(e);
            }
        }
    }

    private void setFullyInitialized(boolean fullInitialized) {
        _fullyInitialized = fullInitialized;
    }
}
