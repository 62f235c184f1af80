package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.TmException;

/**
 * Export step of TM migration: writes the old TM at filePath to exportPath.
 */
public interface TmMigratorExportService {

    void export(String filePath, String exportPath, ProcessMonitor monitor) throws TmException;
}
