/*
 * Supplies the OpenedXliffRegistryService to code that needs the registry.
 */
package org.brarimex.editor.xliff.services;

public interface OpenedXliffRegistryServiceProvider {

    OpenedXliffRegistryService getOpenedXliffRegistryService();

}
