/*
 * Holds factory-level configuration items that are loaded once, in the constructor, from both
 * storager holders. It first asks every storager of the application holder, then every storager of
 * the ml holder, for its FACTORY item with standard options and the last two arguments null. Reads
 * go straight to the ItemContainer, with container errors rethrown as MlProjectException. Updates
 * have no effect, so the items never change after construction.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.List;

import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolderException;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.edit.ConfigurableProjectException;
import org.brarimex.editor.project.services.edit.ItemContainer;

/**
 * The holder of configuration items whose each field filled by values from factory.<br>
 * Domain sign: Encapsulation of configuration items that represents non-initialized configuration.<br>
 * Items are loaded from the given {@link StoragerHolder} instances on creation.<br>
 * Updates are ignored.
 */
public class DummyConfigurationItemHolder implements UpdatableConfigurationItemHolder {

    private final ItemContainer _itemContainer;

    protected DummyConfigurationItemHolder(final StoragerHolder applicationStoragerHolder,
                                          final StoragerHolder mlStoragerHolder) throws MlProjectException {
        _itemContainer = new ItemContainer();
        // Loading runs here, so a failing storager makes the constructor throw and no holder is
        // created.
        loadItems(applicationStoragerHolder, mlStoragerHolder);
    }

    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> configItemClass)
            throws MlProjectException {
        try {
            return getItemContainer().getProjectConfigurationItem(configItemClass);
        } catch (ConfigurableProjectException e) {
            throw new MlProjectException(e);
        }
    }

    @Override
    public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
        return getItemContainer().getProjectConfigurationItemClasses();
    }

    /**
     * Accepts any item, null included, and discards it; later reads still return the factory item.
     */
    @Override
    public <T extends ConfigurationItem> void updateProjectConfigurationItem(T projectConfigurationItem)
            throws ConfigurationItemHolderException {
        // do nothing
    }

    private ItemContainer getItemContainer() {
        return _itemContainer;
    }

    private void loadItems(final StoragerHolder applicationStoragerHolder,
                           final StoragerHolder mlStoragerHolder
                           ) {

        for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager:
            applicationStoragerHolder.getStoragerList()) {
            try {
                // Each storager builds its FACTORY item directly, rather than through
                // StoragerHolder.provideItem with a store and root path as the lazy holders do.
                getItemContainer().setProjectConfigurationItem(
                        storager.loadItem(ConfigurationItemLevel.FACTORY,
                                MlProjectOptionsType.STANDARD, null, null));
            } catch (ConfigurableProjectException e) {
                // One failing storager stops loading and leaves the constructor as an unchecked
                // exception.
                throw new ConfigurationItemHolderException(e, false);
            }
        }

        for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager:
            mlStoragerHolder.getStoragerList()) {
            try {
                // The ml items are set only after every application item has been set.
                getItemContainer().setProjectConfigurationItem(
                        storager.loadItem(ConfigurationItemLevel.FACTORY,
                                MlProjectOptionsType.STANDARD, null, null));
            } catch (ConfigurableProjectException e) {
                throw new ConfigurationItemHolderException(e, false);
            }
        }
    }
}
