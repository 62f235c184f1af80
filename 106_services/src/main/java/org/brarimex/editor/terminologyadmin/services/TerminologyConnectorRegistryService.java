/*
 * Registry of terminology sessions: each entry, stored under a session id, is a TerminologyData
 * that carries its own connector, and getTerminologyConnectorIds lists the stored ids.
 */
package org.brarimex.editor.terminologyadmin.services;

import java.util.Set;

import org.brarimex.editor.glossary.services.GlossaryConnector;

public interface TerminologyConnectorRegistryService {

    void addTerminologyConnectorData(String sessionId, TerminologyData terminologyData);

    GlossaryConnector getConnector(String sessionId);

    Set<String> getTerminologyConnectorIds();

    TerminologyData getTerminologyData(String sessionId);

    boolean isEmpty();

    void removeTerminologyConnectorData(String connectorId);
}
