package org.brarimex.editor.tm.holder;

import java.util.Optional;

import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;

/**
 * Gives access to the registry service, whose absence callers must handle through the Optional.
 */
public interface TmConnectorRegistryServiceHolder {

    /**
     * Retrieves the optional {@link TmConnectorRegistryService} service, which might not be available.
     * 
     * @return may or may not contain {@link TmConnectorRegistryService}
     */
    Optional<TmConnectorRegistryService> getOptionalService();

}
