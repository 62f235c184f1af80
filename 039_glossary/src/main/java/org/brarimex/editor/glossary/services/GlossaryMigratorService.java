/*
 * Declares migrating a glossary, given by id and queue id, into a new glossary id for a source and
 * target locale, with progress reported to a monitor.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;

public interface GlossaryMigratorService {

  public void migrateGlossaries(
      GlossaryConnectorProcessor connectorProcessor,
      String glossaryId,
      String queueId,
      ProcessMonitor processMonitor,
      Locale sourceLocale,
      Locale targetLocale,
      String newGlossaryId)
      throws TmException;
}
