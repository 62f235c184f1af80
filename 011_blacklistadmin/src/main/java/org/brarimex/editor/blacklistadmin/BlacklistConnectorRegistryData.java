/*
 * Holds one map from connector id to BlacklistData, wrapped by Collections.synchronizedMap so
 * single calls lock the map. Iterating its key set or other views still requires holding the map's
 * own lock.
 */
package org.brarimex.editor.blacklistadmin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.blacklistadmin.services.BlacklistData;

public class BlacklistConnectorRegistryData {

	private Map<String, BlacklistData> _blacklistConnectors;

	public BlacklistConnectorRegistryData() {
		setBlacklistConnectors(Collections.synchronizedMap(new HashMap<String, BlacklistData>()));
	}

	public Map<String, BlacklistData> getBlacklistConnectors() {
		return _blacklistConnectors;
	}

	private void setBlacklistConnectors(Map<String, BlacklistData> blacklistConnectors) {
		_blacklistConnectors = blacklistConnectors;
	}

}
