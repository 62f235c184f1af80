package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.TmException;

/**
 * Export step of glossary migration: writes the old glossary at glossaryPath to exportPath,
 * reporting progress through the monitor.
 */
public interface GlossaryMigratorExportService {
  public void export(String glossaryPath, String exportPath, ProcessMonitor processMonitor)
      throws TmException;
}
