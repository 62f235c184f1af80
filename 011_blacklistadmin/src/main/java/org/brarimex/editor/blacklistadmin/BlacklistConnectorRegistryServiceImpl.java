/*
 * Keeps blacklist connector data keyed by connector id in the current context's temporary context,
 * stored under this class object as the key. Every public method goes through getData. getData
 * reuses the BlacklistConnectorRegistryData found there, or creates and stores a new one on first
 * use. So all calls within the same temporary context share one synchronized map, and separate
 * contexts see separate registries.
 */
package org.brarimex.editor.blacklistadmin;

import java.util.Map;
import java.util.Set;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;

public class BlacklistConnectorRegistryServiceImpl implements BlacklistConnectorRegistryService {

	@Override
	public void addBlacklistConnectorData(String blacklistConnectorId, BlacklistData blacklistConnectorData) {
		Map<String, BlacklistData> blacklistDatas = getBlacklistDatas();
		// A second put with the same id replaces the earlier data.
		blacklistDatas.put(blacklistConnectorId, blacklistConnectorData);
	}

	@Override
	public Set<String> getBlacklistConnectorIds() {
		// A live view of the map's keys: removals through it remove entries, and iterating it
		// requires synchronizing on the map.
		return getBlacklistDatas().keySet();
	}

	@Override
	public BlacklistData getBlacklistData(String blacklistConnectorId) {
		return getBlacklistDatas().get(blacklistConnectorId);
	}

	@Override
	public BlacklistConnector getConnector(String blacklistConnectorId) {
		BlacklistData blacklistData = getBlacklistDatas().get(blacklistConnectorId);
		return blacklistData.getBlacklistConnector();
	}

	public boolean isEmpty() {
		return getBlacklistDatas().isEmpty();
	}

	@Override
	public void removeBlacklistData(String blacklistConnectorId) {
		getBlacklistDatas().remove(blacklistConnectorId);
	}

	private Map<String, BlacklistData> getBlacklistDatas() {
		BlacklistConnectorRegistryData data = getData();
		return data.getBlacklistConnectors();
	}

	private BlacklistConnectorRegistryData getData() {
		TemporaryContext temp = getTempContext();

		BlacklistConnectorRegistryData data;
		Object item = temp.getItem(BlacklistConnectorRegistryServiceImpl.class);

		// A missing item, or an item of any other type, is replaced by a fresh empty registry.
		if (item instanceof BlacklistConnectorRegistryData) {
			data = (BlacklistConnectorRegistryData) item;
		} else {
			data = new BlacklistConnectorRegistryData();
			temp.setItem(BlacklistConnectorRegistryServiceImpl.class, data);
		}
		return data;
	}

	private TemporaryContext getTempContext() {
		return ContextHolder.getContext().getTemporaryContext();
	}

}
