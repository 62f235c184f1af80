package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.TmException;

/**
 * Export step of blacklist migration: exports the blacklist at the given path to the export path.
 */
public interface BlacklistMigratorExportService {

	void export(String blacklistPath, String exportPath, ProcessMonitor processMonitor)
			throws TmException;

}
