/*
 * Keeps BlacklistData under a connector id, so that a connector and its context can be listed,
 * looked up or dropped by that id.
 */
package org.brarimex.editor.blacklistadmin.services;

import java.util.Set;

import org.brarimex.editor.blacklist.services.BlacklistConnector;

public interface BlacklistConnectorRegistryService {

	void addBlacklistConnectorData(String connectorId, BlacklistData blacklistData);

	Set<String> getBlacklistConnectorIds();

	BlacklistData getBlacklistData(String connectorId);

	BlacklistConnector getConnector(String connectorId);

	boolean isEmpty();

	void removeBlacklistData(String connectorId);

}
