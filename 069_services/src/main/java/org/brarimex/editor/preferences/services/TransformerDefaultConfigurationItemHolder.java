/*
 * Routes configuration item reads and updates to one of two delegate holders, chosen by the item's
 * class. Application items go to the first holder, and both project item kinds share the second.
 * The get and update paths each call provideItemHolder before touching a delegate, so an
 * unsupported class fails before any delegate is called. Listing the item classes is not offered
 * here and throws.
 */
package org.brarimex.editor.preferences.services;

import java.util.List;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolderException;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class TransformerDefaultConfigurationItemHolder implements UpdatableConfigurationItemHolder {

    /**
     * Receives every item whose class is assignable to ApplicationConfigurationItem.
     */
    private final UpdatableConfigurationItemHolder _applicationItemHolder;
    /**
     * Shared by both the Ml and the Bl project item kinds.
     */
    private final UpdatableConfigurationItemHolder _mlBlItemHolder;

    /**
     * The delegates are stored without checks, so a null holder only shows up as a
     * NullPointerException when routing first picks it.
     */
    public TransformerDefaultConfigurationItemHolder(UpdatableConfigurationItemHolder applicationItemHolder,
            UpdatableConfigurationItemHolder mlBlItemHolder) {
        _applicationItemHolder = applicationItemHolder;

        _mlBlItemHolder = mlBlItemHolder;
    }

    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> configItemClass)
            throws ConfigurationItemHolderException {

        UpdatableConfigurationItemHolder itemHolderToUse = provideItemHolder(configItemClass);

        return itemHolderToUse.getProjectConfigurationItem(configItemClass);
    }

    public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
        // The exception is thrown without a throws clause, so it is unchecked, and any caller that
        // enumerates item classes through this holder fails at runtime.
        throw new ConfigurationItemHolderException("Not supported method");
    }

    @Override
    public <T extends ConfigurationItem> void updateProjectConfigurationItem(T projectConfigurationItem)
            throws ConfigurationItemHolderException {
        // Routing uses the runtime class of the passed item, so a subclass follows its supertype's
        // route, and a null item throws NullPointerException at getClass.
        UpdatableConfigurationItemHolder itemHolderToUse = provideItemHolder(projectConfigurationItem.getClass());
        itemHolderToUse.updateProjectConfigurationItem(projectConfigurationItem);
    }

    private UpdatableConfigurationItemHolder getApplicationItemHolder() {
        return _applicationItemHolder;
    }

    private UpdatableConfigurationItemHolder getMlBlItemHolder() {
        return _mlBlItemHolder;
    }

    private UpdatableConfigurationItemHolder provideItemHolder(Class<? extends ConfigurationItem> configItemClass) {

        UpdatableConfigurationItemHolder itemHolderToUse;

        // The application check comes first, so a class that implements both
        // ApplicationConfigurationItem and a project item interface goes to the application
        // holder; FontsProjectConfigurationItem, for example, lands there.
        if (ApplicationConfigurationItem.class.isAssignableFrom(configItemClass)) {
            itemHolderToUse = getApplicationItemHolder();
        } else if (MlProjectConfigurationItem.class.isAssignableFrom(configItemClass)) {
            itemHolderToUse = getMlBlItemHolder();
        } else if (BlProjectConfigurationItem.class.isAssignableFrom(configItemClass)) {
            itemHolderToUse = getMlBlItemHolder();
        } else {
            // Any other class, such as a bare ConfigurationItem implementation, is rejected, and
            // its name goes into the message.
            throw new ConfigurationItemHolderException("Not supported item class type " + configItemClass.getName());
        }

        return itemHolderToUse;
    }

}
