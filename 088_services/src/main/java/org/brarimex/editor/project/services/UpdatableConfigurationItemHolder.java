/*
 * A ConfigurationItemHolder that can also update a stored project item, signalling failure with
 * ConfigurationItemHolderException.
 */
package org.brarimex.editor.project.services;

public interface UpdatableConfigurationItemHolder extends ConfigurationItemHolder
{
    <T extends ConfigurationItem> void updateProjectConfigurationItem( T projectConfigurationItem )
         throws ConfigurationItemHolderException;
}
