package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.TmException;

/**
 * Exports one glossary on a given queue, reporting progress through the monitor.
 */
public interface GlossaryMigratorExportService {
  public void export(String glossaryId, String queueId, ProcessMonitor processMonitor)
      throws TmException;
}
