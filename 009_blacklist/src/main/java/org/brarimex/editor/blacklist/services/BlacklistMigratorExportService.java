package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.TmException;

/**
 * Export step of blacklist migration with the given credentials.
 */
public interface BlacklistMigratorExportService {

	void export(String username, String password, ProcessMonitor processMonitor)
			throws TmException;

}
