/*
 * Contract for a registry that stores TmRegistryData objects and looks them up, lists and removes
 * them by TM connector id.
 */
package org.brarimex.editor.tmadmin.services;

import java.util.Set;

public interface TmConnectorRegistryService {
	
	/**
	 * @param tmRegistryData
	 * @return
	 */
	String addTmData(TmRegistryData tmRegistryData);

	Set<String> geTmConnectorIds();

	/**
	 * @param tmConnectorId
	 * @return
	 */
	TmRegistryData getTmDataPerConnectorId(String tmConnectorId);

	boolean isEmpty();

	/**
	 * @param tmConnectorId
	 */
	void removeTmData(String tmConnectorId);
}
