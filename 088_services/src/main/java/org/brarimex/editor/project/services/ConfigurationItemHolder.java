/*
 * Lists the configuration item classes a holder offers, and returns one item by class, typed to
 * that class.
 */
package org.brarimex.editor.project.services;

import java.util.List;

public interface ConfigurationItemHolder {

   <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> clazz) throws ConfigurationItemHolderException;

   List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses();
}
