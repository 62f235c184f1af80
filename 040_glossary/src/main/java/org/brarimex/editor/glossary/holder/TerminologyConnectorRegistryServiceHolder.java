/*
 * Exposes a terminology connector registry service that may be absent, wrapped in an Optional.
 */
package org.brarimex.editor.glossary.holder;

import java.util.Optional;

import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;

public interface TerminologyConnectorRegistryServiceHolder
{

  Optional<TerminologyConnectorRegistryService> getOptionalService();

}
