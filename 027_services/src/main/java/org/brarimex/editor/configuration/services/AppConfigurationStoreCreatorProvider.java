/*
 * Supplies the AppConfigurationStoreCreatorService that callers use to reach application
 * configuration stores.
 */
package org.brarimex.editor.configuration.services;

public interface AppConfigurationStoreCreatorProvider {

    AppConfigurationStoreCreatorService getAppConfigurationStoreCreatorService();
}
