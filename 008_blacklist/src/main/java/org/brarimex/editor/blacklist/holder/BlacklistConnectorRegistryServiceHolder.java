/*
 * Declares one accessor that returns the blacklist connector registry service wrapped in an
 * Optional instead of a possibly null reference.
 */
package org.brarimex.editor.blacklist.holder;

import java.util.Optional;

import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;

public interface BlacklistConnectorRegistryServiceHolder {

    public Optional<BlacklistConnectorRegistryService> getOptionalService();
}
